/*
 * Downloads an APK asynchronously with the shared OkHttp client, streams it into a file under the
 * app's external files directory and then asks the system package installer to open it. The
 * request and the file copy run on OkHttp's threads; only the final startActivity is posted
 * through LitePal's handler. Failures are only logged, so callers get no result back.
 */
package cn.torteza.pchome.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.torteza.pchome.BaseApplication;

import org.litepal.LitePalApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载并安装 APK
 */
public class InstallApkUtils {

    /**
     * 在后台下载到应用自己的目录（文件名为包名.apk），完成后打开系统安装界面
     */
    public static void downloadAndInstall(final Context context, String url, String pkg, final String appName) {
        // Because the package name is used as the file name, a second download for the same
        // package overwrites the earlier file.
        final File apk = new File(context.getExternalFilesDir(null), pkg + ".apk");
        BaseApplication.okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.error("InstallApkUtils", appName + " 下载失败：" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx answer is logged and closed, and no file is written.
                if (!response.isSuccessful()) {
                    LogUtils.error("InstallApkUtils", appName + " 下载失败：HTTP " + response.code());
                    response.close();
                    return;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(apk);
                try {
                    // Copies in 8 KB chunks so the whole APK is never held in memory at once.
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                    response.close();
                }
                LitePalApplication.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        // Required when context is not an activity, because starting an activity
                        // from any other context needs a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }
}

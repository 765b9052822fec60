/*
 * Downloads an image over the shared OkHttp client on the calling thread and decodes it, turning
 * every failure into null.
 */
package cn.torteza.pchome.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.torteza.pchome.BaseApplication;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步下载图片（须在子线程调用）
 */
public class BitmapLoadUtils {

    /**
     * 失败时返回 null
     */
    public static Bitmap loadBitmap(String url) {
        try {
            // execute() blocks until the response arrives, which is why this must stay off the
            // main thread.
            Response response = BaseApplication.okHttpClient.newCall(new Request.Builder().url(url).build()).execute();
            try {
                return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            } finally {
                // Closing here releases the connection whether decoding succeeded or threw.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

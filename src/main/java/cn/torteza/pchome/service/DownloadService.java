/*
 * Runs each download on a new thread started by startDownload. A shared volatile stopped flag is
 * checked before each chapter; because it is shared, stopDownloads halts every running download,
 * and any new startDownload clears it for all of them. Progress goes out as a DownloadProgress
 * event after each saved chapter, and one DownloadMessage reports the final status. The Service
 * itself offers no binding; the work is done by static methods.
 */
package cn.torteza.pchome.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.activity.readview.manager.CacheManager;
import cn.torteza.pchome.entity.ChapterEntity;
import cn.torteza.pchome.entity.DownloadEntity;
import cn.torteza.pchome.entity.DownloadMessage;
import cn.torteza.pchome.entity.DownloadNovelEntity;
import cn.torteza.pchome.entity.DownloadProgress;
import cn.torteza.pchome.io.CachePaths;
import cn.torteza.pchome.io.util.FileUtils;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.Md5Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 章节下载服务：逐章请求章节内容（VIP章节先购买），存入章节缓存，并把下载记录写入本地目录
 */
public class DownloadService extends Service {

    private static volatile boolean stopped;

    public static void startDownload(final DownloadEntity entity) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(entity);
            }
        }).start();
    }

    public static void stopDownloads() {
        stopped = true;
    }

    private static void download(DownloadEntity entity) {
        // The user id is read from BaseApplication.user, which must be set before a download
        // starts.
        String userId = "" + BaseApplication.user.getUserId();
        // This request key is sent as ByKey with both the chapter request and the purchase
        // request.
        String byKey = Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, "");
        String message = "下载完成";
        int saved = 0;
        try {
            // stopped is checked before each chapter, so a stop takes effect only after the
            // chapter in progress finishes.
            for (int i = 0; i < entity.list.size() && !stopped; i++) {
                DownloadNovelEntity.ListBean chapter = entity.list.get(i);
                JSONObject json = new JSONObject(execute(new Request.Builder().url("https://readapi.reader.example/android/app/CurrentChapter?novelId="
                        + entity.bookId + "&chapterId=" + chapter.id + "&userid=" + userId + "&ByKey=" + byKey).build()));
                // The chapter is parsed from the Red field before the VIP check, so its topid and
                // id are available for the purchase request.
                ChapterEntity data = JsonUtils.parseObject(json.getJSONObject("Red").toString(), ChapterEntity.class);
                // A message containing vip marks a paid chapter; it is bought with a POST, and the
                // count from the reply replaces the one parsed above.
                if (json.optString("message").contains("vip")) {
                    FormBody body = new FormBody.Builder().add("userid", userId).add("ByKey", byKey).add("requestType", "0")
                            .add("isBuy", "1").add("ifcheck", "1").add("bookId", entity.bookId)
                            .add("chapterid", "" + data.getTopid()).add("typeId", "" + data.getId()).build();
                    JSONObject buy = new JSONObject(execute(new Request.Builder().url("https://readapi.reader.example/android/app/ReadList").post(body).build()));
                    // Any code other than 0 ends the loop with the insufficient-coins message;
                    // chapters already saved are kept.
                    if (!"0".equals(buy.optString("code"))) {
                        message = "阅币不足，请充值！";
                        break;
                    }
                    data.setCount(buy.getJSONObject("getnj").optString("count"));
                }
                // Stored under the index from the reply, not under the loop index.
                CacheManager.getInstance().saveChapterFile(entity.bookId, data.getIndex(), data);
                saved++;
                DownloadProgress progress = new DownloadProgress();
                progress.message = "正在下载 " + (i + 1) + "/" + entity.list.size() + " " + chapter.title;
                EventBus.getDefault().post(progress);
            }
        } catch (Exception e) {
            // Any exception, whether from the network or from JSON parsing, ends the loop;
            // chapters saved before it stay cached.
            message = "下载失败，请检查网络";
        }
        // Checked after the loop, so a stop request wins over every other status.
        if (stopped) {
            message = "下载已停止";
        }
        // Only a run with no break, exception or stop keeps the success text, so isFinish is true
        // only when every chapter was saved.
        entity.isFinish = "下载完成".equals(message);
        if (saved > 0) {
            // Trims list and chapterIds to the saved prefix, so that if 5 of 12 chapters were
            // saved both keep only their first 5; copying into new lists detaches them from the
            // subList views. chapterIds must hold at least as many entries as were saved.
            entity.list = new ArrayList<>(entity.list.subList(0, saved));
            entity.chapterIds = new ArrayList<>(entity.chapterIds.subList(0, saved));
            // The record file is named after the book id inside CachePaths.localDir, so it
            // replaces any earlier record for the same book.
            FileUtils.writeToFile(CachePaths.localDir, entity.bookId, JsonUtils.toJsonString(entity));
        }
        DownloadMessage downloadMessage = new DownloadMessage();
        downloadMessage.message = message;
        // isComplete is true for every outcome, success or not.
        downloadMessage.isComplete = true;
        EventBus.getDefault().post(downloadMessage);
    }

    private static String execute(Request request) throws IOException {
        // Blocks the calling thread, which is the download thread started in startDownload;
        // body().string() reads the whole reply into memory.
        return BaseApplication.okHttpClient.newCall(request).execute().body().string();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }
}

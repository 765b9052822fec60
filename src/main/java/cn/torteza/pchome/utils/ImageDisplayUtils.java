/*
 * Configures Universal Image Loader with memory and disk caching and a downloader that fetches
 * network images through the shared OkHttp client, then wraps its display calls. init has to run
 * once before display or displayWithCallback, because ImageLoader refuses to display anything
 * before it is configured. Results reach callers either directly in the ImageView or through
 * ImageLoadCallback.
 */
package cn.torteza.pchome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.torteza.pchome.BaseApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片加载（Universal Image Loader，http/https 走 BaseApplication.okHttpClient）
 */
public class ImageDisplayUtils {

    public static void init(Context context) {
        // These become the default options for every display call below, since neither call passes
        // its own.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new OkHttpImageDownloader(context))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void display(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void displayWithCallback(String url, ImageView imageView, final ImageLoadCallback callback) {
        // The listener forwards only completion and failure; a cancelled load reaches neither
        // callback method.
        ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onBitmapLoaded(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onLoadFailed(failReason);
            }
        });
    }

    /**
     * Receives the decoded bitmap on success or the loader's failure reason.
     */
    public interface ImageLoadCallback {
        void onBitmapLoaded(Bitmap bitmap);

        void onLoadFailed(FailReason failReason);
    }

    /**
     * 网络图片用 okHttpClient 下载，drawable:// file:// assets:// 等仍由 BaseImageDownloader 处理
     */
    private static class OkHttpImageDownloader extends BaseImageDownloader {

        OkHttpImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            // The loader calls this only for http and https addresses, on its own worker threads,
            // so the blocking execute() is acceptable here.
            Response response = BaseApplication.okHttpClient.newCall(new Request.Builder().url(imageUri).build()).execute();
            if (!response.isSuccessful()) {
                // The body is closed before throwing because nothing else will read it; the status
                // code can still be read after close.
                response.close();
                // The loader reports this IOException as a failure, which reaches onLoadFailed
                // when the image was started through displayWithCallback.
                throw new IOException("HTTP " + response.code() + " " + imageUri);
            }
            // The body is left open so the loader can read the returned stream and close it.
            return response.body().byteStream();
        }
    }
}

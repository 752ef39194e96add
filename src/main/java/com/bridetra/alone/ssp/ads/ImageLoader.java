/*
 * A lazily created singleton whose load calls onLoadStart on the caller's thread and then starts a
 * new thread for the download. That thread fetches the address with 10 s timeouts and decodes the
 * body with BitmapFactory at the given sample size. It then posts the bitmap or an error message
 * back to the main thread, using the address as the key.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 广告图片加载：子线程下载并解码，结果在主线程回调
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private static ImageLoader instance;

    /**
     * Apart from onLoadStart, the callbacks used by load run on the main thread.
     */
    public interface ImageLoaderCallback {

        void onLoadStart();

        void onBitmapLoaded(Bitmap bitmap, String key);

        void onGifLoaded(GifDrawable gif, String key);

        void onLoadError(String msg, String key);
    }

    private ImageLoader() {
    }

    public synchronized static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 下载并解码图片
     *
     * @param url        图片地址，也是回调里的 key
     * @param sampleSize 解码缩小倍数（BitmapFactory 的 inSampleSize），0 按原尺寸解码
     * @param loadType   图片加载方式（AdConfig.imageLoadType），0 为网络下载
     */
    public void load(final String url, Context context, final ImageLoaderCallback callback, final int sampleSize, int loadType) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs before the thread starts and on the caller's thread, so it comes before any result.
        callback.onLoadStart();
        // Each call gets its own thread, with no pool and no way to cancel it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // BitmapFactory treats values below 1 as 1 and uses powers of two; for
                        // example, 4 decodes at a quarter of the width and height, which is 1/16
                        // of the pixels.
                        options.inSampleSize = sampleSize;
                        InputStream in = connection.getInputStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in, null, options);
                        } finally {
                            in.close();
                        }
                        // decodeStream returns null when the body is not a decodable image.
                        if (bitmap == null) {
                            error = "图片解码失败";
                        }
                    } else {
                        error = "图片下载失败:" + connection.getResponseCode();
                    }
                } catch (Exception e) {
                    error = "图片下载失败:" + e;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final Bitmap result = bitmap;
                final String msg = error;
                // Errors are logged on the worker thread, before the result is posted.
                if (msg != null) {
                    AdLogger.error(TAG, msg + " " + url);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of these two callbacks runs for each load.
                        if (result != null) {
                            callback.onBitmapLoaded(result, url);
                        } else {
                            callback.onLoadError(msg, url);
                        }
                    }
                });
            }
        }).start();
    }
}

/*
 * Sends a form-encoded POST and returns the response body, either blocking on the caller's thread
 * or on a new thread with callbacks.
 */
package com.bridetra.code.analytics.upload;

import com.bridetra.code.analytics.RLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST方式上报数据
 */
public class EventUploader {

    /**
     * The value is in milliseconds, so connecting and each read wait at most 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 以post为请求体POST到url，返回响应内容；请求失败时返回null
     */
    public static String upload(String url, String post) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // The body is sent as given, encoded to UTF-8 bytes; nothing here URL-encodes it.
            out.write(post.getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, yields null rather than a
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                RLog.i("upload failed: " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4096-byte chunks until the stream ends, then decodes the whole body as
            // UTF-8.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            RLog.i("upload failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 在后台线程上报，先回调onStart，再以响应内容回调onResponse
     */
    public static void upload(final String url, final String post, final RecordCallback callback) {
        // Each call starts its own thread, so the callbacks run off the caller's thread and
        // concurrent calls have no set order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                callback.onResponse(upload(url, post));
            }
        }).start();
    }
}

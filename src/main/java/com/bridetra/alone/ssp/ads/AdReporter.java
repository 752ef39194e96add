/*
 * A lazily created singleton sends form-encoded POSTs to the platform's report and ad addresses on
 * one worker thread, so they run one at a time in submission order. loadVideoAd requests an ad,
 * parses the answer with JsonParser, and on the main looper either stores the ad and calls
 * onReady, or clears it and calls onFailMsg. showVideoAd takes the stored ad once and hands it to
 * a VideoPlayerDialog through OwnPlatformVideoAdListener. viewData is the state that links a load
 * to the next show.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.listener.CallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 自有广告平台：各渠道的事件上报，以及平台自己的激励视频
 */
public class AdReporter {

    private static final String TAG = "AdReporter";

    /** 自有平台的渠道名 */
    public static final String CHANNEL = "bridetra";

    private static AdReporter instance;

    /** 上报与广告请求都在这个线程里依次发出 */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    /** 已加载、尚未播放的广告 */
    private volatile ViewData viewData;

    private AdReporter() {
    }

    /**
     * synchronized makes the lazy creation happen once, even when several threads call first.
     */
    public synchronized static AdReporter getInstance() {
        if (instance == null) {
            instance = new AdReporter();
        }
        return instance;
    }

    /**
     * 上报一个广告事件，失败只记日志
     *
     * @param code    事件码
     * @param key     渠道的广告位 key
     * @param channel 渠道名
     */
    public void report(Context context, int code, String key, String channel) {
        try {
            // Built on the caller's thread. encode turns null into an empty value and spaces into
            // plus; for example, key "a b" is sent as key=a+b.
            final String body = "code=" + code
                    + "&key=" + encode(key)
                    + "&channel=" + encode(channel)
                    + "&pkg=" + encode(context.getPackageName());
            // Only the queuing happens here. The POST runs later on the worker thread, and if it
            // fails the failure is logged with the body, never retried or returned.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        post(AdConfig.REPORT_URL, body);
                    } catch (Exception e) {
                        AdLogger.error(TAG, "report failed: " + body + " " + e);
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures before the task is queued, such as a null context or a rejected
            // task.
            AdLogger.error(TAG, "report failed: " + code + " " + e);
        }
    }

    /**
     * 向平台请求一条激励视频广告，结果在主线程回调：onReady 或 onFailMsg
     */
    public void loadVideoAd(Activity activity, int seatId, int slotId, final CallBackListener listener) {
        // Created for each call, so the result is always delivered on the main thread, whatever
        // thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        final String body = "seatId=" + seatId + "&slotId=" + slotId + "&pkg=" + encode(activity.getPackageName());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = null;
                try {
                    // Network errors, non-200 statuses and parse errors all leave response null.
                    response = JsonParser.parseApiResponseWithData(post(AdConfig.AD_URL, body));
                } catch (Exception e) {
                    AdLogger.error(TAG, "video ad request failed: " + e);
                }
                final ApiResponse answer = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs code 0 and ad data. Otherwise the listener gets the
                        // server's message, or the fixed failure text when there was no parsed
                        // answer.
                        if (answer != null && answer.getCode() == 0 && answer.getViewData() != null) {
                            viewData = answer.getViewData();
                            listener.onReady();
                        } else {
                            viewData = null;
                            listener.onFailMsg(answer != null ? answer.getMsg() : "广告请求失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 播放已加载的广告，一条广告只播放一次
     */
    public void showVideoAd(Activity activity, CallBackListener listener) {
        // Read once into a local, so the check and the use see the same ad.
        ViewData data = viewData;
        if (data == null) {
            listener.onFailMsg("没有可播放的广告");
            return;
        }
        // Cleared before playback starts, so each loaded ad plays at most once, and a second call
        // without a new load gets onFailMsg.
        viewData = null;
        VideoPlayerDialog player = new VideoPlayerDialog(activity, listener);
        // The dialog is passed twice: to the listener's constructor, and as the click listener for
        // loadAndPlay.
        new OwnPlatformVideoAdListener(player).loadAndPlay(activity, data, player);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** POST 表单，返回应答正文；非 200 抛出异常 */
    private static String post(String address, String body) throws Exception {
        // Writes the body as UTF-8 and accepts only status 200, throwing for any other (for
        // example "HTTP 500"). It then reads the whole answer in 4096-byte chunks and decodes it
        // as UTF-8. disconnect runs even when a step throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

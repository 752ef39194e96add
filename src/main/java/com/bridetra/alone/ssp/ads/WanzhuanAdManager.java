/*
 * Wraps the third-party ad SDK for rewarded video, banner, interstitial and splash ads, turning
 * its callbacks into calls on the app's CallBackListener or ViewClickListener plus event reports.
 * One shared instance keeps the current video listener, the latest banner and interstitial
 * objects, and a main-thread Handler used for timeouts. Video is preloaded by init, requested with
 * requestVideo and shown with playVideo. Interstitials must be loaded with loadInterstitial before
 * showInterstitial can show them. Timeout runnables and SDK callbacks race to deliver a result,
 * and timeouts check the listener's hadReturned flag so they send no failure after a result has
 * arrived.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.bridetra.alone.ssp.listener.ViewClickListener;
import com.uniplay.adsdk.AdBannerListener;
import com.uniplay.adsdk.AdView;
import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;
import com.uniplay.adsdk.SplashAdListener;
import com.uniplay.adsdk.SplashAdView;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

/**
 * 玩转广告管理
 */
public class WanzhuanAdManager {
    private static final String LOG_TAG = "WZ";

    // ----广告相关开始----------------------------------------------------------------------
    private static final int STATE_IDLE = 0;
    /**
     * videoState goes from IDLE to LOADING in init, to READY on a ready callback or when playVideo
     * finds a video ready, and to FAILED on a load failure.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_FAILED = 3;
    /**
     * Stays IDLE until init gets past the app-id check; playVideo uses IDLE to decide between
     * initialising the SDK and only reloading.
     */
    private static int videoState = STATE_IDLE;
    public static final String CHANNEL_NAME = "wanzhuan";
    private CallBackListener callBackListener;
    /**
     * True while a requestVideo call waits for a load, so a ready callback from a background
     * preload (from init or after a completed video) does not call onReady; cleared on ready,
     * failure and close.
     */
    private boolean videoRequested = false;
    private static WanzhuanAdManager instance = null;
    private Context context;
    private AdView bannerView;
    private InterstitialAd interstitialAd;
    private SplashAdView splashView;
    private Activity activity;
    private ViewClickListener viewClickListener;
    /**
     * Bound to the main looper so timeout runnables run on the UI thread whichever thread calls
     * the request methods.
     */
    private Handler mainHandler;
    // 视频广告
    private final VideoAdListener videoAdListener = new VideoAdListener() {
        @Override
        public void onVideoAdReady() {
            // 视频准备完毕
            AdLogger.debug(LOG_TAG, "视频准备完成");
            // onReady goes only to a pending request; hadReturned is then set so the timeout
            // posted in requestVideo skips its failure.
            if (callBackListener != null && videoRequested) {
                callBackListener.onReady();
                callBackListener.hadReturned = true;
            }
            videoRequested = false;
            videoState = STATE_READY;
        }

        @Override
        public void onVideoAdStart() {
            // 开始播放视频
            AdLogger.debug(LOG_TAG, "开始播放");
        }

        @Override
        public void onVideoAdProgress(int progress, int max) {
            AdLogger.debug(LOG_TAG, "播放进度：progress" + progress + ":max" + max);
        }

        @Override
        public void onVideoAdFailed(String message) {
            // 视频播放失败
            videoRequested = false;
            AdLogger.debug(LOG_TAG, "视频：" + message);
            // Passed through notifyFailMsg, so a listener that already has a result or timed out
            // gets no failure message.
            notifyFailMsg(callBackListener, message);
            videoState = STATE_FAILED;

            // 上报模块接口
            AdReporter.getInstance().report(context, 1064203, "", CHANNEL_NAME);

        }

        @Override
        public void onVideoAdComplete() {
            // 视频播放完成
            AdLogger.debug(LOG_TAG, "视频播放完成");
            if (callBackListener != null) {
                callBackListener.onComplete();
            }
            // 上报模块接口
            AdReporter.getInstance().report(context, 1064610, "", CHANNEL_NAME);

            // Starts loading the next video as soon as one completes, so a later request may find
            // it ready at once.
            VideoAd.getInstance().loadVideoAd();
        }

        @Override
        public void onVideoAdClose() {
            // 关闭视频播放界面
            videoRequested = false;
            AdLogger.debug(LOG_TAG, "视频关闭");
            if (callBackListener != null) {
                // Throughout this class onClick(1) signals a close and onClick(2) a click.
                callBackListener.onClick(1);
            }
            // 上报模块接口
            AdReporter.getInstance().report(context, 1064502, "", CHANNEL_NAME);
        }
    };

    public static synchronized WanzhuanAdManager getInstance() {
        if (instance == null) {
            instance = new WanzhuanAdManager();
        }
        return instance;
    }

    private WanzhuanAdManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Stores the context for later reports. If an app id is configured, it initialises the SDK
     * with the shared video listener and starts a load; with no id it logs and leaves videoState
     * as it was.
     */
    public void init(final Context context) {
        this.context = context;
        String appID = AdConfigReader.getWzVideoAppId(context);
        if (TextUtils.isEmpty(appID)) {
            AdLogger.info(WanzhuanAdManager.class.getSimpleName(), "请在后台配置玩转视频appid");
            return;
        }
        // Set before the SDK starts, so a playVideo call during the load only reloads instead of
        // initialising again.
        videoState = STATE_LOADING;
        VideoAd.getInstance().init(context, appID, videoAdListener);
        VideoAd.getInstance().loadVideoAd();
    }

    public boolean isVideoReady() {
        return VideoAd.getInstance().isVideoReady();
    }

    /**
     * Replaces the current video listener, so only the latest request gets callbacks. A ready
     * video gets onReady at once; otherwise the request is marked pending, the SDK is initialised
     * and a load started. A non-null listener also gets a timeout, read from config under
     * "WZvideo", after which it receives onFailed(11004) unless a result came first.
     */
    public void requestVideo(final Context context, final CallBackListener listener) {
        callBackListener = listener;
        if (VideoAd.getInstance().isVideoReady()) {
            if (listener != null) {
                listener.hadReturned = true;
                listener.onReady();
            }
            videoRequested = false;
        } else {
            videoRequested = true;
            init(context);
            VideoAd.getInstance().loadVideoAd();
        }

        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !listener.hadReturned) {
                        listener.onFailed(11004);
                        listener.hadReturned = true;
                        // 上报模块接口
                        AdReporter.getInstance().report(context, 1082102, "", "WZ");
                    }
                }
            }, AdConfigReader.getTimeout(context, "WZvideo"));
        }
    }

    /**
     * Plays a ready video. If none is ready, IDLE means init never succeeded, so init is retried,
     * or a failure message is sent when context is null; in any other state it only requests
     * another load.
     */
    public void playVideo(Context context) {
        if (VideoAd.getInstance().isVideoReady()) {
            videoState = STATE_READY;
            VideoAd.getInstance().playVideoAd();
        } else {
            if (videoState == STATE_IDLE) {
                if (context != null) {
                    init(context);
                } else {
                    notifyFailMsg(callBackListener, "\"context\" is null");
                }
            } else {
                VideoAd.getInstance().loadVideoAd();
            }
        }
    }

    /**
     * Needs a non-null listener when no video is ready, since onFailed(10011) is called on it
     * directly before a load starts.
     */
    @Deprecated
    public void playVideoWithListener(Activity context, ViewClickListener listener) {
        activity = context;
        if (VideoAd.getInstance().isVideoReady()) {
            viewClickListener = listener;
            VideoAd.getInstance().playVideoAd();
        } else {
            listener.onFailed(10011);
            VideoAd.getInstance().loadVideoAd();
        }
    }

    //----广告相关结束----------------------------------------------------------------------

    public void removeBanner() {
        // Detaches only the most recent banner, because showBanner overwrites bannerView; the
        // parent is assumed to be a ViewGroup.
        if (bannerView != null) {
            ViewParent viewParent = bannerView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(bannerView);
            }
        }
    }

    /**
     * clickListener and entity are used without null checks. A missing banner key fails with
     * 10030. Otherwise a new AdView gets a listener that reports show, click and error, picking
     * report codes by whether entity.getPostion() is 2. The view is then added to adLayout.
     */
    public void showBanner(final Activity activity, final FrameLayout adLayout, final ViewClickListener clickListener, final ViewEntity entity) {
        final String wzBannerKey = AdConfigReader.getWzBannerKey(activity);
        if (TextUtils.isEmpty(wzBannerKey)) {
            AdLogger.info(WanzhuanAdManager.class.getSimpleName(), "请在后台配置玩转banner appid");
            clickListener.onFailed(10030);
            AdEventReporter.reportBanner(CHANNEL_NAME, false);
            return;
        }

        bannerView = new AdView(activity, wzBannerKey);
        bannerView.setAdListener(new AdBannerListener() {
            @Override
            public void onAdShow(Object ad) {
                // adLayout is made visible only when an ad actually shows, so an error leaves its
                // visibility as the caller set it.
                if (adLayout.getVisibility() != View.VISIBLE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
                AdLogger.info(LOG_TAG, "banner展示成功");
                AdEventReporter.reportBanner(CHANNEL_NAME, true);
                clickListener.onSuccess("");
                // 上报模块接口
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020302, wzBannerKey, CHANNEL_NAME);
                } else {
                    AdReporter.getInstance().report(activity, 1040302, wzBannerKey, CHANNEL_NAME);
                }
            }

            @Override
            public void onAdClick() {
                AdLogger.info(LOG_TAG, "banner点击广告");
                clickListener.onClick(2);
                // 上报模块接口
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020400, wzBannerKey, CHANNEL_NAME);
                } else {
                    AdReporter.getInstance().report(activity, 1040400, wzBannerKey, CHANNEL_NAME);
                }
            }

            @Override
            public void onAdError(String message) {
                AdLogger.info(LOG_TAG, "banner展示失败：" + message);
                AdEventReporter.reportBanner(CHANNEL_NAME, false);
                clickListener.onFailed(10031);
                // 上报模块接口
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020303, wzBannerKey, CHANNEL_NAME);
                } else {
                    AdReporter.getInstance().report(activity, 1040303, wzBannerKey, CHANNEL_NAME);
                }
            }
        });
        adLayout.addView(bannerView);
    }

    /**
     * Creates a new interstitial for the configured key and starts loading it. Its listener only
     * logs and reloads after a close. showInterstitial fails with 10020 unless this has run with a
     * key.
     */
    public void loadInterstitial(Activity activity) {
        String wzInterstitialKey = AdConfigReader.getWzInterstitialKey(activity);
        if (TextUtils.isEmpty(wzInterstitialKey)) {
            AdLogger.info(WanzhuanAdManager.class.getSimpleName(), "请在后台配置玩转插屏 appid");
            AdEventReporter.reportInterstitial(CHANNEL_NAME, false);
            return;
        }
        interstitialAd = new InterstitialAd(activity, wzInterstitialKey);
        interstitialAd.setInterstitialAdListener(new LoggingInterstitialListener());
        interstitialAd.loadInterstitialAd();
    }

    /**
     * With a ready ad, swaps in a listener that forwards show, click, failure and close to
     * clickListener, then shows it. A loaded ad that is not ready is reloaded and fails with
     * 10004; with no ad object it fails with 10020.
     */
    public void showInterstitial(final Activity activity, final ViewClickListener clickListener) {
        if (interstitialAd != null) {
            if (interstitialAd.isInterstitialAdReady()) {
                interstitialAd.setInterstitialAdListener(new com.uniplay.adsdk.InterstitialAdListener() {

                    @Override
                    public void onInterstitialAdReady() {

                        AdLogger.info(LOG_TAG, "插屏准备完成");
                    }

                    @Override
                    public void onInterstitialAdShow() {
                        AdLogger.info(LOG_TAG, "插屏显示成功");
                        if (clickListener != null) {
                            // A TimeOutListener gets onSuccess only if its timeout has not fired
                            // yet; any other listener gets it every time.
                            if (clickListener instanceof TimeOutListener) {
                                if (!((TimeOutListener) clickListener).hadReturned) {
                                    ((TimeOutListener) clickListener).hadReturned = true;
                                    clickListener.onSuccess("");
                                }
                            } else {
                                clickListener.onSuccess("");
                            }
                        }

                        // 上报模块接口
                        AdReporter.getInstance().report(activity, 1051302, "", CHANNEL_NAME);
                        // Starts loading the next interstitial as soon as this one is on screen.
                        interstitialAd.loadInterstitialAd();
                    }

                    @Override
                    public void onInterstitialAdClick() {
                        AdLogger.info(LOG_TAG, "插屏点击");
                        if (clickListener != null) {
                            clickListener.onClick(2);
                        }
                        // 上报模块接口
                        AdReporter.getInstance().report(activity, 1051400, "", CHANNEL_NAME);
                    }

                    @Override
                    public void onInterstitialAdFailed(String message) {
                        AdLogger.info(LOG_TAG, "插屏显示失败" + message);
                        notifyFailed(clickListener, 10021);

                        // 上报模块接口
                        AdReporter.getInstance().report(activity, 1051303, "", CHANNEL_NAME);
                    }

                    @Override
                    public void onInterstitialAdClose() {
                        AdLogger.info(LOG_TAG, "插屏关闭");
                        if (clickListener != null) {
                            clickListener.onClick(1);
                        }

                        // 上报模块接口
                        AdReporter.getInstance().report(activity, 1051502, "", CHANNEL_NAME);
                    }
                });
                interstitialAd.showInterstitialAd(activity);

                // Only TimeOutListener callers get a timeout, read from config under "WZblock".
                if (clickListener != null && clickListener instanceof TimeOutListener) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Read before notifyFailed, which sets hadReturned. If
                            // onInterstitialAdShow already returned, timedOut is false,
                            // notifyFailed does nothing and no report is sent. Otherwise the
                            // listener gets onFailed(11004) and the timeout is reported.
                            boolean timedOut = !((TimeOutListener) clickListener).hadReturned;
                            notifyFailed(clickListener, 11004);
                            if (timedOut) {
                                // 上报模块接口
                                AdReporter.getInstance().report(activity, 1082101, "", "WZ");
                            }
                        }
                    }, AdConfigReader.getTimeout(activity, "WZblock"));
                }
            } else {
                AdLogger.info(LOG_TAG, "插屏未准备完成");
                interstitialAd.loadInterstitialAd();
                notifyFailed(clickListener, 10004);
            }
        } else {
            AdLogger.info(LOG_TAG, "插屏初始化失败");
            AdEventReporter.reportInterstitial(CHANNEL_NAME, false);
            notifyFailed(clickListener, 10020);
        }
    }

    /**
     * clickListener must be non-null when the splash key is missing, since onFailed(10040) is then
     * called on it directly. The SplashAdView gets adLayout as its container. A TimeOutListener
     * gets a "WZsplash" timeout that works like the interstitial one.
     */
    public void showSplash(final Activity activity, final ViewGroup adLayout, final ViewClickListener clickListener) {
        final String wzSplashKey = AdConfigReader.getWzSplashKey(activity);
        if (TextUtils.isEmpty(wzSplashKey)) {
            AdLogger.info(WanzhuanAdManager.class.getSimpleName(), "请在后台配置玩转闪屏 appid");
            clickListener.onFailed(10040);
            AdEventReporter.reportSplash(CHANNEL_NAME, false);
            return;
        }
        splashView = new SplashAdView(activity, adLayout, wzSplashKey, new SplashAdListener() {

            @Override
            public void onSplashAdShow() {
                AdLogger.info(LOG_TAG, "开屏展示成功");
                AdEventReporter.reportSplash(CHANNEL_NAME, true);
                if (clickListener != null) {
                    // Same single-delivery guard as the interstitial show callback.
                    if (clickListener instanceof TimeOutListener) {
                        if (!((TimeOutListener) clickListener).hadReturned) {
                            ((TimeOutListener) clickListener).hadReturned = true;
                            clickListener.onSuccess("");
                        }
                    } else {
                        clickListener.onSuccess("");
                    }
                }

                // 上报模块接口
                AdReporter.getInstance().report(activity, 1062302, wzSplashKey, CHANNEL_NAME);
            }

            @Override
            public void onSplashAdClick() {
                AdLogger.info(LOG_TAG, "开屏点击");
                if (clickListener != null) {
                    clickListener.onClick(2);
                }

                // 上报模块接口
                AdReporter.getInstance().report(activity, 1062400, wzSplashKey, CHANNEL_NAME);
            }

            @Override
            public void onSplashAdFailed(String message) {
                AdLogger.info(LOG_TAG, "开屏展示失败" + message);
                AdEventReporter.reportSplash(CHANNEL_NAME, false);
                notifyFailed(clickListener, 10041);

                // 上报模块接口
                AdReporter.getInstance().report(activity, 1062303, wzSplashKey, CHANNEL_NAME);
            }

            @Override
            public void onSplashAdDismiss() {
                AdLogger.info(LOG_TAG, "开屏展示关闭");
                if (clickListener != null) {
                    clickListener.onClick(1);
                }

                // 上报模块接口
                AdReporter.getInstance().report(activity, 1062503, wzSplashKey, CHANNEL_NAME);
            }
        });

        if (clickListener != null && clickListener instanceof TimeOutListener) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //这里直接返回给管理类
                    boolean timedOut = !((TimeOutListener) clickListener).hadReturned;
                    notifyFailed(clickListener, 11004);
                    if (timedOut) {
                        // 上报模块接口
                        AdReporter.getInstance().report(activity, 1082100, "", "WZ");
                    }
                }
            }, AdConfigReader.getTimeout(activity, "WZsplash"));
        }
    }

    /**
     * Marks the listener returned before sending the message, so a later timeout runnable skips
     * its onFailed.
     */
    private void notifyFailMsg(CallBackListener callBackListener, String msg) {
        if (callBackListener != null && !callBackListener.hadReturned) {
            callBackListener.hadReturned = true;
            callBackListener.onFailMsg(msg);
        }
    }

    /**
     * Only a TimeOutListener is guarded against a second result; any other listener gets every
     * failure, including repeated ones.
     */
    private void notifyFailed(ViewClickListener clickListener, int failCode) {
        if (clickListener != null) {
            if (clickListener instanceof TimeOutListener) {
                if (!((TimeOutListener) clickListener).hadReturned) {
                    ((TimeOutListener) clickListener).hadReturned = true;
                    clickListener.onFailed(failCode);
                }
            } else {
                clickListener.onFailed(failCode);
            }
        }
    }

    /**
     * Default listener for a freshly loaded interstitial. It is an inner class so
     * onInterstitialAdClose can reach the interstitialAd field and reload.
     */
    class LoggingInterstitialListener implements InterstitialAdListener {

        private LoggingInterstitialListener() {
        }

        @Override
        public void onInterstitialAdShow() {
            Log.e("InterstitialActivity", "onInterstitialAdShow");
        }

        @Override
        public void onInterstitialAdClick() {
            Log.e("InterstitialActivity", "onInterstitialAdClick");
        }

        @Override
        public void onInterstitialAdFailed(String failedMes) {
            Log.e("InterstitialActivity", "onInterstitialAdFailed " + failedMes);
        }

        @Override
        public void onInterstitialAdClose() {
            Log.e("InterstitialActivity", "onInterstitialAdClose ");
            // Reloads the same InterstitialAd object after a close, so a later showInterstitial
            // can find it ready.
            interstitialAd.loadInterstitialAd();
        }

        @Override
        public void onInterstitialAdReady() {
            Log.e("InterstitialActivity", "onInterstitialAdReady ");

        }

    }
}

/*
 * Wraps the Yumi ad SDK behind a process-wide singleton that shows banner, splash, rewarded-video
 * and interstitial ads, and passes each SDK event both to the app's listener and to AdReporter and
 * AdEventReporter. Each entry point first reads its slot id through AdConfigReader and, when the
 * id is empty, fails the listener with its own error code. Video works through shared state:
 * prepareVideo stores videoCallback and polls readiness on readyHandler, then playVideo shows the
 * media, and the mediaListener events go back to that same callback. Splash, interstitial and
 * video timeouts are Runnables on delayHandler. They read and set the listener's hadReturned flag,
 * so only the first outcome reaches the caller. Interstitials are cached per Activity in
 * InterstitialHolder, which can hold back a show until the ad is prepared.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.bridetra.alone.ssp.listener.ViewClickListener;
import com.yumi.android.sdk.ads.publish.YumiBanner;
import com.yumi.android.sdk.ads.publish.YumiInterstitial;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.YumiNative;
import com.yumi.android.sdk.ads.publish.enumbean.AdSize;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.enumbean.MediaStatus;
import com.yumi.android.sdk.ads.publish.listener.IYumiBannerListener;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;
import com.yumi.android.sdk.ads.publish.listener.IYumiNativeListener;
import com.yumi.android.sdk.ads.self.ads.s.SplashAD;
import com.yumi.android.sdk.ads.self.ads.s.SplashADListener;

import java.lang.ref.WeakReference;

/**
 * A lazily created singleton whose fields hold the latest banner, splash and video objects and the
 * current video callback, so calls from different Activities share them.
 */
public class YumiAdManager {

    public static final String CHANNEL_YUMI = "yumi";
    private static final String LOG_TAG = "YM";
    private static YumiAdManager instance;
    /**
     * Slot ids are static and are read again from AdConfigReader on each show call.
     * interstitialSlotId is the exception: hasSlotId fetches it only while it is empty, so once
     * found it is kept for the life of the process.
     */
    private static String interstitialSlotId = "";
    private static String bannerSlotId = "";
    private static String splashSlotId = "";
    private static String videoSlotId = "";
    private static String nativeSlotId = "";
    private YumiMedia videoAd;
    private CallBackListener videoCallback;
    /**
     * The message what of the readiness poll; prepareVideo uses it to remove a poll chain left
     * over from an earlier call.
     */
    private final int checkWhat = 1;
    /**
     * Set by playVideo and read only by onMediaClosed for its report, so it is the Activity that
     * last asked to play.
     */
    private Activity activity;
    /**
     * Polls videoAd.isMediaPrepared on the main thread, with arg1 counting attempts. prepareVideo
     * sends arg1 0 after 500 ms, and each miss reposts arg1+1 after 2000 ms. That gives checks at
     * 0.5, 2.5, 4.5, 6.5, 8.5 and 10.5 s, six in all, before it gives up at arg1 5.
     */
    private Handler readyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The poll stops without any callback if either the callback or the media object is
            // missing.
            if (msg.what == checkWhat && videoCallback != null && videoAd != null) {
                if (videoAd.isMediaPrepared()) {
                    AdLogger.debug(LOG_TAG, "视频准备成功");
                    // hadReturned is set before onReady so that the timeout Runnable from
                    // prepareVideo does not also call onFailed.
                    videoCallback.hadReturned = true;
                    videoCallback.onReady();
                } else {
                    if (msg.arg1 < 5) {
                        Message checkMsg = readyHandler.obtainMessage();
                        checkMsg.what = checkWhat;
                        checkMsg.arg1 = msg.arg1 + 1;
                        readyHandler.sendMessageDelayed(checkMsg, 2000);
                        AdLogger.debug(LOG_TAG, "视频准备中。。。");
                    } else {
                        AdLogger.debug(LOG_TAG, "视频准备失败");
                        // After the sixth miss the caller gets a message, and a new request is
                        // started so that a later prepareVideo may find the media ready.
                        videoCallback.onFailMsg("YM:视频准备异常");
                        videoAd.requestYumiMedia();
                    }
                }
            }
        }
    };
    /**
     * Shared by every YumiMedia that initVideo creates, and it forwards events to whatever
     * callback prepareVideo stored last. onClick passes 1 for close and 2 for click, the same
     * codes the banner, splash and interstitial listeners use.
     */
    private IYumiMediaListener mediaListener = new IYumiMediaListener() {
        @Override
        public void onMediaIncentived() {
            if (videoCallback != null) {
                videoCallback.onComplete();
            }
        }

        @Override
        public void onMediaExposure() {
            if (videoCallback != null) {
                videoCallback.onSuccess("");
                videoCallback.hadReturned = true;
            }
        }

        @Override
        public void onMediaClosed() {
            if (videoCallback != null) {
                videoCallback.onClick(1);
            }
            // Reported even when no callback is set, with an empty slot id and the Activity stored
            // by playVideo.
            AdReporter.getInstance().report(activity, 1064502, "", CHANNEL_YUMI);
        }

        @Override
        public void onMediaClicked() {
            if (videoCallback != null)
                videoCallback.onClick(2);
        }
    };
    /**
     * Runs the timeout Runnables for splash, video and interstitial. Nothing removes them, so each
     * one runs once after its delay, and hadReturned decides whether it does anything.
     */
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Hold only the latest banner and splash, for the dismiss and destroy methods.
     */
    private YumiBanner banner;
    private SplashAD splashAd;

    private YumiAdManager() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized YumiAdManager getInstance() {
        if (instance == null) {
            instance = new YumiAdManager();
        }
        return instance;
    }

    /**
     * Acts only on the banner from the latest showBanner; before the first banner is created it
     * does nothing.
     */
    public void dismissBanner() {
        if (banner != null) {
            banner.dismissBanner();
        }
    }

    /**
     * entity.getPostion() equal to 2 selects one set of report codes and any other position
     * selects the other set, for failure, exposure, click and close alike. The listener gets 10030
     * when no slot id is set and 10031 when loading fails.
     */
    public void showBanner(final Activity activity, final FrameLayout container, final ViewClickListener listener, final ViewEntity entity) {
        bannerSlotId = AdConfigReader.getBannerSlotId(activity);
        if (TextUtils.isEmpty(bannerSlotId)) {
            AdLogger.info(WanzhuanAdManager.class.getSimpleName(), "请在后台配置玉米横幅广告位");
            listener.onFailed(10030);
            if (entity.getPostion() == 2) {
                AdReporter.getInstance().report(activity, 1020303, bannerSlotId, CHANNEL_YUMI);
            } else {
                AdReporter.getInstance().report(activity, 1040303, bannerSlotId, CHANNEL_YUMI);
            }
            AdEventReporter.reportBanner(CHANNEL_YUMI, false);
            return;
        }
        // Every call creates a new YumiBanner, and the field keeps only the latest one for
        // dismissBanner and destroyBanner, so the previous one is destroyed first.
        destroyBanner();
        banner = new YumiBanner(activity, bannerSlotId, false);
        banner.setBannerContainer(container, AdSize.BANNER_SIZE_AUTO, true);
        banner.setChannelID("bridetra");
        banner.setVersionName("3.1.3");
        banner.setBannerEventListener(new IYumiBannerListener() {
            @Override
            public void onBannerPrepared() {
                AdLogger.info(LOG_TAG, "banner准备完成");
            }

            @Override
            public void onBannerPreparedFailed(LayerErrorCode layerErrorCode) {
                AdLogger.info(LOG_TAG, "失败" + layerErrorCode);
                AdEventReporter.reportBanner(CHANNEL_YUMI, false);
                listener.onFailed(10031);
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020303, bannerSlotId, CHANNEL_YUMI);
                } else {
                    AdReporter.getInstance().report(activity, 1040303, bannerSlotId, CHANNEL_YUMI);
                }
            }

            @Override
            public void onBannerExposure() {
                // The container is made visible only on exposure, so after a failed load it keeps
                // the visibility the caller gave it.
                if (container.getVisibility() != View.VISIBLE) {
                    container.setVisibility(View.VISIBLE);
                }
                AdLogger.info(LOG_TAG, "BannerSuccess");
                AdEventReporter.reportBanner(CHANNEL_YUMI, true);
                listener.onSuccess("");
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020302, bannerSlotId, CHANNEL_YUMI);
                } else {
                    AdReporter.getInstance().report(activity, 1040302, bannerSlotId, CHANNEL_YUMI);
                }
            }

            @Override
            public void onBannerClicked() {
                AdLogger.info(LOG_TAG, "Banner点击");
                listener.onClick(2);
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020400, bannerSlotId, CHANNEL_YUMI);
                } else {
                    AdReporter.getInstance().report(activity, 1040400, bannerSlotId, CHANNEL_YUMI);
                }
            }

            @Override
            public void onBannerClosed() {
                AdLogger.info(LOG_TAG, "Banner关闭");
                listener.onClick(1);
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020502, bannerSlotId, CHANNEL_YUMI);
                } else {
                    AdReporter.getInstance().report(activity, 1040502, bannerSlotId, CHANNEL_YUMI);
                }
            }
        });
        banner.requestYumiBanner();
        banner.resumeBanner();
    }

    /**
     * A missing slot id returns 10040 at once. An SDK failure goes through notifyFailed as 10041,
     * so a TimeOutListener gets at most one of failure, success or timeout.
     */
    public void showSplash(final Activity activity, ViewGroup container, final ViewClickListener listener) {
        splashSlotId = AdConfigReader.getSplashSlotId(activity);
        if (TextUtils.isEmpty(splashSlotId)) {
            AdLogger.info(WanzhuanAdManager.class.getSimpleName(), "请在后台配置玉米开屏广告位");
            listener.onFailed(10040);
            AdEventReporter.reportSplash(CHANNEL_YUMI, false);
            return;
        }
        // The splash is sized to the full screen width and height from ScreenUtil, and the
        // SplashAD is kept in splashAd for destroySplash.
        splashAd = new SplashAD(activity, splashSlotId, container, ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity), new SplashADListener() {
            @Override
            public void onSplashShow() {
                AdLogger.info(LOG_TAG, "开屏展示成功");
                AdEventReporter.reportSplash(CHANNEL_YUMI, true);
                if (listener != null) {
                    // Whichever of show, failure or timeout comes first sets hadReturned, and the
                    // other two are dropped; close and click still reach the listener.
                    if (listener instanceof TimeOutListener) {
                        if (!((TimeOutListener) listener).hadReturned) {
                            ((TimeOutListener) listener).hadReturned = true;
                            listener.onSuccess("");
                        }
                    } else {
                        listener.onSuccess("");
                    }
                }
                Log.i("tag", "开屏展示");
                AdReporter.getInstance().report(activity, 1062302, splashSlotId, CHANNEL_YUMI);
            }

            @Override
            public void onSplashFailed(String message) {
                AdLogger.info(LOG_TAG, "玉米广告展示失败" + message);
                AdEventReporter.reportSplash(CHANNEL_YUMI, false);
                notifyFailed(listener, 10041);
                AdReporter.getInstance().report(activity, 1062303, splashSlotId, CHANNEL_YUMI);
            }

            @Override
            public void onSplashClose() {
                AdLogger.info(LOG_TAG, "开屏关闭");
                if (listener != null)
                    listener.onClick(1);
                AdReporter.getInstance().report(activity, 1062503, splashSlotId, CHANNEL_YUMI);
            }

            @Override
            public void onSplashClick() {
                AdLogger.info(LOG_TAG, "开屏点击");
                if (listener != null)
                    listener.onClick(2);
                AdReporter.getInstance().report(activity, 1062400, splashSlotId, CHANNEL_YUMI);
            }
        });
        // Only a TimeOutListener gets a timeout, with a delay read from AdConfigReader under the
        // YMsplash key, and it fails with 11004.
        if (listener != null && listener instanceof TimeOutListener) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // timedOut is read before notifyFailed because notifyFailed sets hadReturned.
                    // Example: if onSplashShow already ran, hadReturned is true, notifyFailed does
                    // nothing and no report is sent.
                    boolean timedOut = !((TimeOutListener) listener).hadReturned;
                    notifyFailed(listener, 11004);

                    if (timedOut) {
                        AdReporter.getInstance().report(activity, 1082100, splashSlotId, "YM");
                    }
                }
            }, AdConfigReader.getTimeout(activity, "YMsplash"));
        }
    }

    /**
     * Creates a YumiMedia and starts loading it. When the slot id is empty, videoAd is left as it
     * was, and on first use prepareVideo and playVideo see that as null.
     */
    public void initVideo(Activity activity) {
        videoSlotId = AdConfigReader.getVideoSlotId(activity);
        if (TextUtils.isEmpty(videoSlotId)) {
            AdLogger.info(WanzhuanAdManager.class.getSimpleName(), "请在后台配置玉米视频广告位");
            return;
        }
        videoAd = new YumiMedia(activity, videoSlotId);
        videoAd.setMediaEventListner(mediaListener);
        videoAd.requestYumiMedia();
    }

    /**
     * Null is checked twice: the first check starts lazy initialization, and the second catches an
     * empty slot id. The stored listener replaces any earlier one, so later polls and media events
     * from an earlier call go to the new listener.
     */
    public void prepareVideo(final Activity activity, final CallBackListener listener) {
        if (videoAd == null) {
            initVideo(activity);
        }
        if (videoAd == null) {
            if (listener != null) {
                listener.onFailMsg("视频初始化失败");
            }
            return;
        }
        videoCallback = listener;
        if (videoAd.isMediaPrepared()) {
            AdLogger.debug(LOG_TAG, "视频以备好");
            if (listener != null) {
                listener.hadReturned = true;
                listener.onReady();
            }
        } else {
            AdLogger.debug(LOG_TAG, "视频准备中");
            // Removes any poll chain still running from an earlier call, so that only one chain
            // polls at a time.
            readyHandler.removeMessages(checkWhat);
            Message checkMsg = readyHandler.obtainMessage();
            checkMsg.what = checkWhat;
            checkMsg.arg1 = 0;
            readyHandler.sendMessageDelayed(checkMsg, 500);
        }
        // Timeout guard that runs alongside the polling. onReady, onMediaExposure and
        // notifyVideoFailure set hadReturned, so the timeout stays silent once any of them has
        // answered.
        if (listener != null) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !listener.hadReturned) {
                        listener.onFailed(11004);
                        listener.hadReturned = true;
                        AdReporter.getInstance().report(activity, 1082102, "", "YM");
                    }
                }
            }, AdConfigReader.getTimeout(activity, "YMvideo"));
        }
    }

    /**
     * Failures go through notifyVideoFailure to the callback stored by prepareVideo, not to a
     * parameter. A show the SDK accepts is only logged here, and its outcome arrives through
     * mediaListener. REACH_MAX_REWARD and NOT_PREPARED are the only statuses treated as failure;
     * any other status counts as started.
     */
    public void playVideo(Activity activity) {
        this.activity = activity;
        if (videoAd == null) {
            initVideo(activity);
        }
        if (videoAd == null) {
            notifyVideoFailure(videoCallback, "视频初始化失败");
            return;
        }
        if (videoAd.isMediaPrepared()) {
            MediaStatus status = videoAd.showMedia();
            if (MediaStatus.REACH_MAX_REWARD == status) {
                notifyVideoFailure(videoCallback, "视频播放失败:" + MediaStatus.REACH_MAX_REWARD);
            } else if (MediaStatus.NOT_PREPARED == status) {
                notifyVideoFailure(videoCallback, "视频未准备完成");
            } else {
                AdLogger.debug(LOG_TAG, "调用玉米视频播放" + status);
            }
        } else {
            notifyVideoFailure(videoCallback, "视频未准备完成");
            AdLogger.debug(LOG_TAG, "玉米视频 准备失败");
        }

    }

    /**
     * 视频是否准备完成
     */
    public boolean isVideoReady() {
        // False until initVideo has created the media object; it does not start loading.
        return videoAd != null && videoAd.isMediaPrepared();
    }

    /**
     * Unlike playVideo, it neither initializes the media nor checks the showMedia status. It fails
     * the passed listener with 10011 when the media is not ready and 10012 when there is no media
     * object. Exposure and the other events still go to videoCallback through mediaListener.
     */
    public void showVideo(final Activity activity, final ViewClickListener listener) {
        if (videoAd != null) {
            if (videoAd.isMediaPrepared()) {
                AdLogger.info(LOG_TAG, "视频准备完成");
                videoAd.showMedia();
            } else {
                AdLogger.info("", "视频未准备完成");
                listener.onFailed(10011);
            }
        } else {
            AdLogger.info("", "玉米视频未初始化");
            listener.onFailed(10012);
        }

    }

    /**
     * obtain creates a holder for this Activity and starts its load if none is cached. It also
     * evicts the holders of finished Activities.
     */
    public void preloadInterstitial(Activity activity) {
        InterstitialHolder.obtain(activity);
    }

    /**
     * The holder's listener is replaced on each call, so only the latest caller gets events. A
     * prepared ad is shown at once. Otherwise show(true) marks the show as pending;
     * onInterstitialPrepared completes it, or the holder's 3000 ms timeout fails it with
     * ERROR_NO_FILL, which arrives here as 10021.
     */
    public void showInterstitial(final Activity activity, final ViewClickListener listener) {
        final InterstitialHolder holder = InterstitialHolder.obtain(activity);
        if (holder != null) {
            holder.setListener(new IYumiInterstititalListener() {
                @Override
                public void onInterstitialPrepared() {
                    AdLogger.info(LOG_TAG, "插屏物料准备完毕");
                }

                @Override
                public void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode) {
                    AdEventReporter.reportInterstitial(CHANNEL_YUMI, false);
                    AdLogger.info(LOG_TAG, "插屏物料准备失败：" + layerErrorCode.getMsg());
                    notifyFailed(listener, 10021);
                    AdReporter.getInstance().report(activity, 1051303, "", CHANNEL_YUMI);

                }

                @Override
                public void onInterstitialExposure() {
                    AdLogger.info(LOG_TAG, "插屏展示成功");
                    AdEventReporter.reportInterstitial(CHANNEL_YUMI, true);
                    if (listener != null) {
                        if (listener instanceof TimeOutListener) {
                            if (!((TimeOutListener) listener).hadReturned) {
                                ((TimeOutListener) listener).hadReturned = true;
                                listener.onSuccess("");
                            }
                        } else {
                            listener.onSuccess("");
                        }
                    }
                    AdReporter.getInstance().report(activity, 1051302, "", CHANNEL_YUMI);

                }

                @Override
                public void onInterstitialClicked() {
                    AdLogger.info(LOG_TAG, "插屏点击");
                    if (listener != null)
                        listener.onClick(2);
                    AdReporter.getInstance().report(activity, 1051400, "", CHANNEL_YUMI);
                }

                @Override
                public void onInterstitialClosed() {
                    AdLogger.info(LOG_TAG, "插屏关闭");
                    if (listener != null)
                        listener.onClick(1);
                    AdReporter.getInstance().report(activity, 1051502, "", CHANNEL_YUMI);
                }
            });
            if (holder.isPrepared()) {
                holder.show(false);
            } else {
                holder.show(true);
            }
            // The timeout delay comes from the YMblock key. notifyFailed passes 11004 on only if
            // nothing has answered, and timedOut is taken first because notifyFailed sets
            // hadReturned.
            if (listener != null && listener instanceof TimeOutListener) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean timedOut = !((TimeOutListener) listener).hadReturned;
                        notifyFailed(listener, 11004);
                        if (timedOut) {
                            // The caller has been told the load failed, so a waiting show ends.
                            holder.showPending = false;
                            AdReporter.getInstance().report(activity, 1082101, "", "YM");
                        }
                    }
                }, AdConfigReader.getTimeout(activity, "YMblock"));
            }

        } else {
            // obtain returns null when the Activity is null or no interstitial slot id is
            // configured; both cases give error 10020.
            AdLogger.info(LOG_TAG, "插屏初始化失败");
            AdEventReporter.reportInterstitial(CHANNEL_YUMI, false);
            notifyFailed(listener, 10020);
        }

    }

    /**
     * The field is not cleared. showBanner calls this before it creates the next banner.
     */
    public void destroyBanner() {
        if (banner != null) {
            banner.onDestroy();
        }
    }

    /**
     * Passing null runs only obtain's cleanup pass, which destroys and drops holders whose
     * Activity is gone or finishing.
     */
    public void clearInterstitials() {
        InterstitialHolder.obtain((Activity) null);
    }

    public void destroyVideo() {
        if (videoAd != null) {
            videoAd.onDestory();
        }
    }

    public void destroySplash() {
        if (splashAd != null) {
            splashAd.destory();
        }
    }

    /**
     * Reads the native slot id and fails with 10050 when it is empty; otherwise it creates a
     * YumiNative and sends its request.
     */
    public void loadNative(Activity activity, NativeADInfo entity, final ViewClickListener listener) {
        nativeSlotId = AdConfigReader.getNativeSlotId(activity);
        if (TextUtils.isEmpty(nativeSlotId)) {
            AdLogger.info(WanzhuanAdManager.class.getSimpleName(), "请在后台配置玉米原生广告位");
            listener.onFailed(10050);
            AdEventReporter.reportNative(CHANNEL_YUMI, false);
            return;
        }
        YumiNative nativeAd = new YumiNative(activity, nativeSlotId);
        nativeAd.setChannelID("bridetra");
        nativeAd.setVersionName("3.1.3");
        nativeAd.setNativeEventListener(new IYumiNativeListener() {
            @Override
            public void onLayerPrepared(int count) {
            }

            @Override
            public void onLayerFailed(LayerErrorCode errorCode) {
            }

            @Override
            public void onLayerClick() {
            }
        });
        nativeAd.requestYumiNative();
    }


    /**
     * Reports a failed play request. It follows onReady, which already set hadReturned, so the
     * failure is always delivered; hadReturned is set so the pending prepareVideo timeout stays
     * silent.
     */
    private void notifyVideoFailure(CallBackListener listener, String msg) {
        if (listener != null) {
            listener.hadReturned = true;
            listener.onFailMsg(msg);
        }
    }

    /**
     * A TimeOutListener gets the error only once, by checking and setting hadReturned, while other
     * listeners get every call. Example: a splash that fails with 10041 sets hadReturned, so the
     * later timeout's 11004 is dropped.
     */
    private void notifyFailed(ViewClickListener listener, int error) {
        if (listener != null) {
            if (listener instanceof TimeOutListener) {
                TimeOutListener timeListener = (TimeOutListener) listener;
                if (!timeListener.hadReturned) {
                    timeListener.hadReturned = true;
                    listener.onFailed(error);
                }
            } else {
                listener.onFailed(error);
            }
        }
    }

    /**
     * Owns one YumiInterstitial per Activity, keyed in instanceCache by Activity.hashCode, and
     * holds the Activity only through a WeakReference. It passes SDK events to the listener set by
     * showInterstitial and tracks prepared, so a show requested before loading finishes can wait
     * for it. All its messages run on a main-looper handler.
     */
    public static class InterstitialHolder {
        private static final int MSG_INTERSTITIAL_TIMEOUT = 1001;
        private static final int MSG_INTERSTITIAL_SHOW = 1002;
        /**
         * Static, so cached holders outlive any single call; obtain is the only place that removes
         * entries.
         */
        private static SparseArray<InterstitialHolder> instanceCache = new SparseArray<InterstitialHolder>();
        private WeakReference<Activity> activityRef;
        /**
         * True from onInterstitialPrepared until the next SDK event, since failure, exposure,
         * close and click all reset it.
         */
        private boolean prepared;
        /**
         * Set by show(true). It is cleared by the timeout message, by the show message, or by the
         * manager's own timeout in showInterstitial.
         */
        private boolean showPending = false;
        private YumiInterstitial interstitial;
        private IYumiInterstititalListener listener;
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Fails a waiting show with ERROR_NO_FILL only if it is still pending; a show that
                // already ran has cleared showPending.
                if (MSG_INTERSTITIAL_TIMEOUT == msg.what) {
                    if (listener != null && showPending) {
                        listener.onInterstitialPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
                        showPending = false;
                    }
                } else if (MSG_INTERSTITIAL_SHOW == msg.what) {
                    if (showPending && prepared) {
                        if (activityRef.get() == null || activityRef.get().isFinishing()) {
                            listener.onInterstitialPreparedFailed(LayerErrorCode.CODE_FAILED);
                        } else {
                            interstitial.showInterstitial(false);
                        }
                    }
                    showPending = false;
                }
            }
        };
        /**
         * Registered with the SDK once, in the constructor. It updates the holder's state and then
         * forwards to listener, which stays null until the first showInterstitial.
         */
        public IYumiInterstititalListener yumiListener = new IYumiInterstititalListener() {

            @Override
            public void onInterstitialPrepared() {
                if (!prepared) {//第一次调用请求数据成功时记录
                    AdLogger.debug(LOG_TAG, "插屏准备完成" + (activityRef.get() != null ? activityRef.get().getClass().getSimpleName() : ""));
                }
                prepared = true;
                if (showPending) {
                    // The show is posted instead of called directly, so it runs in handleMessage,
                    // which checks showPending and the Activity again.
                    handler.sendEmptyMessage(MSG_INTERSTITIAL_SHOW);
                }
                if (listener != null) {
                    listener.onInterstitialPrepared();
                }
            }

            @Override
            public void onInterstitialPreparedFailed(LayerErrorCode errorCode) {
                prepared = false;
                if (listener != null) {
                    listener.onInterstitialPreparedFailed(errorCode);
                }
            }

            @Override
            public void onInterstitialExposure() {
                prepared = false;
                if (listener != null) {
                    listener.onInterstitialExposure();
                }
            }

            @Override
            public void onInterstitialClosed() {
                prepared = false;
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
            }

            @Override
            public void onInterstitialClicked() {
                prepared = false;
                if (listener != null) {
                    listener.onInterstitialClicked();
                }
            }
        };

        /**
         * Starts the request right away, so a holder is loading from the moment obtain creates it,
         * and registers itself under the Activity's hashCode.
         */
        InterstitialHolder(Activity activity) {
            interstitial = new YumiInterstitial(activity, interstitialSlotId, true);
            activity.hashCode();
            interstitial.setInterstitialEventListener(yumiListener);
            activityRef = new WeakReference<Activity>(activity);
            interstitial.requestYumiInterstitial();
            instanceCache.put(activity.hashCode(), this);
        }

        /**
         * A cleared reference or a finishing Activity marks the holder as stale, and obtain evicts
         * it on that basis.
         */
        public boolean isActivityAlive() {
            return activityRef.get() != null && !activityRef.get().isFinishing();
        }

        public boolean isPrepared() {
            return prepared;
        }

        /**
         * show(false) shows at once, so the caller checks isPrepared first.
         */
        public void show(boolean waiting) {
            if (waiting) {
                showPending = true;
                // Arms the 3000 ms no-fill timeout handled in handleMessage, dropping the one of an
                // earlier wait.
                handler.removeMessages(MSG_INTERSTITIAL_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_INTERSTITIAL_TIMEOUT, 3000);
            } else {
                interstitial.showInterstitial(waiting);
            }
        }

        /**
         * Cleanup runs on every call before the lookup. removeAt(i--) steps the index back so the
         * entry that shifts into slot i is not skipped. Example: with holders at 0 and 1 where 0
         * is stale, removing 0 moves the other holder to 0 and i returns to 0. Exceptions from
         * onDestory are caught, so one failing holder does not stop the pass.
         */
        public static InterstitialHolder obtain(Activity activity) {
            //清除失效holder
            if (instanceCache.size() > 0) {
                InterstitialHolder tempHolder = null;
                for (int i = 0; i < instanceCache.size(); i++) {
                    tempHolder = instanceCache.valueAt(i);
                    if (tempHolder != null && !tempHolder.isActivityAlive()) {
                        try {
                            tempHolder.interstitial.onDestory();
                        } catch (Exception e) {
                        }
                        instanceCache.removeAt(i--);
                    }
                }
            }
            if (activity == null) {
                return null;
            }
            // A new holder is created only when the lookup misses and a slot id exists; otherwise
            // the failure is reported and null is returned.
            InterstitialHolder holder = instanceCache.get(activity.hashCode());
            if (holder == null) {
                if (hasSlotId(activity)) {
                    holder = new InterstitialHolder(activity);
                } else {
                    AdLogger.info(WanzhuanAdManager.class.getSimpleName(), "请在后台配置玉米插屏广告位");
                    AdEventReporter.reportInterstitial(CHANNEL_YUMI, false);
                }
            }
            return holder;
        }

        /**
         * Reads the config only while the cached id is still empty.
         */
        private static boolean hasSlotId(Activity activity) {
            if (TextUtils.isEmpty(interstitialSlotId)) {
                interstitialSlotId = AdConfigReader.getInterstitialSlotId(activity);
            }
            return !TextUtils.isEmpty(interstitialSlotId);
        }

        public void setListener(IYumiInterstititalListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Implements SplashADListener by logging each event under the tag "tag", with no other effect;
     * only this class can construct it.
     */
    class SplashLogListener implements SplashADListener {

        private SplashLogListener() {
        }

        @Override
        public void onSplashShow() {
            Log.i("tag", "开屏展示");
        }

        @Override
        public void onSplashFailed(String message) {
            Log.i("tag", "开屏失败:" + message);
        }

        @Override
        public void onSplashClose() {
            Log.i("tag", "开屏关闭");
        }

        @Override
        public void onSplashClick() {
            Log.i("tag", "开屏点击");
        }
    }

}

/*
 * Wraps one third-party ad SDK in a singleton that serves banner, interstitial, splash and
 * rewarded-video ads per Activity, and checks the native ad configuration. Each show, request or
 * play call first initialises the SDK with an app key read through AdConfigReader, then reads the
 * slot key for its ad type; a missing key reports a failed event and answers the listener with an
 * error code or message. Otherwise it finds or creates a holder stored in a static SparseArray
 * under the activity's hashCode, gives it the listener and starts loading or showing. The holder's
 * SDK listener turns SDK events into listener calls and AdReporter and AdEventReporter reports.
 * Delayed tasks on the main-thread Handler enforce timeouts, and a hadReturned flag on the
 * listener keeps late timeouts and repeated failures from reaching it once a result has gone out.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.afk.client.ads.ADApplication;
import com.afk.client.ads.ADSDK;
import com.afk.client.ads.AYAdParams;
import com.afk.client.ads.AdEventListener;
import com.afk.client.ads.BannerAd;
import com.afk.client.ads.InterstitialAd;
import com.afk.client.ads.SplashAd;
import com.afk.client.ads.inf.BannerAdListener;
import com.afk.client.ads.inf.InterstitialAdListener;
import com.afk.client.ads.inf.SplashAdListener;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.bridetra.alone.ssp.listener.ViewClickListener;

import java.lang.ref.WeakReference;

public class AdManager {
    /**
     * These keys are static and shared by all calls. appKey is read once and then reused,
     * nativeKey is read only while empty, and the banner, interstitial, splash and video keys are
     * read again on every request.
     */
    private static String appKey;
    private static String bannerKey;
    private static String splashKey;
    private static String interstitialKey;
    private static String videoKey;
    private static String nativeKey;

    private static final String TAG = "YZ";
    /**
     * Timeout checks are posted to the main looper, so they run on the UI thread whatever thread
     * made the request.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final boolean DEBUG = false;
    /**
     * Created eagerly; the holders' SDK listeners call back into it through getInstance to use
     * notifyFailed and notifyFailMsg.
     */
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * 叶子SDK初始化逻辑
     * 无返回结果回调，
     * 首先，通过叶子初始化方法给予appid参数，初始化叶子SDK
     */
    public synchronized void init(final Application application) {
        // The key is read only while appKey is empty, so later calls reuse the value cached in the
        // static field; synchronized keeps two threads from reading and initialising at the same
        // time.
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigReader.getString(application, "yz_app_key");
        }
        if (appKey == null) {
            return;
        }

        // Nothing records that the SDK is already initialised, so this runs on every init call
        // that gets past the null check; the show, request and play methods all call init first.
        ADApplication.getInstance().initSDK(application, appKey, false, true);
    }

    /**
     * 叶子SDK Banner广告逻辑
     * 回调异步
     **/
    public void showBanner(final Activity activity, final ViewGroup container, final ViewEntity viewEntity, final ViewClickListener listener) {

        // The SDK is initialised with the Application held by AdSdkFacade; the activity is used
        // only to read keys and to look up the holder.
        init(AdSdkFacade.getInstance().application);

        // A second read through the activity context, for when init could not get the key from the
        // application.
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigReader.getString(activity, "yz_app_key");
        }

        // Without an app key the banner request ends: a failed banner event is reported and 11003
        // goes straight to onFailed, not through notifyFailed, so no hadReturned flag is set.
        if (TextUtils.isEmpty(appKey)) {
            AdEventReporter.reportBanner("yezi", false);
            listener.onFailed(11003);
            return;
        }

        // The banner slot key is read again on each call; a missing key ends the request with
        // 10030.
        bannerKey = AdConfigReader.getString(activity, "yz_banner_key");

        if (TextUtils.isEmpty(bannerKey)) {
            AdEventReporter.reportBanner("yezi", false);
            listener.onFailed(10030);
            return;
        }

        // One holder per activity: a second showBanner on the same activity reuses its BannerAd
        // and only swaps the listener and reattaches the view, so the slot and viewEntity of the
        // first call stay in effect.
        BannerAdHolder holder = BannerAdHolder.get(activity);
        if (holder == null) {
            holder = BannerAdHolder.create(activity, appKey, bannerKey, viewEntity);
        }
        holder.setListener(listener);
        // attach moves the banner view into the container; local problems go through the holder's
        // own onAdFailed, so the listener sees them as 10031.
        holder.attach(container);
    }

    /**
     * 叶子SDK Banner广告销毁逻辑
     **/
    public void destroyBanner(final Activity activity) {

        // Does nothing if the activity has no holder; destroy removes the view, destroys the ad
        // and drops the map entry, so the next showBanner builds a new BannerAd.
        BannerAdHolder holder = BannerAdHolder.get(activity);
        if (holder != null) {
            holder.destroy();
        }
    }

    /**
     * 叶子 插屏广告加载逻辑
     */
    public void showInterstitial(final Activity activity, final ViewClickListener listener) {
        //init SDK
        init(AdSdkFacade.getInstance().application);

        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigReader.getString(activity, "yz_app_key");
        }

        if (TextUtils.isEmpty(appKey)) {
            AdEventReporter.reportInterstitial("yezi", false);
            notifyFailed(listener, 11003);
            return;
        }

        // The interstitial slot is read from yz_block_key; a missing key ends with 10020 through
        // notifyFailed.
        interstitialKey = AdConfigReader.getString(activity, "yz_block_key");
        if (TextUtils.isEmpty(interstitialKey)) {
            AdEventReporter.reportInterstitial("yezi", false);
            notifyFailed(listener, 10020);
            return;
        }

        // This get also destroys the holders of finishing activities before it looks up this one.
        InterstitialAdHolder holder = InterstitialAdHolder.get(activity);
        if (holder == null) {
            holder = InterstitialAdHolder.create(activity, appKey, interstitialKey);
        }

        holder.setListener(listener);
        // show either shows a ready ad at once or starts a load with showWhenReady set, so the ad
        // may appear later from onAdReady.
        holder.show(activity);

        // Only TimeOutListener carries hadReturned, so only such listeners get a timeout; the
        // delay is read from AdConfigReader under the YZblock name.
        if (listener != null && listener instanceof TimeOutListener) {
            final InterstitialAdHolder pending = holder;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Read before notifyFailed, because notifyFailed sets hadReturned. Example:
                    // with a 5 s timeout and onAdPresent at 2 s, the flag is already true at 5 s,
                    // so notifyFailed does nothing and timedOut is false.
                    boolean timedOut = !((TimeOutListener) listener).hadReturned;
                    notifyFailed(listener, 11004);
                    if (timedOut) {
                        // The caller has been told the load failed, so a late ad is not shown.
                        pending.showWhenReady = false;
                        // The timeout report carries the interstitial slot key read at the start
                        // of this call.
                        AdReporter.getInstance().report(activity, 1082101, interstitialKey, "YZ");
                    }
                }
            }, AdConfigReader.getTimeout(activity, "YZblock"));
        }
    }

    /**
     *
     * 叶子 开屏广告加载逻辑
     */
    public void showSplash(final Activity activity, final ViewGroup container, final ViewClickListener splashListener) {
        //init SDK
        init(AdSdkFacade.getInstance().application);

        //get app id
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigReader.getString(activity, "yz_app_key");
        }

        // Splash failures go through notifyFailed, so a TimeOutListener hears at most one of them.
        if (TextUtils.isEmpty(appKey)) {
            AdEventReporter.reportSplash("yezi", false);
            notifyFailed(splashListener, 11003);
            return;
        }

        //获取广告代码位id
        splashKey = AdConfigReader.getString(activity, "yz_splash_key");
        if (TextUtils.isEmpty(splashKey)) {
            AdEventReporter.reportSplash("yezi", false);
            notifyFailed(splashListener, 10040);
            return;
        }

        // For an existing holder only the listener changes here; a SplashAd is constructed only in
        // create, for an activity without a holder.
        SplashAdHolder holder = SplashAdHolder.get(activity);
        if (holder == null) {
            holder = SplashAdHolder.create(activity, container, appKey, splashKey, splashListener);
        }
        holder.setListener(splashListener);

        // Same timeout pattern as the interstitial, with its delay read under the YZsplash name;
        // the splash holder has no pending-show flag to clear.
        if (splashListener != null && splashListener instanceof TimeOutListener) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Read before notifyFailed sets the flag, so a splash that already presented
                    // or failed leads to no timeout report.
                    boolean timedOut = !((TimeOutListener) splashListener).hadReturned;
                    notifyFailed(splashListener, 11004);
                    if (timedOut) {

                        AdReporter.getInstance().report(activity, 1082100, splashKey, "YZ");
                    }
                }
            }, AdConfigReader.getTimeout(activity, "YZsplash"));
        }

    }

    /**
     * 叶子 视频广告加载逻辑
     */
    public void requestVideo(final Activity activity, final CallBackListener listener) {
        //init SDK
        init(AdSdkFacade.getInstance().application);

        //get app id
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigReader.getString(activity, "yz_app_key");
        }

        // Video failures are reported as message strings through notifyFailMsg rather than as
        // numeric codes.
        if (TextUtils.isEmpty(appKey)) {
            notifyFailMsg(listener, "视频初始化失败");
            AdEventReporter.reportVideo("yezi", false);
            return;
        }

        //获取广告代码位id
        videoKey = AdConfigReader.getString(activity, "yz_video_key");
        // A missing video slot key answers with the message code:10012.
        if (TextUtils.isEmpty(videoKey)) {
            notifyFailMsg(listener, "code:10012");
            AdEventReporter.reportVideo("yezi", false);
            return;
        }

        // A new holder gets the listener as its callback in the constructor; setCallback also
        // covers a reused holder.
        VideoAdHolder holder = VideoAdHolder.get(activity);
        if (holder == null) {
            holder = VideoAdHolder.create(activity, appKey, videoKey, listener);
        }

        holder.setCallback(listener);
        // A reused holder preloads again, so every requestVideo call either starts a load or answers
        // onReady right away if a video is cached.
        holder.preload(activity);

        // Any non-null CallBackListener gets a timeout here, since hadReturned is a field of
        // CallBackListener itself; the delay is read under the YZvideo name.
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If onReady or a failure already set hadReturned nothing happens; otherwise
                    // notifyFailMsg sets it, sends code:11004 and the timeout is reported with the
                    // video slot key.
                    if (listener != null && !listener.hadReturned) {
                        notifyFailMsg(listener, "code:11004");

                        AdReporter.getInstance().report(activity, 1082102, videoKey, "YZ");
                    }
                }
            }, AdConfigReader.getTimeout(activity, "YZvideo"));
        }
    }


    /**
     * Showing happens here, not in requestVideo: the video plays only if the SDK reports status 2,
     * otherwise an error goes to the stored callback.
     */
    public void playVideo(final Activity activity) {
        //init SDK
        init(AdSdkFacade.getInstance().application);

        //get app id
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigReader.getString(activity, "yz_app_key");
        }

        // The holder is fetched before the key is read, so a missing key can still be told to the
        // stored callback; without a holder or callback the call returns with nothing reported.
        VideoAdHolder holder = VideoAdHolder.get(activity);
        videoKey = AdConfigReader.getString(activity, "yz_video_key");
        if (TextUtils.isEmpty(videoKey)) {
            if (holder != null) {
                if (holder.callback != null) {
                    holder.callback.onFailMsg("seat_id is null");
                    AdEventReporter.reportVideo("yezi", false);
                }
            }
            return;
        }

        // Playing without an earlier requestVideo creates a holder with no callback, starts a load
        // and calls show at once; unless the SDK already reports status 2, show goes to
        // onVideoError, which has no callback to tell and only reports the failure.
        if (holder == null) {
            holder = VideoAdHolder.create(activity, appKey, videoKey, null);
            holder.preload(activity);
        }
        holder.show(activity);

    }


    // Only checks the native ad configuration; no ad is loaded here.
    public void loadNative(final Activity activity, final ViewGroup container, final ViewClickListener listener) {
        // Unlike the other methods this one does not call init; the app key is read through the
        // activity only.
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigReader.getString(activity, "yz_app_key");
        }
        if (TextUtils.isEmpty(appKey)) {
            AdEventReporter.reportNative("yezi", false);
            // A missing app key answers 11003 directly on the listener, and a missing native key
            // answers 10050.
            listener.onFailed(11003);

            return;
        }

        if (TextUtils.isEmpty(nativeKey)) {
            nativeKey = AdConfigReader.getString(activity, "yz_native_key");
        }

        if (TextUtils.isEmpty(nativeKey)) {
            AdEventReporter.reportNative("yezi", false);
            listener.onFailed(10050);
            return;
        }
    }

    /**
     * 广告对象封装
     */
    public static class BannerAdHolder {
        /**
         * The holder keeps a strong reference to its activity while it sits in the static map;
         * only destroy removes it.
         */
        private Activity activity;
        private BannerAd bannerAd;
        private String slotId;
        private ViewClickListener listener;
        /**
         * The map key, fixed at construction so that destroy removes the same entry that get
         * finds.
         */
        private final int activityKey;
        private ViewEntity entity;

        /**
         * Each callback picks its report code by entity.getPostion(): a value of 2 selects one set
         * of codes, any other value the second set.
         */
        private BannerAdListener adListener = new BannerAdListener() {
            @Override
            public void onAdPresent() {
                AdLogger.log(TAG, "ad show");
                if (listener != null) {
                    // The listener gets the slot key on success.
                    listener.onSuccess(slotId);
                }
                AdEventReporter.reportBanner("yezi", true);
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020302, "", "yezi");
                } else {
                    AdReporter.getInstance().report(activity, 1040302, "", "yezi");
                }
            }

            @Override
            public void onAdDismissed() {
                AdLogger.log(TAG, "ad close");
                if (listener != null) {
                    // Close is sent as onClick(1) and a click as onClick(2), the same pair the
                    // other holders use.
                    listener.onClick(1);
                }
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020502, "", "yezi");
                } else {
                    AdReporter.getInstance().report(activity, 1040502, "", "yezi");
                }
                // Dismissal destroys the holder, so the next showBanner for this activity builds a
                // new BannerAd.
                destroy();
            }

            @Override
            public void onAdFailed(String msg) {
                // attach also calls this for local errors, so a null container or missing view
                // reaches the listener and the reports as the same failure as an SDK error.
                AdLogger.log(TAG, "ad fail" + msg);
                if (listener != null) {
                    listener.onFailed(10031);
                }

                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020303, "", "yezi");
                } else {
                    AdReporter.getInstance().report(activity, 1040303, "", "yezi");
                }

                AdEventReporter.reportBanner("yezi", false);
            }

            @Override
            public void onAdClick() {
                AdLogger.log(TAG, "ad fail");
                if (listener != null) {
                    listener.onClick(2);
                }
                if (entity.getPostion() == 2) {
                    AdReporter.getInstance().report(activity, 1020400, "", "yezi");
                } else {
                    AdReporter.getInstance().report(activity, 1040400, "", "yezi");
                }
            }
        };

        public void setListener(ViewClickListener listener) {
            this.listener = listener;
        }

        /**
         * 贴在容器上
         */
        public void attach(ViewGroup container) {
            if (container == null) {
                adListener.onAdFailed("container is error");
                return;
            }
            try {
                if (bannerAd != null && bannerAd.getBannerView() != null) {
                    ViewGroup parent = (ViewGroup) bannerAd.getBannerView().getParent();
                    // The container is made visible before the view is placed, whatever its
                    // earlier visibility.
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                    // Three cases: a view with no parent is added to the cleared container; a view
                    // in another parent is moved here; a view already in this container is left as
                    // it is.
                    if (parent == null) {
                        container.removeAllViews();
                        container.addView(bannerAd.getBannerView());
                    } else if (!parent.equals(container)) {
                        parent.removeView(bannerAd.getBannerView());
                        container.removeAllViews();
                        container.addView(bannerAd.getBannerView());
                    }
                } else {
                    adListener.onAdFailed("init error");
                }
            } catch (Exception e) {
                adListener.onAdFailed("init error");
            }
        }

        /**
         * Shared by all banner holders: the constructor adds the entry and destroy removes it.
         */
        private static SparseArray<BannerAdHolder> holders = new SparseArray<>();

        public BannerAdHolder(Activity activity, String appKey, String slotId, ViewEntity entity) {
            this.slotId = slotId;
            this.entity = entity;
            this.activity = activity;

            // The banner is sized to fill its container in both directions.
            bannerAd = new BannerAd(activity, slotId, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, adListener);

            activityKey = activity.hashCode();
            // Registration happens in the constructor, so creating a holder is what makes get find
            // it.
            holders.put(activityKey, this);
        }

        private void destroy() {

            if (bannerAd != null) {
                //remove from container
                try {
                    // Detaching runs in a try so that any exception is ignored and the ad is still
                    // destroyed and its entry removed.
                    ViewGroup parent = (ViewGroup) bannerAd.getBannerView().getParent();
                    if (parent != null) {
                        parent.removeView(bannerAd.getBannerView());
                    }
                } catch (Exception e) {
                }
                //destroy banner
                bannerAd.destroy();
            }


            //remove from map
            holders.remove(activityKey);

        }

        /**
         * Only looks up; it never creates and returns null for an activity with no holder.
         */
        public static BannerAdHolder get(Activity activity) {
            int key = activity.hashCode();
            BannerAdHolder holder = holders.get(key);
            if (holder != null) {
                return holder;
            }
            return null;
        }

        private static BannerAdHolder create(Activity activity, String appKey, String slotId, ViewEntity entity) {
            return new BannerAdHolder(activity, appKey, slotId, entity);
        }

    }

    /**
     * 广告对象封装
     */
    public static class InterstitialAdHolder {
        private Activity activity;
        private InterstitialAd interstitialAd;
        private String slotId;
        private ViewClickListener listener;
        private final int activityKey;

        private boolean pendingShow = false;
        /**
         * Set by show when the ad must load first; onAdReady shows once and clears it.
         */
        private boolean showWhenReady = false;
        /**
         * Weak, so a pending load does not keep the activity alive; if it has been collected by
         * onAdReady the ad is not shown.
         */
        private WeakReference<Activity> activityRef;

        private InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                AdLogger.log(TAG, "ad_ready");
                // The flag is cleared whether or not the activity was still there, so one show
                // call leads to at most one deferred show.
                if (showWhenReady) {
                    if (activityRef != null && activityRef.get() != null) {
                        show(activityRef.get());
                    }
                    showWhenReady = false;
                }
            }

            @Override
            public void onAdPresent() {
                AdLogger.log(TAG, "ad_show");
                if (listener != null) {
                    // A TimeOutListener gets onSuccess at most once and not after the timeout has
                    // fired; other listeners get it on every present.
                    if (listener instanceof TimeOutListener) {
                        if (!((TimeOutListener) listener).hadReturned) {
                            ((TimeOutListener) listener).hadReturned = true;
                            listener.onSuccess("");
                        }
                    } else {
                        listener.onSuccess("");
                    }
                }

                AdEventReporter.reportInterstitial("yezi", true);

                AdReporter.getInstance().report(activity, 1051302, "", "yezi");
            }

            @Override
            public void onAdClick() {
                AdLogger.log(TAG, "ad_click");
                if (listener != null) {
                    listener.onClick(2);
                }

                AdReporter.getInstance().report(activity, 1051400, "", "yezi");
            }

            @Override
            public void onAdDismissed() {
                AdLogger.log(TAG, "ad_close");
                if (listener != null)
                    listener.onClick(1);

                AdReporter.getInstance().report(activity, 1051502, "", "yezi");
            }

            @Override
            public void onAdFailed(String msg) {
                AdLogger.log(TAG, "ad_fail:" + msg);
                // Failures go through notifyFailed, so a TimeOutListener hears none after a
                // success or a timeout.
                AdManager.getInstance().notifyFailed(listener, 10031);
                AdEventReporter.reportInterstitial("yezi", false);

                AdReporter.getInstance().report(activity, 1051303, "", "yezi");
            }
        };

        public void setListener(ViewClickListener listener) {
            //set listener
            this.listener = listener;
        }

        public void show(Activity activity) {
            try {
                if (interstitialAd != null) {
                    // A ready ad is shown at once; otherwise the activity is kept and a load
                    // started, and onAdReady shows it.
                    if (interstitialAd.isAdReady()) {
                        interstitialAd.showAd();
                    } else {
                        showWhenReady = true;
                        activityRef = new WeakReference<>(activity);
                        interstitialAd.loadAd();
                    }
                } else {
                    // With no InterstitialAd the listener hears of a failure and a new holder is
                    // built with an empty app key; its constructor puts it in the map under the
                    // same activity key, replacing this one.
                    adListener.onAdFailed("init error");
                    create(activity, "", slotId);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Shared by all interstitial holders; the constructor adds entries and destroy removes
         * them.
         */
        private static SparseArray<InterstitialAdHolder> holders = new SparseArray<>();

        public InterstitialAdHolder(Activity activity, String appKey, String slotId) {
            this.slotId = slotId;
            this.activity = activity;

            interstitialAd = new InterstitialAd(activity, slotId, adListener);
            activityKey = activity.hashCode();
            holders.put(activityKey, this);
        }

        private void destroy() {
            //destroy interstitial
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }

            //remove from map
            holders.remove(activityKey);
        }

        /**
         * Each call first destroys the holders of finishing activities, as YumiAdManager's
         * InterstitialHolder.obtain does; a null activity only purges and returns null, which is
         * how AdSdkFacade.onPause purges these holders.
         */
        public static InterstitialAdHolder get(Activity activity) {
            // Walks backwards so that removing an entry during the loop does not shift the indices
            // still to be visited. Example: with holders for a finishing A and a live B, get(B)
            // destroys A's ad, drops its entry and returns B's holder.
            for (int i = holders.size() - 1; i >= 0; i--) {
                if (holders.valueAt(i).activity.isFinishing()) {
                    holders.valueAt(i).destroy();
                }
            }
            // The purge runs first, so even a null activity clears finishing holders before null
            // is returned.
            if (activity == null) {
                return null;
            }
            int key = activity.hashCode();
            InterstitialAdHolder holder = holders.get(key);
            if (holder != null) {
                return holder;
            }
            return null;
        }

        private static InterstitialAdHolder create(Activity activity, String appKey, String slotId) {

            return new InterstitialAdHolder(activity, appKey, slotId);
        }

    }

    public static class SplashAdHolder {
        private Activity activity;
        private SplashAd splashAd;
        private String slotId;
        private ViewClickListener listener;
        private final int activityKey;

        private SplashAdListener adListener = new SplashAdListener() {

            @Override
            public void onAdPresent() {
                AdLogger.log(TAG, "ad_show");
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

                AdEventReporter.reportSplash("yezi", true);
                // Splash reports carry the slot key, unlike the banner and interstitial reports,
                // which pass an empty string.
                AdReporter.getInstance().report(activity, 1062302, slotId, "yezi");
            }

            @Override
            public void onAdDismissed() {
                AdLogger.log(TAG, "ad_dismiss");
                if (listener != null)
                    listener.onClick(1);
                AdReporter.getInstance().report(activity, 1062503, slotId, "yezi");
                // Dismissal drops the holder, so the next showSplash for this activity creates a
                // new SplashAd.
                destroy();
            }

            @Override
            public void onAdFailed(String msg) {
                AdLogger.log(TAG, "ad_fail:" + msg);
                // Failures go through notifyFailed with 10041, so a TimeOutListener hears at most
                // one.
                AdManager.getInstance().notifyFailed(listener, 10041);
                AdEventReporter.reportSplash("yezi", false);
                AdReporter.getInstance().report(activity, 1062303, slotId, "yezi");
            }

            @Override
            public void onAdClick() {
                AdLogger.log(TAG, "ad_click");
                if (listener != null) {
                    listener.onClick(2);
                }
                AdReporter.getInstance().report(activity, 1062400, slotId, "yezi");
            }

        };

        public void setListener(ViewClickListener listener) {
            this.listener = listener;
        }

        private static SparseArray<SplashAdHolder> holders = new SparseArray<>();

        public SplashAdHolder(Activity activity, ViewGroup container, String appKey, String slotId, ViewClickListener listener) {
            this.slotId = slotId;
            this.listener = listener;
            this.activity = activity;
            // The container is given to the SDK only here; a later setListener cannot change where
            // the splash goes.
            splashAd = new SplashAd(activity, container, adListener, slotId, 5, true);

            activityKey = activity.hashCode();
            holders.put(activityKey, this);
        }

        /**
         * Only the map entry is dropped; nothing is called on splashAd.
         */
        private void destroy() {


            //remove from map
            holders.remove(activityKey);

        }

        public static SplashAdHolder get(Activity activity) {
            int key = activity.hashCode();
            SplashAdHolder holder = holders.get(key);
            if (holder != null) {
                return holder;
            }
            return null;
        }

        private static SplashAdHolder create(Activity activity, ViewGroup container, String appKey, String slotId, ViewClickListener listener) {

            return new SplashAdHolder(activity, container, appKey, slotId, listener);
        }


    }

    public static class VideoAdHolder {
        private Activity activity;
        private String slotId;
        private CallBackListener callback;

        private final int activityKey;

        /**
         * Passed to the SDK through AYAdParams in the constructor, so these callbacks are tied to
         * the holder that last initialised the SDK.
         */
        private AdEventListener adListener = new AdEventListener() {

            @Override
            public void onAdExist(boolean isAdExist, long duration) {
                AdLogger.log(TAG, isAdExist ? "有广告" : "没广告");
                // Only a missing ad is acted on; when an ad exists the answer waits for
                // onVideoCached.
                if (callback != null && !isAdExist) {
                    AdManager.getInstance().notifyFailMsg(callback, "AD no data");
                }
            }

            @Override
            public void onVideoCached(boolean vCached) {
                AdLogger.log(TAG, vCached ? "有缓存" : "没换存");
                // loadPending is true only after preload started a load, so cache events outside a
                // request are ignored; it is cleared after one answer.
                if (loadPending && callback != null) {
                    if (vCached) {
                        // hadReturned is set before onReady so the pending timeout in requestVideo
                        // does not also report a failure.
                        callback.hadReturned = true;
                        callback.onReady();
                    } else {
                        AdManager.getInstance().notifyFailMsg(callback, "data error");
                    }
                    loadPending = false;
                }
            }

            @Override
            public void onVideoStart() {
                AdLogger.log(TAG, "video start");

            }

            @Override
            public void onVideoCompletion(boolean isInteractive) {
                AdLogger.log(TAG, "complete" + (!isInteractive ? "可以发奖励" : "未完成不能发"));
                if (callback != null) {
                    // The reward callback fires when isInteractive is false; the event report
                    // marks that case as success and the other as false.
                    if (!isInteractive) {
                        callback.onComplete();
                    }
                }

                if (isInteractive) {
                    AdEventReporter.reportVideo("yezi", false);
                } else {
                    AdEventReporter.reportVideo("yezi", true);

                    AdReporter.getInstance().report(activity, 1064610, "", "yezi");
                }
            }

            @Override
            public void onVideoClose(int progress) {
                AdLogger.log(TAG, "colse with progress:" + progress);
                // Close is sent as onClick(1) whatever the progress value.
                if (callback != null)
                    callback.onClick(1);

                AdReporter.getInstance().report(activity, 1064502, "", "yezi");
            }

            @Override
            public void onVideoError(String message) {
                AdLogger.log(TAG, "error:" + message);
                // A playback error follows onReady, which already set hadReturned, so it goes to
                // the callback directly; the flag still keeps the pending timeout silent.
                if (callback != null) {
                    callback.hadReturned = true;
                    callback.onFailMsg(message);
                }

                AdReporter.getInstance().report(activity, 1064203, "", "yezi");
                AdEventReporter.reportVideo("yezi", false);
            }

            @Override
            public void onLandingPageClose(boolean isClick) {
                AdLogger.log(TAG, "web close");
            }


            @Override
            public void onDownloadStart() {
                AdLogger.log(TAG, "start download");
            }

            @Override
            public void onNetRequestError(String message) {
                // Network errors go through notifyFailMsg, which skips a null callback and one
                // that already had a result.
                AdLogger.log(TAG, "error net :" + message);

                AdManager.getInstance().notifyFailMsg(callback, message);

                AdReporter.getInstance().report(activity, 1064203, "", "yezi");
            }
        };

        public void setCallback(CallBackListener callback) {
            this.callback = callback;
        }

        /**
         * Set by preload when it starts a load and cleared by onVideoCached after it answers the
         * callback.
         */
        private boolean loadPending;
        private WeakReference<Activity> activityRef;

        private void preload(Activity activity) {
            // Status 2 is the same status show requires to play. Example: a request with a cached
            // video calls onReady at once and sets hadReturned, so the timeout in requestVideo
            // stays silent.
            if (ADSDK.getInstance().getAdStatus(activity) != 2) {
                ADSDK.getInstance().load(activity);
                loadPending = true;
            } else {
                if (callback != null) {
                    callback.hadReturned = true;
                    callback.onReady();
                }
            }
        }

        private static SparseArray<VideoAdHolder> holders = new SparseArray<>();


        public VideoAdHolder(Activity activity, String appKey, String slotId, CallBackListener callback) {
            this.slotId = slotId;
            this.callback = callback;
            this.activity = activity;
            // The app and slot keys reach the SDK only through these params; ADSDK init runs each
            // time a holder is created.
            AYAdParams params = new AYAdParams();
            params.setLogSwitch(true)
                    .setmAdSlotId(slotId)
                    .setmAppId(appKey)
                    .setCloseShow(true)
                    .setAdEventListener(adListener);
            ADSDK.getInstance().init(activity, params);

            activityKey = activity.hashCode();
            holders.put(activityKey, this);
        }

        public void show(Activity activity) {
            // Without status 2 the listener's own onVideoError runs, so the callback gets the
            // message and a failure is reported.
            if (ADSDK.getInstance().getAdStatus(activity) == 2) {
                ADSDK.getInstance().showAdVideo(activity);
            } else {
                adListener.onVideoError("play without cache");
            }
        }

        private void destroy() {

            //remove from map
            holders.remove(activityKey);
        }

        /**
         * Only looks up by the activity's hash code; it returns null for an activity with no
         * holder.
         */
        public static VideoAdHolder get(Activity activity) {
            int key = activity.hashCode();
            VideoAdHolder holder = holders.get(key);
            if (holder != null) {
                return holder;
            }
            return null;
        }

        private static VideoAdHolder create(Activity activity, String appKey, String slotId, CallBackListener callback) {

            return new VideoAdHolder(activity, appKey, slotId, callback);
        }


    }


    /**
     * At most one failure reaches a callback through here: the first call sets hadReturned, and
     * later calls, including the timeout in requestVideo, do nothing.
     */
    private void notifyFailMsg(CallBackListener listener, String msg) {
        if (listener != null && !listener.hadReturned) {
            listener.hadReturned = true;
            listener.onFailMsg(msg);
        }
    }

    /**
     * Listeners without hadReturned get every failure; a TimeOutListener gets at most one, and
     * none after its flag was set by a success or an earlier failure.
     */
    private void notifyFailed(ViewClickListener listener, int code) {
        if (listener != null) {
            if (listener instanceof TimeOutListener) {
                if (!((TimeOutListener) listener).hadReturned) {
                    ((TimeOutListener) listener).hadReturned = true;
                    listener.onFailed(code);
                }
            } else {
                listener.onFailed(code);
            }
        }
    }


}

/*
 * Loads banner, interstitial, splash and native-express ads through the com.qq.e SDK for an
 * Activity, and passes each outcome to a ViewClickListener and to AdEventReporter and AdReporter.
 * Each public load method first re-reads its own placement key from AdConfigReader and fails fast
 * with a fixed error code when that key is empty. Otherwise it fills the app key only if it is
 * still empty, then hands the work to a per-kind holder or builds the SDK object inline. Banner
 * and interstitial holders are kept one per Activity in static SparseArrays keyed by
 * Activity.hashCode(). For a TimeOutListener, a main-thread timer posts a timeout failure, and the
 * shared hadReturned flag lets only the first result through on the paths that check it.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.bridetra.alone.ssp.listener.ViewClickListener;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 广告管理类，用于广点通banner、插屏、开屏和原生广告的维护
 */
public class GuangdAdManager {

  /**
   * Tag passed to AdLogger for every message logged by this class and its holders.
   */
  private static final String AD_TAG = "GD";

  private static final GuangdAdManager INSTANCE = new GuangdAdManager();
  /**
   * The keys are static, so every caller shares them; appKey stays set once filled, while each
   * load method overwrites its own placement key on every call.
   */
  private static String appKey;
  private static String bannerKey;
  private static String blockKey;
  private static String splashKey;
  private static String nativeKey;

  public static GuangdAdManager getInstance() {
    return INSTANCE;
  }

  /**
   * Bound to the main looper, so every timeout Runnable posted below runs on the UI thread
   * alongside the SDK callbacks it races with.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Fills only the keys that are still null or empty, so a key set earlier is never replaced here;
   * synchronized so that two threads calling it do not interleave the checks.
   */
  public synchronized void loadKeys(Context context) {
    if (TextUtils.isEmpty(appKey)) {
      appKey = AdConfigReader.getString(context, "gd_app_key");
    }
    if (TextUtils.isEmpty(bannerKey)) {
      bannerKey = AdConfigReader.getString(context, "gd_banner_key");
    }
    if (TextUtils.isEmpty(blockKey)) {
      blockKey = AdConfigReader.getString(context, "gd_block_key");
    }
    if (TextUtils.isEmpty(splashKey)) {
      splashKey = AdConfigReader.getString(context, "gd_splash_key");
    }
    if (TextUtils.isEmpty(nativeKey)) {
      nativeKey = AdConfigReader.getString(context, "gd_native_key");
    }

  }

  /**
   * Reuses the Activity's BannerHolder when one exists; otherwise it creates one. The given
   * listener then replaces the stored one before the banner is attached and loaded.
   */
  public void loadBanner(final Activity activity, ViewGroup container,
      final ViewEntity entity, final ViewClickListener listener) {
    // Re-read on every call, so a key changed in the config takes effect on the next load even
    // though loadKeys skips non-empty keys.
    bannerKey = AdConfigReader.getString(activity, "gd_banner_key");
    if (TextUtils.isEmpty(bannerKey)) {
      AdEventReporter.reportBanner("guangd", false);
      listener.onFailed(10030);
      // Position 2 selects one set of report codes and any other position selects the other; the
      // same split recurs in every BannerHolder callback.
      if (entity.getPostion() == 2) {
        AdReporter.getInstance().report(activity, 1020303,
            bannerKey, "guangd");
      } else {
        AdReporter.getInstance().report(activity, 1040303,
            bannerKey, "guangd");
      }
      return;
    }
    if (TextUtils.isEmpty(appKey)) {
      appKey = AdConfigReader.getString(activity, "gd_app_key");
    }

    // The holder found here was created with the entity and keys of an earlier call; only its
    // listener is refreshed below.
    BannerHolder holder = BannerHolder.getInstance(activity);
    if (holder == null) {
      holder = BannerHolder.create(activity, appKey, bannerKey, entity);
    }
    holder.setListener(listener);
    holder.show(container);

  }

  /**
   * Does nothing when this Activity has no registered banner holder.
   */
  public void destroyBanner(final Activity activity) {
    BannerHolder holder = BannerHolder.getInstance(activity);
    if (holder != null) {
      holder.destroy();
    }
  }

  /**
   * Shows the Activity's interstitial at once if one is already loaded; otherwise it parks the
   * request until the ad arrives. A TimeOutListener also gets a timer that can fail the request
   * and cancel the parked show.
   */
  public void loadInterstitial(final Activity activity, final ViewEntity entity,
      final ViewClickListener listener) {

    blockKey = AdConfigReader.getString(activity, "gd_block_key");
    if (TextUtils.isEmpty(blockKey)) {
      AdEventReporter.reportInterstitial("guangd", false);
      // Goes through notifyFailed, unlike the banner path, so a TimeOutListener that has already
      // been answered gets no second result.
      notifyFailed(listener, 10020);
      AdReporter.getInstance().report(activity, 1051303,
          blockKey, "guangd");
      return;
    }
    if (TextUtils.isEmpty(appKey)) {
      appKey = AdConfigReader.getString(activity, "gd_app_key");
    }
    // This lookup also destroys the holders of any finishing Activities before returning this
    // Activity's holder.
    InterstitialHolder holder = InterstitialHolder.getInstance(activity);
    if (holder == null) {
      holder = InterstitialHolder.create(activity, appKey, blockKey);
    }
    // Set before show, because show can reach onADReceive or onNoAD, and both use the stored
    // listener.
    holder.setListener(listener);
    holder.show(activity);
    // The listener null check is implied by instanceof; only TimeOutListener callers get a
    // deadline.
    if (listener != null && listener instanceof TimeOutListener) {
      final InterstitialHolder pending = holder;
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Read before notifyFailed, which sets hadReturned to true. If exposure already
          // answered, the snapshot is true, notifyFailed does nothing and no timeout is reported.
          // If the timer wins, the snapshot is false, onFailed(11004) is sent and reported, and a
          // later exposure skips onSuccess.
          boolean hadReturned = ((TimeOutListener) listener).hadReturned;
          notifyFailed(listener, 11004);
          if (!hadReturned) {
            // The caller has been told the load failed, so the parked show is not replayed.
            pending.showPending = false;
            AdReporter.getInstance().report(activity, 1082101, blockKey, "GD");
          }
        }
      }, AdConfigReader.getTimeout(activity, "GDblock"));
    }

  }

  /**
   * Builds a new SplashAD on every call, bound to the container, and arms the same kind of
   * first-result-wins timeout as the interstitial.
   */
  public void loadSplash(final Activity activity, ViewGroup container,
      final ViewEntity entity, final ViewClickListener listener) {
    splashKey = AdConfigReader.getString(activity, "gd_splash_key");
    if (TextUtils.isEmpty(splashKey)) {
      AdEventReporter.reportSplash("guangd", false);
      AdReporter.getInstance().report(activity, 1062303,
          splashKey, "guangd");
      notifyFailed(listener, 10040);
      return;
    }
    if (TextUtils.isEmpty(appKey)) {
      appKey = AdConfigReader.getString(activity, "gd_app_key");
    }
    // The returned holder is not kept here; its SplashAD reports back only through the listener
    // passed in.
    SplashHolder.create(activity, container, appKey, splashKey,
        listener);
    AdLogger.log(AD_TAG, "创建完成");
    if (listener != null && listener instanceof TimeOutListener) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          boolean hadReturned = ((TimeOutListener) listener).hadReturned;
          notifyFailed(listener, 11004);
          if (!hadReturned) {
            AdReporter.getInstance().report(activity, 1082100, splashKey, "GD");
          }
        }
      }, AdConfigReader.getTimeout(activity, "GDsplash"));
    }
  }

  /**
   * The last native view added to a container; it is shared across loadNative calls so that each
   * new load destroys the view it replaces.
   */
  NativeExpressADView nativeAdView;

  /**
   * Asks for one native-express ad at full width and automatic height. It places the ad in
   * info.container when the ad loads and reports success on exposure, not on load.
   */
  public void loadNative(final Activity activity, final NativeADInfo info,
      final ViewClickListener listener) {
    nativeKey = AdConfigReader.getString(activity, "gd_native_key");
    if (TextUtils.isEmpty(nativeKey)) {
      AdEventReporter.reportNative("guangd", false);
      AdReporter.getInstance().report(activity, 1072303,
          nativeKey, "guangd");
      notifyFailed(listener, 10050);
      return;
    }
    if (TextUtils.isEmpty(appKey)) {
      appKey = AdConfigReader.getString(activity, "gd_app_key");
    }
    // The listener is an anonymous class capturing activity, info and listener, so each call
    // reports to its own caller while sharing nativeAdView.
    NativeExpressAD nativeExpressAD = new NativeExpressAD(activity,
        new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), appKey, nativeKey,
        new NativeExpressAD.NativeExpressADListener() {
          @Override
          public void onNoAD(AdError adError) {
            AdLogger.log(AD_TAG, adError.getErrorCode() + ":" + adError.getErrorMsg());
            notifyFailed(listener, 10004);
            AdEventReporter.reportNative("guangd", false);
            AdReporter.getInstance().report(activity, 1072303,
                nativeKey, "guangd");
          }


          @Override
          public void onADLoaded(List<NativeExpressADView> list) {
            // Destroys the previously shown view before the new one takes the field, even when the
            // checks below then reject the new ad.
            if (nativeAdView != null) {
              nativeAdView.destroy();
            }
            // A load that has nowhere to go is reported to the caller with the same code used for
            // an empty native key.
            if (info == null || info.container == null) {
              notifyFailed(listener, 10050);
              return;
            }
            if (info.container.getVisibility() != View.VISIBLE) {
              info.container.setVisibility(View.VISIBLE);
            }
            // The container is cleared so that the new ad is its only child.
            if (info.container.getChildCount() > 0) {
              info.container.removeAllViews();
            }
            // Only index 0 is used, matching the request for a single ad made by loadAD(1).
            nativeAdView = list.get(0);
            info.container.addView(nativeAdView);
            // render() is called after the view is attached; the render callbacks below are left
            // empty.
            nativeAdView.render();

          }

          @Override
          public void onRenderFail(NativeExpressADView view) {

          }

          @Override
          public void onRenderSuccess(NativeExpressADView view) {

          }

          // Success is reported once per TimeOutListener through hadReturned, but each time for a
          // plain listener.
          @Override
          public void onADExposure(NativeExpressADView view) {
            AdLogger.log(AD_TAG, "exposure");
            if (listener != null) {
              if (listener instanceof TimeOutListener) {
                if (!((TimeOutListener) listener).hadReturned) {
                  ((TimeOutListener) listener).hadReturned = true;
                  listener.onSuccess(nativeKey);
                }
              } else {
                listener.onSuccess(nativeKey);
              }
            }
            AdEventReporter.reportNative("guangd", true);
            AdReporter.getInstance().report(activity, 1072302,
                nativeKey, "guangd");
          }

          @Override
          public void onADClicked(NativeExpressADView view) {
            AdLogger.log(AD_TAG, "Click the AD");
            if (listener != null) {
              // Click code 2 means an ad click and 1 means a close or dismiss in every callback of
              // this class.
              listener.onClick(2);
            }
            AdReporter.getInstance().report(activity, 1072400,
                nativeKey, "guangd");
          }

          @Override
          public void onADClosed(NativeExpressADView view) {
            AdLogger.log(AD_TAG, "Click the close button");
            if (listener != null) {
              listener.onClick(1);
            }
            // The closed view is destroyed, but the field is left as is, so the next onADLoaded
            // calls destroy on it again.
            if (view != null) {
              view.destroy();
            }
            AdReporter.getInstance().report(activity, 1072502,
                nativeKey, "guangd");
          }

          @Override
          public void onADLeftApplication(NativeExpressADView view) {

          }

          @Override
          public void onADOpenOverlay(NativeExpressADView view) {

          }

          @Override
          public void onADCloseOverlay(NativeExpressADView view) {

          }
        });
    // The video options are set before loadAD, with auto-play policy 0 and muted auto-play.
    nativeExpressAD.setVideoOption(new VideoOption.Builder()
        .setAutoPlayPolicy(0)
        .setAutoPlayMuted(true)
        .build());
    nativeExpressAD.loadAD(1);
    if (listener != null && listener instanceof TimeOutListener) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          boolean hadReturned = ((TimeOutListener) listener).hadReturned;
          notifyFailed(listener, 11004);
          if (!hadReturned) {
            AdReporter.getInstance().report(activity, 1082103, nativeKey, "GD");
          }
        }
      }, AdConfigReader.getTimeout(activity, "GDnative"));
    }
  }


  /**
   * For a TimeOutListener, the first call sets hadReturned and forwards err; any later call,
   * including the timeout Runnables, is dropped. A plain listener receives every failure, and a
   * null listener is ignored.
   */
  private void notifyFailed(ViewClickListener listener, int err) {
    if (listener != null) {
      if (listener instanceof TimeOutListener) {
        TimeOutListener timeOutListener = (TimeOutListener) listener;
        if (!timeOutListener.hadReturned) {
          timeOutListener.hadReturned = true;
          listener.onFailed(err);
        }
      } else {
        listener.onFailed(err);
      }
    }

  }

  /**
   * Wraps one SplashAD together with the listener and position id that its callbacks report to.
   */
  public static class SplashHolder {

    /**
     * Looked up by getInstance; create does not add to this array.
     */
    static SparseArray<SplashHolder> instances = new SparseArray<SplashHolder>();
    private SplashAD splashAD;
    private String posId;
    private ViewClickListener listener;
    private Activity activity;
    private long startTime = 0;

    public SplashHolder(final Activity activity, ViewGroup container, String appid, String posId,
        ViewClickListener listener) {
      this.activity = activity;
      this.posId = posId;
      this.listener = listener;
      // splashListener is a field initializer, so it has already been assigned when the
      // constructor body passes it to SplashAD; the last argument is passed as 0.
      splashAD = new SplashAD(activity, container,
          appid, posId,
          splashListener, 0);
    }

    /**
     * Presenting counts as success, gated by hadReturned like the other success paths, and is
     * reported with the position id.
     */
    private SplashADListener splashListener = new SplashADListener() {
      @Override
      public void onADPresent() {
        AdLogger.log(AD_TAG, "AD show Success");
        if (listener != null) {
          if (listener instanceof TimeOutListener) {
            if (!((TimeOutListener) listener).hadReturned) {
              ((TimeOutListener) listener).hadReturned = true;
              listener.onSuccess(posId);
            }
          } else {
            listener.onSuccess(posId);
          }
        }
        AdReporter.getInstance().report(activity, 1062302,
            posId, "guangd");
        AdEventReporter.reportSplash("guangd", true);
      }

      @Override
      public void onADTick(long time) {
        AdLogger.log(AD_TAG, "AD show time:" + time);
      }

      // A dismissal reaches the caller as onClick(1), the same code used for a close elsewhere.
      @Override
      public void onADDismissed() {
        AdLogger.log(AD_TAG, "AD dismiss");
        if (listener != null) {
          listener.onClick(1);
        }
        AdReporter.getInstance().report(activity, 1062503,
            posId, "guangd");
      }

      @Override
      public void onNoAD(AdError error) {
        AdLogger.log(AD_TAG, error.getErrorCode() + ":" + error.getErrorMsg());
        // Routed through the manager's notifyFailed so that a splash which has already timed out
        // stays silent.
        GuangdAdManager.getInstance().notifyFailed(listener, 10004);
        AdEventReporter.reportSplash("guangd", false);
        AdReporter.getInstance().report(activity, 1062303,
            posId, "guangd");
      }

      @Override
      public void onADClicked() {
        AdLogger.log(AD_TAG, "Click the AD");
        if (listener != null) {
          listener.onClick(2);
        }
        AdReporter.getInstance().report(activity, 1062400,
            posId, "guangd");
      }
    };

    public void setListener(ViewClickListener listener) {
      this.listener = listener;
    }


    /**
     * Returns the splash holder stored under this Activity's hashCode, or null when there is none.
     */
    public static SplashHolder getInstance(Activity activity) {
      int activityKey = activity.hashCode();
      SplashHolder holder = instances.get(activityKey);
      if (holder != null) {
        return holder;
      }
      return null;
    }

    private static SplashHolder create(final Activity activity, ViewGroup container, String appid,
        String posId, ViewClickListener listener) {
      return new SplashHolder(activity, container, appid, posId, listener);
    }

    private void destroy() {


    }
  }

  /**
   * One interstitial per Activity, registered under activity.hashCode() when constructed and
   * removed in destroy(). A show request made before the ad arrives is remembered and replayed
   * from onADReceive, unless its load failed or timed out first.
   */
  public static class InterstitialHolder {

    /**
     * Maps Activity.hashCode() to its holder; entries are added by the constructor and removed by
     * destroy().
     */
    static SparseArray<InterstitialHolder> instances = new SparseArray<InterstitialHolder>();
    private String posId;
    private InterstitialAD interstitialAD;
    private ViewClickListener listener;
    private Activity activity;
    private WeakReference<Activity> activityRef;

    /**
     * True after onADReceive until show() displays the ad; a loaded ad is shown at most once.
     */
    private boolean adReady = false;
    /**
     * Set by show() when no ad is ready, and cleared by onADReceive, by onNoAD and by the timeout
     * Runnable in loadInterstitial.
     */
    private boolean showPending = false;

    private final int activityKey;

    /**
     * Registers itself at once, so a second holder built for the same Activity would replace the
     * first in instances.
     */
    public InterstitialHolder(final Activity activity, String appid, String posId) {
      this.posId = posId;
      this.activity = activity;
      interstitialAD = new InterstitialAD(activity, appid, posId);
      // The listener field is initialised before this body runs, so the SDK never receives null
      // here.
      interstitialAD.setADListener(interstitialListener);
      activityKey = activity.hashCode();
      instances.put(activityKey, this);
    }

    public void setListener(ViewClickListener listener) {
      this.listener = listener;
    }

    /**
     * Whichever branch runs, loadAD is called at the end. With no ad ready, that load fulfils the
     * parked show; after a show, it preloads the next ad.
     */
    public void show(Activity activity) {
      if (interstitialAD != null) {
        if (adReady) {
          // A null Activity falls back to the SDK's show() without arguments; this happens when
          // onADReceive finds no Activity reference.
          if (activity != null) {
            interstitialAD.show(activity);
          } else {
            interstitialAD.show();
          }
          // Cleared right after showing, so the next show() waits for the ad fetched by the loadAD
          // below.
          adReady = false;
        } else {
          // Not loaded yet: show from onADReceive once the ad arrives
          showPending = true;
          // Held weakly, so the Activity can still be collected while the load is pending;
          // onADReceive then passes null to show().
          activityRef = new WeakReference<Activity>(activity);
        }
      } else {
        interstitialListener.onNoAD(new AdError(0, "init error"));
      }

      interstitialAD.loadAD();
    }

    /**
     * Releases the SDK ad and unregisters this holder, so the next getInstance for that Activity
     * returns null and a new holder is created.
     */
    private void destroy() {
      if (interstitialAD != null) {
        interstitialAD.destroy();
      }
      instances.remove(activityKey);
    }

    private InterstitialADListener interstitialListener = new InterstitialADListener() {
      @Override
      public void onNoAD(AdError error) {
        AdLogger.log(AD_TAG, error.getErrorCode() + ":" + error.getErrorMsg());
        // Only a load that a show is parked on fails the caller; the load that show() asks for
        // after an ad is shown is a preload, and its no-ad answer is only logged.
        if (!showPending && interstitialAD != null) {
          return;
        }
        // Cleared first so that a later onADReceive does not show an ad the caller was told had
        // failed.
        showPending = false;
        GuangdAdManager.getInstance().notifyFailed(listener, 10004);
        AdEventReporter.reportInterstitial("guangd", false);
        AdReporter.getInstance()
            .report(activity, 1051303, posId, "guangd");
      }

      @Override
      public void onADOpened() {
        AdLogger.log(AD_TAG, "ad_open");
        AdReporter.getInstance()
            .report(activity, 1051410, posId, "guangd");
      }

      // Exposure, not onADOpened, is what reports success to the caller.
      @Override
      public void onADExposure() {
        AdLogger.log(AD_TAG, "exposure");
        if (listener != null) {
          if (listener instanceof TimeOutListener) {
            if (!((TimeOutListener) listener).hadReturned) {
              ((TimeOutListener) listener).hadReturned = true;
              listener.onSuccess(posId);
            }
          } else {
            listener.onSuccess(posId);
          }
        }
        AdEventReporter.reportInterstitial("guangd", true);
        AdReporter.getInstance().report(activity, 1051302,
            posId, "guangd");

      }

      @Override
      public void onADClosed() {
        AdLogger.log(AD_TAG, "Click the close button");
        if (listener != null) {
          listener.onClick(1);
        }
        AdReporter.getInstance().report(activity, 1051502,
            posId, "guangd");
      }

      @Override
      public void onADClicked() {
        AdLogger.log(AD_TAG, "Click the AD");
        if (listener != null) {
          listener.onClick(2);
        }
        AdReporter.getInstance().report(activity, 1051400,
            posId, "guangd");
      }

      @Override
      public void onADLeftApplication() {
        AdLogger.log(AD_TAG, "left");
      }

      // Marks the ad ready and replays a parked show. That nested show() displays the ad and
      // starts the next preload.
      @Override
      public void onADReceive() {
        AdLogger.log(AD_TAG, "onAdReceive");
        adReady = true;
        if (showPending) {
          showPending = false;
          if (activityRef != null) {
            show(activityRef.get());
          } else {
            show(null);
          }
        }
      }
    };

    /**
     * Only reached from loadInterstitial after getInstance has returned null for the Activity.
     */
    private static InterstitialHolder create(Activity activity, String appid, String posId) {
      return new InterstitialHolder(activity, appid, posId);
    }

    /**
     * Returns the holder stored for this Activity's hashCode, or null if none is stored. Each call
     * first destroys the holders of finishing Activities, as YumiAdManager's InterstitialHolder
     * does; a null Activity only purges, which is how AdSdkFacade.onPause purges these holders.
     */
    public static InterstitialHolder getInstance(Activity activity) {
      // Walks backwards because destroy() removes entries from instances, and removing at or after
      // the current index leaves the lower indices unchanged.
      for (int i = instances.size() - 1; i >= 0; i--) {
        if (instances.valueAt(i).activity.isFinishing()) {
          instances.valueAt(i).destroy();
        }
      }
      if (activity == null) {
        return null;
      }
      int activityKey = activity.hashCode();
      InterstitialHolder holder = instances.get(activityKey);
      if (holder != null) {
        return holder;
      }
      return null;
    }
  }

  /**
   * Keeps one auto-refreshing BannerView per Activity, moves it into whichever container is passed
   * to show, and destroys it when the user closes it.
   */
  public static class BannerHolder {

    static SparseArray<BannerHolder> bannerInstances = new SparseArray<BannerHolder>();
    private String posId;
    private BannerView bannerView;
    private ViewClickListener listener;
    private Activity activity;
    private ViewEntity entity;

    /**
     * Saved at construction so that destroy() removes the right entry without needing the
     * Activity.
     */
    private final int activityKey;

    public BannerHolder(Activity activity, String appid, String posId, ViewEntity entity) {
      this.posId = posId;
      this.activity = activity;
      this.entity = entity;
      bannerView = new BannerView(
          activity,
          com.qq.e.ads.banner.ADSize.BANNER,
          appid,
          posId);
      // Refresh is set to 30 and a close button is shown; the close ends in destroy() through
      // onADClosed.
      bannerView.setRefresh(30);
      bannerView.setShowClose(true);
      bannerView.setADListener(bannerListener);
      activityKey = activity.hashCode();
      // Registering here replaces any earlier holder stored under the same Activity hashCode.
      bannerInstances.put(activityKey, this);
    }

    public void setListener(ViewClickListener listener) {
      this.listener = listener;
    }

    /**
     * A null container is reported through the banner's own onNoAD, so the caller gets
     * onFailed(10004) with the usual failure reports.
     */
    public void show(ViewGroup container) {
      if (container == null) {
        bannerListener.onNoAD(new AdError(0, "container is error"));
        return;
      }
      if (bannerView != null) {
        // A View can have only one parent, so the banner is detached from a different parent
        // before being added; if it already sits in this container, the container is left
        // untouched.
        ViewGroup parent = (ViewGroup) bannerView.getParent();
        if (parent == null) {
          container.removeAllViews();
          container.addView(bannerView);
        } else {
          if (!parent.equals(container)) {
            parent.removeView(bannerView);
            container.removeAllViews();
            container.addView(bannerView);
          }
        }
        if (bannerView.getVisibility() != View.VISIBLE) {
          bannerView.setVisibility(View.VISIBLE);
        }
        if (container.getVisibility() != View.VISIBLE) {
          container.setVisibility(View.VISIBLE);
        }
        // Starts a fresh load on every show, even when the banner was already showing in this
        // container.
        bannerView.loadAD();
      } else {
        bannerListener.onNoAD(new AdError(0, "init error"));
      }
    }

    /**
     * Detaches and destroys the view, then unregisters the holder, so the next loadBanner for this
     * Activity builds a new one.
     */
    private void destroy() {
      if (bannerView != null) {
        ViewGroup parent = (ViewGroup) bannerView.getParent();
        if (parent != null) {
          parent.removeView(bannerView);
        }
        bannerView.destroy();
      }
      bannerInstances.remove(activityKey);
    }


    /**
     * Failures and successes here call the listener directly, without the hadReturned check that
     * notifyFailed applies.
     */
    private BannerADListener bannerListener = new BannerADListener() {

      @Override
      public void onNoAD(AdError error) {
        AdLogger.log(AD_TAG, error.getErrorCode() + ":" + error.getErrorMsg());
        if (listener != null) {
          listener.onFailed(10004);
        }
        AdEventReporter.reportBanner("guangd", false);
        if (entity.getPostion() == 2) {
          AdReporter.getInstance().report(activity, 1020303,
              posId, "guangd");
        } else {
          AdReporter.getInstance().report(activity, 1040303,
              posId, "guangd");
        }
      }

      @Override
      public void onADReceiv() {
        AdLogger.log(AD_TAG, "receive ad");
      }

      // Success is reported on exposure; onADReceiv only logs.
      @Override
      public void onADExposure() {
        AdLogger.log(AD_TAG, "exposure");
        if (listener != null) {
          listener.onSuccess(posId);
        }
        AdEventReporter.reportBanner("guangd", true);
        if (entity.getPostion() == 2) {
          AdReporter.getInstance().report(activity, 1020302,
              posId, "guangd");
        } else {
          AdReporter.getInstance().report(activity, 1040302,
              posId, "guangd");
        }
      }

      @Override
      public void onADClosed() {
        AdLogger.log(AD_TAG, "Click the close button");
        if (listener != null) {
          listener.onClick(1);
        }
        if (entity.getPostion() == 2) {
          AdReporter.getInstance().report(activity, 1020502,
              posId, "guangd");
        } else {
          AdReporter.getInstance().report(activity, 1040502,
              posId, "guangd");
        }

        // Closing ends this holder's life, so a later loadBanner creates a new BannerView.
        destroy();
      }

      @Override
      public void onADClicked() {
        AdLogger.log(AD_TAG, "Click the AD");
        if (listener != null) {
          listener.onClick(2);
        }
        if (entity.getPostion() == 2) {
          AdReporter.getInstance().report(activity, 1020400,
              posId, "guangd");
        } else {
          AdReporter.getInstance().report(activity, 1040400,
              posId, "guangd");
        }
      }

      @Override
      public void onADLeftApplication() {
        AdLogger.log(AD_TAG, "left");
      }

      @Override
      public void onADOpenOverlay() {
        AdLogger.log(AD_TAG, "Open web");
      }

      @Override
      public void onADCloseOverlay() {
        AdLogger.log(AD_TAG, "Close web");
      }
    };

    /**
     * Returns the banner holder stored under this Activity's hashCode, or null; unlike the
     * interstitial lookup, it does not purge holders of finishing Activities.
     */
    public static BannerHolder getInstance(Activity activity) {
      int activityKey = activity.hashCode();
      BannerHolder holder = bannerInstances.get(activityKey);
      if (holder != null) {
        return holder;
      }
      return null;
    }

    private static BannerHolder create(Activity activity, String appid, String posId,
        ViewEntity entity) {
      return new BannerHolder(activity, appid, posId, entity);
    }
  }


}

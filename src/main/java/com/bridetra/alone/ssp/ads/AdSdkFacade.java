/*
 * Routes the app's ad calls through one singleton to the manager for each ad network. Call init
 * with the Application first, then setupActivity for the main activity, then loadAd and showAd for
 * each ad. loadAd stores the network string and callback, and showAd picks its manager from that
 * stored string, so showAd acts on whichever network the most recent loadAd named. The lifecycle
 * hooks forward to per-manager cleanup calls, and closeOtherAds removes the banners of every
 * network except the one named.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;

public class AdSdkFacade {
    private static AdSdkFacade instance;

    public Application application;
    /**
     * 激活广告类型
     */
    private String adType;
    /**
     * Callback from the latest loadAd; showAd reuses it for the bridetra play path and for the
     * failure message when no type has been stored.
     */
    private CallBackListener callback;

    private AdSdkFacade() {
    }

    /**
     * 单例方法获得实例
     *
     * @return 实例对象
     */
    public synchronized static AdSdkFacade getInstance() {
        if (instance == null) {
            instance = new AdSdkFacade();
        }
        return instance;
    }

    /**
     * Preloads interstitials and registers the hemedia interstitial and native listeners bound to
     * this activity; setupActivity calls it only after the hemedia SDK init.
     */
    public void initActivity(Activity mainActivity) {
        WanzhuanAdManager.getInstance().loadInterstitial(mainActivity); //插页加载
        YumiAdManager.getInstance().preloadInterstitial(mainActivity); //插页
        HemediaAdManager.getInstance().initInterval(mainActivity);
        HemediaAdManager.getInstance().initNative(mainActivity);
    }

    public void onResume() {
        YumiAdManager.getInstance().destroyBanner();
    }

    /**
     * Destroys the interstitial holders of finishing activities: a null activity only purges.
     */
    public void onPause() {
        YumiAdManager.getInstance().clearInterstitials();
        AdManager.InterstitialAdHolder.get(null);
        GuangdAdManager.InterstitialHolder.getInstance(null);
    }


    public void onStop() {
        YumiAdManager.getInstance().destroyVideo();
    }

    public void onDestroy() {
        YumiAdManager.getInstance().destroySplash();
    }

    public void init(Application application) {
        this.application = application;
        LanmeiVideoManager.getInstance().init(application);
        WanzhuanAdManager.getInstance().init(application);
        AdManager.getInstance().init(application);
        GuangdAdManager.getInstance().loadKeys(application);
    }

    /**
     * Order matters: HemediaAdManager.init runs before initActivity, so its interstitial and
     * native setup follow SDK initialisation.
     */
    public void setupActivity(Activity activity) {
        HemediaAdManager.getInstance().init(activity);
        YumiAdManager.getInstance().initVideo(activity);
        initActivity(activity);
    }

    public void onWindowChanged(Activity activity, int width, int height) {
    }

    /**
     * 请求广告
     */
    public void loadAd(Activity activity, String adType, int seatId, int slotId, CallBackListener callback) {
        // Stored before dispatch so that a later showAd picks the same network, even when the
        // request below fails.
        this.adType = adType;
        this.callback = callback;
        if ("lanmei".equals(adType)) {
            LanmeiVideoManager.getInstance().requestVideo(activity,callback);
        } else if ("wanzhuan".equals(adType)) {
            WanzhuanAdManager.getInstance().requestVideo(activity,callback);
        } else if ("yumi".equals(adType)) {
            YumiAdManager.getInstance().prepareVideo(activity, callback);
        } else if ("bridetra".equals(adType)) {
            // A seatId of 0 fails at once instead of requesting; for example, seatId 0 with slotId
            // 5 produces onFailMsg("SeatId is error") and no network call.
            if (seatId != 0) {
                AdReporter.getInstance().loadVideoAd(activity, seatId, slotId, callback);
            } else {
                callback.onFailMsg("SeatId is error");
            }
        } else if ("yezi".equals(adType)) {
            // A type that matches no branch makes no call at all, so the callback gets no answer
            // from this method.
            AdManager.getInstance().requestVideo(activity, callback);
        }
    }

    /**
     * Dispatches on the adType field rather than on a parameter; viewEntity is only used by the
     * lanmei branch, and a stored type that matches no branch does nothing.
     */
    public void showAd(Activity activity, ViewEntity viewEntity) {
        if (!TextUtils.isEmpty(adType)) {
            if ("lanmei".equals(adType)) {
                LanmeiVideoManager.getInstance().showStimulate(activity, viewEntity);
            } else if ("wanzhuan".equals(adType)) {
                WanzhuanAdManager.getInstance().playVideo(activity);
            } else if ("yumi".equals(adType)) {
                YumiAdManager.getInstance().playVideo(activity);
            } else if ("bridetra".equals(adType)) {
                AdReporter.getInstance().showVideoAd(activity, callback);
            } else if ("yezi".equals(adType)) {
                AdManager.getInstance().playVideo(activity);
            }
        } else {
            if (callback != null) {
                callback.onFailMsg(" 未知错误");
            }
        }
    }

    /**
     * adName is the network to keep; for example, "yumi" leaves the yumi banner and removes the
     * wanzhuan, bridetra, hemedia, yezi and guangd banners.
     */
    public void closeOtherAds(ViewParent parent, String adName, Activity activity) {
        if (!"wanzhuan".equals(adName)) {
            WanzhuanAdManager.getInstance().removeBanner();
        }
        if (!"yumi".equals(adName)) {
            YumiAdManager.getInstance().dismissBanner();
        }
        if (!"bridetra".equals(adName)) {
            // The bridetra banner is looked up under the key "AppBanner" only when both shared
            // static holders are set, and it is dismissed only while it is showing.
            if (BannerHost.currentState != null) {
                if (null != BannerRegistry.banners) {
                    OwnPlatformAdView adBannerView = BannerRegistry.banners.get("AppBanner");
                    if (adBannerView != null && adBannerView.isShowing()) {
                        BannerUtils.dismiss(adBannerView);
                    }
                }
            }
        }
        if (!"hemedia".equals(adName)) {
            HemediaAdManager.getInstance().removeBanner(activity);
        }
		if (!"yezi".equals(adName)) {
            AdManager.getInstance().destroyBanner(activity);
		}
        if (!"guangd".equals(adName)) {
            GuangdAdManager.getInstance().destroyBanner(activity);
		}
        // parent must be a ViewGroup, or the cast throws ClassCastException; all of its child
        // views are removed after the banners are closed.
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
    }
}

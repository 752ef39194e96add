/*
 * Covers the yumi network's banner, interstitial, splash and rewarded video through YumiAdManager,
 * with the video going through AdSdkFacade. Most tests request an ad, idle until the yumi SDK
 * delivers it, click the shown TextView, and check the Recorder's events in order along with the
 * platform's reports. One test reaches InterstitialHolder's private static cache by reflection to
 * check that clearInterstitials drops the holders of finished activities.
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.ads.YumiAdManager;
import com.bridetra.alone.ssp.entity.ViewEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Yumi ads through YumiAdManager and AdSdkFacade, against the Yumi SDK stand-in. */
public class YumiAdsTest extends AdTestBase {

    @Test
    public void bannerShowsClicksAndDismisses() throws Exception {
        // The banner TextView goes straight into container, with no wrapper; dismissBanner removes
        // it and gives click:1.
        YumiAdManager.getInstance().showBanner(activity, container, listener, new ViewEntity(2, 0));
        idle(2);
        TextView ad = (TextView) container.getChildAt(0);
        assertEquals("Yumi banner", ad.getText().toString());
        ad.performClick();
        YumiAdManager.getInstance().dismissBanner();
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        // The show and close reports both carry the banner key, ym-banner.
        assertEquals("ym-banner", platform.awaitReport(1020302, 5000).get("key"));
        assertEquals("yumi", platform.awaitReport(1020400, 5000).get("channel"));
        assertEquals("ym-banner", platform.awaitReport(1020502, 5000).get("key"));
    }

    @Test
    public void interstitialShownWhenMaterialArrivesThenAtOnce() throws Exception {
        // Shown before its material arrived: the holder waits for it (at most 3 s).
        YumiAdManager.getInstance().preloadInterstitial(activity);
        // After preloadInterstitial but before the material arrives, showInterstitial sends
        // nothing yet; idle(2) brings the ad.
        YumiAdManager.getInstance().showInterstitial(activity, listener);
        assertEquals(0, listener.events.size());
        idle(2);
        TextView ad = overlay();
        assertEquals("Yumi interstitial", ad.getText().toString());
        ad.performClick();
        assertEquals(null, ad.getParent());
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        assertEquals("yumi", platform.awaitReport(1051302, 5000).get("channel"));
        assertEquals("yumi", platform.awaitReport(1051502, 5000).get("channel"));

        // The next material is requested after the close; once prepared it is shown at once.
        idle(2);
        // A fresh Recorder keeps the second show's events apart. The overlay is read straight
        // after the call, so the prepared material must be shown synchronously, with only success:
        // recorded.
        Recorder second = new Recorder();
        YumiAdManager.getInstance().showInterstitial(activity, second);
        assertEquals("Yumi interstitial", overlay().getText().toString());
        idle(5);
        assertEquals(Arrays.asList("success:"), second.events);
    }

    @Test
    public void interstitialAndSplashWithoutAListenerAreClickedAway() throws Exception {
        // Even with no preload, showInterstitial with a null listener brings the ad up after
        // idling.
        YumiAdManager.getInstance().showInterstitial(activity, null);
        idle(2);
        TextView ad = overlay();
        ad.performClick();
        assertEquals(null, ad.getParent());

        YumiAdManager.getInstance().showSplash(activity, container, null);
        idle(2);
        container.getChildAt(0).performClick();
        assertEquals(0, container.getChildCount());
        assertEquals("ym-splash", platform.awaitReport(1062503, 5000).get("key"));
    }

    @Test
    public void clearInterstitialsDropsTheHoldersOfFinishedActivities() throws Exception {
        // instanceCache is a private static SparseArray reached by reflection. Clearing it first
        // drops holders left by earlier tests, so the count starts from 0.
        Field field = YumiAdManager.InterstitialHolder.class.getDeclaredField("instanceCache");
        field.setAccessible(true);
        SparseArray<?> cache = (SparseArray<?>) field.get(null);
        cache.clear();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // obtain adds one holder per activity, so two activities give 2 entries. After both
        // activities finish, clearInterstitials removes both and the count is 0.
        YumiAdManager.InterstitialHolder.obtain(first);
        YumiAdManager.InterstitialHolder.obtain(second);
        assertEquals(2, cache.size());
        first.finish();
        second.finish();
        YumiAdManager.getInstance().clearInterstitials();
        assertEquals(0, cache.size());
    }

    @Test
    public void splashShowsAndClosesOnClick() throws Exception {
        YumiAdManager.getInstance().showSplash(activity, container, listener);
        idle(2);
        TextView ad = (TextView) container.getChildAt(0);
        assertEquals("Yumi splash", ad.getText().toString());
        ad.performClick();
        assertEquals(0, container.getChildCount());
        idle(5);
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        assertEquals("ym-splash", platform.awaitReport(1062302, 5000).get("key"));
    }

    @Test
    public void rewardedVideoThroughFacade() throws Exception {
        // initVideo comes before the facade's request for the yumi channel, and ready arrives
        // within idle(3).
        YumiAdManager.getInstance().initVideo(activity);
        AdSdkFacade.getInstance().loadAd(activity, "yumi", 0, 0, listener);
        idle(3);
        assertEquals(Arrays.asList("ready"), listener.events);
        // Shown after the 5 s request timeout: the ready answer keeps it silent.
        idle(6);
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        // Played: start (exposure), reward, close.
        idle(5);
        // The play adds success: between ready and complete, then click:1 on close.
        assertEquals(Arrays.asList("ready", "success:", "complete", "click:1"), listener.events);
        assertEquals("yumi", platform.awaitReport(1064502, 5000).get("channel"));
        assertEquals(0, platform.reportsWithCode(1082102).size());
        // Played twice in a row: the second finds no media prepared, and the caller hears of it.
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        assertEquals("fail:视频未准备完成", listener.events.get(4));
        // Once the next is prepared, a request without a listener only keeps it.
        idle(5);
        // After idle(5) the next video is prepared, and loadAd with a null listener leaves
        // isVideoReady true.
        AdSdkFacade.getInstance().loadAd(activity, "yumi", 0, 0, null);
        assertEquals(true, YumiAdManager.getInstance().isVideoReady());
    }
}

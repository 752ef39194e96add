/*
 * Covers the wanzhuan network's banner, interstitial, splash and rewarded video through
 * WanzhuanAdManager, with the video also going through AdSdkFacade. Each test calls the manager,
 * idles so the ad arrives, then clicks the TextView the ad is shown as. It checks the Recorder's
 * events in order together with the reports the platform receives. The last test repeats
 * interstitial and splash with a null listener, which must not stop a click from closing them.
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.ads.WanzhuanAdManager;
import com.bridetra.alone.ssp.entity.ViewEntity;

import org.junit.Test;

import java.util.Arrays;

/** Wanzhuan ads through WanzhuanAdManager and AdSdkFacade, against the Uniplay SDK stand-in. */
public class WanzhuanAdsTest extends AdTestBase {

    @Test
    public void bannerShowsClicksAndIsRemoved() throws Exception {
        // The banner sits inside a wrapper ViewGroup in container, so the ad TextView is the
        // wrapper's first child. Its success event carries an empty key.
        WanzhuanAdManager.getInstance().showBanner(activity, container, listener, new ViewEntity(1, 0));
        idle(2);
        TextView ad = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals("Uniplay banner", ad.getText().toString());
        ad.performClick();
        assertEquals(Arrays.asList("success:", "click:2"), listener.events);
        assertEquals("wz-banner", platform.awaitReport(1040302, 5000).get("key"));
        assertEquals("wanzhuan", platform.awaitReport(1040400, 5000).get("channel"));
        WanzhuanAdManager.getInstance().removeBanner();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialNotReadyFailsThenShows() throws Exception {
        // Showing right after loadInterstitial, before the material has arrived, fails at once
        // with code 10004 and does not wait.
        WanzhuanAdManager.getInstance().loadInterstitial(activity);
        WanzhuanAdManager.getInstance().showInterstitial(activity, listener);
        assertEquals(Arrays.asList("failed:10004"), listener.events);

        idle(2);
        Recorder shown = new Recorder();
        WanzhuanAdManager.getInstance().showInterstitial(activity, shown);
        TextView ad = overlay();
        assertEquals("Uniplay interstitial", ad.getText().toString());
        ad.performClick();
        // The click counts as a click and also takes the overlay off the screen, leaving the view
        // without a parent. The close event only arrives after idle(5).
        assertEquals(null, ad.getParent());
        idle(5);
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), shown.events);
        assertEquals("wanzhuan", platform.awaitReport(1051302, 5000).get("channel"));
        assertEquals("wanzhuan", platform.awaitReport(1051502, 5000).get("channel"));
    }

    @Test
    public void splashShowsAndClosesOnClick() throws Exception {
        WanzhuanAdManager.getInstance().showSplash(activity, container, listener);
        idle(2);
        TextView ad = (TextView) container.getChildAt(0);
        assertEquals("Uniplay splash", ad.getText().toString());
        ad.performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        assertEquals("wz-splash", platform.awaitReport(1062302, 5000).get("key"));
    }

    @Test
    public void rewardedVideoThroughFacade() throws Exception {
        // "ready" arrives only after idling, and showAd's play events only after a further
        // idle(0).
        AdSdkFacade.getInstance().loadAd(activity, "wanzhuan", 0, 0, listener);
        idle(2);
        assertEquals(Arrays.asList("ready"), listener.events);
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        idle(0);
        assertEquals(Arrays.asList("ready", "complete", "click:1"), listener.events);
        assertEquals("wanzhuan", platform.awaitReport(1064610, 5000).get("channel"));
        assertEquals("wanzhuan", platform.awaitReport(1064502, 5000).get("channel"));
        // After the reward the manager loads the next video.
        idle(2);
        // After the reward and a further idle, isVideoReady is true again with no new request from
        // the test.
        assertEquals(true, WanzhuanAdManager.getInstance().isVideoReady());
        // A request without a listener only keeps the ready video.
        WanzhuanAdManager.getInstance().requestVideo(activity, null);
        assertEquals(true, WanzhuanAdManager.getInstance().isVideoReady());
    }

    @Test
    public void interstitialAndSplashWithoutAListenerAreClickedAway() throws Exception {
        WanzhuanAdManager.getInstance().loadInterstitial(activity);
        idle(2);
        // With a null listener, showing and clicking the interstitial still removes the overlay.
        WanzhuanAdManager.getInstance().showInterstitial(activity, null);
        TextView ad = overlay();
        ad.performClick();
        assertEquals(null, ad.getParent());

        WanzhuanAdManager.getInstance().showSplash(activity, container, null);
        idle(2);
        container.getChildAt(0).performClick();
        assertEquals(0, container.getChildCount());
        // The splash clicked away with no listener still sends its report, keyed wz-splash.
        assertEquals("wz-splash", platform.awaitReport(1062503, 5000).get("key"));
    }
}

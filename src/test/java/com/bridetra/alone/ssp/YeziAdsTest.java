/*
 * Covers the yezi network's banner, interstitial, splash, native and rewarded video through
 * AdManager, with the video going through AdSdkFacade, which setUp initialises first. Each test
 * requests an ad, idles until the yezi SDK delivers it, then clicks the shown TextView. It checks
 * the Recorder's events in order together with the platform's reports, including codes that must
 * not be reported. Two tests cover failures: an interstitial whose activity finished before
 * loading, and a native ad whose meta-data key is removed.
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdConfig;
import com.bridetra.alone.ssp.ads.AdManager;
import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.entity.ViewEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** Yezi ads through AdManager and AdSdkFacade, against the yezi SDK stand-in. */
public class YeziAdsTest extends AdTestBase {

    @Override
    public void setUp() throws Exception {
        // super.setUp runs first so that activity exists. The facade is then initialised with the
        // application before any yezi ad is requested.
        super.setUp();
        AdSdkFacade.getInstance().init(activity.getApplication());
    }

    @Test
    public void bannerShowsClicksAndDismisses() throws Exception {
        AdManager.getInstance().showBanner(activity, container, new ViewEntity(1, 0), listener);
        // The banner's holder view is in container at once, before the ad arrives. The ad TextView
        // only appears inside it after idling.
        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        idle(2);
        TextView ad = (TextView) banner.getChildAt(0);
        assertEquals("yezi banner", ad.getText().toString());
        ad.performClick();
        // The long click stands for the close button; the holder then takes the banner away.
        ad.performLongClick();
        assertEquals(0, container.getChildCount());
        // The success event carries the banner's key, yz-banner, while the other formats here
        // report an empty key.
        assertEquals(Arrays.asList("success:yz-banner", "click:2", "click:1"), listener.events);
        assertEquals("yezi", platform.awaitReport(1040302, 5000).get("channel"));
        assertEquals("yezi", platform.awaitReport(1040400, 5000).get("channel"));
        assertEquals("yezi", platform.awaitReport(1040502, 5000).get("channel"));
    }

    @Test
    public void interstitialShownWhenReady() throws Exception {
        // Nothing is sent until the material arrives; idle(2) then brings the overlay up.
        AdManager.getInstance().showInterstitial(activity, listener);
        assertEquals(0, listener.events.size());
        idle(2);
        TextView ad = overlay();
        assertEquals("yezi interstitial", ad.getText().toString());
        ad.performClick();
        assertNull(ad.getParent());
        idle(5);
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        assertEquals("yezi", platform.awaitReport(1051302, 5000).get("channel"));
        assertEquals("yezi", platform.awaitReport(1051502, 5000).get("channel"));
        // No report with code 1082101 may be sent for an interstitial shown this way.
        assertEquals(0, platform.reportsWithCode(1082101).size());
    }

    @Test
    public void splashShowsAndDismissesOnClick() throws Exception {
        AdManager.getInstance().showSplash(activity, container, listener);
        idle(2);
        TextView ad = (TextView) container.getChildAt(0);
        assertEquals("yezi splash", ad.getText().toString());
        ad.performClick();
        // The click closes the splash at once. Its success and close events are asserted after
        // idle(5).
        assertEquals(0, container.getChildCount());
        idle(5);
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        assertEquals("yz-splash", platform.awaitReport(1062302, 5000).get("key"));
        assertEquals("yz-splash", platform.awaitReport(1062503, 5000).get("key"));
    }

    @Test
    public void rewardedVideoThroughFacade() throws Exception {
        AdSdkFacade.getInstance().loadAd(activity, "yezi", 0, 0, listener);
        idle(2);
        assertEquals(Arrays.asList("ready"), listener.events);
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        // Played: start, reward, close; the 5 s request timeout then stays silent.
        idle(5);
        assertEquals(Arrays.asList("ready", "complete", "click:1"), listener.events);
        assertEquals("yezi", platform.awaitReport(1064502, 5000).get("channel"));
        assertEquals("yezi", platform.awaitReport(1064610, 5000).get("channel"));
        // After ready, no report with code 1082102 may follow, even after idling past the 5 s.
        assertEquals(0, platform.reportsWithCode(1082102).size());
        // Played again, the used-up video fails, and the caller hears of it.
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        // The second showAd fails synchronously, with the yezi SDK's own message after fail:.
        assertEquals(Arrays.asList("ready", "complete", "click:1", "fail:play without cache"), listener.events);
    }

    @Test
    public void pauseDestroysTheInterstitialOfAFinishedActivity() throws Exception {
        // The interstitial is requested but not yet loaded when the activity finishes, and the
        // facade's onPause then runs.
        AdManager.getInstance().showInterstitial(activity, listener);
        activity.finish();
        AdSdkFacade.getInstance().onPause();
        // Its pending load went with it: no ad comes up over the finished activity.
        idle(5);
        // Nothing is shown; the pending request ends in code 11004 instead, and no holder remains
        // for that activity.
        assertEquals(Arrays.asList("failed:11004"), listener.events);
        assertNull(AdManager.InterstitialAdHolder.get(activity));
    }

    @Test
    public void nativeWithoutItsKeyFailsAndIsReportedAsNative() {
        // Removing yz_native_key from the package's meta-data leaves loadNative with no key.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("yz_native_key");
        // AdConfig.debug is static, so it is switched on only around the call and restored in
        // finally. While it is on, the failure is logged under the AdEvent tag.
        AdConfig.debug = true;
        try {
            AdManager.getInstance().loadNative(activity, container, listener);
        } finally {
            AdConfig.debug = false;
        }
        // The failure code 10050 comes back synchronously, and the log line names the native
        // format and the yezi channel.
        assertEquals(Arrays.asList("failed:10050"), listener.events);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdEvent");
        assertEquals("native yezi failed", logs.get(logs.size() - 1).msg);
    }
}

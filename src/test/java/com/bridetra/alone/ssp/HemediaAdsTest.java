/*
 * Drives the Hemedia splash, interstitial, native and banner through HemediaAdManager on an
 * AdTestBase activity. The interstitial and native ad must be initialised and given two seconds to
 * load before a show, which then answers within the call; the splash and banner come up two
 * seconds after they are asked for. Successes carry an empty message, so events read "success:",
 * and every report is checked by the channel "hemedia".
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.HemediaAdManager;
import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;

import org.junit.Test;

import java.util.Arrays;

/** Hemedia ads through HemediaAdManager, against the Hemedia SDK stand-in. */
public class HemediaAdsTest extends AdTestBase {

    @Test
    public void splashShowsAfterInitAndClosesOnClick() throws Exception {
        // The splash is shown only after the manager's init has run on this activity.
        HemediaAdManager.getInstance().init(activity);
        HemediaAdManager.getInstance().showSplash(activity, container, listener);
        idle(2);
        TextView ad = (TextView) container.getChildAt(0);
        assertEquals("Hemedia splash", ad.getText().toString());
        ad.performClick();
        assertEquals(0, container.getChildCount());
        idle(5);
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        assertEquals("hemedia", platform.awaitReport(1062302, 5000).get("channel"));
        assertEquals("hemedia", platform.awaitReport(1062503, 5000).get("channel"));
    }

    @Test
    public void interstitialShownOnceLoadedThenTheNext() throws Exception {
        HemediaAdManager.getInstance().initInterval(activity);
        idle(2);
        // No idle: the interstitial loaded during the earlier 2 s is shown and answered at once.
        HemediaAdManager.getInstance().showInterval(activity, new ViewEntity(0, 0), listener);
        TextView ad = overlay();
        assertEquals("Hemedia interstitial", ad.getText().toString());
        ad.performClick();
        assertNull(ad.getParent());
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        assertEquals("hemedia", platform.awaitReport(1051302, 5000).get("channel"));
        assertEquals("hemedia", platform.awaitReport(1051502, 5000).get("channel"));

        // The next ad loads after the show; until then a show brings nothing up.
        Recorder second = new Recorder();
        HemediaAdManager.getInstance().showInterval(activity, new ViewEntity(0, 0), second);
        // The show after the first finds no ad ready, so the listener hears nothing yet.
        assertEquals(0, second.events.size());
        idle(2);
        HemediaAdManager.getInstance().showInterval(activity, new ViewEntity(0, 0), second);
        assertEquals("Hemedia interstitial", overlay().getText().toString());
        // One success in all: the earlier empty show gave no answer when the next ad loaded during
        // those 2 s.
        assertEquals(Arrays.asList("success:"), second.events);
    }

    @Test
    public void nativeShownAtItsPlaceClicksAndCloses() throws Exception {
        HemediaAdManager.getInstance().initNative(activity);
        idle(2);
        NativeADInfo info = new NativeADInfo();
        // Margins and size are copied into the ad view's FrameLayout.LayoutParams, as checked
        // below.
        info.leftMargin = 10;
        info.topMargin = 20;
        info.width = 300;
        info.height = 100;
        HemediaAdManager.getInstance().showNative(activity, info, listener);
        TextView ad = overlay();
        assertEquals("Hemedia native", ad.getText().toString());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 100),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        ad.performClick();
        ad.performLongClick();
        assertNull(ad.getParent());
        idle(5);
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        assertEquals("hemedia", platform.awaitReport(1072302, 5000).get("channel"));
        assertEquals("hemedia", platform.awaitReport(1072502, 5000).get("channel"));
    }

    @Test
    public void bannerShowsAtTopClicksAndIsRemoved() throws Exception {
        HemediaAdManager.getInstance().showBanner(activity, new ViewEntity(2, 0), listener);
        idle(2);
        TextView ad = overlay();
        assertEquals("Hemedia banner", ad.getText().toString());
        // The banner goes over the activity's content with top gravity, not into the container.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
        ad.performClick();
        // removeBanner takes the banner away without a close event, so the events stop at click:2.
        HemediaAdManager.getInstance().removeBanner(activity);
        assertNull(ad.getParent());
        assertEquals(Arrays.asList("success:", "click:2"), listener.events);
        assertEquals("hemedia", platform.awaitReport(1020302, 5000).get("channel"));
        assertEquals("hemedia", platform.awaitReport(1020400, 5000).get("channel"));
    }
}

/*
 * Drives each GDT ad kind through GuangdAdManager on an AdTestBase activity: banner, splash and
 * native, and the interstitial with its holder's loading ahead, its pause handling and the splash
 * time limit. The ads come up two seconds after a request as TextViews whose click stands for the
 * ad click and whose long click for the close button, except the interstitial and splash, which
 * close on the click. Each test checks the listener's ordered events, where click:2 follows a
 * click and click:1 a close, and the server's reports by slot key or channel.
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdConfigReader;
import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.ads.GuangdAdManager;
import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;

/** GDT ads through GuangdAdManager, against the GDT SDK stand-in. */
public class GuangdAdsTest extends AdTestBase {

    @Test
    public void bannerShowsClicksAndClosesItsHolder() throws Exception {
        GuangdAdManager.getInstance().loadBanner(activity, container, new ViewEntity(2, 0), listener);
        idle(2);
        // The manager puts a holder view into the container, with the ad inside it.
        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        TextView ad = (TextView) banner.getChildAt(0);
        assertEquals("GDT banner", ad.getText().toString());
        ad.performClick();
        // The long click stands for the close button; the holder then takes the banner away.
        ad.performLongClick();
        assertEquals(0, container.getChildCount());
        // The success message carries the slot key that the reports below also name.
        assertEquals(Arrays.asList("success:gd-banner", "click:2", "click:1"), listener.events);
        assertEquals("guangd", platform.awaitReport(1020302, 5000).get("channel"));
        assertEquals("gd-banner", platform.awaitReport(1020400, 5000).get("key"));
        assertEquals("gd-banner", platform.awaitReport(1020502, 5000).get("key"));
    }

    @Test
    public void interstitialShownWhenReceivedThenAtOnce() throws Exception {
        GuangdAdManager.getInstance().loadInterstitial(activity, new ViewEntity(0, 0), listener);
        // No answer before the load: the listener hears only once the ad arrives.
        assertEquals(0, listener.events.size());
        idle(2);
        TextView ad = overlay();
        assertEquals("GDT interstitial", ad.getText().toString());
        ad.performClick();
        assertNull(ad.getParent());
        // The 5 s timeout stays silent after the exposure.
        idle(5);
        assertEquals(Arrays.asList("success:gd-block", "click:2", "click:1"), listener.events);
        assertEquals("gd-block", platform.awaitReport(1051302, 5000).get("key"));
        assertEquals("guangd", platform.awaitReport(1051502, 5000).get("channel"));

        // The show asked for the next ad, which has arrived: the next call shows it at once.
        Recorder second = new Recorder();
        // No idle before the checks: the ad loaded after the first show is shown and answered
        // within this call.
        GuangdAdManager.getInstance().loadInterstitial(activity, new ViewEntity(0, 0), second);
        assertEquals("GDT interstitial", overlay().getText().toString());
        assertEquals(Arrays.asList("success:gd-block"), second.events);
        // No 1082101 timeout report was sent for either call.
        assertEquals(0, platform.reportsWithCode(1082101).size());
    }

    @Test
    public void noAdForTheLoadAfterAShowIsNoFailure() throws Exception {
        GuangdAdManager.getInstance().loadInterstitial(activity, new ViewEntity(0, 0), listener);
        idle(2);
        // The SDK answers the load that the show asked for with no ad.
        Field field = GuangdAdManager.InterstitialHolder.class.getDeclaredField("interstitialListener");
        field.setAccessible(true);
        ((InterstitialADListener) field.get(GuangdAdManager.InterstitialHolder.getInstance(activity)))
                .onNoAD(new AdError(5004, "no ad"));
        overlay().performClick();
        assertEquals(Arrays.asList("success:gd-block", "click:2", "click:1"), listener.events);
        assertEquals("guangd", platform.awaitReport(1051502, 5000).get("channel"));
        // The no-ad gave no 1051303 report, and the shown ad still closed and reported as usual.
        assertEquals(0, platform.reportsWithCode(1051303).size());
    }

    @Test
    public void pauseDestroysTheInterstitialOfAFinishedActivity() throws Exception {
        GuangdAdManager.getInstance().loadInterstitial(activity, new ViewEntity(0, 0), listener);
        activity.finish();
        // onPause with the activity finished drops the holder kept for it, as the null from
        // getInstance below shows.
        AdSdkFacade.getInstance().onPause();
        // Its pending load went with it: no ad comes up over the finished activity.
        idle(5);
        // Only the 5 s timeout's failure reached the listener; no success came after it.
        assertEquals(Arrays.asList("failed:11004"), listener.events);
        assertNull(GuangdAdManager.InterstitialHolder.getInstance(activity));
    }

    @Test
    public void splashShowsAndDismissesOnClick() throws Exception {
        GuangdAdManager.getInstance().loadSplash(activity, container, new ViewEntity(0, 0), listener);
        idle(2);
        TextView ad = (TextView) container.getChildAt(0);
        assertEquals("GDT splash", ad.getText().toString());
        ad.performClick();
        assertEquals(0, container.getChildCount());
        idle(5);
        assertEquals(Arrays.asList("success:gd-splash", "click:2", "click:1"), listener.events);
        assertEquals("gd-splash", platform.awaitReport(1062302, 5000).get("key"));
        assertEquals("gd-splash", platform.awaitReport(1062503, 5000).get("key"));
    }

    @Test
    public void splashLimitOfOneSecondFailsBeforeTheAdAndOnlyOnce() throws Exception {
        // A 1 s limit for the GDT splash, half the 2 s the ad takes to come up.
        AdConfigReader.saveLimitTime(activity, "GDsplash", 1);
        GuangdAdManager.getInstance().loadSplash(activity, container, new ViewEntity(0, 0), listener);
        idle(1);
        assertEquals(Arrays.asList("failed:11004"), listener.events);
        // The timeout report names the network as GD.
        assertEquals("GD", platform.awaitReport(1082100, 5000).get("channel"));
        // The ad still comes up at 2 s, but the listener has had its one result.
        idle(1);
        // The splash view itself is still added to the container.
        assertEquals("GDT splash", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(Arrays.asList("failed:11004"), listener.events);
    }

    @Test
    public void nativeExposedInItsContainerClicksAndCloses() throws Exception {
        NativeADInfo info = new NativeADInfo();
        // With a container set, the native ad is put inside it.
        info.container = container;
        GuangdAdManager.getInstance().loadNative(activity, info, listener);
        idle(2);
        ViewGroup view = (ViewGroup) container.getChildAt(0);
        TextView ad = (TextView) view.getChildAt(0);
        assertEquals("GDT native", ad.getText().toString());
        ad.performClick();
        ad.performLongClick();
        // The close empties the ad's wrapper view; the wrapper stays in the container.
        assertEquals(0, view.getChildCount());
        idle(5);
        assertEquals(Arrays.asList("success:gd-native", "click:2", "click:1"), listener.events);
        assertEquals("gd-native", platform.awaitReport(1072302, 5000).get("key"));
        assertEquals("gd-native", platform.awaitReport(1072502, 5000).get("key"));
    }
}

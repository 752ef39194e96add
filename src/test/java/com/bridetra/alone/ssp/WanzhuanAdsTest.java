package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.ads.WanzhuanAdManager;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.standin.AdPlatform;
import com.bridetra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Wanzhuan ads through WanzhuanAdManager and AdSdkFacade, against the Uniplay SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WanzhuanAdsTest {

    private StandInServer server;
    private AdPlatform platform;
    private Activity activity;
    private FrameLayout container;
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        platform = server.adPlatform;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerShowsClicksAndIsRemoved() throws Exception {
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
        WanzhuanAdManager.getInstance().loadInterstitial(activity);
        WanzhuanAdManager.getInstance().showInterstitial(activity, listener);
        assertEquals(Arrays.asList("failed:10004"), listener.events);

        idle(2);
        Recorder shown = new Recorder();
        WanzhuanAdManager.getInstance().showInterstitial(activity, shown);
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView ad = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Uniplay interstitial", ad.getText().toString());
        ad.performClick();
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
        assertEquals(true, WanzhuanAdManager.getInstance().isVideoReady2());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static class Recorder extends CallBackListener {
        final List<String> events = new ArrayList<>();

        public void onReady() { events.add("ready"); }
        public void onFailMsg(String msg) { events.add("fail:" + msg); }
        public void onComplete() { events.add("complete"); }
        public void onSuccess(String msg) { events.add("success:" + msg); }
        public void onFailed(int code) { events.add("failed:" + code); }
        public void onClick(int type) { events.add("click:" + type); }
    }
}

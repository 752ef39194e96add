package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.ads.YumiAdManager;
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

/** Yumi ads through YumiAdManager and AdSdkFacade, against the Yumi SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YumiAdsTest {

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
    public void bannerShowsClicksAndDismisses() throws Exception {
        YumiAdManager.getInstance().showBanner(activity, container, listener, new ViewEntity(2, 0));
        idle(2);
        TextView ad = (TextView) container.getChildAt(0);
        assertEquals("Yumi banner", ad.getText().toString());
        ad.performClick();
        YumiAdManager.getInstance().dismissBanner();
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("success:", "click:2", "click:1"), listener.events);
        assertEquals("ym-banner", platform.awaitReport(1020302, 5000).get("key"));
        assertEquals("yumi", platform.awaitReport(1020400, 5000).get("channel"));
        assertEquals("ym-banner", platform.awaitReport(1020502, 5000).get("key"));
    }

    @Test
    public void interstitialShownWhenMaterialArrivesThenAtOnce() throws Exception {
        // Shown before its material arrived: the holder waits for it (at most 3 s).
        YumiAdManager.getInstance().preloadInterstitial(activity);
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
        Recorder second = new Recorder();
        YumiAdManager.getInstance().showInterstitial(activity, second);
        assertEquals("Yumi interstitial", overlay().getText().toString());
        idle(5);
        assertEquals(Arrays.asList("success:"), second.events);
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
        YumiAdManager.getInstance().initVideo(activity);
        AdSdkFacade.getInstance().loadAd(activity, "yumi", 0, 0, listener);
        idle(3);
        assertEquals(Arrays.asList("ready"), listener.events);
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        // Played: start (exposure), reward, close; the 5 s request timeout then stays silent.
        idle(5);
        assertEquals(Arrays.asList("ready", "success:", "complete", "click:1"), listener.events);
        assertEquals("yumi", platform.awaitReport(1064502, 5000).get("channel"));
    }

    private TextView overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (TextView) content.getChildAt(content.getChildCount() - 1);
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

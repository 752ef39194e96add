package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.ads.HemediaAdManager;
import com.bridetra.alone.ssp.data.NativeADInfo;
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

/** Hemedia ads through HemediaAdManager, against the Hemedia SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HemediaAdsTest {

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
    public void splashShowsAfterInitAndClosesOnClick() throws Exception {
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
        assertEquals(0, second.events.size());
        idle(2);
        HemediaAdManager.getInstance().showInterval(activity, new ViewEntity(0, 0), second);
        assertEquals("Hemedia interstitial", overlay().getText().toString());
        assertEquals(Arrays.asList("success:"), second.events);
    }

    @Test
    public void nativeShownAtItsPlaceClicksAndCloses() throws Exception {
        HemediaAdManager.getInstance().initNative(activity);
        idle(2);
        NativeADInfo info = new NativeADInfo();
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
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
        ad.performClick();
        HemediaAdManager.getInstance().removeBanner(activity);
        assertNull(ad.getParent());
        assertEquals(Arrays.asList("success:", "click:2"), listener.events);
        assertEquals("hemedia", platform.awaitReport(1020302, 5000).get("channel"));
        assertEquals("hemedia", platform.awaitReport(1020400, 5000).get("channel"));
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

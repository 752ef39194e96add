package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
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

/** Lanmei video through AdSdkFacade, against the Lanmei SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LanmeiVideoTest {

    private StandInServer server;
    private Activity activity;
    private final Recorder callback = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void readyVideoPlaysThenRequestWaitsForTheNextOne() throws Exception {
        // Initialised with the application, the SDK fetches a video; a request then answers at once.
        AdSdkFacade.getInstance().init(activity.getApplication());
        idle(2);
        AdSdkFacade.getInstance().loadAd(activity, "lanmei", 0, 0, callback);
        assertEquals(Arrays.asList("ready"), callback.events);
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        idle(0);
        assertEquals(Arrays.asList("ready", "complete", "click:1"), callback.events);
        assertEquals("lanmei", server.adPlatform.awaitReport(1064610, 5000).get("channel"));
        assertEquals("lanmei", server.adPlatform.awaitReport(1064502, 5000).get("channel"));

        // The SDK fetches the next video itself: a request meanwhile waits for it, and playing
        // before it is ready fails.
        Recorder next = new Recorder();
        AdSdkFacade.getInstance().loadAd(activity, "lanmei", 0, 0, next);
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        assertEquals(Arrays.asList("fail:视频未准备完成"), next.events);
        idle(5);
        assertEquals(Arrays.asList("fail:视频未准备完成", "ready"), next.events);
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

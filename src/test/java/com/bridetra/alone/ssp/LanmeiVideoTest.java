package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bridetra.alone.ssp.ads.AdConfigReader;
import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Lanmei video through AdSdkFacade, against the Lanmei SDK stand-in. */
public class LanmeiVideoTest extends AdTestBase {

    /** No container: the activity keeps its own content. */
    @Override
    public void setUp() throws Exception {
        // This replaces the base setUp as a whole, so the server has to be started here. platform
        // is not set, so reports are read from server.adPlatform.
        server = new StandInServer().start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void readyVideoPlaysThenRequestWaitsForTheNextOne() throws Exception {
        // Initialised with the application, the SDK fetches a video; a request then answers at once.
        AdSdkFacade.getInstance().init(activity.getApplication());
        // The two seconds let the video fetched on init arrive, so loadAd answers ready within the
        // call, with no idle after it.
        idle(2);
        AdSdkFacade.getInstance().loadAd(activity, "lanmei", 0, 0, listener);
        assertEquals(Arrays.asList("ready"), listener.events);
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        idle(0);
        assertEquals(Arrays.asList("ready", "complete", "click:1"), listener.events);
        assertEquals("lanmei", server.adPlatform.awaitReport(1064610, 5000).get("channel"));
        assertEquals("lanmei", server.adPlatform.awaitReport(1064502, 5000).get("channel"));

        // The SDK fetches the next video itself: a request meanwhile waits for it, and playing
        // before it is ready fails.
        Recorder next = new Recorder();
        AdSdkFacade.getInstance().loadAd(activity, "lanmei", 0, 0, next);
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        // The failure goes to next, the listener of the latest loadAd. That request is not
        // answered ready until the video arrives.
        assertEquals(Arrays.asList("fail:视频未准备完成"), next.events);
        idle(5);
        assertEquals(Arrays.asList("fail:视频未准备完成", "ready"), next.events);
    }

    @Test
    public void requestWithoutAListenerAndRequestTimedOutBeforeTheVideo() throws Exception {
        AdSdkFacade.getInstance().init(activity.getApplication());
        idle(2);
        // With a video ready, a request without a listener only keeps it; the video is then played.
        AdSdkFacade.getInstance().loadAd(activity, "lanmei", 0, 0, null);
        AdSdkFacade.getInstance().showAd(activity, new ViewEntity(0, 0));
        idle(0);
        // The next video takes 2 s: a request with a limit of 1 s fails, and is not answered ready after.
        AdConfigReader.saveLimitTime(activity, "LM", 1);
        AdSdkFacade.getInstance().loadAd(activity, "lanmei", 0, 0, listener);
        idle(2);
        // Idling the full 2 s lets the video arrive. Only the failure is in the list, so the
        // timed-out request stays unanswered.
        assertEquals(Arrays.asList("failed:11004"), listener.events);
    }
}

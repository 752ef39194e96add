/*
 * Shared setup for the per-network ad tests: before each test it starts a StandInServer, keeps its
 * adPlatform for report checks, and builds a resumed activity whose content is an empty
 * FrameLayout container; after each test the server is stopped. Subclasses hand the listener to
 * the managers and compare its events list, move the main-looper clock with idle, and use overlay
 * for views the SDK adds to the activity's content rather than to the container.
 */
package com.bridetra.alone.ssp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.standin.AdPlatform;
import com.bridetra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the ad tests share: the server stand-in, an activity showing a FrameLayout container, a recording listener. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

    StandInServer server;
    AdPlatform platform;
    Activity activity;
    FrameLayout container;
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty events
     * list.
     */
    final Recorder listener = new Recorder();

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

    /** The view last added to the activity's content. */
    TextView overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With nothing added over it the last child is the container itself, and the cast throws
        // ClassCastException.
        return (TextView) content.getChildAt(content.getChildCount() - 1);
    }

    static void idle(int seconds) {
        // Whole seconds only; tasks due within that span run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static class Recorder extends CallBackListener {
        /**
         * Each entry reads "kind:value", so a success with an empty message is recorded as
         * "success:".
         */
        final List<String> events = new ArrayList<>();

        public void onReady() { events.add("ready"); }
        public void onFailMsg(String msg) { events.add("fail:" + msg); }
        public void onComplete() { events.add("complete"); }
        public void onSuccess(String msg) { events.add("success:" + msg); }
        public void onFailed(int code) { events.add("failed:" + code); }
        public void onClick(int type) { events.add("click:" + type); }
    }
}

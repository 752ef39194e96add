/*
 * Runs ExampleActivity under Robolectric against StandInServer, with the server's ad platform
 * filled before the activity is built. The test advances the main looper in steps, mixing looper
 * time with real sleeps so that background work can finish. It then clicks the first clickable
 * banner view, takes the activity through the end of its lifecycle and flushes analytics. After
 * waiting for the dka_app_end event, it prints the callbacks, the decoded events, the ad reports
 * and the pay result. The server is stopped in finally.
 */
package com.bridetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.code.analytics.store.ReportFacade;
import com.bridetra.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/**
 * Runs ExampleActivity under Robolectric against the server stand-in and prints what came back:
 * mvn -B -q test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer().start();
        server.adPlatform.fill(1);
        try {
            // create() and resume() run onCreate and onResume on the test thread, which starts all
            // four SDK setups.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).create().resume();
            ExampleActivity activity = controller.get();
            // the networks answer after their load time, the platform's video over the network
            for (int i = 0; i < 50 && !ExampleActivity.answers.contains("video ready"); i++) {
                runLoopers(Duration.ofMillis(100));
            }
            // A further 3 s of looper time and 1.5 s real time, so that work posted after the
            // video became ready can run.
            runLoopers(Duration.ofSeconds(3));
            // Null when no view in the container has a click listener, in which case no click is
            // made.
            View banner = findClickable(activity.bannerContainer);
            if (banner != null) {
                banner.performClick();
            }
            runLoopers(Duration.ofSeconds(1));
            // The lifecycle is finished before the flush, so that events caused by pausing,
            // stopping and destroying are already queued.
            controller.pause().stop().destroy();
            ReportFacade.flush();
            // Waits, with the same 50-round limit, until the server has at least one event whose
            // action is dka_app_end.
            for (int i = 0; i < 50 && server.reportHost.eventsWithAction("dka_app_end").isEmpty(); i++) {
                runLoopers(Duration.ofMillis(100));
            }

            System.out.println("== callbacks the activity received");
            for (String answer : ExampleActivity.answers) {
                System.out.println("  " + answer);
            }
            System.out.println("== events the analytics server decoded");
            for (JSONObject event : server.reportHost.events) {
                System.out.println("  " + event.optString("action") + " " + event.optJSONObject("msg"));
            }
            System.out.println("== reports the ad platform received");
            for (Map<String, String> report : server.adPlatform.reports) {
                System.out.println("  " + report);
            }
            System.out.println("== pay result");
            // payResult was set in onCreate, so it needs no waiting.
            System.out.println("  view " + activity.payResult.getViewType() + ", channel '" + activity.payResult.getChannel() + "'");
        } finally {
            // Stopping in finally frees the server even when an earlier step throws.
            server.stop();
        }
    }

    /**
     * idleFor moves the main looper's clock forward and runs tasks that become due, such as
     * Handler posts from worker threads. The real sleep of half the time (100 ms gives 50 ms) lets
     * those threads do their network work, since they run in real time.
     */
    private static void runLoopers(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(time.toMillis() / 2);
    }

    /**
     * Depth-first search that checks a view before its children and returns the first view with a
     * click listener, or null if none has one.
     */
    private static View findClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Drives the SDK's own "bridetra" ad channel end to end through AdSdkFacade, against a
 * StandInServer whose adPlatform decides which seats are filled and records the reports the SDK
 * sends. Each test loads a seat with loadAd, then calls showAd, which puts the ad in a Dialog
 * holding a VideoView, an ImageView and a close TextView. The tests fire the VideoView's shadow
 * listeners and click views to move through play, completion, error and close. Events reach the
 * Recorder in order, so assertions read them by index, and asynchronous steps are awaited by
 * idling the main looper in await.
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridetra.alone.ssp.ads.AdSdkFacade;
import com.bridetra.alone.ssp.ads.GuangdAdManager;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.standin.AdPlatform;
import com.bridetra.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** The SDK's own ad platform ("bridetra") through AdSdkFacade, against the server stand-in. */
public class OwnPlatformVideoTest extends AdTestBase {

    /** No container: the activity keeps its own content. */
    @Override
    public void setUp() throws Exception {
        // platform is the server's adPlatform, which the tests use to fill seats and to await
        // reports.
        server = new StandInServer().start();
        platform = server.adPlatform;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void filledSeatLoadsPlaysCompletesAndCloses() throws Exception {
        // Seat 7 is filled before the request. The ad then arrives asynchronously, so "ready" is
        // awaited and not asserted at once.
        platform.fill(7);
        AdSdkFacade.getInstance().loadAd(activity, "bridetra", 7, 3, listener);
        awaitEvent("ready");

        // A null ViewEntity is enough for this channel; the ad comes up in the latest Dialog.
        AdSdkFacade.getInstance().showAd(activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        VideoView video = find(root, VideoView.class);
        final ImageView image = find(root, ImageView.class);
        assertEquals("http://ssp.platform.example/video/7.mp4", shadowOf(video).getVideoURIString());
        // The platform's PNG arrives through ImageLoader and is shown.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(AdPlatform.IMAGE_WIDTH, bitmap.getWidth());

        // Completion is fired by hand through the shadow's listener. Event 0 is "ready", so
        // "complete" must be at index 1.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("complete", listener.events.get(1));
        // The report for the completed play carries the channel name and the host app's package.
        Map<String, String> report = platform.awaitReport(1064610, 5000);
        assertNotNull(report);
        assertEquals("bridetra", report.get("channel"));
        assertEquals(activity.getPackageName(), report.get("pkg"));

        // A click on the ad opens its landing page; the close control closes.
        video.performClick();
        // A click on the video gives click:2 and starts an activity for the landing URL. The close
        // control's click then gives click:1 and dismisses the dialog.
        assertEquals("click:2", listener.events.get(2));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://ssp.platform.example/landing/7", opened.getDataString());
        // find returns the first TextView in depth-first order, which here is the close control
        // with the label asserted next.
        TextView close = find(root, TextView.class);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertEquals("click:1", listener.events.get(3));
        assertTrue(!dialog.isShowing());
        assertNotNull(platform.awaitReport(1064502, 5000));

        // The ad was played: a second showAd has nothing to play.
        AdSdkFacade.getInstance().showAd(activity, null);
        assertTrue(listener.events.get(4).startsWith("fail:"));
    }

    @Test
    public void playbackErrorFailsAndReports() throws Exception {
        // Seat 8 is loaded the same way, but here the VideoView's error listener is fired instead
        // of completion. That must fail the show, close the dialog and send a report.
        platform.fill(8);
        AdSdkFacade.getInstance().loadAd(activity, "bridetra", 8, 1, listener);
        awaitEvent("ready");
        AdSdkFacade.getInstance().showAd(activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        VideoView video = find(dialog.getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertTrue(listener.events.get(1).startsWith("fail:"));
        assertTrue(!dialog.isShowing());
        assertNotNull(platform.awaitReport(1064203, 5000));
    }

    @Test
    public void rejectedRequestsFail() throws Exception {
        // Seat 0 fails at once without waiting on anything, so index 0 is read straight after the
        // call.
        AdSdkFacade.getInstance().loadAd(activity, "bridetra", 0, 3, listener);
        assertEquals("fail:SeatId is error", listener.events.get(0));
        // Nothing loaded: showAd has nothing to play.
        AdSdkFacade.getInstance().showAd(activity, null);
        assertTrue(listener.events.get(1).startsWith("fail:"));

        // A seat the platform does not fill: its answer's code is not 0, its msg reaches the app.
        AdSdkFacade.getInstance().loadAd(activity, "bridetra", 9, 3, listener);
        awaitEvent("fail:" + AdPlatform.NO_AD_MSG + 9);
        AdSdkFacade.getInstance().showAd(activity, null);
        assertTrue(listener.events.get(3).startsWith("fail:"));
    }

    @Test
    public void managerReportReachesPlatform() throws Exception {
        // GuangdAdManager reports through the same platform. Its banner success carries the key
        // gd-banner, and its report names the guangd channel and the app package.
        FrameLayout container = new FrameLayout(activity);
        GuangdAdManager.getInstance().loadBanner(activity, container, new ViewEntity(2, 0), listener);
        // The stand-in network shows the banner after its load time, on the main looper.
        idle(5);
        assertEquals("success:gd-banner", listener.events.get(0));
        Map<String, String> report = platform.awaitReport(1020302, 5000);
        assertNotNull(report);
        assertEquals("gd-banner", report.get("key"));
        assertEquals("guangd", report.get("channel"));
        assertEquals(activity.getPackageName(), report.get("pkg"));
    }

    /** Runs the main looper until the listener has received event, for at most five seconds. */
    private void awaitEvent(final String event) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return listener.events.contains(event);
            }
        });
        // Besides having arrived, the event must be the latest one, so a stray event after it
        // fails the test.
        assertEquals(event, listener.events.get(listener.events.size() - 1));
    }

    /**
     * Polls condition for up to 5 s. Each round fails once the deadline has passed, otherwise runs
     * whatever is queued on the main looper and then sleeps 10 ms so other threads can progress.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first search from view, the view itself included, returning the first instance of type
     * in child order, or null when there is none. A matching ViewGroup is returned without its
     * children being looked at.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

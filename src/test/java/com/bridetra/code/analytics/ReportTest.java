/*
 * Runs the analytics SDK against a StandInServer's reportHost and checks both the rows in the
 * SDK's events content provider and what reaches the host. It covers lifecycle events, the fields
 * of uploaded events, retry and eviction after failed uploads, waiting for the configured network
 * type, crash and ANR reports, and init's argument check. The server, the previous default handler
 * and passedOn are static and set up by the first start(). Tests wait on the host or the provider
 * through polling helpers, not fixed sleeps.
 */
package com.bridetra.code.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.bridetra.code.analytics.common.NET;
import com.bridetra.code.analytics.crash.AnrSnapshot;
import com.bridetra.code.analytics.crash.CrashReporter;
import com.bridetra.code.analytics.crash.EventRecord;
import com.bridetra.code.analytics.record.RecordConfig;
import com.bridetra.code.analytics.store.ReportFacade;
import com.bridetra.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The analytics SDK as an app runs it: Report.init once per process (the SDK's singletons live as
 * long as the JVM), the report host played by StandInServer. Robolectric gives each test a new
 * Application; the SDK registers its lifecycle callbacks on the one it was initialised with, so the
 * lifecycle test sorts first. Later tests hand their Application to Report.init, as the SDK reads it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportTest {
    /**
     * The events table of the SDK's content provider. storedActions reads it, and one test inserts
     * a row into it directly.
     */
    private static final Uri EVENTS = Uri.parse("content://com.bridetra.sdk.ReportDataContentProvider/events");
    /**
     * Started by the first start() only and kept for the whole class. Its being non-null is what
     * sends later start() calls to the plain re-init branch.
     */
    private static StandInServer server;
    /**
     * The default handler found before the test installed its own; stop() puts it back.
     */
    private static Thread.UncaughtExceptionHandler originalHandler;
    /** What the handler set before Report.init receives. */
    private static final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = new StandInServer().start();
            // The recording handler is installed before Report.init, so the crash tests can expect
            // the SDK to pass uncaught exceptions on to it, into passedOn.
            originalHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
            ReportConfig conf = ReportConfig.newInstance(app, "app-1").setAppChannel("ch-1");
            conf.setAppTag("tag-1");
            conf.setLogConfig(RecordConfig.getInstance());
            // A flush interval of 1 lets the scheduled flush retry stored events within the 1.5 s
            // sleeps used below.
            RecordConfig.getInstance().setFlushInterval(1);
            Report.init(app, false);
            // The watchdog's first tick runs now, so only the ANR test sees a blocked main thread.
            CrashReporter.setAnrSuppressed(true);
            // Idles the main looper 20 times with 10 ms sleeps, about 200 ms in all, so work that
            // init posted to it runs now.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } else {
            // Each later test has a new Application and passes it to init again.
            Report.init(app, false);
        }
    }

    @AfterClass
    public static void stop() {
        if (server != null) {
            // The SDK lives on in this JVM: no more scheduled flushes once the next one has run.
            RecordConfig.getInstance().setFlushInterval(Integer.MAX_VALUE);
            // The JVM-wide default handler is restored, since it outlives this class.
            Thread.setDefaultUncaughtExceptionHandler(originalHandler);
            server.stop();
        }
    }

    @Test
    public void a_activityLifecycleIsReported() throws Exception {
        // create, start and resume give app_start and becomeactive; pause, stop and destroy give
        // enterbackground and end.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
        JSONObject start = awaitEvent("dka_app_start");
        awaitEvent("dka_app_becomeactive");
        activity.pause().stop().destroy();
        awaitEvent("dka_app_enterbackground");
        JSONObject end = awaitEvent("dka_app_end");
        // The app was never in the background before this start, so time_run_background is "0".
        assertEquals("0", start.getJSONObject("msg").getString("time_run_background"));
        assertTrue(end.getJSONObject("msg").has("time_run_total"));
        // Once uploaded, the events are deleted from the provider, leaving it empty.
        waitUntil(() -> storedActions().isEmpty());
    }

    @Test
    public void eventIsStoredUploadedDecodedAndDeleted() throws Exception {
        // The second argument, 7, comes back as time_run_total "7"; the other arguments are not
        // checked here.
        ReportFacade.add(EventRecord.createRunningEvent("test_upload", 7, 5, 2));
        JSONObject event = awaitEvent("test_upload");
        assertEquals("7", event.getJSONObject("msg").getString("time_run_total"));
        assertEquals("android", event.getString("platform"));
        assertEquals(ReportConfig.SDK_VERSION, event.getString("sdkver"));
        assertEquals("app-1", event.getString("appid"));
        assertEquals("ch-1", event.getString("channelid"));
        // Device and network fields that each uploaded event must carry; mac_3g must not be among
        // them.
        for (String key : new String[]{"ua", "deviceid", "carrierinfo", "net_status", "mac_wifi", "duokuid", "baiduid", "operatetime"}) {
            assertTrue(key, event.has(key));
        }
        assertFalse(event.has("mac_3g"));
        // The app tag set in start() reaches the host along with the events.
        assertTrue(server.reportHost.appTags.contains("tag-1"));
        waitUntil(() -> storedActions().isEmpty());
    }

    @Test
    public void messageRecordCarriesItsTextAndAStoredNullMsgIsSentAsUnknown() throws Exception {
        // toJson puts the given text under msg.message.
        JSONObject record = new JSONObject(EventRecord.createMessage(">>> Main onCreated <<<").toJson());
        assertEquals(">>> Main onCreated <<<", record.getJSONObject("msg").getString("message"));

        ContentValues values = new ContentValues();
        // A row written straight into the provider with msg null. After flush, the host receives
        // msg as the string unknown.
        values.put("data", "{\"action\":\"null_msg\",\"msg\":null}");
        values.put("created_at", System.currentTimeMillis());
        app.getContentResolver().insert(EVENTS, values);
        ReportFacade.flush();
        assertEquals("unknown", awaitEvent("null_msg").getString("msg"));
        waitUntil(() -> storedActions().isEmpty());
    }

    @Test
    public void failedUploadKeepsEventsUpToTheCacheLimitAndTheSchedulerSendsThemLater() throws Exception {
        // Saves the current proxy port and points it at a port nothing listens on; finally
        // restores it.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(deadPort()));
        try {
            ReportFacade.add(EventRecord.createRunningEvent("kept_1", 0, 0, 0));
            ReportFacade.add(EventRecord.createRunningEvent("kept_2", 0, 0, 0));
            // Both events are stored, oldest first.
            waitUntil(() -> storedActions().equals(Arrays.asList("kept_1", "kept_2")));
            Thread.sleep(1500); // the uploads and a scheduled flush fail meanwhile
            assertEquals(Arrays.asList("kept_1", "kept_2"), storedActions());

            // Over the cache limit the oldest events make room for the new one.
            RecordConfig.getInstance().setMaxCache(1);
            // With the limit at 1, adding kept_3 evicts kept_1 and kept_2, so the table holds
            // kept_3 alone.
            ReportFacade.add(EventRecord.createRunningEvent("kept_3", 0, 0, 0));
            waitUntil(() -> storedActions().equals(Collections.singletonList("kept_3")));
        } finally {
            RecordConfig.getInstance().setMaxCache(RecordConfig.DEFAULT_CACHE);
            System.setProperty("http.proxyPort", port);
        }
        // With the port restored, a flush sends kept_3 and empties the table, while the evicted
        // kept_1 never reaches the host.
        awaitEvent("kept_3");
        waitUntil(() -> storedActions().isEmpty());
        assertTrue(server.reportHost.eventsWithAction("kept_1").isEmpty());
    }

    @Test
    public void eventsWaitForANetworkRankedAtLeastTheConfiguredOne() throws Exception {
        // Wi-Fi or better is required. The test environment's current network does not qualify, so
        // on_wifi stays stored and unsent for 1.5 s.
        RecordConfig.getInstance().setNet(NET.NET_WIFI);
        try {
            ReportFacade.add(EventRecord.createRunningEvent("on_wifi", 0, 0, 0));
            waitUntil(() -> storedActions().contains("on_wifi"));
            Thread.sleep(1500);
            assertTrue(server.reportHost.eventsWithAction("on_wifi").isEmpty());

            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Marking the Wi-Fi network connected lets the waiting event go out.
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            awaitEvent("on_wifi");
        } finally {
            RecordConfig.getInstance().setNet(NET.NET_DEFAULT);
        }
    }

    @Test
    public void uncaughtExceptionIsReportedThenPassedToTheEarlierHandler() throws Exception {
        // passedOn is shared with other tests, so it is emptied first.
        passedOn.clear();
        // A plain thread with no handler of its own, so the exception goes to the default handler
        // chain.
        new Thread(() -> {
            throw new IllegalStateException("test crash");
        }, "crashing-thread").start();
        waitUntil(() -> !passedOn.isEmpty());
        assertEquals("test crash", passedOn.get(0).getMessage());

        // crashWith polls the host for a crash event with this crashName. threadInfo ends in
        // |thread name, and the first stackTrace line is the class name, a space and the message.
        JSONObject msg = crashWith(IllegalStateException.class.getName()).getJSONObject("msg");
        assertEquals("test crash", msg.getString("crashMessage"));
        assertTrue(msg.getString("threadInfo").endsWith("|crashing-thread"));
        assertEquals("java.lang.IllegalStateException test crash", msg.getJSONArray("stackTrace").getString(0));
    }

    @Test
    public void uncaughtExceptionWhileOfflineIsPassedOnAndUploadedLater() throws Exception {
        passedOn.clear();
        // A null active network makes the device look offline during the crash; finally restores
        // the earlier NetworkInfo.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            new Thread(() -> {
                throw new IllegalStateException("offline crash");
            }, "offline-thread").start();
            waitUntil(() -> !passedOn.isEmpty());
            assertEquals("offline crash", passedOn.get(0).getMessage());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        // Once the network is back, the crash is uploaded. It is matched by crashMessage because
        // the host also holds the earlier test's crash event.
        waitUntil(() -> server.reportHost.eventsWithAction("dka_app_crash").stream()
                .anyMatch(event -> "offline crash".equals(event.optJSONObject("msg").optString("crashMessage"))));
    }

    @Test
    public void initWithANullContextKeepsTheEarlierOne() {
        try {
            // init with a null context must throw IllegalArgumentException and keep the context
            // set in start().
            Report.init(null, false);
            fail();
        } catch (IllegalArgumentException expected) {
            assertSame(app, Report.getApplicationContext());
        }
    }

    @Test
    public void packagedNativeLibraryThatDoesNotLoadLeavesTheCrashReporterRunning() throws Exception {
        // A temporary APK holding only an empty entry at the native library's path. With sourceDir
        // pointed at it, initCrashReporter must return normally and leave nativeLoaded false.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("lib/armeabi/libreport-lib.so"));
        }
        String sourceDir = app.getApplicationInfo().sourceDir;
        app.getApplicationInfo().sourceDir = apk.getPath();
        try {
            CrashReporter.initCrashReporter(app);
            assertFalse(CrashReporter.nativeLoaded);
        } finally {
            // sourceDir is restored and the temporary file removed even if the assertion fails.
            app.getApplicationInfo().sourceDir = sourceDir;
            apk.delete();
        }
    }

    @Test
    public void blockedMainThreadGivesAnAnrReport() throws Exception {
        // The watchdog is let through only here. finally suppresses it again and idles the main
        // looper, so its queued tick runs before the next test.
        CrashReporter.setAnrSuppressed(false);
        try {
            // This (main) thread now only sleeps, so the watchdog's tick never runs.
            JSONObject msg = crashWith(AnrSnapshot.class.getName()).getJSONObject("msg");
            String main = Looper.getMainLooper().getThread().getName();
            assertTrue(msg.getString("threadInfo").endsWith("|" + main));
            JSONArray trace = msg.getJSONArray("stackTrace");
            // The first line is the AnrSnapshot class name, a space, the main thread's name and
            // another space.
            assertTrue(trace.getString(0).startsWith(AnrSnapshot.class.getName() + " " + main + " "));
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < trace.length(); i++) {
                lines.add(trace.getString(i));
            }
            // The main thread's trace is outermost; the other threads follow as causes.
            int firstCause = lines.indexOf("Caused by");
            assertTrue(firstCause > 0);
            assertTrue(lines.subList(0, firstCause).toString().contains("ReportTest.blockedMainThreadGivesAnAnrReport"));
        } finally {
            CrashReporter.setAnrSuppressed(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private JSONObject crashWith(String crashName) throws Exception {
        // Every 50 ms for up to 30 s, scans the host's crash events for the first whose
        // msg.crashName equals crashName. After that it throws an AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject event : server.reportHost.eventsWithAction("dka_app_crash")) {
                if (crashName.equals(event.getJSONObject("msg").optString("crashName"))) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no crash report " + crashName);
    }

    /**
     * Waits up to 15 s for an event with this action and returns the first one the host received.
     * An earlier event with the same action would be returned instead of a newer one.
     */
    private static JSONObject awaitEvent(String action) throws Exception {
        waitUntil(() -> !server.reportHost.eventsWithAction(action).isEmpty());
        return server.reportHost.eventsWithAction(action).get(0);
    }

    /**
     * Calls condition every 50 ms and returns as soon as it is true, or throws timed out after 15
     * s. An exception from condition ends the wait with that exception.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** Actions of the events in the provider's table, oldest first. */
    private List<String> storedActions() throws Exception {
        List<String> actions = new ArrayList<>();
        // Rows come back in _id order, and each data column is parsed as JSON for its action. A
        // row whose data is not JSON or lacks action throws.
        try (Cursor cursor = app.getContentResolver().query(EVENTS, null, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                actions.add(new JSONObject(cursor.getString(cursor.getColumnIndex("data"))).getString("action"));
            }
        }
        return actions;
    }

    private static int deadPort() throws Exception {
        // Port 0 asks for any free port on loopback, and the socket is closed on return. Nothing
        // listens there afterwards unless another socket takes the port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}

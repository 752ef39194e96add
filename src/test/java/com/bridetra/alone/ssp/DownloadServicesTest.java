/*
 * Tests DownloadServices started through Robolectric with an intent whose "url" extra names a file
 * on the StandInServer, with external storage reported as mounted. The results come in while the
 * test thread waits, so each test polls in real time for up to 10 s, running main-looper tasks and
 * collecting every notification content text it has seen. The first test then checks the installer
 * intent, the bytes of the saved APK and the progress texts; the second checks that an empty and a
 * changed file each end in the failure text with no installer opened.
 */
package com.bridetra.alone.ssp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.bridetra.alone.ssp.download.DownloadServices;
import com.bridetra.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** DownloadServices downloading an APK from the file host of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // Robolectric's environment is set to mounted before each test starts the service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savesFileUpdatesNotificationAndOpensInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, DownloadServices.class).putExtra("url", StandInServer.FILE_URL);
        // create() then startCommand(0, 1) runs onCreate and then onStartCommand with no flags and
        // start id 1, as a normal start would.
        Robolectric.buildService(DownloadServices.class, start).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A set of every text ever seen, so states a later notification replaced still count.
        Set<String> texts = new HashSet<String>();
        Intent installer = null;
        long end = System.currentTimeMillis() + 10000;
        // Ends as soon as an activity is started or after 10 s; the assertion below tells which.
        while (installer == null && System.currentTimeMillis() < end) {
            // One message at a time, so each state of the notification can be seen.
            if (!main.isIdle()) {
                main.runOneTask();
            } else {
                Thread.sleep(20);
            }
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                texts.add(String.valueOf(shadowOf(n).getContentText()));
            }
            // Returns null until the service starts an activity, and takes the intent it returns
            // off Robolectric's queue.
            installer = shadowOf(app).getNextStartedActivity();
        }

        assertNotNull("installer not opened", installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's data URI carries the path of the saved file, which is read back and
        // compared byte by byte.
        File apk = new File(installer.getData().getPath());
        assertTrue(apk.getPath().endsWith(".apk"));
        assertArrayEquals(StandInServer.FILE_BYTES, Files.readAllBytes(apk.toPath()));
        // Both the in-progress text and the progress text must have appeared at some point during
        // the download.
        assertTrue(texts.toString(), texts.contains("当前有文件正在下载"));
        assertTrue(texts.toString(), texts.contains("已下载 0.01M"));
        // Done: the notification is taken away.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void emptyOrReplacedFileEndsInFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String url : new String[] {StandInServer.EMPTY_FILE_URL, StandInServer.CHANGED_FILE_URL}) {
            // Clears the notifications of the previous URL, so its failure text cannot end this
            // round's wait.
            nm.cancelAll();
            Intent start = new Intent(app, DownloadServices.class).putExtra("url", url);
            Robolectric.buildService(DownloadServices.class, start).create().startCommand(0, 1);
            Set<String> texts = new HashSet<String>();
            long end = System.currentTimeMillis() + 10000;
            // Only the failure state matters here, so idle runs all due main-looper tasks at once
            // instead of one by one.
            while (!texts.contains("文件下载失败！") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                for (Notification n : shadowOf(nm).getAllNotifications()) {
                    texts.add(String.valueOf(shadowOf(n).getContentText()));
                }
            }
            assertTrue(url + " " + texts, texts.contains("文件下载失败！"));
            // Checked after each URL, so neither bad file opens an installer.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}

/*
 * Runs APK downloads as an Android service. Each start intent carries a url and a flow flag. A
 * background thread reads the Content-Disposition header to derive a file-name key, and startDown
 * then registers a notification and starts a DownloadFileThread writing into the APK directory. A
 * request for a key that is already downloading gets its own notification but no new thread.
 * Progress, success and failure come back as messages on updateHandler, which updates every
 * notification registered for that key, opens the package installer on success, and removes
 * finished notifications from the tracking collections.
 */
package com.bridetra.alone.ssp.download;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bridetra.alone.ssp.ads.CrashReporter;
import com.bridetra.alone.ssp.ads.DirectoryPaths;
import com.bridetra.alone.ssp.ads.DownloadFileThread;
import com.bridetra.alone.ssp.ads.DownloadNotification;
import com.bridetra.alone.ssp.ads.FileNameUtil;
import com.bridetra.alone.ssp.ads.AdLogger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DownloadServices extends Service {

    /**
     * Values of Message.what that updateHandler acts on; any other value is ignored.
     */
    public static final int DOWNLOAD_OK = 1;
    public static final int DOWNLOAD_FAILD = 2;
    public static final int DOWNLOAD_UPDATE = 3;
    String filePathString;
    /**
     * Only the notification whose request started a download maps to its thread; notifications for
     * duplicate requests appear only in notificationFileNames.
     */
    private HashMap<DownloadNotification, DownloadFileThread> downloadThreads = new HashMap<DownloadNotification, DownloadFileThread>();
    /**
     * Every registered notification maps to its file-name key; getNotifications and isDownloading
     * search this map.
     */
    private HashMap<DownloadNotification, String> notificationFileNames = new HashMap<DownloadNotification, String>();
    /**
     * Ids handed out by newNotificationId, released when a download finishes or fails.
     */
    private HashSet<Integer> notificationIds = new HashSet<Integer>();
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    /**
     * Created without a looper argument, so messages are handled on the thread that constructs the
     * service.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public synchronized void handleMessage(Message msg) {
            try {
                if (msg.obj == null) {
                    return;
                }
                Bundle bundle = (Bundle) msg.obj;
                // msg.obj must be a Bundle. Its "url" entry is compared with the registered
                // file-name keys, and "s" is the text to show. An unmatched key gives an empty
                // set, and nothing happens.
                String fileName = bundle.getString("url");
                HashSet<DownloadNotification> notifications = getNotifications(fileName);
                if (notifications == null) {
                    return;
                }
                String text = bundle.getString("s");
                for (DownloadNotification notification : notifications) {
                    switch (msg.what) {
                        case DOWNLOAD_OK:
                            DownloadFileThread downloadFileThread = downloadThreads.get(notification);
                            if (downloadFileThread != null) {
                                if (downloadFileThread.getApkPathIfReady() == null) {
                                    Log.i("DownFileThread", "DownFileThread.ApkFile is null");
                                    return;
                                }
                                Uri path = Uri.fromFile(new File(downloadFileThread.getApkPathIfReady()));
                                // The view intent with the APK MIME type is both attached to the
                                // notification's click and launched right away.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path,
                                        "application/vnd.android.package-archive");
                                updatePendingIntent = PendingIntent.getActivity(DownloadServices.this, 0, intent, 0);
                                notification.setClickIntent(updatePendingIntent);
                                notification.showFinished(text, "下载完成");

                                // Needed because the activity is started from a service, not an
                                // activity context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                // Notifications from duplicate requests own no thread, so they
                                // land here, yet they are still cancelled and unregistered below.
                                Log.i("DownFileThread", "DownFileThread is null");
                            }
                            notification.cancelNotification();
                            notificationFileNames.remove(notification);
                            downloadThreads.remove(notification);
                            notificationIds.remove(notification.getNotificationId());
                            break;
                        case DOWNLOAD_FAILD:
                            // On failure the notification stays visible with the failure text; on
                            // success it is cancelled.
                            notification.showFinished(text, "下载失败");
                            notificationFileNames.remove(notification);
                            downloadThreads.remove(notification);
                            notificationIds.remove(notification.getNotificationId());
                            break;
                        case DOWNLOAD_UPDATE:
                            notification.updateText(text);
                            break;
                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    private static final Runnable String = null;

    /**
     * Returns an empty set, never null, when no notification matches.
     */
    private HashSet<DownloadNotification> getNotifications(String fileName) {
        HashSet<DownloadNotification> downloadNotifications = new HashSet<DownloadNotification>();
        for (DownloadNotification downloadNotification : notificationFileNames.keySet()) {
            if (notificationFileNames.get(downloadNotification).equals(fileName)) {
                downloadNotifications.add(downloadNotification);
            }
        }
        return downloadNotifications;
    }

    /**
     * True when any notification is registered under fileName, whether or not it owns the thread.
     */
    private boolean isDownloading(String fileName) {
        HashSet<DownloadNotification> downloadNotifications = new HashSet<DownloadNotification>();
        for (DownloadNotification downloadNotification : notificationFileNames.keySet()) {
            if (notificationFileNames.get(downloadNotification).equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    public DownloadServices() {
        Log.i("service", "DownloadServices1");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i("service", "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("service", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i("service", "onDestroy");
        super.onDestroy();
    }

    /**
     * A null intent goes straight to super without a download. Any exception is printed and sent
     * to CrashReporter.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.i("service", "onStartCommand");
            if (intent == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            Log.i("down", intent.getStringExtra("url"));
            startDownloadThread(this, intent.getStringExtra("url"), intent.getBooleanExtra("flow", false));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(this,e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Network work runs on a new thread because Android does not allow it on the main thread. The
     * header request only looks for Content-Disposition. A failure to open or connect, any other
     * exception, or a missing header each fall back to naming the file from the URL alone.
     */
    public synchronized void startDownloadThread(final Context ctx, final String downUrl, final boolean flow) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(downUrl);
                    HttpURLConnection urlConnection;
                    try {
                        urlConnection = (HttpURLConnection) url.openConnection();
                    } catch (Exception e) {
                        startDownByUrl(ctx, flow, downUrl);
                        return;
                    }
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    try {
                        urlConnection.connect();
                    } catch (Exception e) {
                        AdLogger.debug("getFileName", "getFileSize " + e.getMessage());
                        startDownByUrl(ctx, flow, downUrl);
                        return;
                    }
                    Map<String, List<String>> map = urlConnection.getHeaderFields();
                    for (String head : map.keySet()) {
                        AdLogger.debug("getHeaderField", "head  " + head + " = " + urlConnection.getHeaderField(head));
                    }
                    String contentDisposition = urlConnection.getHeaderField("Content-Disposition");
                    // The connection is closed once the header is read; DownloadFileThread fetches
                    // the file itself.
                    urlConnection.disconnect();
                    if (contentDisposition == null) {
                        startDownByUrl(ctx, flow, downUrl);
                        return;
                    }

                    startDownByDisposition(ctx, flow, downUrl, contentDisposition);
                } catch (Exception e) {
                    AdLogger.debug("getFileName", "getFileSize " + e.getMessage());
                    startDownByUrl(ctx, flow, downUrl);
                }
            }

        }).start();


    }

    /**
     * 以下载地址生成文件名
     */
    public void startDownByUrl(Context ctx, boolean flow, String downUrl) {
        startDown(ctx, FileNameUtil.getFileKey(downUrl), flow, downUrl, "");
    }

    /**
     * 以下载地址加Content-Disposition生成文件名
     */
    public void startDownByDisposition(Context ctx, boolean flow, String downUrl, String contentDisposition) {
        // Makes the key depend on the header as well as the URL.
        startDown(ctx, FileNameUtil.getFileKey(downUrl + contentDisposition), flow, downUrl, contentDisposition);
    }

    public void startDown(Context ctx, String fileName, boolean flow, String downUrl, String contentDisposition) {
        // 工作线程登记下载，与主线程的 handleMessage 共用 updateHandler 的锁
        synchronized (updateHandler) {
            // Every call creates and shows a new notification, even for a file already
            // downloading.
            int notificationId = newNotificationId();
            DownloadNotification notification = new DownloadNotification(ctx, notificationId);
            notification.updateNotification(ctx, fileName, "当前有文件正在下载", "开始下载");

            // While a key is registered, later requests start no thread; they receive the running
            // thread's messages through notificationFileNames.
            if (!isDownloading(fileName)) {
                DownloadFileThread downloadFileThread = new DownloadFileThread(ctx, updateHandler,
                        downUrl, flow,
                        DirectoryPaths.getApkDir(ctx) + fileName, contentDisposition);
                new Thread(downloadFileThread).start();
                downloadThreads.put(notification, downloadFileThread);
            }
            // Registered after the isDownloading check so the request is not counted as an
            // existing download of itself.
            notificationFileNames.put(notification, fileName);
        }
    }

    /**
     * Draws up to ten random ids below 10000 and reserves and returns the first one not in use; if
     * all ten are taken it returns 100 without reserving it.
     */
    private int newNotificationId() {
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            int candidate = random.nextInt(10000);
            if (notificationIds.contains(candidate)) {
                continue;
            }
            notificationIds.add(candidate);
            return candidate;
        }
        return 100;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        Log.i("service", "onStart");
        super.onStart(intent, startId);
    }


}

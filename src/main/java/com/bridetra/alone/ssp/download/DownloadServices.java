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

    public static final int DOWNLOAD_OK = 1;
    public static final int DOWNLOAD_FAILD = 2;
    public static final int DOWNLOAD_UPDATE = 3;
    String filePathString;
    private HashMap<DownloadNotification, DownloadFileThread> mapUrl = new HashMap<DownloadNotification, DownloadFileThread>();
    private HashMap<DownloadNotification, String> nfUrl = new HashMap<DownloadNotification, String>();
    private HashSet<Integer> integerHashSet = new HashSet<Integer>();
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    private Handler updateHandler = new Handler() {

        @Override
        public synchronized void handleMessage(Message msg) {
            try {
                if (msg.obj == null) {
                    return;
                }
                Bundle bundle = (Bundle) msg.obj;
                String url = bundle.getString("url");
                HashSet<DownloadNotification> notifications = getkey(url);
                if (notifications == null) {
                    return;
                }
                String filePath = bundle.getString("s");
                for (DownloadNotification notification : notifications) {
                    switch (msg.what) {
                        case DOWNLOAD_OK:
                            DownloadFileThread downloadFileThread = mapUrl.get(notification);
                            if (downloadFileThread != null) {
                                if (downloadFileThread.getApkPathIfReady() == null) {
                                    Log.i("DownFileThread", "DownFileThread.ApkFile is null");
                                    return;
                                }
                                Uri path = Uri.fromFile(new File(downloadFileThread.getApkPathIfReady()));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path,
                                        "application/vnd.android.package-archive");
                                updatePendingIntent = PendingIntent.getActivity(DownloadServices.this, 0, intent, 0);
                                notification.setClickIntent(updatePendingIntent);
                                notification.showFinished(filePath, "下载完成");

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Log.i("DownFileThread", "DownFileThread is null");
                            }
                            notification.cancelNotification();
                            nfUrl.remove(notification);
                            mapUrl.remove(notification);
                            integerHashSet.remove(notification.getNotificationId());
                            break;
                        case DOWNLOAD_FAILD:
                            notification.showFinished(filePath, "下载失败");
                            nfUrl.remove(notification);
                            mapUrl.remove(notification);
                            integerHashSet.remove(notification.getNotificationId());
                            break;
                        case DOWNLOAD_UPDATE:
                            notification.updateText(filePath);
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

    private HashSet<DownloadNotification> getkey(String url) {
        HashSet<DownloadNotification> downloadNotifications = new HashSet<DownloadNotification>();
        for (DownloadNotification downloadNotification : nfUrl.keySet()) {
            if (nfUrl.get(downloadNotification).equals(url)) {
                downloadNotifications.add(downloadNotification);
            }
        }
        return downloadNotifications;
    }

    private boolean isDownUrl(String url) {
        HashSet<DownloadNotification> downloadNotifications = new HashSet<DownloadNotification>();
        for (DownloadNotification downloadNotification : nfUrl.keySet()) {
            if (nfUrl.get(downloadNotification).equals(url)) {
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.i("service", "onStartCommand");
            if (intent == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            Log.i("down", intent.getStringExtra("url"));
            isStartThread(this, intent.getStringExtra("url"), intent.getBooleanExtra("flow", false));
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(this,e);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public synchronized void isStartThread(final Context ctx, final String downUrl, final boolean flow) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(downUrl);
                    HttpURLConnection urlConnection;
                    try {
                        urlConnection = (HttpURLConnection) url.openConnection();
                    } catch (Exception e) {
                        hasUrlMd(ctx, flow, downUrl);
                        return;
                    }
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    try {
                        urlConnection.connect();
                    } catch (Exception e) {
                        AdLogger.debug("getFileName", "getFileSize " + e.getMessage());
                        hasUrlMd(ctx, flow, downUrl);
                        return;
                    }
                    Map<String, List<String>> map = urlConnection.getHeaderFields();
                    for (String head : map.keySet()) {
                        AdLogger.debug("getHeaderField", "head  " + head + " = " + urlConnection.getHeaderField(head));
                    }
                    String key = "Content-Disposition";
                    String val = urlConnection.getHeaderField(key);
                    urlConnection.disconnect();
                    if (val == null) {
                        hasUrlMd(ctx, flow, downUrl);
                        return;
                    }

                    hasUrlNameMd(ctx, flow, downUrl, val);
                } catch (Exception e) {
                    AdLogger.debug("getFileName", "getFileSize " + e.getMessage());
                    hasUrlMd(ctx, flow, downUrl);
                }
            }

        }).start();


    }

    /**
     * 以下载地址生成文件名
     */
    public void hasUrlMd(Context ctx, boolean flow, String downUrl) {
        startDown(ctx, FileNameUtil.getFileKey(downUrl), flow, downUrl, "");
    }

    /**
     * 以下载地址加Content-Disposition生成文件名
     */
    public void hasUrlNameMd(Context ctx, boolean flow, String downUrl, String s) {
        startDown(ctx, FileNameUtil.getFileKey(downUrl + s), flow, downUrl, s);
    }

    public void startDown(Context ctx, String fileName, boolean flow, String downUrl, String s) {
        // 工作线程登记下载，与主线程的 handleMessage 共用 updateHandler 的锁
        synchronized (updateHandler) {
            int notificationId = Random();
            DownloadNotification notification = new DownloadNotification(ctx, notificationId);
            notification.updateNotification(ctx, fileName, "当前有文件正在下载", "开始下载");

            if (!isDownUrl(fileName)) {
                DownloadFileThread downloadFileThread = new DownloadFileThread(ctx, updateHandler,
                        downUrl, flow,
                        DirectoryPaths.getApkDir(ctx) + fileName, s);
                new Thread(downloadFileThread).start();
                mapUrl.put(notification, downloadFileThread);
            }
            nfUrl.put(notification, fileName);
        }
    }

    private int Random() {
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            int candidate = random.nextInt(10000);
            if (integerHashSet.contains(candidate)) {
                continue;
            }
            integerHashSet.add(candidate);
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

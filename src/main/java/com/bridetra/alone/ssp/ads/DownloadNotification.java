/*
 * Manages one status-bar notification whose id is fixed at construction and whose
 * NotificationCompat.Builder is kept and changed in place by every method. Each update method sets
 * some builder fields and posts again under the same id, which replaces the previous notification;
 * fields it leaves alone keep their earlier values, so the auto-cancel that showFinished turns on
 * stays on for later posts.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * 状态栏通知
 */
public class DownloadNotification {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private int notificationId;
    /**
     * Read only in the constructor, so it must be set before a DownloadNotification is built to
     * take effect for it.
     */
    public static int smallIcon = 0;

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Starts with an empty Intent as the click target and a downloading title and text; nothing is
     * shown until an update method calls notify. If setup throws, the error is reported and the
     * fields may stay null.
     */
    public DownloadNotification(Context context, int notificationId) {
        this.notificationId = notificationId;
        try {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(context);
            Intent i = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    i, 16);
            builder.setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis()).setOngoing(false)
                    .setDefaults(Notification.DEFAULT_LIGHTS).setContentTitle("下载中")
                    .setContentText("当前有文件正在下载").setTicker("开始下载")
                    .setSmallIcon(smallIcon);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(context, e);
        }
    }

    public void updateNotification(Context context, String title, String text,
                                   String tick) {
        builder.setContentTitle(title).setContentText(text).setTicker(tick)
                .setWhen(System.currentTimeMillis());
        notificationManager.notify(notificationId, builder.getNotification());
    }

    public void showDownloading() {
        builder.setContentTitle("正在下载").setContentText("进度:").setTicker("开始下载");
        notificationManager.notify(notificationId, builder.getNotification());
    }

    /**
     * Only the ticker changes; the title and text keep whatever was last set.
     */
    public void showStartTicker() {
        builder.setTicker("开始下载");
        notificationManager.notify(notificationId, builder.getNotification());
    }

    public void showFinished(String text, String tick) {
        builder.setContentText(text).setWhen(System.currentTimeMillis())
                .setTicker(tick).setAutoCancel(true);
        notificationManager.notify(notificationId, builder.getNotification());
    }

    public void updateText(String text) {
        builder.setContentText(text).setWhen(System.currentTimeMillis());
        notificationManager.notify(notificationId, builder.getNotification());
    }

    public void cancelNotification() {
        // A later update method posts the notification again with the builder's current state.
        notificationManager.cancel(notificationId);
    }

    public void setClickIntent(PendingIntent pIntent) {
        // Replaces the empty-Intent PendingIntent from the constructor and posts again right away.
        builder.setContentIntent(pIntent);
        notificationManager.notify(notificationId, builder.getNotification());
    }
}

/*
 * Takes the system ANR broadcast and also acts as the watchdog's ANR listener. A detected ANR
 * becomes a CrashInfo for the main thread, marked by config for restart or not. Each received
 * broadcast intent is only logged as a message event. Registration and unregistration must use the
 * same context.
 */
package com.bridetra.code.analytics.crash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.bridetra.code.analytics.record.RecordConfig;
import com.bridetra.code.analytics.store.ReportFacade;

/**
 * ANR 广播
 */
public class AnrBroadcastReceiver extends BroadcastReceiver implements AnrListener {

    @Override
    public void onAppNotResponding(AnrSnapshot snapshot) {
        Thread thread = Looper.getMainLooper().getThread();
        // Passes the snapshot as the throwable, so the main thread's identity and the snapshot's
        // stack both go into the report.
        CrashInfo crashInfo = CrashInfo.createCrashInfo(thread, snapshot);
        //强制重启
        boolean isRestart = RecordConfig.getInstance().isRestartForANR();
        // Type 0 when restart on ANR is configured, otherwise 1.
        crashInfo.setReportType(isRestart ? 0 : 1);
        ReportFacade.add(crashInfo);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String message = intent.toString();
        ReportFacade.addWithType(EventRecord.createMessage(message),-1);
    }


    /**
     * 注册当前广播
     */
    public void registerANRReceiver(Context context) {

        IntentFilter intentFilter = new IntentFilter("android.intent.action.ANR");
        // Each call adds another registration, and unregistering needs the context used here.
        context.registerReceiver(this,intentFilter);
    }

    /**
     * 停止当前广播
     */
    public void unregisterANRReceiver(Context context) {
        context.unregisterReceiver(this);
    }

}

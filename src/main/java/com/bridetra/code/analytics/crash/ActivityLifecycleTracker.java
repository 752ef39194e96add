/*
 * Follows Application activity callbacks to derive app-level start, foreground, background and end
 * events. Each created activity gets an ActivityRecord in actArray, keyed by its hashCode. Resume
 * and pause update that record's state, and destroy removes it. A create with an empty map starts
 * a new run, and a pause that leaves every record paused counts as going to the background.
 * Removing the last record ends the run. Each callback is also queued as a message event with type
 * -1, while the run events use type 1. The timing fields are static, so all instances share them.
 */
package com.bridetra.code.analytics.crash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.store.ReportFacade;

import java.lang.ref.WeakReference;

/**
 * Activity
 * 生命周期跟踪
 */
@TargetApi(14)
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Codes stored in ActivityRecord.state. Only onResume and onPause are assigned in this class.
     */
    private static final int onCreate = 0;
    private static final int onResume = 1;
    private static final int onPause = 2;
    private static final int onDestory = 3;
    //当前的activity弱引用
    private WeakReference mCurrentActivity;

    /**
     * Millisecond timestamps, where 0 means the phase has not started; sendRunningLog then reports
     * 0 seconds for it.
     */
    private static long run_time_start = 0;
    private static long run_time_background_start = 0;
    private static long run_time_foreground_start = 0;
    private SparseArray actArray = new SparseArray();

    private static boolean isForeGround = false;

    /**
     * Whole-second durations, recomputed by each sendRunningLog call.
     */
    private static long timeTotal = 0;
    private static long timeForeground = 0;
    private static long timeBackground = 0;


    ActivityLifecycleTracker() {
    }


    /**
     * Measures seconds from each start mark to now and queues a running event with type 1.
     * Example: a run that started 125000 ms ago gives timeTotal = 125. The background mark is not
     * cleared on resume, so later events still measure from the last enterbackground.
     */
    private void sendRunningLog(String action) {
        RLog.i("action" + action + " " + run_time_start + " " + run_time_background_start + " " + run_time_foreground_start + " " + System.currentTimeMillis());

        if (run_time_start != 0)
            timeTotal = (System.currentTimeMillis() - run_time_start) / 1000;
        else
            timeTotal = 0;

        if (run_time_foreground_start != 0)
            timeForeground = (System.currentTimeMillis() - run_time_foreground_start) / 1000;
        else
            timeForeground = 0;

        if (run_time_background_start != 0)
            timeBackground = (System.currentTimeMillis() - run_time_background_start) / 1000;
        else
            timeBackground = 0;

        EventRecord event = EventRecord.createRunningEvent(action, timeTotal, timeForeground, timeBackground);
        ReportFacade.addWithType(event, 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity == null) {
            return;
        }

        String actName = activity.getClass().getName();

        String flagLine = ">>> %s onCreated <<<";
        String message = RLog.format(actName, flagLine);

        EventRecord eventRecord = EventRecord.createMessage(message);
        ReportFacade.addWithType(eventRecord,-1);

        // An empty map means no tracked activity is alive, so this create begins a new run. It
        // resets both phase marks and sends app_start before the record is added.
        if (actArray.size() == 0) {

            run_time_start = System.currentTimeMillis();
            run_time_background_start = 0;
            run_time_foreground_start = 0;

            sendRunningLog("dka_app_start");
        }

        ActivityRecord actRecord = new ActivityRecord(actName);

        // Keys come from hashCode, so two live activities with the same hash would share one slot.
        // The other callbacks look up records with the same key.
        actArray.put(activity.hashCode(), actRecord);

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The static flag makes becomeactive fire only on the first resume after start or after
        // going to the background. This check runs before the null check.
        if (!isForeGround) {
            isForeGround = true;
            run_time_foreground_start = System.currentTimeMillis();
            sendRunningLog("dka_app_becomeactive");
        }

        if (activity == null) {
            return;
        }
        mCurrentActivity = new WeakReference(activity);

        String flagLine = ">>> %s onResumed <<<";

        String actName = activity.getClass().getName();

        String message = RLog.format(actName, flagLine);

        EventRecord eventRecord = EventRecord.createMessage(message);
        ReportFacade.addWithType(eventRecord,-1);

        // Null when the activity was created before this tracker was registered; the state update
        // is then skipped.
        ActivityRecord actRecord = (ActivityRecord) actArray.get(activity.hashCode());

        if (actRecord != null) {
            RLog.i(actRecord.describe());
            actRecord.state = onResume;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        if (activity == null) {
            return;
        }
        String flagLine = ">>> %s onPaused <<<";

        String actName = activity.getClass().getName();

        String message = RLog.format(actName, flagLine);

        EventRecord eventRecord = EventRecord.createMessage(message);
        ReportFacade.addWithType(eventRecord,-1);

        ActivityRecord actRecord = (ActivityRecord) actArray.get(activity.hashCode());

        if (actRecord != null) {
            RLog.i(actRecord.describe());
            actRecord.state = onPause;
        }

        // Any record whose state is not onPause ends the method early, so enterbackground fires
        // only when every tracked record is paused. An empty map passes straight through.
        for (int idx = 0; idx < actArray.size(); idx++) {
            int key = actArray.keyAt(idx);
            ActivityRecord cActRecord = (ActivityRecord) actArray.get(key);
            if (cActRecord.state != onPause) {
                return;
            }
        }

        isForeGround = false;
        run_time_background_start = System.currentTimeMillis();
        sendRunningLog("dka_app_enterbackground");

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if (activity == null) {
            return;
        }
        String flagLine = ">>> %s onDestroyed <<<";

        String actName = activity.getClass().getName();

        String message = RLog.format(actName, flagLine);

        EventRecord eventRecord = EventRecord.createMessage(message);
        ReportFacade.addWithType(eventRecord,-1);

        ActivityRecord actRecord = (ActivityRecord) actArray.get(activity.hashCode());

        if (actRecord != null) {
            RLog.i(actRecord.describe());
            // Only a record that was found is removed. The check below still runs, so it can send
            // another app_end while the map is already empty.
            actArray.remove(activity.hashCode());
        }

        if (actArray.size() == 0) {
            sendRunningLog("dka_app_end");

        }


    }

}

/*
 * Chains one Throwable per live thread, each holding that thread's stack and the previously built
 * entry as its cause. A single exception therefore carries every thread's trace.
 */
package com.bridetra.code.analytics.crash;

import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

/**
 * ANR时各线程的堆栈：每个线程一层，按ThreadOrderComparator排序后依次作为cause连接，
 * 主线程排在最后，所以最外层是主线程的堆栈
 */
public class AnrSnapshot extends Throwable {

    private AnrSnapshot(Thread thread, StackTraceElement[] stackTrace, AnrSnapshot cause) {
        super(thread.getName() + " (state = " + thread.getState() + ")", cause);
        setStackTrace(stackTrace);
    }

    public static AnrSnapshot create() {
        Thread mainThread = Looper.getMainLooper().getThread();
        Map<Thread, StackTraceElement[]> stackTraces = new TreeMap<Thread, StackTraceElement[]>(new ThreadOrderComparator(mainThread));
        stackTraces.putAll(Thread.getAllStackTraces());

        AnrSnapshot snapshot = null;
        for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraces.entrySet()) {
            // Each pass wraps the one before it, so the thread the comparator sorts last ends up
            // outermost: sorted A, B, C yields C caused by B caused by A.
            snapshot = new AnrSnapshot(entry.getKey(), entry.getValue(), snapshot);
        }
        return snapshot;
    }
}

/*
 * A HandlerThread named by the name argument; it must be started before its looper is used.
 */
package com.bridetra.code.analytics.store;

import android.os.HandlerThread;

/**
 * EventWorker的后台线程
 */
class WorkerThread extends HandlerThread {

    WorkerThread(EventWorker worker, String name) {
        super(name);
    }
}

/*
 * Gives static entry points to the event pipeline. init builds one EventDatabase and one
 * EventWorker. add, addWithType, addWithRetry and flush turn calls into Messages whose what code
 * selects the handling in WorkerHandler, with the event carried in message.obj. Every entry point
 * except init throws IllegalStateException until init has run; the worker thread does the storing
 * and uploading.
 */
package com.bridetra.code.analytics.store;

import android.content.Context;
import android.os.Message;

import com.bridetra.code.analytics.ReportConfig;

/**
 * Facade to call worker. <br/>
 */
public class ReportFacade {
    private static ReportFacade instance = new ReportFacade();
    private boolean initialized = false;
    private EventDatabase eventStore;
    private EventWorker worker;

    public static void flush() {
        // Code 2 makes WorkerHandler flush stored events without a new event.
        getInstance().worker.requestFlush();
    }

    /**
     * Calling init again keeps the first store and worker thread, which the static handler is bound to.
     */
    public static void init(Context context) {
        if (!instance.initialized) {
            instance.initialize(context);
        }
    }

    public static void add(ReportEvent data) {
        getInstance().enqueue(data);
    }

    public static void addWithType(ReportEvent data,int type) {
        getInstance().enqueueWithType(data,type);
    }

    private static ReportFacade getInstance() {
        if (!instance.initialized)
            throw new IllegalStateException("you should call 'Report init' first ");
        return instance;
    }

    private void initialize(Context context) {
        // The package name from ReportConfig builds the provider URI, so it has to match the
        // application's own package for the authority to resolve.
        eventStore = new EventDatabase(context, ReportConfig.getInstance().getAppPackageName());
        worker = new EventWorker(eventStore);
        instance.initialized = true;
    }

    private void enqueue(ReportEvent data) {
        if (ReportConfig.getInstance().isDebug()) {
            data.printLog();
        }

        // Code 4 makes the worker insert the event and flush at once.
        Message message = worker.obtainMessage(4);
        message.obj = data;
        worker.dispatchMessage(message);
    }

    public static void addWithRetry(ReportEvent data,int type) {
        getInstance().enqueueForRetry(data,type);
    }

    private void enqueueWithType(ReportEvent data, int type) {
        // Negative types are dropped here, before any debug logging.
        if (type < 0) return;

        if (ReportConfig.getInstance().isDebug()) {
            data.printLog();
        }

        // The type becomes the what code: 0 stores and schedules a flush, 1 and 4 store and flush
        // at once, 2 and 3 flush only, and other values are just logged.
        Message message = worker.obtainMessage(type);
        message.obj = data;
        worker.dispatchMessage(message);
    }

    /**
     * The number addWithRetry passes is used as the message type; no delay is applied.
     */
    private void enqueueForRetry(ReportEvent data,int type) {
        if (ReportConfig.getInstance().isDebug()) {
            data.printLog();
        }

        // Unlike enqueueWithType, the event is logged in debug mode before a negative type drops
        // it.
        if (type < 0) return;
        Message message = worker.obtainMessage(type);
        message.obj = data;
        worker.dispatchMessage(message);
    }

}

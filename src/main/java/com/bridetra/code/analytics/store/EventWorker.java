package com.bridetra.code.analytics.store;

import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.common.NET;
import com.bridetra.code.analytics.common.device.SystemInfo;
import com.bridetra.code.analytics.crash.CrashReporter;
import com.bridetra.code.analytics.record.RecordConfig;
import com.bridetra.code.analytics.upload.EventUploader;
import com.bridetra.code.analytics.upload.PostData;

import java.util.Locale;

/**
 * Owns the background thread; database access is serialized by locking on store, and messages are
 * handled in order by one WorkerHandler.
 */
public class EventWorker {
    private final Object lock = new Object();
    private final HandlerThread workerThread;
    private final EventDatabase store;
    /**
     * Static, so every EventWorker instance shares one handler, and the handler is bound to the
     * first worker's thread.
     */
    private static WorkerHandler handler;

    EventWorker(EventDatabase store) {
        workerThread = new WorkerThread(this, "com.bridetra.code.analytics.store.MessageWork");
        workerThread.start();
        this.store = store;
    }

    int insertEvent(ReportEvent data) {
        synchronized (store) {
            int result = store.insertEvent(data.toJson());
            // A negative result means the event could not be inserted.
            if (result < 0) {
                String message = "Failed to insert the event: " + data.toJson();
                // Throw only in debug mode, otherwise just log the failure.
                if (ReportConfig.getInstance().isDebug()) {
                    // In debug builds, a failed insert throws from the handler thread;
                    // WorkerHandler logs it and rethrows.
                    throw new IllegalStateException(message);
                } else {
                    RLog.error(message);
                }
            }
            return result;
        }
    }

    Message obtainMessage(int status) {
        Message message = Message.obtain();
        message.what = status;
        return message;
    }

    // request flush Message into MessageQueue
    void requestFlush() {
        // Message type 2 asks WorkerHandler for an immediate flush.
        dispatchMessage(obtainMessage(2));
    }

    /**
     * Push message into the WorkerHandler, creating the handler if needed.
     *
     * @param message
     */
    synchronized void dispatchMessage(Message message) {
        // Sets up the handler on first use (synchronized, so concurrent callers make one), because
        // the thread's looper may not exist right after start; if it is still null, handler stays
        // null and sendMessage throws.
        if (handler == null || handler.getLooper() == null) {
            RLog.i("what" + message.what);
            if (workerThread.getLooper() != null) {
                handler = new WorkerHandler(this, workerThread.getLooper());
            } else {
                RLog.i("thread.getLooper()==null");
            }
        }
        handler.sendMessage(message);
    }

    /**
     * Flush event queue.<br/>
     * <p>
     * Checks the network, then uploads stored events in batches and deletes
     * each batch locally after a successful upload.
     */
    public void flushEvents(ReportEvent event) {
        // Removes any pending delayed flush of type 3, since this flush covers it.
        handler.removeMessages(3);
        try {
            if (!SystemInfo.isNetworkConnected()) {
                handOnCrash(event);
                return;
            } else {
                NET netEnum = SystemInfo.getNetEnum();
                RecordConfig logConfig = ReportConfig.getInstance().getLogConfig();
                NET reportNet = logConfig != null ? logConfig.getReportNetState() : RecordConfig.DEFAULT_NET;
                // Events are sent only when the current network ranks at or above the configured
                // one by enum ordinal.
                if (reportNet.ordinal() > netEnum.ordinal()) {
                    handOnCrash(event);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int flushAgain = 1;
        // Loops while rows remain after a delete; the loop stops when no batch is left, a delete
        // leaves 0 or returns -1, or an upload fails.
        while (flushAgain > 0) {
            EventBatch storedEvents = null;
            synchronized (store) {
                RecordConfig logConfig = ReportConfig.getInstance().getLogConfig();
                int maxFlushSize = logConfig != null ? logConfig.getMaxReportCount() : RecordConfig.DEFAULT_COUNT;
                storedEvents = store.loadEventBatch(EventTable.EVENTS, maxFlushSize);
            }
            // Empty queue or invalid array, thus no need to flush
            if (storedEvents == null) {
                return;
            }
            String lastID = storedEvents.getLastId();
            PostData postData = PostData.fromStore(storedEvents);
            String postMessage = postData.buildQueryString();
            RLog.i(postData.toDebugString());
            RLog.u("post:"+postMessage);
            // In this case, we didn't have any valid events for this project.
            // This means every event failed serialization for some reason, so
            // we're just going to clean up the events that failed serialization
            if (TextUtils.isEmpty(postMessage)) {
                // Drops a batch that serialized to nothing so the same rows are not loaded
                // forever.
                flushAgain = store.deleteEventsUpTo(lastID, EventTable.EVENTS);
                RLog.i("记录数据出错，删除");
                continue;
            }

            boolean success = false;
            String response = null;
            try {
                //upload to sever
                response = EventUploader.upload(ReportConfig.getInstance().getReportUrl(), postMessage);
            } finally {
                boolean isDebug = ReportConfig.getInstance().isDebug();
                // Any non-empty response counts as success; an exception from upload skips this
                // finally block's result and propagates.
                success = !TextUtils.isEmpty(response);
                if (success) {
                    if (isDebug) {
                        RLog.i(response);
                    }
                }
                //If data is sent successfully, the local cache data is deleted.
                if (success) {
                    flushAgain = store.deleteEventsUpTo(lastID, EventTable.EVENTS);
                    RLog.u(String.format(Locale.CHINA, "Events flushed. [Remaining = %d]", flushAgain));
                }
            }
            // On failure the events stay stored for a later attempt.
            if (!success) {
                flushAgain = 0;
            }
        }
        handOnCrash(event);
    }

    /**
     * Status 0 hands the event to CrashReporter once the stored events have been flushed, or at
     * once when the network does not allow a flush; the stored crash is uploaded later.
     */
    private void handOnCrash(ReportEvent event) {
        if (event != null) {
            if (event.getReportType() == 0) {
                RLog.i("上传结束、重启应用");
                CrashReporter.handleCrash(event);
            }
        }
    }

    Message copyMessage(Message original) {
        return Message.obtain(original);
    }

    /**
     * Drops the message when no handler exists yet.
     */
    public void sendToWorker(Message msg) {
        synchronized (lock) {
            if (handler == null) {
                RLog.i("Dead worker dropping a message: " + msg.what);
            } else {
                handler.sendMessage(msg);
            }
        }
    }
}

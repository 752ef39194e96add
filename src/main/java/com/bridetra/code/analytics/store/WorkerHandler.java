/*
 * Runs on the worker thread's looper and routes each message by its what code. Codes 1 and 4 store
 * the event and flush right away, and 2 and 3 flush without an event. Code 0 stores the event,
 * then flushes at once when the count exceeds the batch size, or else schedules a code 3 flush
 * after the flush interval. Runtime exceptions are logged and rethrown.
 */
package com.bridetra.code.analytics.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.record.RecordConfig;

class WorkerHandler extends Handler {
    final EventWorker owner;

    WorkerHandler(EventWorker worker, Looper looper) {
        super(looper);
        owner = worker;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        RLog.i("msg:" + msg.what);
        try {
            if (msg.what == 1
                    || msg.what == 4
            ) {
                ReportEvent event = (ReportEvent) msg.obj;
                //insert data to sql
                owner.insertEvent(event);
                //upload to server
                owner.flushEvents(event);
            } else if (msg.what == 2) {
                owner.flushEvents(null);
            } else if (msg.what == 0) {
                // A copy is needed because it is posted again, and its what code is replaced
                // before that.
                Message copyMessage = owner.copyMessage(msg);
                copyMessage.what = 3;

                ReportEvent event = (ReportEvent) copyMessage.obj;
                int count = owner.insertEvent(event);

                RLog.i("msg.count:" + count);
                // -2 means the insert could not free space; a flush is tried so uploaded rows get
                // deleted.
                if (count == -2) {
                    owner.flushEvents(null);
                }
                RecordConfig logConfig = ReportConfig.getInstance().getLogConfig();
                int maxReportCount = logConfig != null ? logConfig.getMaxReportCount() : RecordConfig.DEFAULT_COUNT;
                //上报数量已达到上限
                if (count > maxReportCount) {
                    copyMessage.what = 2;
                    owner.sendToWorker(copyMessage);
                } else {
                    //上报数量未达到上限，延时一定时间上报
                    this.sendMessageDelayed(copyMessage,
                            1000 * (logConfig != null
                                    ? logConfig.getMaxReportInterval()
                                    : RecordConfig.DEFAULT_TIME));
                }
            } else if (msg.what == 3) {
                owner.flushEvents(null);
            } else {
                RLog.i("what:" + msg.what);
            }
        } catch (RuntimeException e) {
            RLog.error("Worker threw an unhandled exception" + e.getLocalizedMessage());
            // Rethrown so the failure leaves the looper instead of being hidden after logging.
            throw e;
        }
    }
}

/*
 * Lightweight report event for log messages and app run-time events, recording process and thread
 * details of the thread that creates it. The two constructors fill params differently. Message
 * records hold {"message": msg} with action "unknown". Running records hold the three durations as
 * strings under the given action. Both build the JSON report at once, and toJson and printLog
 * reuse it. getReportType always returns 1.
 */
package com.bridetra.code.analytics.crash;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.common.JsonBuilder;
import com.bridetra.code.analytics.common.device.SystemInfo;
import com.bridetra.code.analytics.store.ReportEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件记录
 */
public class EventRecord implements ReportEvent {

    private final String processName;


    /**
     * 线程状态
     */
    private final Thread.State threadState;

    /**
     * 线程名
     */
    private final String threadName;

    /**
     * 线程优先级
     */
    private final int threadPriority;

    /**
     * 线程组名
     */
    private final String threadGroupName;


    /**
     * 线程Id
     */
    private final long threadId;

    /**
     * 进程ID
     */
    private final int pid;

    /**
     * 事件描述
     */
    private final String message;

    private final String action;

    private JSONObject params;


    private JsonBuilder reportData;


    /**
     * In message records params holds the message, so msg goes out as {"message": msg}.
     */
    private EventRecord(Thread thread, String msg) {
        this.params = new JSONObject();
        try {
            params.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Process and thread fields come from the creating thread, which for lifecycle callbacks
        // is the main thread.
        this.processName = SystemInfo.readProcessName(android.os.Process.myPid());
        this.threadName = thread.getName();
        this.threadPriority = thread.getPriority();
        this.threadState = thread.getState();
        this.threadId = thread.getId();
        this.pid = android.os.Process.myPid();

        ThreadGroup threadGroup = thread.getThreadGroup();
        // A missing group is stored as "null" here but as "unknown" in the other constructor.
        this.threadGroupName = threadGroup != null ? threadGroup.getName() : "null";
        this.message = msg;
        this.action = "unknown";
        // Called last because it reads action, which must be assigned first.
        fillReportData(this);
    }

    public EventRecord(Thread thread, String act, long runTimeTotal, long runTimeForeground, long runTimeBackground) {

        this.params = new JSONObject();
        this.processName = SystemInfo.readProcessName(android.os.Process.myPid());
        this.threadName = thread.getName();
        this.threadPriority = thread.getPriority();
        this.threadState = thread.getState();
        this.threadId = thread.getId();
        this.pid = android.os.Process.myPid();

        ThreadGroup threadGroup = thread.getThreadGroup();
        this.threadGroupName = threadGroup != null ? threadGroup.getName() : "unknown";

        try {
            params.put("time_run_total", runTimeTotal+"");
            params.put("time_run_foreground", runTimeForeground+"");
            params.put("time_run_background", runTimeBackground+"");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: durations 125, 100 and 0 give
        // {"time_run_total":"125","time_run_foreground":"100","time_run_background":"0"} as the
        // message.
        this.message = params.toString();
        this.action = act;

        // Called after action is assigned, so the report carries the real action name.
        fillReportData(this);

    }


    public static EventRecord createMessage(String msg) {

        Thread thread = Thread.currentThread();
        return new EventRecord(thread, msg);
    }

    public static EventRecord createRunningEvent(String act, long runTimeTotal, long runTimeForeground, long runTimeBackground) {
        Thread thread = Thread.currentThread();
        return new EventRecord(thread, act, runTimeTotal, runTimeForeground, runTimeBackground);
    }

    private void fillReportData(EventRecord eventRecord) {
        if (eventRecord.reportData == null) {
            eventRecord.reportData = JsonBuilder.create();
        }
        // Because the constructors fill this, operatetime is the creation time in seconds.
        eventRecord.reportData.put("operatetime", ""+System.currentTimeMillis()/1000);
        eventRecord.reportData.put("action", eventRecord.action);
        eventRecord.reportData.put("msg",eventRecord.params);
    }

    @Override
    public int getReportType() {
        return 1;
    }


    @Override
    public String toJson() {
        if (reportData == null) {
            fillReportData(this);
        }
        return reportData.toJsonString();
    }

    @Override
    public void printLog() {
        if (reportData == null) {
            fillReportData(this);
        }
        // Pretty-prints the stored report with an indent of 2.
        RLog.u(reportData.toPrettyString(2));
    }
}

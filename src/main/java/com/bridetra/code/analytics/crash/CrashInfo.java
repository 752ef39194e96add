/*
 * Captures an exception together with thread, process and device state when it is created, and
 * renders it either as log text or as a JSON report. The constructor builds a nested CrashInfo for
 * each cause, so the chain is mirrored in linked instances. Only the top instance (isCause false)
 * samples timestamp, CPU, memory, background state and uptime. toJson fills a JsonBuilder once and
 * reuses it, and getStackTraceText caches its text the same way. Both stack renderings drop frames
 * whose class name starts with this class's package name.
 */
package com.bridetra.code.analytics.crash;

import android.os.Build;
import android.text.TextUtils;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.common.JsonBuilder;
import com.bridetra.code.analytics.common.device.DeviceInfo;
import com.bridetra.code.analytics.common.device.SystemInfo;
import com.bridetra.code.analytics.store.ReportEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * 异常信息
 */
public class CrashInfo implements ReportEvent {

    private final String processName;

    /**
     * 事件发生时间
     */
    private long timestamp;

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
     * 异常信息
     */
    private final Throwable throwable;

    /**
     * 异常名称
     */
    private final String exceptionName;

    /**
     * 异常message消息
     */
    private final String message;

    /**
     * 线程id
     */
    private final long threadId;

    /**
     * 进程ID
     */
    private final int pid;

    /**
     * 堆栈信息
     */
    private final StackTraceElement[] stackTrace;

    /**
     * 异常原因
     */
    private final CrashInfo cause;

    /**
     * 抑制的堆栈对象
     */
    private final Throwable[] suppressed;

    private int reportType = 0;

    /**
     * Cache for getStackTraceText; stays null until the first call.
     */
    private String stackTraceText;

    /**
     * cpu 信息
     */
    private String cpuInfo = "unknown";
    /**
     * 内存信息
     */
    private String memoryInfo = "unknown";
    /**
     * 是否在后台
     */
    private boolean inBackground;
    /**
     * 运行时长
     */
    private long runTime;

    /**
     * 是否为异常链
     */
    private boolean isCause;

    /**
     * Filled on the first toJson call and reused afterwards.
     */
    private JsonBuilder reportData;


    /**
     * Runs on the caller's thread, and most values are read now, so it should be called as soon as
     * the exception is caught. Every cause level reuses the same thread.
     */
    private CrashInfo(Thread thread, Throwable exception, boolean isCause) {

        this.isCause = isCause;
        this.throwable = exception;
        this.processName = SystemInfo.readProcessName(android.os.Process.myPid());
        this.threadName = thread.getName();
        this.threadPriority = thread.getPriority();
        this.threadState = thread.getState();
        this.threadId = thread.getId();
        this.pid = android.os.Process.myPid();

        ThreadGroup threadGroup = thread.getThreadGroup();
        // A thread without a group is recorded as the text "null".
        this.threadGroupName = threadGroup != null ? threadGroup.getName() : "null";
        this.exceptionName = exception.getClass().getName();
        this.message = exception.getMessage();
        this.stackTrace = exception.getStackTrace();
        if (exception.getCause() != null) {
            this.cause = createCauseInfo(thread, exception.getCause(), true);
        } else {
            this.cause = null;
        }
        // getSuppressed exists from API 19. Below that the field is null and getStackTraceText
        // prints no suppressed lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.suppressed = exception.getSuppressed();
        } else {
            this.suppressed = null;
        }

        /**
         * 仅有主异常才需要使用
         */
        if (!isCause) {
            // Timestamp in seconds. For cause instances, and for memory below API 16, cpuInfo and
            // memoryInfo keep "unknown".
            this.timestamp = System.currentTimeMillis()/1000;
            this.cpuInfo = SystemInfo.getCpuUsage();
            this.inBackground = SystemInfo.isAppInBackground();
            this.runTime = DeviceInfo.getUptimeSeconds();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.memoryInfo = SystemInfo.getMemoryDescription(0);
            }
        }

    }

    public static CrashInfo createCrashInfo(Thread thread, Throwable exception) {

        return new CrashInfo(thread, exception, false);
    }

    private static CrashInfo createCauseInfo(Thread thread, Throwable exception, boolean isCause) {

        return new CrashInfo(thread, exception, isCause);
    }


    /**
     * operatetime is the moment of filling, which is the first toJson call, not the moment the
     * crash was captured.
     */
    private void fillReportData(CrashInfo crashInfo) {
        if (crashInfo.reportData == null) {
            crashInfo.reportData = JsonBuilder.create();
        }
        crashInfo.reportData.put("operatetime", ""+System.currentTimeMillis()/1000);

        crashInfo.reportData.put("action", "dka_app_crash");
        // Written as "process|thread", with "unknown" for either part when it is null.
        crashInfo.reportData.putMessage("threadInfo",(crashInfo.processName == null ? "unknown" : crashInfo.processName)
                + "|" +( crashInfo.threadName == null ? "unknown" : crashInfo.threadName));

        crashInfo.reportData.putMessage("time_run_total", crashInfo.runTime+"");
        crashInfo.reportData.putMessage("cpuInfo", crashInfo.cpuInfo);
        crashInfo.reportData.putMessage("crashName", crashInfo.exceptionName);
        crashInfo.reportData.putMessage("crashMessage", crashInfo.message);
        crashInfo.reportData.putMessage("memoryInfo", crashInfo.memoryInfo);
        crashInfo.reportData.putMessage("isBackGround", crashInfo.inBackground+"");
        crashInfo.reportData.putMessage("isRoot", SystemInfo.isDebuggable());

        // The list covers the whole cause chain, but not suppressed exceptions.
        List stackTraces = crashInfo. collectStackTrace(new ArrayList<String>());
        JSONArray stackJson = new JSONArray();
        Iterator iterator = stackTraces.iterator();
        while (iterator.hasNext()){
            String item = (String) iterator.next();
            stackJson.put(item);
        }
        crashInfo.reportData.putMessage("stackTrace", stackJson);

    }


    @Override
    public int getReportType() {
        return reportType;
    }


    /**
     * Appends to the given list and returns it: a "name message" header, the frames not filtered
     * out, then a "Caused by" marker followed by the cause's own entries. Example: the test chain
     * yields IllegalArgumentException, its frames, "Caused by", RuntimeException, its frames,
     * "Caused by", ArithmeticException.
     */
    public List collectStackTrace(List<String> stackTraces) {
        String packageName = CrashInfo.class.getName();
        // Cuts the simple class name, leaving the package. The prefix test also drops frames from
        // any class whose name begins with that same text.
        packageName = packageName.substring(0, packageName.lastIndexOf("."));

        stackTraces.add(exceptionName + " " + message);

        for (StackTraceElement element : stackTrace) {
            //去掉本包下的
            if (!element.getClassName().startsWith(packageName)) {
                stackTraces.add(element.toString());
            }
        }
        if (cause != null) {
            stackTraces.add("Caused by");
            stackTraces = cause.collectStackTrace(stackTraces);
        }
        return stackTraces;
    }


    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    /**
     * 线程信息摘要
     */
    public String threadSummary() {
        return "Thread :\t[ Process : " + processName + "] " +
                "\t[ Name : " + threadName + "] " +
                "\t[ Pid : " + pid + "] " +
                "\t[ Id : " + threadId + "] " +
                "\t[ State : " + threadState + "]" + "\n";
    }

    /**
     * 获取异常堆栈文本
     */
    public String getStackTraceText() {
        // An empty cached string counts as not cached, so it is rebuilt.
        if (!TextUtils.isEmpty(stackTraceText)) {
            return stackTraceText;
        }

        String packageName = CrashInfo.class.getName();
        packageName = packageName.substring(0, packageName.lastIndexOf("."));
        StringBuilder writer = new StringBuilder();
        writer.append(exceptionName).append("\t").append(message).append("\n");
        for (StackTraceElement element : stackTrace) {
            //去掉本包下的
            if (!element.getClassName().startsWith(packageName)) {
                writer.append("\tat ").append(element).append("\n");
            }
        }
        if (cause != null) {
            // The cause's text is built recursively and cached in the cause instance as well.
            writer.append("Caused by: ").append(cause.getStackTraceText());
        }
        if (suppressed != null) {
            for (Throwable throwable : suppressed) {
                // Suppressed exceptions contribute only their localized message, with no frames.
                writer.append("Suppressed: ").append(throwable.getLocalizedMessage()).append("\n");
            }
        }
        stackTraceText = writer.toString();
        return stackTraceText;
    }


    public Throwable getThrowable() {
        return throwable;
    }


    @Override
    public String toJson() {
        // Built once, so later calls return the same JSON with the same operatetime.
        if (reportData == null) {
            fillReportData(this);
        }
        return reportData.toJsonString();
    }

    @Override
    public void printLog() {
        RLog.u(threadSummary());
        RLog.u(getStackTraceText());
    }
}

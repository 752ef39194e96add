package com.bridetra.code.analytics.store;

/**
 * 可上报的事件
 */
public interface ReportEvent {

    /**
     * 上报类型，0表示上报后交给CrashReporter处理
     */
    int getReportType();

    /**
     * 存储和上报的json内容
     */
    String toJson();

    /**
     * 调试模式下打印事件
     */
    void printLog();
}

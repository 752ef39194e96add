/*
 * Acts as an uncaught-exception handler that turns the thread and throwable into a CrashInfo and
 * queues it through ReportFacade.add. The previous handler is not called here; getDefaultHandler
 * only returns it.
 */
package com.bridetra.code.analytics.crash;

import com.bridetra.code.analytics.store.ReportFacade;

/**
 * Java异常处理器：记录并上报崩溃，上报后由CrashReporter.handleCrash交给原来的默认处理器
 */
class DefaultExceptionWrapper implements Thread.UncaughtExceptionHandler {

    /**
     * 原来的默认异常处理器，可能为null
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    DefaultExceptionWrapper(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    Thread.UncaughtExceptionHandler getDefaultHandler() {
        return defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ReportFacade.add(CrashInfo.createCrashInfo(thread, throwable));
    }
}

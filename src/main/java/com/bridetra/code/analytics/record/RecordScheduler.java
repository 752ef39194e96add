/*
 * Flushes reports on one background thread as a chain of one-shot tasks: each run calls
 * ReportFacade.flush and then, in finally, schedules the next, so an exception from flush does not
 * end the chain. The delay is read anew each time, and each init call starts another chain.
 */
package com.bridetra.code.analytics.record;

import com.bridetra.code.analytics.store.ReportFacade;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定时上报：每隔RecordConfig.getMaxReportInterval()秒请求一次上报，每次重新读取间隔
 */
public class RecordScheduler {

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static void init() {
        schedule();
    }

    private static void schedule() {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    ReportFacade.flush();
                } finally {
                    schedule();
                }
            }
        }, RecordConfig.getInstance().getMaxReportInterval(), TimeUnit.SECONDS);
    }
}

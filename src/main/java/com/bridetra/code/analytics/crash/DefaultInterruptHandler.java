/*
 * Fallback InterruptHandler that logs the interruption message at info level and does nothing
 * else.
 */
package com.bridetra.code.analytics.crash;

import com.bridetra.code.analytics.RLog;

/**
 * 默认中断处理，只打印日志
 */
class DefaultInterruptHandler implements InterruptHandler {

    @Override
    public void onInterrupted(InterruptedException exception) {
        RLog.i("ANRWatchDog interrupted: " + exception.getMessage());
    }
}

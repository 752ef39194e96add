/*
 * Each run adds one to the watchdog's shared tickCount, so a count that stays unchanged shows this
 * task has not run.
 */
package com.bridetra.code.analytics.crash;

/**
 * 投递到主线程的心跳，执行时计数加一
 */
class WatchTickRunnable implements Runnable {

    private final AnrWatchDog watchDog;

    WatchTickRunnable(AnrWatchDog watchDog) {
        this.watchDog = watchDog;
    }

    @Override
    public void run() {
        watchDog.tickCount = watchDog.tickCount + 1;
    }
}

/*
 * Thread that detects a blocked main thread. Each round it posts a tick runnable to the main
 * looper, sleeps for the timeout, and then checks whether the tick count has moved. If it has not,
 * it builds an AnrSnapshot and hands it to the listener. The reported flag limits one blocking
 * episode to a single report until the main thread ticks again. While suppressed, rounds only
 * sleep.
 */
package com.bridetra.code.analytics.crash;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.code.analytics.RLog;

/**
 * ANR监控
 */
class AnrWatchDog extends Thread {

    /**
     * Fallbacks used until setListener supplies a listener, or when it is passed null.
     */
    private static final AnrListener DEFAULT_LISTENER = new DefaultAnrListener();

    private static final InterruptHandler DEFAULT_INTERRUPT_HANDLER = new DefaultInterruptHandler();

    /**
     * 是否开启抑制
     */
    private static boolean suppressed;


    private AnrListener listener = DEFAULT_LISTENER;

    private InterruptHandler interruptHandler = DEFAULT_INTERRUPT_HANDLER;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so it is shared by every instance.
     */
    static Thread watchedThread;

    /**
     * 超时时间
     */
    private final int timeoutMs;

    /**
     * Volatile because the posted runnable runs on the main thread while this thread reads the
     * count.
     */
    volatile int tickCount = 0;
    /**
     * 本次阻塞是否已上报
     */
    private boolean reported = false;

    /**
     * The runnable holds this watchdog so that, once it runs on the main thread, it can advance
     * the count.
     */
    private final Runnable tickRunnable = new WatchTickRunnable(this);

    public AnrWatchDog(){
        // Defaults to a 5000 ms timeout.
        this(5000);
    }

    /**
     * 构造
     * @param timeoutMs 超时时间
     */
    AnrWatchDog(int timeoutMs){
        this.timeoutMs = timeoutMs;
    }


    /**
     * 设置ANR监听器
     */
    AnrWatchDog setListener(AnrListener listener) {
        // Passing null restores the default listener; returns this for chaining.
        this.listener = listener == null ? DEFAULT_LISTENER : listener;
        return this;
    }


    /**
     * 防止抑制循环阻塞
     */
    public void setSuppressed(boolean state){
        // The flag is static, so setting it on one watchdog affects every instance.
        suppressed = state;
    }

    @Override
    public void run() {
        setName("ANRWatchDog");
        while (!isInterrupted()) {
            // Taken before posting, so any tick that runs during the sleep shows up as a change.
            int lastTickCount = tickCount;
            //抑制状态
            if (suppressed) {
                try {
                    //抑制等待
                    sleep(timeoutMs);
                } catch (InterruptedException e) {
                    // An interrupt while suppressed ends the thread too.
                    e.printStackTrace();
                    return;
                }
            } else {
                //向主线程投递心跳，超时后计数未变即视为阻塞
                if (mainHandler.post(tickRunnable)) {
                    try {
                        sleep(timeoutMs);
                        // Example: lastTickCount 7 that is still 7 after 5000 ms, with reported
                        // false, triggers one report. The next round, still at 7, stays quiet.
                        // Once a tick moves it to 8, reported is cleared for the next block.
                        if (tickCount == lastTickCount && !reported) {
                            final AnrSnapshot report = AnrSnapshot.create();
                            listener.onAppNotResponding(report);
                            reported = true;
                        } else if (tickCount != lastTickCount) {
                            reported = false;
                        }
                    } catch (InterruptedException e) {
                        // Interruption during the active wait goes to the interrupt handler, and
                        // then the thread ends.
                        interruptHandler.onInterrupted(e);
                        return;
                    }
                }else{
                    RLog.i("ANRWatch isInterrupted:"+isInterrupted());
                }
            }
        }
    }

}

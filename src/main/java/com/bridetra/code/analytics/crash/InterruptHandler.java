/*
 * Receives the exception object itself, so implementers can inspect or log it.
 */
package com.bridetra.code.analytics.crash;

/**
 * ANR监控线程被中断时的处理
 */
public interface InterruptHandler {

    void onInterrupted(InterruptedException exception);
}

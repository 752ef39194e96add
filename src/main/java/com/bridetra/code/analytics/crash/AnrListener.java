/*
 * Receives an AnrSnapshot of every thread's stack when an ANR is detected.
 */
package com.bridetra.code.analytics.crash;

/**
 * ANR监听器
 */
public interface AnrListener {

    void onAppNotResponding(AnrSnapshot snapshot);
}

/*
 * Logs only the outermost message, which is the name and state of the last-sorted thread.
 */
package com.bridetra.code.analytics.crash;

import com.bridetra.code.analytics.RLog;

/**
 * 默认ANR监听器，只打印日志
 */
class DefaultAnrListener implements AnrListener {

    @Override
    public void onAppNotResponding(AnrSnapshot snapshot) {
        RLog.error("ANR: " + snapshot.getMessage());
    }
}

package com.bridetra.platform.single.util;

import android.util.Log;

/**
 * Writes the SDK's log lines through android.util.Log under one tag.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Returns a new Logger on every call; nothing is cached.
     */
    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void log(String msg) {
        // Debug level: these lines are dropped wherever logging is set above DEBUG.
        Log.d(tag, msg);
    }
}

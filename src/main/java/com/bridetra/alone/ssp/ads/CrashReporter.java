/*
 * Writes the full stack trace of a caught throwable through AdLogger.error, so it is logged even
 * when debug output is off.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.util.Log;

/**
 * 记录捕获的异常
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public static void report(Context context, Throwable e) {
        AdLogger.error(TAG, Log.getStackTraceString(e));
    }
}

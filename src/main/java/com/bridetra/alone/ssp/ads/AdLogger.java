/*
 * Wraps android.util.Log. debug, info and log check AdConfig.debug on every call, so changing the
 * flag takes effect at once; error always prints.
 */
package com.bridetra.alone.ssp.ads;

import android.util.Log;

/**
 * 广告SDK日志，error 以外的日志只在 AdConfig.debug 打开时输出
 */
public class AdLogger {

    public static void debug(String tag, String msg) {
        if (AdConfig.debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (AdConfig.debug) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (AdConfig.debug) {
            Log.v(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Turns each ad result into one info log line built by record. AdLogger.info prints only when
 * AdConfig.debug is true, so these calls produce no output otherwise.
 */
package com.bridetra.alone.ssp.ads;

/**
 * 各广告平台的展示结果，记录到日志
 */
public class AdEventReporter {

    private static final String TAG = "AdEvent";

    public static void reportBanner(String channel, boolean success) {
        record("banner", channel, success);
    }

    public static void reportSplash(String channel, boolean success) {
        record("splash", channel, success);
    }

    public static void reportInterstitial(String channel, boolean success) {
        record("interstitial", channel, success);
    }

    public static void reportNative(String channel, boolean success) {
        record("native", channel, success);
    }

    public static void reportVideo(String channel, boolean success) {
        record("video", channel, success);
    }

    /**
     * For example, reportVideo("abc", false) logs "video abc failed" under the tag AdEvent.
     */
    private static void record(String type, String channel, boolean success) {
        AdLogger.info(TAG, type + " " + channel + (success ? " success" : " failed"));
    }
}

/*
 * Reads string settings from the application's manifest meta-data and keeps per-key timeouts in
 * private SharedPreferences. Each slot and key getter passes one fixed meta-data name to
 * getString, so each returns an empty string when its entry is missing. Timeouts are saved in
 * seconds and read back in milliseconds, with 5000 as the fallback.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取应用清单 meta-data 中的广告配置，保存服务器下发的超时时间
 */
public class AdConfigReader {

    /**
     * Preferences file shared by saveLimitTime and getTimeout.
     */
    private static final String PREFS_NAME = "bridetra_ad_config";
    /**
     * The stored name is this prefix plus the caller's key; for example, key video is stored as
     * limit_video.
     */
    private static final String LIMIT_PREFIX = "limit_";
    /** 未配置超时时间时的默认值（毫秒） */
    private static final int DEFAULT_TIMEOUT = 5000;

    /**
     * 读取 application 的 meta-data，未配置时返回 ""
     */
    public static String getString(Context context, String key) {
        // Only NameNotFoundException is caught; any other exception from the package manager
        // reaches the caller.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns any meta-data type into text, so an integer entry 123 comes
                // back as "123" and a boolean as "true".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            AdLogger.error("AdConfigReader", "读取配置失败:" + e.getMessage());
        }
        return "";
    }

    public static String getBannerSlotId(Context context) {
        return getString(context, "ym_banner_key");
    }

    public static String getSplashSlotId(Context context) {
        return getString(context, "ym_splash_key");
    }

    public static String getVideoSlotId(Context context) {
        return getString(context, "ym_video_key");
    }

    public static String getNativeSlotId(Context context) {
        return getString(context, "ym_native_key");
    }

    /**
     * Interstitial slots are read from the entry named with block, just as getWzInterstitialKey
     * does for its own prefix.
     */
    public static String getInterstitialSlotId(Context context) {
        return getString(context, "ym_block_key");
    }

    public static String getWzVideoAppId(Context context) {
        return getString(context, "wz_video_key");
    }

    public static String getWzBannerKey(Context context) {
        return getString(context, "wz_banner_key");
    }

    public static String getWzInterstitialKey(Context context) {
        return getString(context, "wz_block_key");
    }

    public static String getWzSplashKey(Context context) {
        return getString(context, "wz_splash_key");
    }

    public static String getLanmeiKey(Context context) {
        return getString(context, "lm_app_key");
    }

    /**
     * 保存服务器下发的超时时间（秒）
     */
    public static void saveLimitTime(Context context, String key, int seconds) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getTimeout call right after sees the new value.
        getPrefs(context).edit().putInt(LIMIT_PREFIX + key, seconds).apply();
    }

    /**
     * 超时时间（毫秒），未保存大于 0 的值时为 5000
     */
    public static int getTimeout(Context context, String key) {
        // Worked example: a saved 3 gives 3000; a saved 0, a negative value or no entry gives
        // 5000.
        int seconds = getPrefs(context).getInt(LIMIT_PREFIX + key, 0);
        return seconds > 0 ? seconds * 1000 : DEFAULT_TIMEOUT;
    }

    private static SharedPreferences getPrefs(Context context) {
        // The application context is used, so any Activity passed in reaches the same preferences.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

package com.bridetra.platform.single.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Prefs keys and the date format used for the daily limits.
 */
public class ConfigKeys {

    /** The Prefs key of a channel's daily limit for one SIM. */
    public static String dailyLimitKey(String simId, String channel) {
        // SIM comes first, then channel, the reverse of SpendStore's key order. dailyLimitKey("s",
        // "c") is "dk_daily_limit_s_c".
        return "dk_daily_limit_" + simId + "_" + channel;
    }

    /** Today as yyyyMMdd. */
    public static String getCurrentDate() {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII so keys match across locales. The day turns over at midnight in the
        // device's default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}

package com.bridetra.platform.single.store;

import android.content.Context;

import com.bridetra.platform.single.util.Prefs;

/**
 * The amounts spent per day, device id, channel and SIM, kept in Prefs so they survive a restart.
 */
public class SpendStore {

    /**
     * Every Prefs instance opens the same preferences file by name, so sums written through one
     * SpendStore are read by any other.
     */
    private final Prefs prefs;

    private SpendStore(Context context) {
        prefs = Prefs.getInstance(context);
    }

    /**
     * Builds a new object on each call; nothing is cached.
     */
    public static SpendStore getInstance(Context context) {
        return new SpendStore(context);
    }

    /**
     * One key per day, device, channel and SIM. For example, key("D", "dev", "ch", "sim") gives
     * "dk_spent_D_dev_ch_sim". An empty id still makes a key, with nothing between two
     * underscores.
     */
    private static String key(String date, String deviceId, String channel, String simId) {
        return "dk_spent_" + date + "_" + deviceId + "_" + channel + "_" + simId;
    }

    /** 0 when nothing was spent. */
    public synchronized double getSpent(String date, String deviceId, String channel, String simId) {
        String sum = prefs.getString(key(date, deviceId, channel, simId));
        // Any stored text that is not a number makes parseDouble throw NumberFormatException.
        return "".equals(sum) ? 0 : Double.parseDouble(sum);
    }

    /** Adds one charge to the sum. */
    public synchronized void addSpent(String date, String deviceId, String channel, String simId, double amount) {
        // The read and the write both happen under this object's lock. A negative amount lowers
        // the sum.
        double sum = getSpent(date, deviceId, channel, simId) + amount;
        // The sum is kept as the text of a double: "1.5" plus 2.0 is stored as "3.5". commit
        // writes before returning, and its boolean result is not checked.
        prefs.edit().putString(key(date, deviceId, channel, simId), String.valueOf(sum)).commit();
    }
}

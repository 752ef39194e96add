package com.bridetra.platform.single.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetUtils {

    /** true when the SIM card is ready. */
    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any other state, such as absent, PIN-locked or unknown, counts as no SIM.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The device id, or "" when Android gives none (or refuses it to the app). */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = null;
        try {
            // getDeviceId throws SecurityException without READ_PHONE_STATE, and on newer Android
            // for ordinary apps as well.
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            id = null;
        }
        // "" rather than null, so the id can go into a key without turning into "null".
        return id == null ? "" : id;
    }
}

package com.bridetra.platform.single.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {

    /** The SIM's subscriber id, or "" when Android gives none (or refuses it to the app). */
    public static String getSimId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = null;
        try {
            // getSubscriberId throws SecurityException without READ_PHONE_STATE, and on newer
            // Android for ordinary apps.
            id = tm == null ? null : tm.getSubscriberId();
        } catch (SecurityException e) {
            id = null;
        }
        // "" rather than null. Every SIM without an id shares this empty part of a key.
        return id == null ? "" : id;
    }
}

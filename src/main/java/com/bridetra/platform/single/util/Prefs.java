package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences.
 */
public class Prefs {

    /**
     * Renaming this loses everything already stored, the spend sums included.
     */
    public static final String PREFS_NAME = "dk_single_sdk";

    private final SharedPreferences sp;

    private Prefs(Context context) {
        // The application context keeps no Activity alive. MODE_PRIVATE limits the file to this
        // app.
        sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Prefs getInstance(Context context) {
        // A new wrapper per call. Android caches SharedPreferences by name, so all instances see
        // the same data.
        return new Prefs(context);
    }

    /** "" when the key is absent. */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    /** Throws ClassCastException when the value is stored as another type. */
    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    /** The payment SDK writes its settings through this editor. */
    public SharedPreferences.Editor edit() {
        // Each call gives a fresh editor. Its changes take effect only on commit or apply.
        return sp.edit();
    }
}

package com.bridetra.platform.single.core;

import android.content.Context;

/**
 * Holds the application Context the caller gives the SDK.
 */
public class SdkConfig {

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Keeps the application context rather than the one passed in. A null context throws.
        this.context = context.getApplicationContext();
    }
}

package com.afk.client.ads;

import android.app.Application;

/**
 * Stand-in for the yezi SDK's entry point (ADApplication), with the member AdManager calls. The
 * stand-in needs no set-up, so initSDK only takes the application and app id.
 */
public class ADApplication {
    private static final ADApplication INSTANCE = new ADApplication();

    public static ADApplication getInstance() {
        return INSTANCE;
    }

    /**
     * @param first  not used by the stand-in
     * @param second not used by the stand-in
     */
    public void initSDK(Application application, String appId, boolean first, boolean second) {
    }
}

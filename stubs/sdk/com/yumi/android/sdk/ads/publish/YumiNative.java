package com.yumi.android.sdk.ads.publish;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;

import com.yumi.android.sdk.ads.publish.listener.IYumiNativeListener;

/**
 * Stand-in for the Yumi SDK's native ad (YumiNative), with the members YumiAdManager calls. A
 * request is answered on the main looper after the fixed load time with onLayerPrepared for one
 * ad.
 */
public class YumiNative {
    private final Handler handler = StandInViews.mainHandler();
    private IYumiNativeListener listener;

    public YumiNative(Activity activity, String slotId) {
    }

    public void setChannelID(String channelId) {
    }

    public void setVersionName(String versionName) {
    }

    public void setNativeEventListener(IYumiNativeListener listener) {
        this.listener = listener;
    }

    public void requestYumiNative() {
        // Always answers one ad and never onLayerFailed; the real SDK can fail.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLayerPrepared(1);
                }
            }
        }, StandInViews.LOAD_TIME_MS);
    }
}

package com.yumi.android.sdk.ads.publish;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Stand-in for the Yumi SDK's interstitial (YumiInterstitial), with the members YumiAdManager
 * calls. A request is answered on the main looper after the fixed load time with
 * onInterstitialPrepared. Showing prepared material puts the placeholder over the activity and
 * answers onInterstitialExposure; a click on it answers onInterstitialClicked and closes it with
 * onInterstitialClosed (the placeholder has no separate close button). With autoReload the next
 * material is requested after a close. onDestory takes the placeholder away and drops a pending
 * request.
 */
public class YumiInterstitial {
    private final Activity activity;
    private final boolean autoReload;
    private final Handler handler = StandInViews.mainHandler();
    private IYumiInterstititalListener listener;
    private boolean prepared;
    private TextView placeholder;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            if (listener != null) {
                listener.onInterstitialPrepared();
            }
        }
    };

    public YumiInterstitial(Activity activity, String slotId, boolean autoReload) {
        this.activity = activity;
        this.autoReload = autoReload;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        this.listener = listener;
    }

    public void requestYumiInterstitial() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    /**
     * Shows prepared material; without it nothing is shown.
     *
     * @param waiting not used by the stand-in
     */
    public void showInterstitial(boolean waiting) {
        if (!prepared || placeholder != null) {
            return;
        }
        prepared = false;
        placeholder = StandInViews.placeholder(activity, StandInViews.YUMI_INTERSTITIAL, "Yumi interstitial", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterstitialClicked();
                }
                close();
            }
        });
        StandInViews.showOver(activity, placeholder);
        if (listener != null) {
            listener.onInterstitialExposure();
        }
    }

    public void onDestory() {
        handler.removeCallbacks(load);
        StandInViews.remove(placeholder);
        placeholder = null;
        prepared = false;
    }

    private void close() {
        if (placeholder == null) {
            return;
        }
        StandInViews.remove(placeholder);
        placeholder = null;
        if (listener != null) {
            listener.onInterstitialClosed();
        }
        if (autoReload) {
            requestYumiInterstitial();
        }
    }
}

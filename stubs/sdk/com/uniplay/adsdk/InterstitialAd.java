package com.uniplay.adsdk;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Uniplay SDK's interstitial (InterstitialAd), with the members
 * WanzhuanAdManager calls. loadInterstitialAd is answered on the main looper after the fixed load
 * time with onInterstitialAdReady. Showing a ready ad puts the placeholder over the activity and
 * answers onInterstitialAdShow; a click on it answers onInterstitialAdClick and closes it with
 * onInterstitialAdClose (the placeholder has no separate close button).
 */
public class InterstitialAd {
    private final Handler handler = StandInViews.mainHandler();
    private InterstitialAdListener listener;
    private boolean ready;
    private TextView placeholder;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            ready = true;
            if (listener != null) {
                listener.onInterstitialAdReady();
            }
        }
    };

    public InterstitialAd(Activity activity, String appId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    public boolean isInterstitialAdReady() {
        return ready;
    }

    /**
     * Shows a ready ad; without one nothing is shown.
     */
    public void showInterstitialAd(Activity activity) {
        if (!ready || placeholder != null) {
            return;
        }
        ready = false;
        placeholder = StandInViews.placeholder(activity, StandInViews.UNIPLAY_INTERSTITIAL, "Uniplay interstitial", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterstitialAdClick();
                }
                if (placeholder != null) {
                    StandInViews.remove(placeholder);
                    placeholder = null;
                    if (listener != null) {
                        listener.onInterstitialAdClose();
                    }
                }
            }
        });
        StandInViews.showOver(activity, placeholder);
        if (listener != null) {
            listener.onInterstitialAdShow();
        }
    }
}

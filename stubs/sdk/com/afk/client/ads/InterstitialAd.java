package com.afk.client.ads;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.afk.client.ads.inf.InterstitialAdListener;

/**
 * Stand-in for the yezi SDK's interstitial (InterstitialAd), with the members AdManager calls.
 * loadAd is answered on the main looper after the fixed load time with onAdReady; from then on
 * isAdReady answers true. showAd of a ready ad puts the placeholder over the activity and answers
 * onAdPresent; each ready ad is shown once. A click on the placeholder answers onAdClick and closes
 * it with onAdDismissed (the placeholder has no separate close button). destroy takes the
 * placeholder away and drops a pending load.
 */
public class InterstitialAd {
    private final Activity activity;
    private final InterstitialAdListener listener;
    private final Handler handler = StandInViews.mainHandler();
    private boolean ready;
    private TextView placeholder;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            ready = true;
            listener.onAdReady();
        }
    };

    public InterstitialAd(Activity activity, String slotId, InterstitialAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    /**
     * Shows a ready ad; without one nothing is shown.
     */
    public void showAd() {
        if (!ready || placeholder != null) {
            return;
        }
        ready = false;
        placeholder = StandInViews.placeholder(activity, StandInViews.YEZI_INTERSTITIAL, "yezi interstitial", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
                if (placeholder != null) {
                    StandInViews.remove(placeholder);
                    placeholder = null;
                    listener.onAdDismissed();
                }
            }
        });
        StandInViews.showOver(activity, placeholder);
        listener.onAdPresent();
    }

    public void destroy() {
        handler.removeCallbacks(load);
        StandInViews.remove(placeholder);
        placeholder = null;
        ready = false;
    }
}

package com.afk.client.ads;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afk.client.ads.inf.SplashAdListener;

/**
 * Stand-in for the yezi SDK's splash (SplashAd), with the member AdManager calls (its
 * constructor). Creating it loads the splash; after the fixed load time it puts its placeholder
 * into the given container (over the activity when there is none) and answers onAdPresent, on the
 * main looper. A click on the placeholder answers onAdClick and dismisses it with onAdDismissed
 * (the placeholder has no separate skip button).
 */
public class SplashAd {
    private TextView placeholder;

    /**
     * @param time  not used by the stand-in: the placeholder stays until it is clicked
     * @param flag  not used by the stand-in
     */
    public SplashAd(final Activity activity, final ViewGroup container, final SplashAdListener listener, String slotId,
            int time, boolean flag) {
        StandInViews.mainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                placeholder = StandInViews.placeholder(activity, StandInViews.YEZI_SPLASH, "yezi splash", new View.OnClickListener() {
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
                if (container != null) {
                    container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    StandInViews.showOver(activity, placeholder);
                }
                listener.onAdPresent();
            }
        }, StandInViews.LOAD_TIME_MS);
    }
}

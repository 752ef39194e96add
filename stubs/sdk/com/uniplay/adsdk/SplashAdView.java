package com.uniplay.adsdk;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Uniplay SDK's splash (SplashAdView), with the members WanzhuanAdManager calls.
 * Created, it requests the splash; after the fixed load time it puts the placeholder into the
 * given container and answers onSplashAdShow on the main looper. A click on the placeholder
 * answers onSplashAdClick and closes it with onSplashAdDismiss (the placeholder has no separate
 * skip button).
 */
public class SplashAdView {
    private final Handler handler = StandInViews.mainHandler();
    private TextView placeholder;

    public SplashAdView(final Activity activity, final ViewGroup container, String appId, final SplashAdListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                placeholder = StandInViews.placeholder(activity, StandInViews.UNIPLAY_SPLASH, "Uniplay splash", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSplashAdClick();
                        if (placeholder != null) {
                            StandInViews.remove(placeholder);
                            placeholder = null;
                            listener.onSplashAdDismiss();
                        }
                    }
                });
                container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listener.onSplashAdShow();
            }
        }, StandInViews.LOAD_TIME_MS);
    }
}

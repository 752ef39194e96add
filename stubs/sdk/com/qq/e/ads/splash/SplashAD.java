package com.qq.e.ads.splash;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


/**
  * Stand-in for the GDT SDK's splash (SplashAD), with the members GuangdAdManager calls. Creating
  * it fetches the splash; after the fixed load time it puts its placeholder into the given container
  * (over the activity when there is none) and answers onADPresent, on the main looper. A click on
  * the placeholder answers onADClicked and dismisses it with onADDismissed (the placeholder has no
  * separate skip button, and no countdown, so onADTick is not answered).
  */
public class SplashAD {
    private TextView placeholder;

    /**
      * @param fetchDelay not used by the stand-in: it always takes the fixed load time
      */
    public SplashAD(final Activity activity, final ViewGroup container, String appId, String posId,
            final SplashADListener listener, int fetchDelay) {
        StandInViews.mainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                placeholder = StandInViews.placeholder(activity, StandInViews.GDT_SPLASH, "GDT splash",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onADClicked();
                                if (placeholder != null) {
                                    StandInViews.remove(placeholder);
                                    placeholder = null;
                                    listener.onADDismissed();
                                }
                            }
                        });
                if (container != null) {
                    container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    StandInViews.showOver(activity, placeholder);
                }
                listener.onADPresent();
            }
        }, StandInViews.LOAD_TIME_MS);
    }
}

package com.uniplay.adsdk;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Uniplay SDK's banner view (AdView), with the members WanzhuanAdManager calls.
 * Created, it requests its banner; after the fixed load time it shows the placeholder inside
 * itself and answers onAdShow on the main looper. A click on the placeholder answers onAdClick.
 * Taken out of the window before the banner arrived, it drops the request.
 */
public class AdView extends FrameLayout {
    private final Handler handler = StandInViews.mainHandler();
    private AdBannerListener listener;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            addView(StandInViews.placeholder(getContext(), StandInViews.UNIPLAY_BANNER, "Uniplay banner", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }
            }), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (listener != null) {
                listener.onAdShow(AdView.this);
            }
        }
    };

    public AdView(Activity activity, String appId) {
        super(activity);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    public void setAdListener(AdBannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(load);
    }
}

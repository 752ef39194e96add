package com.afk.client.ads;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afk.client.ads.inf.BannerAdListener;

/**
 * Stand-in for the yezi SDK's banner (BannerAd), with the members AdManager calls. Its banner view
 * (of the given width and height) is there at once for the app to put into its container; creating
 * the banner loads it, and after the fixed load time the placeholder is put into the banner view
 * and onAdPresent is answered, on the main looper. A click on the placeholder answers onAdClick; a
 * long click stands for the close button: it takes the placeholder away and answers onAdDismissed.
 * destroy takes the placeholder away and drops a pending load.
 */
public class BannerAd {
    private final FrameLayout bannerView;
    private final Handler handler = StandInViews.mainHandler();
    private TextView placeholder;
    private final Runnable load;

    public BannerAd(final Activity activity, String slotId, int width, int height, final BannerAdListener listener) {
        bannerView = new FrameLayout(activity);
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        load = new Runnable() {
            @Override
            public void run() {
                placeholder = StandInViews.placeholder(activity, StandInViews.YEZI_BANNER, "yezi banner", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                });
                placeholder.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        StandInViews.remove(placeholder);
                        placeholder = null;
                        listener.onAdDismissed();
                        return true;
                    }
                });
                bannerView.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                listener.onAdPresent();
            }
        };
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        handler.removeCallbacks(load);
        StandInViews.remove(placeholder);
        placeholder = null;
    }
}

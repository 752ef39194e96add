package com.qq.e.ads.interstitial;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;


/**
  * Stand-in for the GDT SDK's interstitial (InterstitialAD), with the members GuangdAdManager
  * calls. loadAD is answered on the main looper after the fixed load time with onADReceive. Showing
  * a received ad puts the placeholder over the activity and answers onADOpened, then onADExposure;
  * each received ad is shown once. A click on the placeholder answers onADClicked and closes it with
  * onADClosed (the placeholder has no separate close button). destroy takes the placeholder away and
  * drops a pending load.
  */
public class InterstitialAD {
    private final Activity activity;
    private final Handler handler = StandInViews.mainHandler();
    private InterstitialADListener listener;
    private boolean received;
    private TextView placeholder;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            received = true;
            if (listener != null) {
                listener.onADReceive();
            }
        }
    };

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    /**
      * Shows a received ad over the given activity; without one nothing is shown.
      */
    public void show(Activity activity) {
        if (!received || placeholder != null) {
            return;
        }
        received = false;
        placeholder = StandInViews.placeholder(activity, StandInViews.GDT_INTERSTITIAL,
                "GDT interstitial", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onADClicked();
                        }
                        close();
                    }
                });
        StandInViews.showOver(activity, placeholder);
        if (listener != null) {
            listener.onADOpened();
            listener.onADExposure();
        }
    }

    /**
      * Shows over the activity the ad was made with.
      */
    public void show() {
        show(activity);
    }

    public void destroy() {
        handler.removeCallbacks(load);
        StandInViews.remove(placeholder);
        placeholder = null;
        received = false;
    }

    private void close() {
        if (placeholder == null) {
            return;
        }
        StandInViews.remove(placeholder);
        placeholder = null;
        if (listener != null) {
            listener.onADClosed();
        }
    }
}

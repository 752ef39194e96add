package com.qq.e.ads.banner;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;


/**
  * Stand-in for the GDT SDK's banner view (BannerView), with the members GuangdAdManager calls. The
  * view itself goes into the app's container; loadAD is answered on the main looper after the fixed
  * load time: the placeholder is put into this view and onADReceiv, then onADExposure, are answered.
  * A click on the placeholder answers onADClicked; with setShowClose(true) a long click stands for
  * the close button: it takes the placeholder away and answers onADClosed. destroy takes the
  * placeholder away and drops a pending load.
  */
public class BannerView extends FrameLayout {
    private final Handler handler = StandInViews.mainHandler();
    private BannerADListener listener;
    private boolean showClose;
    private TextView placeholder;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /**
      * @param seconds not used by the stand-in: its placeholder never changes, so there is nothing to
      *     rotate
      */
    public void setRefresh(int seconds) {
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    public void destroy() {
        handler.removeCallbacks(load);
        StandInViews.remove(placeholder);
        placeholder = null;
    }

    private void show() {
        StandInViews.remove(placeholder);
        placeholder = StandInViews.placeholder(getContext(), StandInViews.GDT_BANNER, "GDT banner",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onADClicked();
                        }
                    }
                });
        placeholder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!showClose) {
                    return false;
                }
                StandInViews.remove(placeholder);
                placeholder = null;
                if (listener != null) {
                    listener.onADClosed();
                }
                return true;
            }
        });
        addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (listener != null) {
            listener.onADReceiv();
            listener.onADExposure();
        }
    }
}

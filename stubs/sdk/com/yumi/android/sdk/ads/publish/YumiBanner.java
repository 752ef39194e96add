package com.yumi.android.sdk.ads.publish;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yumi.android.sdk.ads.publish.enumbean.AdSize;
import com.yumi.android.sdk.ads.publish.listener.IYumiBannerListener;

/**
 * Stand-in for the Yumi SDK's banner (YumiBanner), with the members YumiAdManager calls. A request
 * is answered on the main looper after the fixed load time with onBannerPrepared; a prepared and
 * resumed banner puts its placeholder into the container and answers onBannerExposure. A click on
 * the placeholder answers onBannerClicked, dismissBanner takes it away with onBannerClosed, and
 * onDestroy takes it away and drops a pending request.
 */
public class YumiBanner {
    private final Activity activity;
    private final Handler handler = StandInViews.mainHandler();
    private FrameLayout container;
    private IYumiBannerListener listener;
    private boolean prepared;
    private boolean resumed;
    private TextView placeholder;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            prepared = true;
            if (listener != null) {
                listener.onBannerPrepared();
            }
            show();
        }
    };

    /**
     * @param autoReload not used by the stand-in: a banner is requested once per requestYumiBanner
     */
    public YumiBanner(Activity activity, String slotId, boolean autoReload) {
        this.activity = activity;
    }

    public void setBannerContainer(FrameLayout container, AdSize size, boolean matchWidth) {
        this.container = container;
    }

    public void setChannelID(String channelId) {
    }

    public void setVersionName(String versionName) {
    }

    public void setBannerEventListener(IYumiBannerListener listener) {
        this.listener = listener;
    }

    public void requestYumiBanner() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    public void resumeBanner() {
        resumed = true;
        show();
    }

    public void dismissBanner() {
        if (placeholder != null) {
            StandInViews.remove(placeholder);
            placeholder = null;
            if (listener != null) {
                listener.onBannerClosed();
            }
        }
    }

    public void onDestroy() {
        handler.removeCallbacks(load);
        StandInViews.remove(placeholder);
        placeholder = null;
        prepared = false;
    }

    private void show() {
        if (!prepared || !resumed || placeholder != null || container == null) {
            return;
        }
        placeholder = StandInViews.placeholder(activity, StandInViews.YUMI_BANNER, "Yumi banner", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerClicked();
                }
            }
        });
        container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (listener != null) {
            listener.onBannerExposure();
        }
    }
}

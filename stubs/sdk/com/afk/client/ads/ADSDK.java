package com.afk.client.ads;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the yezi SDK's rewarded video (ADSDK), with the members AdManager calls. load is
 * answered on the main looper after the fixed load time with onAdExist(true, 0) and
 * onVideoCached(true); from then on getAdStatus answers 2 (before, 0). showAdVideo of a cached video
 * answers onVideoStart, then onVideoCompletion(false) (the reward), then onVideoClose(100), and
 * uses the video up. The listener is the one of the parameters last given to init.
 */
public class ADSDK {
    private static final ADSDK INSTANCE = new ADSDK();
    private static final int STATUS_NONE = 0;
    private static final int STATUS_CACHED = 2;

    private final Handler handler = StandInViews.mainHandler();
    private AdEventListener listener;
    private int status = STATUS_NONE;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            status = STATUS_CACHED;
            if (listener != null) {
                listener.onAdExist(true, 0);
                listener.onVideoCached(true);
            }
        }
    };

    public static ADSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, AYAdParams params) {
        listener = params.listener;
    }

    public int getAdStatus(Activity activity) {
        return status;
    }

    public void load(Activity activity) {
        handler.removeCallbacks(load);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    /**
     * Plays a cached video; without one nothing is played.
     */
    public void showAdVideo(Activity activity) {
        if (status != STATUS_CACHED) {
            return;
        }
        status = STATUS_NONE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoStart();
                    listener.onVideoCompletion(false);
                    listener.onVideoClose(100);
                }
            }
        });
    }
}

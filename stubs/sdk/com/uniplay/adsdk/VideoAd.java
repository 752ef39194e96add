package com.uniplay.adsdk;

import com.bridetra.standin.StandInViews;
import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the Uniplay SDK's rewarded video (VideoAd), with the members WanzhuanAdManager
 * calls. loadVideoAd is answered on the main looper after the fixed load time with
 * onVideoAdReady. playVideoAd of a ready video answers onVideoAdStart, then onVideoAdComplete
 * (the reward), then onVideoAdClose; without a ready video nothing is played.
 */
public class VideoAd {
    private static VideoAd instance;
    private final Handler handler = StandInViews.mainHandler();
    private VideoAdListener listener;
    private boolean ready;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            ready = true;
            if (listener != null) {
                listener.onVideoAdReady();
            }
        }
    };

    private VideoAd() {
    }

    public static synchronized VideoAd getInstance() {
        if (instance == null) {
            instance = new VideoAd();
        }
        return instance;
    }

    public void init(Context context, String appId, VideoAdListener listener) {
        this.listener = listener;
    }

    public void loadVideoAd() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    public boolean isVideoReady() {
        return ready;
    }

    public void playVideoAd() {
        if (!ready) {
            return;
        }
        ready = false;
        // Shows no video: start, reward and close arrive together; the Uniplay SDK plays a video
        // between them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoAdStart();
                    listener.onVideoAdComplete();
                    listener.onVideoAdClose();
                }
            }
        });
    }
}

package com.yumi.android.sdk.ads.publish;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;

import com.yumi.android.sdk.ads.publish.enumbean.MediaStatus;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

/**
 * Stand-in for the Yumi SDK's rewarded video (YumiMedia), with the members YumiAdManager calls.
 * The media is prepared on the main looper after the fixed load time (the manager polls
 * isMediaPrepared). showMedia of prepared media answers onMediaExposure (the start), then
 * onMediaIncentived (the reward), then onMediaClosed, and then requests the next media.
 * onDestory drops the prepared media and a pending request.
 */
public class YumiMedia {
    private final Handler handler = StandInViews.mainHandler();
    private IYumiMediaListener listener;
    private boolean prepared;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            prepared = true;
        }
    };

    public YumiMedia(Activity activity, String slotId) {
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        this.listener = listener;
    }

    public void requestYumiMedia() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, StandInViews.LOAD_TIME_MS);
    }

    public boolean isMediaPrepared() {
        return prepared;
    }

    public MediaStatus showMedia() {
        if (!prepared) {
            return MediaStatus.NOT_PREPARED;
        }
        prepared = false;
        // Shows no video: exposure, reward and close arrive together; the Yumi SDK plays a video
        // between them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMediaExposure();
                    listener.onMediaIncentived();
                    listener.onMediaClosed();
                }
                requestYumiMedia();
            }
        });
        return MediaStatus.ON_SHOW;
    }

    public void onDestory() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
    }
}

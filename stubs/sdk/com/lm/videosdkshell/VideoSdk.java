package com.lm.videosdkshell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lm.listener.OnPlayListenner;
import com.lm.listener.OnReadyListenner;

/**
 * Stand-in for the Lanmei video SDK (VideoSdk), with the static members LanmeiVideoManager calls.
 * init fetches a video, which is ready on the main looper after a fixed load time of 2 s and
 * answers onIsReady. Playing a ready video (rewarded or interstitial) answers onPlayFinish (the
 * reward), then onVideoDetailClose, and fetches the next video; without a ready video nothing is
 * played.
 */
public class VideoSdk {
    private static final long LOAD_TIME_MS = 2000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static OnReadyListenner readyListener;
    private static boolean canPlay;
    private static final Runnable load = new Runnable() {
        @Override
        public void run() {
            canPlay = true;
            if (readyListener != null) {
                readyListener.onIsReady();
            }
        }
    };

    private VideoSdk() {
    }

    public static void init(Context context, String appKey, String channel) {
        fetch();
    }

    public static void inReady(OnReadyListenner listener) {
        readyListener = listener;
    }

    /**
     * The stand-in writes no debug log, so the switch changes nothing.
     */
    public static void setDebugModel(boolean debugModel) {
    }

    public static boolean isCanPlay() {
        return canPlay;
    }

    public static void playStimulateVideo(boolean vertical, OnPlayListenner listener) {
        play(listener);
    }

    public static void playInterstitialVideo(boolean vertical, OnPlayListenner listener) {
        play(listener);
    }

    private static void play(final OnPlayListenner listener) {
        if (!canPlay) {
            return;
        }
        canPlay = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPlayFinish();
                listener.onVideoDetailClose();
                fetch();
            }
        });
    }

    private static void fetch() {
        handler.removeCallbacks(load);
        handler.postDelayed(load, LOAD_TIME_MS);
    }
}

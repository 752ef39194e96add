package com.lm.listener;

/**
 * Stand-in for the Lanmei video SDK's play listener, with the callbacks LanmeiVideoManager
 * implements.
 */
public interface OnPlayListenner {

    void onPlayFinish();

    void onPlayFail(String msg);

    void onDownloadAction();

    void onVideoDetailClose();
}

package com.lm.listener;

/**
 * Stand-in for the Lanmei video SDK's readiness listener (the name is spelled as
 * LanmeiVideoManager imports it), with the callbacks the manager implements.
 */
public interface OnReadyListenner {

    void onIsReady();

    void onNotReady(String msg);
}

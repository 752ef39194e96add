/*
 * Adds ready, failure-message and completion callbacks to the flagged click listener base.
 */
package com.bridetra.alone.ssp.listener;

/**
 * 激励视频回调
 */
public abstract class CallBackListener extends TimeOutListener {

    public abstract void onReady();

    public abstract void onFailMsg(String msg);

    public abstract void onComplete();
}

package com.yumi.android.sdk.ads.publish.listener;

/**
 * Stand-in for the Yumi SDK's rewarded video listener, with the callbacks YumiAdManager
 * implements.
 */
public interface IYumiMediaListener {

    void onMediaIncentived();

    void onMediaExposure();

    void onMediaClosed();

    void onMediaClicked();
}

package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;

/**
 * Stand-in for the Yumi SDK's interstitial listener (the name is spelled as YumiAdManager
 * imports it), with the callbacks YumiAdManager implements.
 */
public interface IYumiInterstititalListener {

    void onInterstitialPrepared();

    void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode);

    void onInterstitialExposure();

    void onInterstitialClicked();

    void onInterstitialClosed();
}

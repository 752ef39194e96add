package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;

/**
 * Stand-in for the Yumi SDK's banner listener, with the callbacks YumiAdManager implements.
 */
public interface IYumiBannerListener {

    void onBannerPrepared();

    void onBannerPreparedFailed(LayerErrorCode layerErrorCode);

    void onBannerExposure();

    void onBannerClicked();

    void onBannerClosed();
}

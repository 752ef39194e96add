package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;

/**
 * Stand-in for the Yumi SDK's native ad listener, with the callbacks YumiAdManager implements.
 */
public interface IYumiNativeListener {

    void onLayerPrepared(int count);

    void onLayerFailed(LayerErrorCode errorCode);

    void onLayerClick();
}

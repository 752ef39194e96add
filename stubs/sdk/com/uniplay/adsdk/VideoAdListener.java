package com.uniplay.adsdk;

/**
 * Stand-in for the Uniplay SDK's video listener, with the callbacks WanzhuanAdManager implements.
 */
public interface VideoAdListener {

    void onVideoAdReady();

    void onVideoAdStart();

    void onVideoAdProgress(int progress, int max);

    void onVideoAdFailed(String message);

    void onVideoAdComplete();

    void onVideoAdClose();
}

package com.uniplay.adsdk;

/**
 * Stand-in for the Uniplay SDK's banner listener, with the callbacks WanzhuanAdManager
 * implements.
 */
public interface AdBannerListener {

    void onAdShow(Object ad);

    void onAdClick();

    void onAdError(String message);
}

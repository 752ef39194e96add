package com.uniplay.adsdk;

/**
 * Stand-in for the Uniplay SDK's interstitial listener, with the callbacks WanzhuanAdManager
 * implements.
 */
public interface InterstitialAdListener {

    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdFailed(String message);

    void onInterstitialAdClose();
}

package com.uniplay.adsdk;

/**
 * Stand-in for the Uniplay SDK's splash listener, with the callbacks WanzhuanAdManager
 * implements.
 */
public interface SplashAdListener {

    void onSplashAdShow();

    void onSplashAdClick();

    void onSplashAdFailed(String message);

    void onSplashAdDismiss();
}

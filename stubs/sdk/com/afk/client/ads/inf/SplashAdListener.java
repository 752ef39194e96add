package com.afk.client.ads.inf;

/** Stand-in for the yezi SDK's SplashAdListener, as AdManager implements it. */
public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String msg);

    void onAdClick();
}

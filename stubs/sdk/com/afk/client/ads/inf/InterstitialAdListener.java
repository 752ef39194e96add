package com.afk.client.ads.inf;

/** Stand-in for the yezi SDK's InterstitialAdListener, as AdManager implements it. */
public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String msg);
}

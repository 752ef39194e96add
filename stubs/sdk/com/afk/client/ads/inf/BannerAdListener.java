package com.afk.client.ads.inf;

/** Stand-in for the yezi SDK's BannerAdListener, as AdManager implements it. */
public interface BannerAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String msg);

    void onAdClick();
}

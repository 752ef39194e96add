package com.afk.client.ads;

/** Stand-in for the yezi SDK's AdEventListener (video events), as AdManager implements it. */
public interface AdEventListener {
    void onAdExist(boolean isAdExist, long duration);

    void onVideoCached(boolean vCached);

    void onVideoStart();

    void onVideoCompletion(boolean isInteractive);

    void onVideoClose(int paramInt);

    void onVideoError(String message);

    void onLandingPageClose(boolean isClick);

    void onDownloadStart();

    void onNetRequestError(String message);
}

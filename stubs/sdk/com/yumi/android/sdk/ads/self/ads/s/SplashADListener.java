package com.yumi.android.sdk.ads.self.ads.s;

/**
 * Stand-in for the Yumi SDK's splash listener, with the callbacks YumiAdManager implements.
 */
public interface SplashADListener {

    void onSplashShow();

    void onSplashFailed(String s);

    void onSplashClose();

    void onSplashClick();
}

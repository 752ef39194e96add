package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
  * Stand-in for the GDT SDK's splash events (SplashADListener), as GuangdAdManager implements them.
  */
public interface SplashADListener {
    void onADPresent();

    void onADTick(long time);

    void onADDismissed();

    void onNoAD(AdError error);

    void onADClicked();
}

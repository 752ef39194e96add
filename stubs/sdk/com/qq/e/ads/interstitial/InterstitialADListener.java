package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

/**
  * Stand-in for the GDT SDK's interstitial events (InterstitialADListener), as GuangdAdManager
  * implements them.
  */
public interface InterstitialADListener {
    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADReceive();
}

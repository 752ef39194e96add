package com.tencent.analytics.sdk;

/** Stand-in for the Hemedia SDK's ad event Listener, as HemediaAdManager implements it. */
public interface Listener {
	void onAdInitSucessed(String message);

	void onAdInitFailed(String message);

	void onAdPresent(String message);

	void onAdNoAd(String message);

	void onAdFailed(String message);

	void onAdClosed(String message);

	void onAdClick(String message);
}

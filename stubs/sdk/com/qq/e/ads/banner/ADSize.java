package com.qq.e.ads.banner;

/** Stand-in for the GDT SDK's banner size (ADSize), with the one size GuangdAdManager uses. */
public enum ADSize {
    BANNER
}

package com.yumi.android.sdk.ads.publish.enumbean;

/**
 * Stand-in for the Yumi SDK's banner size: only the size YumiAdManager passes.
 */
public enum AdSize {
    /** 宽度随容器 */
    BANNER_SIZE_AUTO
}

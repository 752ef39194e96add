/*
 * The constants are ranked by ordinal, so inserting or reordering them changes comparisons.
 */
package com.bridetra.code.analytics.common;

/**
 * 网络类型，按序数从低到高排列；上报时当前网络的序数不低于配置的序数才发送
 */
public enum NET {
    NET_DEFAULT,
    NET_NO,
    NET_2G,
    NET_3G,
    NET_4G,
    NET_WIFI
}

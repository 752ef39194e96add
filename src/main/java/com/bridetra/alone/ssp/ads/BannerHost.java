/*
 * Keeps one static AdViewState for the whole process; it is null until something assigns it.
 */
package com.bridetra.alone.ssp.ads;

/**
 * 自有平台横幅的当前状态
 */
public class BannerHost {
    public static AdViewState currentState;
}

/*
 * One process-wide map from name to banner view. It is a plain HashMap, so it has no locking of
 * its own.
 */
package com.bridetra.alone.ssp.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * 自有平台的横幅，按名称登记
 */
public class BannerRegistry {
    public static Map<String, OwnPlatformAdView> banners = new HashMap<String, OwnPlatformAdView>();
}

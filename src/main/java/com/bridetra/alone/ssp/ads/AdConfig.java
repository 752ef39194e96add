package com.bridetra.alone.ssp.ads;

/**
 * 广告SDK全局配置
 */
public class AdConfig {

    /** 全局调试开关 */
    public static boolean debug = false;

    /** 图片加载方式 */
    public static int imageLoadType = 0;

    /** 自有广告平台：广告请求地址 */
    public static final String AD_URL = "http://ssp.platform.example/ad";

    /** 自有广告平台：事件上报地址 */
    public static final String REPORT_URL = "http://ssp.platform.example/report";
}

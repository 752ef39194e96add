package com.bridetra.platform.single.setting;

/**
 * Settings the payment SDK's caller sets.
 */
public class DKSingleSDKSettings {

    /** The carrier: "cm", "cu" or another. */
    public static String PHONE_MNC = "";

    /**
     * Mutable process-wide statics that start false until the caller sets them.
     */
    public static boolean MOBILE_MM_INIT_IS_OK = false;

    public static boolean GAMEBASE_SDK_INIT_IS_OK = false;
}

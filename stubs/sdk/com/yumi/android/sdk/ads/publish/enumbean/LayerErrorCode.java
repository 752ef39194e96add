package com.yumi.android.sdk.ads.publish.enumbean;

/**
 * Stand-in for the Yumi SDK's error codes: the two YumiAdManager hands to its listeners, with
 * their message.
 */
public enum LayerErrorCode {
    ERROR_NO_FILL("no fill"),
    CODE_FAILED("failed");

    private final String msg;

    LayerErrorCode(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}

package com.bridetra.code.analytics.upload;

/**
 * 上报请求回调
 */
public interface RecordCallback {

    /**
     * Called on the upload thread before the request starts.
     */
    void onStart();

    /**
     * @param response 响应内容，请求失败时为null
     */
    void onResponse(String response);
}

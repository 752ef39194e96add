package com.bridetra.alone.ssp.listener;

/**
 * 广告结果回调
 */
public interface ViewClickListener {

    /**
     * onClick types are 1 for close and 2 for an ad tap, as sent by VideoPlayerDialog.
     */
    void onSuccess(String msg);

    void onFailed(int code);

    /**
     * @param type 1 关闭, 2 点击
     */
    void onClick(int type);
}

/*
 * Holds one parsed server answer: a status code, a message, per-platform configuration and the ad
 * content. AdReporter.loadVideoAd counts an answer as a success only when the code is 0 and the ad
 * content is present.
 */
package com.bridetra.alone.ssp.ads;

import com.bridetra.alone.ssp.data.ViewData;

/**
 * 服务器应答
 */
public class ApiResponse {
    private int code;
    private String msg;
    private DspConfig dspConfig;
    private ViewData viewData;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setDspConfig(DspConfig dspConfig) {
        this.dspConfig = dspConfig;
    }

    public ViewData getViewData() {
        return viewData;
    }

    public void setViewData(ViewData viewData) {
        this.viewData = viewData;
    }
}

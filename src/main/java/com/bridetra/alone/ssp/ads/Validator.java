package com.bridetra.alone.ssp.ads;

import android.text.TextUtils;

/**
 * 数据校验
 */
public class Validator {

    /**
     * 非空且不是 "null" 的文本才值得解析
     */
    public static boolean isValid(String data) {
        // For example, null, "" and "null" are rejected, but " " passes because isEmpty does not
        // trim.
        return !TextUtils.isEmpty(data) && !"null".equals(data);
    }
}

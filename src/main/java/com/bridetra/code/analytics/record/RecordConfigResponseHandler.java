/*
 * Applies the JSON reply of a config request to the shared RecordConfig. An empty reply is
 * ignored. Code 1001 marks the configuration invalid and stops. Code 0 reads the enabled and
 * flush_interval fields, and any other code changes nothing. Each field is read in its own try
 * block, so a missing field leaves the others to be read, and a zero value keeps the current
 * setting.
 */
package com.bridetra.code.analytics.record;

import android.text.TextUtils;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.upload.RecordCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 获取打点配置的响应处理类
 */

final class RecordConfigResponseHandler implements RecordCallback {

    /**
     * Nothing to prepare before the request.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResponse(String response) {
        // 检查返回结果
        if (TextUtils.isEmpty(response)){
            return;
        }

        // 处理返回结果的Json数据
        try {
            JSONObject jsonObject = new JSONObject(response);
            // get returns an Object; the cast unboxes it when the parsed value is an Integer, and
            // a missing "code" key throws JSONException to the outer catch.
            int code = (int) jsonObject.get("code");
            // 检查appID的有效性
            if(code == 1001){
                // app id  无效
                RecordConfig.getInstance().setValid(false);
                RLog.u("'APP_ID' is Invalid");
                return;
            } else if(code == 0){
                try {
                    int value = (int) jsonObject.get("enabled");
                    if(value != 0){
                        // Example: enabled 2 turns reporting on, 1 turns it off, and 0 skips the
                        // setter so isOpen keeps its value.
                        RecordConfig.getInstance().setOpen(2 == value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    int value = (int) jsonObject.get("flush_interval");
                    if(value != 0){
                        // flush_interval is in seconds; 30 here gives WorkerHandler a delay of
                        // 30,000 ms.
                        RecordConfig.getInstance().setFlushInterval(value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    int value = (int) jsonObject.get("enabled");
                    if(value != 0){
                        RecordConfig.getInstance().setOpen(2 == value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    int value = (int) jsonObject.get("enabled");
                    if(value != 0){
                        RecordConfig.getInstance().setOpen(2 == value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    int value = (int) jsonObject.get("enabled");
                    if(value != 0){
                        RecordConfig.getInstance().setOpen(2 == value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            // Reached when the reply is not a JSON object or has no "code"; no setting has been
            // changed at that point.
            e.printStackTrace();
            return;
        }

    }
}

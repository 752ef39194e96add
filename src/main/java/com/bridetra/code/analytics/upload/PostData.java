/*
 * Turns a batch of stored events into the upload request body. Each event must have an "action"
 * and a "msg" field; its msg is replaced by the Base64 of the object's JSON text, or of "unknown"
 * when msg is not an object. The rewritten events are collected into an array, and
 * buildQueryString sends that array Base64-encoded again, together with the app tag.
 * ReportConfig.newInstance must have run before construction.
 */
package com.bridetra.code.analytics.upload;

import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.common.utils.Base64;
import com.bridetra.code.analytics.store.EventBatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST方式请求结构类
 * 
 */
public class PostData {
	private static String[] headerKeys = { "ua", "deviceid", "carrierinfo", "net_status", "mac_wifi", "mac_3g", "platform", "sdkver", "channelid",
			"appid", "duokuid", "baiduid" };
	private String appTag;

	private int recordCount; // 记录数

	private JSONArray records;// 所有的post json
	private JSONObject rawJson;

	/**
	 * 上报参数创建
	 * 
	 * @param batch
	 *            待上报的记录，可为null
	 */
	public PostData(EventBatch batch) {
		this.appTag = ReportConfig.getInstance().getAppTag();
		if (batch != null) {
			appendRecords(batch.getEvents());
		}
	}

	public static PostData fromStore(EventBatch batch) {
		return new PostData(batch);
	}

	/**
	 * 添加上报记录，msg字段以Base64编码
	 */
	private void appendRecords(JSONArray events) {
		// An empty batch leaves records null, so buildQueryString returns null and toDebugString
		// shows an empty body.
		if (events.length() > 0) {
			int len = events.length();
			records = new JSONArray();
			try {
				for (int i = 0; i < len; ++i) {
					// The event is the batch's own JSONObject, so its msg is overwritten inside
					// the batch as well.
					JSONObject record = (JSONObject) events.get(i);
					JSONObject msgData = null;
					// 缺少action字段时抛出JSONException
					record.getString("action");
					// An action with no msg throws too; a JSON null or any other value that is not
					// an object is sent as "unknown".
					msgData = record.get("msg") instanceof JSONObject ? record.getJSONObject("msg") : null;

					String msgStr = "unknown";
					if (msgData != null) {
						msgStr = msgData.toString();
					}
					record.put("msg", Base64.encodeToString(msgStr));
					records.put(record);
					// recordCount is set only when the last event succeeds. If the second of three
					// events lacks "action", records keeps one event and recordCount stays 0, yet
					// that one event is still sent.
					if (i == len - 1) {
						recordCount = len;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String buildQueryString() {
		if (records != null && records.length() > 0) {
			String base64 = Base64.encodeToString(records.toString());
			// msg is therefore encoded twice: once per record, then again as part of the whole
			// array. A null app tag is sent as "ac=null".
			return "ac=" + appTag + "&data=" + base64;
		}
		return null;
	}

	public String toDebugString() {
		String content;
		try {
			if (records != null) {
				content = records.toString(2);
			} else if (rawJson != null) {
				content = rawJson.toString(2);
			} else {
				content = "";
			}
		} catch (JSONException e) {
			content = null;
			e.printStackTrace();
		}
		return "post length:" + recordCount + " Content:\n" + content;
	}
}

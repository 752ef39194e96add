/*
 * Reads device, network and app-config values once per construction into a fresh map, then
 * replaces the static defaultFields with it. The most recently built factory therefore decides
 * what every reader of defaultFields sees, and build only passes this factory to a new
 * JsonBuilder.
 */
package com.bridetra.code.analytics.common;

import com.bridetra.code.analytics.ReportConfig;
import com.bridetra.code.analytics.common.device.DeviceInfo;
import com.bridetra.code.analytics.common.device.SystemInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * JsonBuilder工厂，创建时填充每条记录的公共头字段(PostData.headerKeys)
 */
public class JsonBuilderFactory {

	/** 每个JsonBuilder初始的公共字段 */
	static Map<String, Object> defaultFields = new HashMap<String, Object>();

	public JsonBuilderFactory() {
		ReportConfig config = ReportConfig.getInstance();
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("ua", DeviceInfo.getDeviceSummary());
		fields.put("deviceid", DeviceInfo.getDeviceId());
		fields.put("carrierinfo", SystemInfo.getSimOperator());
		fields.put("net_status", SystemInfo.getNetworkType());
		fields.put("mac_wifi", DeviceInfo.getMacAddress());
		fields.put("platform", "android");
		fields.put("sdkver", ReportConfig.SDK_VERSION);
		fields.put("channelid", config.getAppChannel());
		fields.put("appid", config.getAppId());
		fields.put("duokuid", config.getBrideTraId());
		fields.put("baiduid", config.getBaiDuId());
		// The values are a snapshot: a network change after construction shows only once another
		// factory is built.
		defaultFields = fields;
	}

	public JsonBuilder build() {
		return new JsonBuilder(this);
	}
}

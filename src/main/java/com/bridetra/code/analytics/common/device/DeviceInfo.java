/*
 * Provides app and device facts through static getters, each fetching its value on first use and
 * caching it in a static field. Values come from Report.getApplicationContext, the package
 * manager, telephony, Build constants or network interface files. A failed lookup is printed and
 * returns the cached default, which is empty or -1, so the next call tries again. init records the
 * app name and initialises SystemInfo, which needs Report's context to be stored already.
 */
package com.bridetra.code.analytics.common.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridetra.code.analytics.Report;
import com.bridetra.code.analytics.common.utils.FileUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * 设备类信息获取
 * 
 */
public class DeviceInfo {
	/**
	 * The context is ignored; the class keeps its data only in static fields.
	 */
	private DeviceInfo(Context context) {
		
	}
	private static DeviceInfo instance = null;
	private static int versionCode = -1;
	private static String versionName = "";
	private static String packageName = "";
	private static String deviceId = "";
	private static String spareStringG = "";
	private static String model = "";
	private static String appName;
	/**
	 * Set when the class loads, so uptime is measured from the SDK's first use and not from device
	 * boot.
	 */
	private static long startTimeMillis = System.currentTimeMillis();
	private static String spareStringI = "";
	private static String spareStringJ = "";
	private static String spareStringK = "";
	private static String macAddress = "";
	private static String deviceSummary = "";

	public static String getPackageName() {
		// The cache counts as filled only when non-empty, so an empty result is fetched again on
		// the next call.
		if (!TextUtils.isEmpty(packageName)) {
			return packageName;
		}
		try {
			Context context = Report.getApplicationContext();
			packageName = context.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
	public static void init(Context context) {
		instance = new DeviceInfo(context);
		// This reads Report's stored context and not the argument, so Report.init must store the
		// context first.
		appName = Report.getApplicationContext().getApplicationInfo().name;
		SystemInfo.getInstance().init();
	}

	public static String getVersionName() {
		if (!TextUtils.isEmpty(versionName)) {
			return versionName;
		}
		try {
			Context context = Report.getApplicationContext();
			PackageManager oPackageManager = context.getPackageManager();
			PackageInfo oPackageInfo;
			oPackageInfo = oPackageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = oPackageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}

	public static int getVersionCode() {
		// Only a positive code is cached; a failed lookup keeps -1 and a code of 0 is fetched
		// again on every call.
		if (versionCode > 0) {
			return versionCode;
		}
		try {
			Context context = Report.getApplicationContext();
			PackageManager oPackageManager = context.getPackageManager();
			PackageInfo oPackageInfo;
			oPackageInfo = oPackageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = oPackageInfo.versionCode;
		} catch (Exception e) {
			// 获取失败时保持原值
		}

		return versionCode;
	}

	public static String getDeviceId() {
		if (TextUtils.isEmpty(deviceId)) {
			try {
				Context context = Report.getApplicationContext();
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = manager.getDeviceId();
				// Only a non-empty id is stored. An empty result or a failure such as a missing
				// phone permission leaves "", so the next call retries.
				if (imei != null && imei.length() > 0) {
					deviceId = imei;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return deviceId;
	}

	public static String getModel() {
		if (TextUtils.isEmpty(model)) {
			try {
				model = android.os.Build.MODEL;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	public static long getUptimeSeconds() {
		// Integer division drops the fraction: 125,900 ms after class load gives 125.
		return (System.currentTimeMillis() - startTimeMillis) / 1000;
	}

	public static String getMacAddress() {
		if (TextUtils.isEmpty(macAddress)) {
			try {
				String address = "";
				try {
					// Only the first line of output is kept, trimmed and with its case unchanged.
					Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
					InputStreamReader ir = new InputStreamReader(process.getInputStream());
					LineNumberReader input = new LineNumberReader(ir);
					// 取第一行输出作为mac地址
					while (address != null) {
						address = input.readLine();
						if (address != null) {
							macAddress = address.trim();
							break;
						}
					}
					input.close();
					process.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The eth0 file is the fallback only when wlan0 gave nothing. Its text is
				// upper-cased and cut to 17 characters, the length of six colon-separated hex
				// pairs.
				if ("".equals(macAddress)) {
					macAddress = FileUtils.readFileText("/sys/class/net/eth0/address").toUpperCase();
					if (!TextUtils.isEmpty(macAddress) && macAddress.length() >= 17) {
						macAddress = macAddress.substring(0, 17);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return macAddress;

	}

	public static String getDeviceSummary() {
		if (TextUtils.isEmpty(deviceSummary)) {
			// Parts are joined by "|", for example maker|model|Android|release, and the result is
			// built once and then reused.
			deviceSummary = android.os.Build.MANUFACTURER + "|" + getModel() + "|Android|" + android.os.Build.VERSION.RELEASE;
		}
		return deviceSummary;
	}
}

/*
 * Collects system and network state for reports. Most members are static helpers that reach
 * Android services through Report.getApplicationContext: permission checks, network type and its
 * NET enum, connectivity, Wi-Fi BSSID, SIM operator, process name and CPU load. A single instance
 * holds the ActivityManager and a reusable MemoryInfo, which init fills when DeviceInfo.init calls
 * it. getMemoryDescription and isDebuggable read that instance, so they depend on init having run.
 * Lookup failures are mostly caught and turned into fallback values such as "unknown", "NONET",
 * false or -1.
 */
package com.bridetra.code.analytics.common.device;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridetra.code.analytics.RLog;
import com.bridetra.code.analytics.Report;
import com.bridetra.code.analytics.common.NET;
import com.bridetra.code.analytics.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统数据收集类
 * 
 */
public class SystemInfo {
	private static SystemInfo instance = new SystemInfo();
	private static final Map infoMap = new InfoMap();
	private ActivityManager activityManager;
	private int pid;
	/**
	 * Cached only when non-empty; a null or empty operator is fetched again on the next call.
	 */
	private static String simOperator;
	private boolean debuggable;
	private ActivityManager.MemoryInfo memoryInfo;

	private SystemInfo() {

	}

	public static SystemInfo getInstance() {

		return instance;
	}

	/**
	 * 取得内存使用情况的描述信息
	 * 
	 * @param level
	 *            小于等于0时先刷新内存信息
	 */
	public static String getMemoryDescription(int level) {
		// Needs init to have run first, since the report reads the ActivityManager and MemoryInfo
		// that init creates.
		return getInstance().buildMemoryReport(level);
	}

	/**
	 * 检查权限
	 * */
	public static boolean hasPermission(Context context, String permission) {
		try {
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			if (packageManager == null || packageName == null) {
				RLog.i("Can't check configuration when using a Context with null packageManager or packageName");
				return false;
			}
			int permVal = packageManager.checkPermission(permission, packageName);
			if (permVal == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				// This hint is printed only in debug mode, because RLog.u prints nothing
				// otherwise.
				RLog.u("You can fix this by adding the following to your AndroidManifest.xml file:\n" + "<uses-permission android:name=\""
						+ permission + "\" />");
				return false;
			}
		} catch (Exception e) {
			RLog.i(e.toString());
			return false;
		}
	}

	/**
	 * 始终返回false
	 * 
	 * @param packageName
	 *            包名
	 */
	public static boolean isExcluded(String packageName) {
		return false;
	}

	public static String readProcessName(int pid) {
		try {
			File cmdlineFile = new File("/proc/" + pid + "/cmdline");
			BufferedReader reader = new BufferedReader(new FileReader(cmdlineFile));
			// An empty file makes readLine return null; the resulting exception is caught and
			// gives "unknown". Any further lines replace the first, so the last line is returned.
			String cmdline = reader.readLine().trim();
			String info;

			while ((info = reader.readLine()) != null) {
				RLog.i(info);
				cmdline = info;
			}
			reader.close();
			return cmdline;
		} catch (Exception e) {
			e.printStackTrace();
			return "unknown";
		}

	}

	/**
	 * 获取WIFI的BSSID,非WIFI网络则返回空字符串
	 * */
	public static String getWifiBssid() {
		// Returns "" unless the network check reports Wi-Fi and the Wi-Fi radio is enabled.
		if(isWifi()){
		WifiManager manager = (WifiManager) Report.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (manager.isWifiEnabled()) {
			WifiInfo info = manager.getConnectionInfo();
			return info.getBSSID();
		}
		}
		return "";
	}

	private String buildMemoryReport(int level) {
		String totalMemStr;

		String availMemStr;
		String thresholdStr;

		// A positive level reuses the last snapshot, which stays all zeros until a call with level
		// 0 or less has refreshed it.
		if (level <= 0) {
			activityManager.getMemoryInfo(memoryInfo);
		}

		// totalMem is read only from API 16 on; on older releases the report shows
		// "totalMem:null".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			totalMemStr = FileUtils.formatFileSize(memoryInfo.totalMem);
		} else {
			totalMemStr = null;
		}

		availMemStr = FileUtils.formatFileSize(memoryInfo.availMem);
		thresholdStr = FileUtils.formatFileSize(memoryInfo.threshold);

		final android.os.Debug.MemoryInfo memInfo = new android.os.Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		// getTotalPrivateDirty is in kilobytes, so multiplying by 1024 gives bytes for
		// formatFileSize.
		String localMem = FileUtils.formatFileSize(memInfo.getTotalPrivateDirty() * 1024);
		// Gives a line such as totalMem:a|availMem:b|threshold:c|localMem:d|lowMem:false.
		return "totalMem:" + totalMemStr + "|availMem:" + availMemStr + "|threshold:" + thresholdStr + "|localMem:" + localMem + "|lowMem:"
				+ memoryInfo.lowMemory;
	}

	public static boolean isWifi() {
		String type = getNetworkType();
		return "WIFI".equals(type);
	}

	public static boolean isAppInBackground() {
		ActivityManager am = (ActivityManager) Report.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Returns true unless a process whose name matches the package is at foreground
		// importance; a null list also counts as background.
		List<ActivityManager.RunningAppProcessInfo> taskInfoList = am.getRunningAppProcesses();
		if (null != taskInfoList) {
			for (ActivityManager.RunningAppProcessInfo aInfo : taskInfoList) {
				if (aInfo.processName.equals(DeviceInfo.getPackageName())) {
					if (aInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static String getNetworkType() {
		// Without ACCESS_NETWORK_STATE no check is made and "NONET" is returned.
		if (!hasPermission(Report.getApplicationContext(),
				Manifest.permission.ACCESS_NETWORK_STATE)) {
			return "NONET";
		}
		ConnectivityManager connManager = (ConnectivityManager) Report
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo netWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi counts as soon as it is connecting, and it wins over any cellular type.
			if (netWifi != null && netWifi.isConnectedOrConnecting()) {
				return "WIFI";
			}
		}
		TelephonyManager phoneTM = (TelephonyManager) Report
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// Only the listed cellular types map to 2G, 3G or 4G; unknown and other types fall through
		// to "NONET".
		switch (phoneTM.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			break;
		}
		return "NONET";
	}

	/**
	 * 当前的网络是否可用
	 */
	public static boolean isNetworkConnected() {
		Context context = Report.getApplicationContext();
		if (!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
			return false;
		}
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Only the active network's state counts here, unlike getNetworkType, which also
			// accepts a Wi-Fi link that is still connecting.
			if (info != null && info.isConnected()) {
				// network is available
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	public static String getSimOperator() {
		if (TextUtils.isEmpty(simOperator)) {
			Context context = Report.getApplicationContext();
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			simOperator = manager.getSimOperator();
		}
		return simOperator;
	}

	public static NET getNetEnum() {
		String strNetType = SystemInfo.getNetworkType();
		// Strings must match getNetworkType's return values exactly; anything else gives
		// NET_DEFAULT.
		switch (strNetType) {
		case "NONET":
			return NET.NET_NO;
		case "WIFI":
			return NET.NET_WIFI;
		case "2G":
			return NET.NET_2G;
		case "3G":
			return NET.NET_3G;
		case "4G":
			return NET.NET_4G;
		default:
			return NET.NET_DEFAULT;

		}
	}

	/**
	 * 两次读取/proc/stat计算CPU占用率：第一次每读一行间隔50ms并记录cpu行数，
	 * 第二次只读取同样数量的cpu行
	 */
	public static String getCpuUsage() {
		// Worked example: if the first pass sums total 1000 and idle 600, and the second sums
		// total 1100 and idle 650, busy time grows by 450 - 400 = 50 over 100 ticks, giving
		// "0.50". The result is a fraction, not a percent.
		long[] totalCpuTime = new long[2];
		long[] idleCpuTime = new long[2];
		// A number counts only when a space comes before it, so the digits in labels like "cpu0"
		// are skipped. Totals add up every cpu line, the aggregate and each core alike.
		Pattern pattern = Pattern.compile(" [0-9]+");
		BufferedReader reader = null;
		int cpuLineCount = 0;

		for (int i = 0; i < 2; ++i) {
			totalCpuTime[i] = 0;
			idleCpuTime[i] = 0;
			try {
				FileReader fr = new FileReader("/proc/stat");
				reader = new BufferedReader(fr, 8192);

				int count = 0;
				while (true) {
					String load = reader.readLine();
					if (load == null) {
						break;
					}
					// The second pass stops after as many cpu lines as the first pass counted, so
					// both samples sum the same lines.
					if (i != 0 && count >= cpuLineCount) {
						break;
					}
					if (load.toLowerCase().startsWith("cpu")) {
						count++;
						Matcher pm = pattern.matcher(load);
						int column = 0;
						while (pm.find()) {
							try {
								long val = Long.parseLong(pm.group(0).trim());
								totalCpuTime[i] += val;
								// 0 user , 1 nice, 2 system ,3 idle, 4 iowait, 5 irq,
								// 6 softirq
								if (column == 3) {
									idleCpuTime[i] += val;
								}
								column++;
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					// The first pass reads the whole file and sleeps after every line, not just
					// the cpu lines, so the gap between samples is 50 ms times the file's line
					// count.
					if (i == 0) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						cpuLineCount = count;
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		double useage = -1;// 占用率
		// If a pass read nothing, or the totals did not change, usage stays -1 and is formatted as
		// "-1.00".
		if (totalCpuTime[0] > 0 && totalCpuTime[1] > 0 && totalCpuTime[0] != totalCpuTime[1]) {
			useage = (totalCpuTime[1] - idleCpuTime[1] - (totalCpuTime[0] - idleCpuTime[0])) * 1.0 / (totalCpuTime[1] - totalCpuTime[0]);
		}
		return String.format(Locale.CHINA, "%.2f", useage);
	}

	public static boolean isDebuggable() {
		return getInstance().debuggable;
	}

	/**
	 * Called from DeviceInfo.init, so Report must already hold its context.
	 */
	public void init() {
		activityManager = (ActivityManager) Report.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		this.pid = android.os.Process.myPid();
		this.memoryInfo = new ActivityManager.MemoryInfo();

		// isExcluded returns false for every name, so debuggable is always false.
		this.debuggable = isExcluded(Report.getApplicationContext().getPackageName());
	}

}

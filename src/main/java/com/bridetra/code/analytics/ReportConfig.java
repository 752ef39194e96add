/*
 * Holds the app identity and switches that reports are tagged with, kept as a single shared
 * instance. newInstance creates or replaces that instance, and getInstance throws until
 * newInstance has run. Report.init then calls the package-private init, which fills in the package
 * name and debug flag. Most string fields start empty, the setters only store values, and the
 * crash switch is static, so it is shared by every instance.
 */
package com.bridetra.code.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.code.analytics.common.device.DeviceInfo;
import com.bridetra.code.analytics.record.RecordConfig;

/**
 * 
 * 数据上报配置类
 */
public class ReportConfig{
    static final boolean DEBUG = false;
    public static final String SDK_VERSION = "online_analytic_1.0.0";
    public static final int SDK_VERSION_INT = 100;
    /**
     * Fixed at construction; newInstance rejects a null or empty id, so this is never empty.
     */
    private final String mAppId; // appid
    private String mBrideTraId = "";// duokuid
    private String mBaiDuId = "";// baiduid
    private String mAppChannel = ""; // 渠道id
    private String mAppVersion = ""; // 版本信息
    private String mAppPackageName = ""; // 应用包名
    private String mAppTag = ""; // 应用标志
    private RecordConfig mLogConfig;
    private boolean dev;
    /**是否开启Crash收集*/
    private static boolean crashOpen = true;
    /**
     * Static and set by init on any instance, so it does not tell which instance was initialised.
     */
    private static boolean isInit = false;
	private static ReportConfig reportConfig;

	void init(Context context, boolean dev) {
		// This overwrites any value given earlier through setAppPackageName, since Report.init
		// always calls this method.
		mAppPackageName = context.getPackageName();
		setDebug(dev);
		isInit = true;
	}

	private ReportConfig(String appId) {
		this.mAppId = appId;
	}

	public static ReportConfig getInstance() {
		if (reportConfig == null)
			throw new RuntimeException("should call 'newInstance' with 'context'");
		return reportConfig;
	}

	public static boolean isInit() {
		return isInit;
	}

	/**
	 * 应在init之前调用
	 * @param context
	 * @param appId		应用id，不能为空
	 * */
	public static ReportConfig newInstance(Context context, String appId) {
		if (context == null) {
			throw new IllegalArgumentException("init arg 'context' should not be null!");
		}
		if (TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("init arg 'appId' should not be null!");
		}
		// Each call replaces the shared instance, so settings made on an earlier instance no
		// longer reach getInstance callers.
		reportConfig = new ReportConfig(appId);
		return reportConfig;
	}

	public String getAppChannel() {
		return mAppChannel;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAppPackageName() {
		// The field starts as "" and init fills it, so this branch runs only after
		// setAppPackageName(null); DeviceInfo then supplies the package name.
		if (mAppPackageName == null) {
			return DeviceInfo.getPackageName();
		}
		return mAppPackageName;
	}

	public String getAppTag() {
		return mAppTag;
	}

	public String getAppVersion() {
		return mAppVersion;
	}

	public String getBaiDuId() {
		return mBaiDuId;
	}

	public String getBrideTraId() {
		return mBrideTraId;
	}

	public RecordConfig getLogConfig() {
		return mLogConfig;
	}

	public String getReportUrl() {
		return "http://state.report.example/bilog";
	}

	public boolean isCrashOpen() {
		return crashOpen;
	}

	/**
	 * This returns the dev flag that init or setDebug last stored; Report.init uses it to decide
	 * whether to print the startup banner.
	 */
	public boolean isDebug() {
		return dev;
	}

	public ReportConfig setAppChannel(String appChannel) {
		mAppChannel = appChannel;
		return this;
	}

	/** 一般不需要手动设置，init时用包名自动填充 */
	public ReportConfig setAppPackageName(String appPackageName) {
		mAppPackageName = appPackageName;
		return this;
	}

	/**
	 * APP的标签，上报时作为ac参数
	 * 
	 * @param appTag
	 *            应用标签
	 * */
	public void setAppTag(String appTag) {
		mAppTag = appTag;
	}

	public ReportConfig setAppVersion(String appVersion) {
		mAppVersion = appVersion;
		return this;
	}

	public void setBaiDuId(String baiduid) {
		mBaiDuId = baiduid;
	}

	/**
	 * 设置是否开启crash收集
	 * */
	public void setCrashOpen(boolean crashOpen) {
		// The field is static, so this setting survives newInstance replacing the instance. It
		// must be made before Report.init, which reads it only once.
		ReportConfig.crashOpen = crashOpen;
	}

	public ReportConfig setDebug(boolean debug) {
		this.dev = debug;
		return this;
	}

	public void setBrideTraId(String duokuid) {
		mBrideTraId = duokuid;
	}

	public void setLogConfig(RecordConfig logConfig) {
		mLogConfig = logConfig;
	}

}

/*
 * Sets up the SDK once per process and makes the host application's context available to the rest
 * of the library. Each call stores the context, applies the debug flag to the chosen ReportConfig
 * and to RLog, and only the first call goes on to initialise the shared parts: device info, local
 * storage, crash capture if enabled, the scheduler and record config. ReportConfig.newInstance
 * must have run first, because the later checks read ReportConfig.getInstance() even when a conf
 * is passed in.
 */
package com.bridetra.code.analytics;

import android.content.Context;

import com.bridetra.code.analytics.common.device.DeviceInfo;
import com.bridetra.code.analytics.crash.CrashReporter;
import com.bridetra.code.analytics.record.RecordConfig;
import com.bridetra.code.analytics.record.RecordScheduler;
import com.bridetra.code.analytics.store.ReportFacade;

/**
 * 入口类，用来初始化sdk
 * 
 */
public class Report{
	/**
	 * Set on every init call with a context, even a repeated one; a null context leaves it as it was.
	 */
	private static Context applicationContext;
	private static final Object initLock = new Object();
	private static boolean isInit = false;
	/**
	 * DeviceInfo and SystemInfo reach Android services through this getter, so it throws until
	 * init has stored a context.
	 */
	public static Context getApplicationContext() {
		if (applicationContext == null) {
			throw new IllegalStateException("You should Call init first");
		}
		return applicationContext;
	}

	public static void init(Context context, boolean dev) {
		init(context, dev, null);
	}

	public static void init(Context context, boolean dev, ReportConfig conf) {
		if (context == null) {
			throw new IllegalArgumentException("init arg 'context' should not be null!");
		}
		applicationContext = context;
		// With no conf, the one made by ReportConfig.newInstance (called before init) is used.
		conf = conf == null ? ReportConfig.getInstance() : conf;
		// These run on every call, even after setup is done, so a later init can still switch
		// debug logging on or off.
		conf.init(applicationContext, dev);
		RLog.isDebug = dev;
		// This early return skips the lock once setup is done; the second check inside the lock
		// keeps two racing first calls from running setup twice.
		if (isInit) {
			RLog.i("已经初始化过");
			return;
		}
		synchronized (initLock) {
			if (isInit == false) {
				if (ReportConfig.getInstance().isDebug()) {
					RLog.u("--------------------------------------------------------------------------------------------");
					RLog.u("debug模式开启，日志将会实时打印，请在发布时把isDebug关闭。");
					RLog.u("SDK_VERSION:" + ReportConfig.SDK_VERSION);
					RLog.u("--------------------------------------------------------------------------------------------");
				}
				/**
				 * 初始化设备信息
				 * */
				DeviceInfo.init(applicationContext);

				/**
				 * 本地存储初始化
				 * */
				ReportFacade.init(applicationContext);

				/**
				 * crash监听初始化
				 * */
				if (ReportConfig.getInstance().isCrashOpen()) {
					CrashReporter.initCrashReporter(applicationContext);
				}
				/**
				 * 定时任务初始化
				 * */
				RecordScheduler.init();
				RecordConfig.updateConfig();
			}
			// Set inside the lock, so a thread that waited on the lock sees it and skips setup.
			isInit = true;
		}
	}
}

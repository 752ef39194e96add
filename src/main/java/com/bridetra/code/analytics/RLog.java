package com.bridetra.code.analytics;

import java.util.Locale;

/**
 * Logging工具类，可全局设置是否打印日志
 * 
 */
public class RLog {
	/**
	 * Set only by Report.init; until then e, u and v print nothing, while error always prints.
	 */
	static boolean isDebug;

	/**
	 * 日志TAG
	 */
	private static final String TAG = "ReportSDK";

	public static String format(String value, String pattern) {
		// The arguments are swapped from the usual order: the pattern comes second and value is the
		// single value placed into it.
		return String.format(Locale.CHINESE, pattern, value);
	}

	private static String getDetailLog(StackTraceElement[] elements) {
		String detailLog = "";
		if (isDebug) {
			// Index 1 is the caller of u or v, because index 0 is the frame where the Throwable
			// was created.
			detailLog = "[" + elements[1].getFileName() + "->" + elements[1].getMethodName() + "()->" + elements[1].getLineNumber() + "]";
		}
		return detailLog;
	}

	/**
	 * I消息(InfoLog)，当前不输出
	 * 
	 * @param msg
	 *            Log内容
	 */
	public static void i(String msg) {
	}

	/**
	 * W消息(WarnLog)，当前不输出
	 * 
	 * @param msg
	 *            Log内容
	 */
	public static void w(String msg) {
	}

	/**
	 * 调试模式下输出Error消息(ErrorLog)
	 * 
	 * @param msg
	 *            Log内容
	 */
	public static void e(String msg) {
		if (isDebug) {
			android.util.Log.e(TAG, msg);
		}
	}

	/**
	 * 输出Error消息(ErrorLog)
	 * 
	 * @param msg
	 *            Log内容
	 */
	public static void error(String msg) {
		android.util.Log.e(TAG, msg);
	}

	/**
	 * D消息(DebugLog)，当前不输出
	 * 
	 * @param msg
	 *            Log内容
	 */
	public static void d(String msg) {
	}

	/**
	 * 输出D消息(DebugLog),打印执行该日志代码的文件和代码行数
	 * 
	 */
	public static void u(String msg) {
		if (isDebug) {
			// Building a Throwable captures the stack only to find the calling file, method and
			// line, so it is done only in debug mode.
			StackTraceElement[] elements = (new Throwable()).getStackTrace();
			msg = getDetailLog(elements) + msg;
			android.util.Log.d(TAG, msg);
		}
	}

	/**
	 * 输出v消息(VerboseLog),打印执行该日志代码的文件和代码行数
	 * 
	 */
	public static void v(String msg) {

		if (isDebug) {
			StackTraceElement[] elements = (new Throwable()).getStackTrace();
			msg = getDetailLog(elements) + msg;
			android.util.Log.v(TAG, msg);
		}
	}
}

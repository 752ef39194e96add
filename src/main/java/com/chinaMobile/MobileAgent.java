/*
 * Static facade that forwards every call to the method of the same name and parameter list on
 * com.chinaMobile.MobileAgent_, found through reflection. Each method loads that class and looks
 * up the target again on every call, so nothing is cached between calls. Public methods form the
 * app-facing API for page lifecycle, events, user state, crash listening and feedback; the
 * protected and package-private ones expose upload, preference and message helpers. Arguments pass
 * through unchanged, and results are cast back to the declared return type. Any order of calls
 * that the work needs is kept by the target class, since nothing here tracks state between calls.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Every method is static. The only instance member is Tel, so callers use the class directly and
 * never need an instance.
 */
public class MobileAgent {
	/** SDK version */
	public static final String SDK_VERSION = "3.2.1.5";

	/** Prefix of log file names */
	private static String PREFIX_LX_D = "jfd";
	/** Separator */
	protected static final String SPLITE_CHAR = "@@";
	/** 日志标签 */
	private static final String TAG = "MobileAgent";
	/** API日志标签 */
	private static final String TAGAPI = "MobileAgentAPI";
	/** 运行日志标签 */
	private static final String TAGRUN = "MobileAgentRun";
	/** 连接超时时间 */
	private static final int TIMEOUT = 1000 * 30;
	/**
	 * Same value as TIMEOUT: 1000 * 30 = 30000.
	 */
	private static final int MAXTASK = 1000 * 30;
	private static final int MAXSIZE = 10000;
	private static final int MAX_LENGTH = 2000;
	private static final int TIME_SLEEP = 0;
	/** 用户状态常量值 激活 */
	public static final String USER_STATUS_ACTIVATE = "activate";
	/** 用户状态常量值 自定义 */
	public static final String USER_STATUS_CUSTOM = "custom";
	/** 用户状态常量值 注册 */
	public static final String USER_STATUS_REGIST = "regist";
	/** 用户状态常量值 开始 */
	public static final String USER_STATUS_START = "start";
	/** 用户状态常量值 登陆 */
	public static final String USER_STATUS_LOGIN = "login";
	/** MD5 append **/
	private static final String KEY_SHARE_MD5 = "md5";

	/** For share preference key */
	private static final String KEY_SHARE_UPLOADPOPINDEX = "uploadpopindex";
	/**
	 * These constants hold preference key strings that do not always match their names, such as
	 * KEY_SHARE_UPLOADTYPE holding "send_policy" and KEY_SHARE_UPLOADPOPCOUNT holding
	 * "uploadcount". Renaming a constant keeps stored data reachable, but changing a string value
	 * leaves values saved under the old key unread.
	 */
	private static final String KEY_SHARE_UPLOADPOPCOUNT = "uploadcount";
	private static final String KEY_SHARE_UPLOADTYPE = "send_policy";
	private static final String KEY_SHARE_UPLOADLIST = "uploadList";
	private static final String KEY_SHARE_UPDATEONLYONWIFI = "updateonlyonwifi";
	private static final String KEY_SHARE_UPDATEDELAY = "updatedelay";
	private static final String KEY_SHARE_IS_FIRST = "is_first_run";
	private static final String KEY_SHARE_EVENTLOGS = "eventlogs";
	private static final String KEY_SHARE_DAY_EVENT = "eventday";
	private static final String KEY_SHARE_MONTH_EVENT = "eventmonth";
	private static final String KEY_SHARE_DAY_ACTION = "actionday";
	private static final String KEY_SHARE_MONTH_ACTION = "actionmonth";
	private static final String KEY_SHARE_DAY_SYS = "sysday";
	private static final String KEY_SHARE_MONTH_SYS = "sysmonth";

	/** Msg success */
	private static final int CODE_SUCCESS = 1;
	/** Msg network error */
	private static final int CODE_NETFAILURE = 2;
	/** Msg io error */
	private static final int CODE_IOFAILURE = 3;

	/** For log type */
	private static final int TYPE_SYSLOG = 1;
	/**
	 * The five log-type codes are the distinct ints 1 to 5, so no two types can share a code.
	 */
	private static final int TYPE_EVENTLOG = 2;
	private static final int TYPE_ACTLOG = 3;
	private static final int TYPE_ERRLOG = 4;
	private static final int TYPE_EVENTSPLOG = 5;

	/** Upload types */
	private static final int KV_UPTYPE_IMMEDIATE = 1;
	/**
	 * The upload-type codes are 1, 2 and 3. uploadType below starts at KV_UPTYPE_IMMEDIATE, which
	 * is 1.
	 */
	private static final int KV_UPTYPE_BEGIN = 2;
	private static final int KV_UPTYPE_ONCE = 3;

	/** Auto listen flag */
	private static boolean autoListenCrash = true;
	/** Update upload type */
	private static int uploadType = KV_UPTYPE_IMMEDIATE;
	/**
	 * No initializer is given, so Java sets updateDelay to 0 when the class loads.
	 */
	private static int updateDelay;
	/** MD5 switch */
	private static final boolean IS_LXAPKMD5 = true;
	/** APK MD5 */
	private static final String EVENTID_LXAPKMD5 = "#apk_security_check ";
	/**
	 * No initializer is given, so this flag starts false. Unlike the other fields, its name begins
	 * with a capital letter.
	 */
	private static boolean UpdateOnlyWifi;
	private static boolean beginning = true;
	private static int isAllow = 2;
	/**
	 * Public and not final, so code outside this class can change it at any time. It starts true.
	 */
	public static boolean isDebug = true;
	private static boolean isInit;
	private static boolean isInitJoin;
	private static String lastActivity = "";
	private static long lastTime;
	private static String sid = "";
	/** Log file names */
	private static final String FILE_ACTION_LOG = "act" + PREFIX_LX_D;
	/**
	 * PREFIX_LX_D is not final, so these names are not compile-time constants. They are built once
	 * at class initialization, in declaration order, from its value "jfd": "actjfd", "evnjfd",
	 * "espjfd", "errjfd" and "sysjfd". Assigning PREFIX_LX_D later does not change any of these
	 * names.
	 */
	private static final String FILE_EVENT_LOG = "evn" + PREFIX_LX_D;
	private static final String FILE_EVENTSP_LOG = "esp" + PREFIX_LX_D;
	private static final String FILE_ERR_LOG = "err" + PREFIX_LX_D;
	private static final String FILE_SYS_LOG = "sys" + PREFIX_LX_D;

	/**
	 * This is the only non-static field. Because every method is static, it can only be reached
	 * through a MobileAgent instance.
	 */
	TelephonyManager Tel;
	/**
	 * Three separate monitor objects, one each for the list, event and special-event paths. The
	 * synchronized uploadList below locks the MobileAgent class object, not lockList.
	 */
	private static Object lockList = new Object();
	private static Object lockEven = new Object();
	private static Object lockEvenSp = new Object();

	/**
	 * Looks up the target with boolean.class, so MobileAgent_ must declare a primitive boolean
	 * parameter. Method.invoke boxes flag to Boolean and unboxes it again for the call.
	 */
	protected static void pageAct(Context ctx, boolean flag) throws Exception {
		Class c = null;
		try {
			// Class.forName uses the class loader of MobileAgent and initializes MobileAgent_ on
			// the first call. Only ClassNotFoundException is caught here, and its stack trace is
			// printed.
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			// getDeclaredMethod finds methods of any access level declared directly in
			// MobileAgent_, but not inherited ones. The parameter types must match exactly.
			m = c.getDeclaredMethod("pageAct", Context.class, boolean.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "pageAct is null");
			// The Class object is passed as the receiver, which Method.invoke ignores when the
			// target method is static. InvocationTargetException is not caught, so any exception
			// thrown by the target leaves through the throws Exception clause, wrapped.
			m.invoke(c, ctx, flag);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards ctx unchanged to MobileAgent_.onResume(Context). The look-up and invoke steps are
	 * the same as in pageAct.
	 */
	public static void onResume(Context ctx) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("onResume", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "onResume is null");
			m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards ctx unchanged to MobileAgent_.onPause(Context). Like every wrapper here, it prints
	 * a stack trace for a missing class or method instead of throwing those exceptions.
	 */
	public static void onPause(Context ctx) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("onPause", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "onPause is null");
			m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The two-argument overload looks up onEvent(Context, String). The three-argument overload
	 * below looks up onEvent(Context, String, String), so each one reaches a different target
	 * method.
	 */
	public static void onEvent(Context ctx, String eventID) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("onEvent", Context.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "onEvent is null");
			m.invoke(c, ctx, eventID);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes eventID and eventName through in that order. Swapping them here would swap them in
	 * the target as well.
	 */
	public static void onEvent(Context ctx, String eventID, String eventName) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("onEvent", Context.class, String.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "onEvent is null");
			m.invoke(c, ctx, eventID, eventName);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards to onEventP with the same three-parameter signature as onEvent.
	 */
	protected static void onEventP(Context ctx, String eventID, String eventName) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("onEventP", Context.class, String.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "onEventP is null");
			m.invoke(c, ctx, eventID, eventName);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards to onEventSpP, which also has a Context, String, String signature.
	 */
	protected static void onEventSpP(Context ctx, String eventID, String eventName) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("onEventSpP", Context.class, String.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "onEventSpP is null");
			m.invoke(c, ctx, eventID, eventName);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Public wrapper for onEventRT. The look-up and invoke steps are the same as in the
	 * three-argument onEvent.
	 */
	public static void onEventRT(Context ctx, String eventID, String eventName) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("onEventRT", Context.class, String.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "onEventRT is null");
			m.invoke(c, ctx, eventID, eventName);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * state is forwarded without any check. Callers may pass one of the USER_STATUS_ constants,
	 * but this method does not limit the value to them.
	 */
	public static void listenUser(Context ctx, String userId, String state) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("listenUser", Context.class, String.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "listenUser is null");
			m.invoke(c, ctx, userId, state);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * appId and challenge are passed through unchanged, in the order given.
	 */
	public static void joinDu(Context ctx, String appId, String challenge) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("joinDu", Context.class, String.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "joinDu is null");
			m.invoke(c, ctx, appId, challenge);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards to listenCrash(Context). The autoListenCrash field in this class, which starts
	 * true, is neither read nor changed here.
	 */
	public static void listenCrash(Context ctx) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("listenCrash", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "listenCrash is null");
			m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a boxed Boolean, so a null argument is forwarded as null.
	 */
	public static void setAutoListenCrash(Boolean isOpen) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			// The look-up uses Boolean.class, not boolean.class. A target that declares a
			// primitive boolean parameter would not match, and NoSuchMethodException would be
			// printed.
			m = c.getDeclaredMethod("setAutoListenCrash", Boolean.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "setAutoListenCrash is null");
			m.invoke(c, isOpen);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns whatever the target returns, cast to SharedPreferences. If invoke is refused with
	 * IllegalAccessException or IllegalArgumentException, result stays null and null is returned.
	 */
	protected static SharedPreferences getEventSharedPreferences(Context ctx) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("getEventSharedPreferences", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "getEventSharedPreferences is null");
			result = m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// A target result of another type makes this cast throw ClassCastException.
		return (SharedPreferences) result;

	}

	/**
	 * Same pattern as getEventSharedPreferences, but for the getEventSpSharedPreferences target.
	 */
	protected static SharedPreferences getEventSpSharedPreferences(Context ctx) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("getEventSpSharedPreferences", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "getEventSpSharedPreferences is null");
			result = m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return (SharedPreferences) result;

	}

	/**
	 * Same pattern again, for the upload-list preferences. The target name keeps the
	 * "SharePreferences" spelling, so the string must match it exactly.
	 */
	protected static SharedPreferences getUploadListSharePreferences(Context ctx) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("getUploadListSharePreferences", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "getUploadListSharePreferences is null");
			result = m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return (SharedPreferences) result;

	}

	/**
	 * Returns the target's JSONObject, or null when invoke was refused with one of the two caught
	 * exceptions.
	 */
	protected static JSONObject createMessage(Context ctx) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("createMessage", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "createMessage is null");
			result = m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return (JSONObject) result;

	}

	/**
	 * The target's boolean result arrives boxed from Method.invoke and is cast to Boolean, then
	 * unboxed for the primitive return type.
	 */
	protected static boolean sendActionMessage(Context ctx, String sendInfo) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("sendActionMessage", Context.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "sendActionMessage is null");
			result = m.invoke(c, ctx, sendInfo);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// Unboxing happens at this return, after the try block has finished.
		return (Boolean) result;

	}

	/**
	 * url is the third argument, after sendInfo. The look-up lists the types as Context, String,
	 * String to match.
	 */
	protected static boolean sendEventMessage(Context ctx, String sendInfo, String url) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("sendEventMessage", Context.class, String.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "sendEventMessage is null");
			result = m.invoke(c, ctx, sendInfo, url);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return (Boolean) result;

	}

	/**
	 * Same shape as sendEventMessage, but for the special-event target sendEventSpMessage.
	 */
	protected static boolean sendEventSpMessage(Context ctx, String sendInfo, String url) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("sendEventSpMessage", Context.class, String.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "sendEventSpMessage is null");
			result = m.invoke(c, ctx, sendInfo, url);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return (Boolean) result;

	}

	/**
	 * Two-argument send with no url, returning the target's boxed boolean after unboxing.
	 */
	protected static boolean sendSystemMessage(Context ctx, String sendInfo) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("sendSystemMessage", Context.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "sendSystemMessage is null");
			result = m.invoke(c, ctx, sendInfo);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return (Boolean) result;

	}

	/**
	 * Void forwarder, so nothing from the target's return is used.
	 */
	protected static void pushSysLog(Context ctx) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("pushSysLog", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "pushSysLog is null");
			m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as sendSystemMessage, but for the error target sendErrorMessage.
	 */
	protected static boolean sendErrorMessage(Context ctx, String sendInfo) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("sendErrorMessage", Context.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "sendErrorMessage is null");
			result = m.invoke(c, ctx, sendInfo);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return (Boolean) result;

	}

	/**
	 * Four arguments are forwarded in the order ctx, fullUrl, feedbackId, sendInfo. The look-up's
	 * type list has three Strings to match.
	 */
	protected static void sendFeedbackMessage(Context ctx, String fullUrl, String feedbackId, String sendInfo)
			throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("sendFeedbackMessage", Context.class, String.class, String.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "sendFeedbackMessage is null");
			m.invoke(c, ctx, fullUrl, feedbackId, sendInfo);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards ctx to syncParams(Context) and returns nothing.
	 */
	protected static void syncParams(Context ctx) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("syncParams", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "syncParams is null");
			m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like pageAct, this looks up a primitive boolean parameter, and isStartUp is boxed and
	 * unboxed by Method.invoke.
	 */
	protected static void strategy(Context ctx, boolean isStartUp) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("strategy", Context.class, boolean.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "strategy is null");
			m.invoke(c, ctx, isStartUp);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * static synchronized locks MobileAgent.class for the whole reflective call. Two uploadList
	 * calls made through this class therefore run one after the other, but calls made to
	 * MobileAgent_ directly are not covered by this lock.
	 */
	synchronized static void uploadList(Context ctx) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("uploadList", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "uploadList is null");
			m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards ctx to openFeedbackDialog(Context). The context is not checked here, so any
	 * requirement on its type rests with the target.
	 */
	public static void openFeedbackDialog(Context ctx) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("openFeedbackDialog", Context.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "openFeedbackDialog is null");
			m.invoke(c, ctx);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The look-up uses int.class. type is boxed to Integer for the varargs call, and invoke
	 * unboxes it to match the primitive parameter.
	 */
	protected static boolean isOnce(Context ctx, int type) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("isOnce", Context.class, int.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "isOnce is null");
			result = m.invoke(c, ctx, type);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// The boxed result is cast to Boolean and unboxed to the primitive return type.
		return (Boolean) result;
	}

	/**
	 * Void counterpart to isOnce, taking the same Context and int pair.
	 */
	protected static void recordDate(Context ctx, int type) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("recordDate", Context.class, int.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "recordDate is null");
			m.invoke(c, ctx, type);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards eventID to recordEvent(Context, String) and discards any result.
	 */
	protected static void recordEvent(Context ctx, String eventID) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("recordEvent", Context.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "recordEvent is null");
			m.invoke(c, ctx, eventID);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the target's boolean for the same Context and eventID pair that recordEvent takes.
	 */
	protected static boolean isRecordEvent(Context ctx, String eventID) throws Exception {
		Class c = null;
		Method m = null;
		Object result = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			m = c.getDeclaredMethod("isRecordEvent", Context.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "isRecordEvent is null");
			result = m.invoke(c, ctx, eventID);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return (Boolean) result;
	}

	/**
	 * error is passed to onErr(Context, String) unchanged.
	 */
	protected static void onErr(Context ctx, String error) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("onErr", Context.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "onErr is null");
			m.invoke(c, ctx, error);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as onErr, but for the onErrP target.
	 */
	protected static void onErrP(Context ctx, String error) throws Exception {
		Class c = null;
		try {
			c = Class.forName("com.chinaMobile.MobileAgent_");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		Method m = null;
		try {
			m = c.getDeclaredMethod("onErrP", Context.class, String.class);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// 通过反射调用带参的方法
		try {
			if (m == null)
				Log.e("sec", "onErrP is null");
			m.invoke(c, ctx, error);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}

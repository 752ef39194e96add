package com.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the statistics implementation that MobileAgent loads by reflection: every static
 * method MobileAgent looks up, under the same names and parameter types. Events are kept in the
 * SharedPreferences of getEventSharedPreferences, the onEventSpP events in those of
 * getEventSpSharedPreferences, and page, user, crash, feedback and error calls in those of
 * getUploadListSharePreferences, each call as one entry "name@@argument@@…" under its running
 * number. Nothing is sent: the stand-in has no statistics server, so the send methods answer
 * false.
 */
public class MobileAgent_ {
	private static final String PREFS_EVENT = "mobileagent_event";
	private static final String PREFS_EVENTSP = "mobileagent_eventsp";
	private static final String PREFS_UPLOADLIST = "mobileagent_uploadlist";
	/** 记录日期与事件标记 */
	private static final String PREFS_STATE = "mobileagent_state";

	/** Set by setAutoListenCrash; true until changed. */
	static Boolean autoListenCrash = Boolean.TRUE;

	private MobileAgent_() {
	}

	/** Appends one call, its name and arguments joined by SPLITE_CHAR, under the next number. */
	private static synchronized void keep(SharedPreferences prefs, String name, Object... args) {
		StringBuilder record = new StringBuilder(name);
		for (Object arg : args) {
			record.append(MobileAgent.SPLITE_CHAR).append(arg);
		}
		prefs.edit().putString(String.valueOf(prefs.getAll().size()), record.toString()).commit();
	}

	private static String page(Context ctx) {
		return ctx.getClass().getName();
	}

	static void pageAct(Context ctx, boolean flag) {
		keep(getUploadListSharePreferences(ctx), "pageAct", page(ctx), flag);
	}

	static void onResume(Context ctx) {
		keep(getUploadListSharePreferences(ctx), "onResume", page(ctx));
	}

	static void onPause(Context ctx) {
		keep(getUploadListSharePreferences(ctx), "onPause", page(ctx));
	}

	static void onEvent(Context ctx, String eventID) {
		keep(getEventSharedPreferences(ctx), "onEvent", eventID);
	}

	static void onEvent(Context ctx, String eventID, String eventName) {
		keep(getEventSharedPreferences(ctx), "onEvent", eventID, eventName);
	}

	static void onEventP(Context ctx, String eventID, String eventName) {
		keep(getEventSharedPreferences(ctx), "onEventP", eventID, eventName);
	}

	static void onEventSpP(Context ctx, String eventID, String eventName) {
		keep(getEventSpSharedPreferences(ctx), "onEventSpP", eventID, eventName);
	}

	static void onEventRT(Context ctx, String eventID, String eventName) {
		keep(getEventSharedPreferences(ctx), "onEventRT", eventID, eventName);
	}

	static void listenUser(Context ctx, String userId, String state) {
		keep(getUploadListSharePreferences(ctx), "listenUser", userId, state);
	}

	static void joinDu(Context ctx, String appId, String challenge) {
		keep(getUploadListSharePreferences(ctx), "joinDu", appId, challenge);
	}

	static void listenCrash(Context ctx) {
		keep(getUploadListSharePreferences(ctx), "listenCrash");
	}

	static void setAutoListenCrash(Boolean isOpen) {
		autoListenCrash = isOpen;
	}

	static SharedPreferences getEventSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(PREFS_EVENT, Context.MODE_PRIVATE);
	}

	static SharedPreferences getEventSpSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(PREFS_EVENTSP, Context.MODE_PRIVATE);
	}

	static SharedPreferences getUploadListSharePreferences(Context ctx) {
		return ctx.getSharedPreferences(PREFS_UPLOADLIST, Context.MODE_PRIVATE);
	}

	/** The message head: SDK version, package name and time. */
	static JSONObject createMessage(Context ctx) throws JSONException {
		JSONObject message = new JSONObject();
		message.put("sdkVersion", MobileAgent.SDK_VERSION);
		message.put("packageName", ctx.getPackageName());
		message.put("time", System.currentTimeMillis());
		return message;
	}

	static boolean sendActionMessage(Context ctx, String sendInfo) {
		return false;
	}

	static boolean sendEventMessage(Context ctx, String sendInfo, String url) {
		return false;
	}

	static boolean sendEventSpMessage(Context ctx, String sendInfo, String url) {
		return false;
	}

	static boolean sendSystemMessage(Context ctx, String sendInfo) {
		return false;
	}

	static void pushSysLog(Context ctx) {
	}

	static boolean sendErrorMessage(Context ctx, String sendInfo) {
		return false;
	}

	static void sendFeedbackMessage(Context ctx, String fullUrl, String feedbackId, String sendInfo) {
	}

	static void syncParams(Context ctx) {
	}

	static void strategy(Context ctx, boolean isStartUp) {
	}

	/** Nothing is sent, so the kept calls stay in the upload list. */
	static void uploadList(Context ctx) {
	}

	/** The stand-in shows no dialog; the call is kept in the upload list. */
	static void openFeedbackDialog(Context ctx) {
		keep(getUploadListSharePreferences(ctx), "openFeedbackDialog");
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** True unless recordDate was called for this type today. */
	static boolean isOnce(Context ctx, int type) {
		return !today().equals(ctx.getSharedPreferences(PREFS_STATE, Context.MODE_PRIVATE).getString("date_" + type, ""));
	}

	static void recordDate(Context ctx, int type) {
		ctx.getSharedPreferences(PREFS_STATE, Context.MODE_PRIVATE).edit().putString("date_" + type, today()).commit();
	}

	static void recordEvent(Context ctx, String eventID) {
		ctx.getSharedPreferences(PREFS_STATE, Context.MODE_PRIVATE).edit().putBoolean("event_" + eventID, true).commit();
	}

	static boolean isRecordEvent(Context ctx, String eventID) {
		return ctx.getSharedPreferences(PREFS_STATE, Context.MODE_PRIVATE).getBoolean("event_" + eventID, false);
	}

	static void onErr(Context ctx, String error) {
		keep(getUploadListSharePreferences(ctx), "onErr", error);
	}

	static void onErrP(Context ctx, String error) {
		keep(getUploadListSharePreferences(ctx), "onErrP", error);
	}
}

/*
 * Builds one report record as a JSON object that starts from JsonBuilderFactory.defaultFields,
 * with caller data nested under a "msg" object. put writes top-level keys, while putAll and
 * putMessage write into "msg" and create it if it is missing. JSON errors are logged and
 * swallowed, and every mutator returns the same builder so calls can be chained.
 */
package com.bridetra.code.analytics.common;

import com.bridetra.code.analytics.RLog;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json构造类，用于构造json包装接口
 *
 */
public class JsonBuilder {

	private final JSONObject json;

	{
		json = new JSONObject(JsonBuilderFactory.defaultFields);
	}

	/**
	 * The factory argument is not used; the instance initializer above has already created the
	 * JSON object.
	 */
	JsonBuilder(JsonBuilderFactory f){
	}
	
	public static JsonBuilder create() {
		JsonBuilderFactory factory = new JsonBuilderFactory();
		return factory.build();
	}
	
	public JsonBuilder put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			RLog.e(e.getLocalizedMessage());
		}
		return this;
	}

	public JsonBuilder putAll(Map map) {
		if (map != null) {
			if (map.size() > 0) {
				JSONObject msgJO;
				try {
					// A missing "msg" key makes get throw, which is the normal path to creating it
					// below. A "msg" that already exists must be a JSONObject for this cast to
					// succeed.
					msgJO = (JSONObject) json.get("msg");
				} catch (JSONException e) {
					msgJO = null;
					RLog.i(e.getLocalizedMessage());
				}
				try {
					if (msgJO == null) {
						msgJO = new JSONObject();
						json.put("msg", msgJO);
					}
					Set<Map.Entry> entrys = map.entrySet();
					for (Map.Entry entry : entrys) {
						// Keys are cast to String. If a put throws, the loop stops at that entry,
						// but entries already written stay in "msg".
						msgJO.put((String) entry.getKey(), entry.getValue());
					}
				} catch (JSONException e) {
					RLog.e(e.getLocalizedMessage());
				}
			}
		}
		return this;
	}

	public String toJsonString() {
		return json.toString();
	}

	public String toPrettyString(int indentSpaces) {
		try {
			return json.toString(indentSpaces);
		} catch (JSONException e) {
			RLog.e(e.getLocalizedMessage());
		}
		// The caller gets an empty string rather than null if serialisation fails.
		return "";
	}

	public JsonBuilder putMessage(String key, Object value) {
		return put("msg", key, value);
	}
	/**
	 * Looks up, or creates, the nested object under key1 the same way putAll does, then sets a
	 * single key in it.
	 */
	private JsonBuilder put(String key1, String key2, Object value ){
		JSONObject innerJO;
		try {
			innerJO = (JSONObject) json.get(key1);
		} catch (JSONException e) {
			innerJO = null;
			RLog.i(e.getLocalizedMessage());
		}
		try {
			if (innerJO == null) {
				innerJO = new JSONObject();
				json.put(key1, innerJO);
			}
			innerJO.put(key2, value);
		} catch (JSONException e) {
			RLog.e(e.getLocalizedMessage());
		}
		return this;
	}
}

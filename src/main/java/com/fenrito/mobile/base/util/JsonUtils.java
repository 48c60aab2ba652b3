package com.fenrito.mobile.base.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具: no method throws, failures give the empty result.
 */
public class JsonUtils {

	/**
	 * The value as text; "" when data is null or the key is missing or null.
	 */
	public static String getJsonString(JSONObject data, String key) {
		if (data == null || key == null || data.isNull(key)) {
			return "";
		}
		return data.optString(key, "");
	}

	/**
	 * true for a true boolean or the text "true"; otherwise false.
	 */
	public static boolean getJsonBoolean(JSONObject data, String key) {
		return data != null && key != null && data.optBoolean(key, false);
	}

	public static void put(JSONObject data, String key, Object value) {
		try {
			data.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * null when the text is not a JSON array.
	 */
	public static JSONArray parseJsonArray(String text) {
		if (StringUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * One map per object of the array, every value as a String (null gives "").
	 */
	public static List<Map<String, Object>> parserJsonArrToMapList(JSONArray array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, getJsonString(obj, key));
			}
			list.add(map);
		}
		return list;
	}

	public static List<Map<String, Object>> parserJsonArrToMapList(String text) {
		return parserJsonArrToMapList(parseJsonArray(text));
	}
}

/*
 * Trims surrounding whitespace, such as a trailing newline, before parsing the text as a single
 * JSON object.
 */
package com.fenrito.mobile.base.net.http.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应内容为JSON对象的处理；内容不是JSON对象（如"fail"）时updateView得到null。
 */
public abstract class JSONObjectResponseProcesser extends ResponseProcesser<JSONObject> {

	@Override
	public JSONObject getReturn(String responseContent) {
		try {
			return new JSONObject(responseContent.trim());
		} catch (JSONException e) {
			// A JSON array such as "[1]" also ends here.
			return null;
		}
	}
}

/*
 * Gives string reads and writes on one private SharedPreferences file named after the package.
 * Each write goes through commit, which writes to disk on the calling thread before it returns.
 */
package com.fenrito.mobile.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写: string values in the app's default preferences file.
 */
public class SPUtils {

	private final SharedPreferences sp;

	public SPUtils(Context context) {
		sp = context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}

/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no package
 * registry serves. It keeps only the calls the app makes, and sends no data anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** 页面开始（统计用，此处不做任何事） */
	public static void onResume(Context context) {
	}

	/** 页面结束（统计用，此处不做任何事） */
	public static void onPause(Context context) {
	}
}

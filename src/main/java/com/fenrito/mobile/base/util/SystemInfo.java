package com.fenrito.mobile.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * 系统信息
 */
public class SystemInfo {

	/**
	 * SD卡根目录, "" when no external storage is mounted.
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	/**
	 * 当前版本号 (versionCode), 0 when it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}

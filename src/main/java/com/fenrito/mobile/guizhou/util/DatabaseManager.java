/*
 * Names the local database file that DataBaseUtil's QueryHelper instances open.
 */
package com.fenrito.mobile.guizhou.util;

public class DatabaseManager {
	// 本地数据库
	public static String DB_HBY = "aqi_gz.db";
}

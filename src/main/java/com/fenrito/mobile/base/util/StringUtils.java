/*
 * Null-safe emptiness checks, and extraction of the last segment of a file path.
 */
package com.fenrito.mobile.base.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 从全路径取文件名, e.g. /sdcard/a/b.jpg gives b.jpg.
	 */
	public static String parseFileName(String path) {
		if (path == null) {
			return null;
		}
		// Whichever separator comes last, '/' or '\\', is used; with neither, index is -1 and the
		// whole string is returned, e.g. "b.jpg" stays "b.jpg".
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}
}

package com.fenrito.mobile.base.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * Formats parseDate(String) tries, longest first; the whole text must match one of them.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy-MM", "HH:mm:ss", "HH:mm" };

	public static String formatDate(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/**
	 * Re-formats a date text; text that parseDate cannot read is returned unchanged.
	 */
	public static String formatDate(String dateStr, String format) {
		Date date = parseDate(dateStr);
		return date == null ? dateStr : formatDate(date, format);
	}

	/**
	 * 按指定格式解析, null when the text does not match the format.
	 */
	public static Date parseDate(String dateStr, String format) {
		if (StringUtils.isEmpty(dateStr)) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = sdf.parse(dateStr.trim(), pos);
		return pos.getIndex() == dateStr.trim().length() ? date : null;
	}

	/**
	 * 自动识别格式解析 (see PATTERNS), null when none matches.
	 */
	public static Date parseDate(String dateStr) {
		for (String pattern : PATTERNS) {
			Date date = parseDate(dateStr, pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}
}

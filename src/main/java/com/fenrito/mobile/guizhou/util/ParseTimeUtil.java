/*
 * Formats a duration in milliseconds as two-digit "mm:ss" text.
 */
package com.fenrito.mobile.guizhou.util;

public class ParseTimeUtil {

	public static String format(long time) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		// Days and hours are split off only to be subtracted, so the result holds the minutes and
		// seconds left over; 3725000 ms is 1 h 2 min 5 s and gives "02:05".
		long day = time / dd;
		long hour = (time - day * dd) / hh;
		long minute = (time - day * dd - hour * hh) / mi;
		long second = (time - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = time - day * dd - hour * hh - minute * mi - second
				* ss;

		String strMinute = minute < 10 ? "0" + minute : "" + minute; // 分钟
		String strSecond = second < 10 ? "0" + second : "" + second; // 秒
		String strMilliSecond = milliSecond < 10 ? "0" + milliSecond
				: "" + milliSecond; // 毫秒
		strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : ""
				+ strMilliSecond;
		return strMinute + ":" + strSecond;
	}
}

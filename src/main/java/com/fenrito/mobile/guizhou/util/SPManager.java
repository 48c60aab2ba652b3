/*
 * Hands out one shared SPUtils instance and names the keys used for stored preferences.
 */
package com.fenrito.mobile.guizhou.util;

import android.content.Context;

import com.fenrito.mobile.base.util.SPUtils;

public class SPManager {

	private static SPUtils sPUtilsDefault;

	public static SPUtils getSPUtils(Context context) {
		// Created on the first call with the context given then; contexts passed on later calls
		// are ignored.
		if (sPUtilsDefault == null) {
			sPUtilsDefault = new SPUtils(context);
		}

		return sPUtilsDefault;
	}

	public static final String historyUsers = "HistoryUsers";
	public static final String historyIMEI = "HistoryIMEI";
	public static final String historySIMS = "HistorySIMS";
	public static final String ServerURL = "ServerURL";
	public static final String UserName = "UserName";
	public static final String UserPass = "UserPass";
	public static final String UserEmail = "UserEmail";
	public static final String UserZidongLogin = "UserZidongLogin";
	public static final String HelpCompanyHomeShowed = "HelpCompanyHomeShowed";
}

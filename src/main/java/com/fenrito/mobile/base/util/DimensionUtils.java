/*
 * Reads sizes from the context's resources: dp to pixel conversion, screen size in pixels, and a
 * tablet test.
 */
package com.fenrito.mobile.base.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 尺寸工具
 */
public class DimensionUtils {

	public static int dip2Px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 away from zero before truncating, so halves round away from zero: at density
		// 1.5, 3 dip gives 5 and -3 dip gives -5.
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 是否平板: screen size large or xlarge.
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits, and of those sizes only LARGE and XLARGE are at or
		// above LARGE.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

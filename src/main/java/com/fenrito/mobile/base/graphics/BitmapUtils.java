package com.fenrito.mobile.base.graphics;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapUtils {

	/**
	 * 图片转Base64: the bitmap as PNG, Base64 text with line breaks (Base64.DEFAULT).
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}
}

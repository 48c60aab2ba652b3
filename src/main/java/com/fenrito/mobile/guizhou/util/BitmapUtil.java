/*
 * Writes a Bitmap as a PNG into a directory and returns the file's absolute path, or "" when
 * external storage is unavailable or writing fails; both methods do the same work.
 */
package com.fenrito.mobile.guizhou.util;

import android.graphics.Bitmap;

import com.fenrito.mobile.base.util.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	public static String saveBitmap(Bitmap bmp, String dirPath, String fileName) {
		String path = "";
		FileOutputStream image = null;
		try {
			// Nothing is written when SystemInfo reports no SD path; the caller then gets "".
			if (!"".equals(SystemInfo.getSDPath())) {
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dirPath + File.separator + fileName);
				image = new FileOutputStream(file);
				// PNG is lossless, so the quality value 90 has no effect on the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 90, image);
				image.close();
				path = file.getAbsolutePath();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return path;
	}

	public static String getThumbnailBitmap(Bitmap bmp, String dirPath,
			String fileName) {
		String path = "";
		FileOutputStream image = null;
		try {
			if (!"".equals(SystemInfo.getSDPath())) {
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// An existing file with the same name is overwritten.
				File file = new File(dirPath + File.separator + fileName);
				image = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, image);
				image.close();
				path = file.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
}

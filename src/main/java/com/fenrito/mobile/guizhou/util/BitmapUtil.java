package com.fenrito.mobile.guizhou.util;

import android.graphics.Bitmap;

import com.fenrito.mobile.base.util.SystemInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BitmapUtil {

	public static String saveBitmap(Bitmap bmp, String dirPath, String fileName) {
		String path = "";
		FileOutputStream image = null;
		try {
			if (!"".equals(SystemInfo.getSDPath())) {
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dirPath + File.separator + fileName);
				image = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, image);
			}

		} catch (FileNotFoundException e) {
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
				File file = new File(dirPath + File.separator + fileName);
				image = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, image);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return path;
	}
}

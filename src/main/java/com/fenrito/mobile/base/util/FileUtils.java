package com.fenrito.mobile.base.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 扩展名 -> MIME type; an extension not listed opens as any type.
	 */
	private static final String[][] MIME_TYPES = {
			{ "apk", "application/vnd.android.package-archive" },
			{ "mp4", "video/*" }, { "3gp", "video/*" }, { "avi", "video/*" }, { "rmvb", "video/*" },
			{ "mkv", "video/*" }, { "mov", "video/*" }, { "wmv", "video/*" }, { "flv", "video/*" },
			{ "mp3", "audio/*" }, { "amr", "audio/*" }, { "wav", "audio/*" }, { "ogg", "audio/*" },
			{ "m4a", "audio/*" }, { "aac", "audio/*" }, { "mid", "audio/*" },
			{ "jpg", "image/*" }, { "jpeg", "image/*" }, { "png", "image/*" }, { "gif", "image/*" },
			{ "bmp", "image/*" },
			{ "txt", "text/plain" }, { "htm", "text/html" }, { "html", "text/html" },
			{ "pdf", "application/pdf" }, { "doc", "application/msword" }, { "docx", "application/msword" },
			{ "xls", "application/vnd.ms-excel" }, { "xlsx", "application/vnd.ms-excel" },
			{ "ppt", "application/vnd.ms-powerpoint" }, { "pptx", "application/vnd.ms-powerpoint" },
			{ "chm", "application/x-chm" }, { "zip", "application/zip" } };

	/**
	 * 打开文件: an ACTION_VIEW intent for the file, typed by its extension. It carries
	 * FLAG_ACTIVITY_NEW_TASK, so a receiver or service context can start it too.
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
		String type = "*/*";
		for (String[] mime : MIME_TYPES) {
			if (mime[0].equals(ext)) {
				type = mime[1];
				break;
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	/**
	 * 保存图片为PNG: dirPath + fileName (dirPath ends with a separator); the folder is made
	 * when missing. A failed write is only printed.
	 */
	public static void saveBitmap(String dirPath, String fileName, Bitmap bitmap) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CloseUtils.closeOutputStream(fos);
		}
	}
}

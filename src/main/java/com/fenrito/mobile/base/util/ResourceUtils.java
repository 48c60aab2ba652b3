package com.fenrito.mobile.base.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 按名称取资源ID, so library code needs no app R class. Ids are 0 and styleables null or -1
 * when the name is unknown.
 */
public class ResourceUtils {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * An index of a styleable array, e.g. "CustomDate_db_field".
	 */
	public static int getStyleableInt(Context context, String name) {
		Object value = getStyleable(context, name);
		return value instanceof Integer ? (Integer) value : -1;
	}

	/**
	 * A styleable attribute array, e.g. "CustomDate".
	 */
	public static int[] getStyleableIntArray(Context context, String name) {
		Object value = getStyleable(context, name);
		return value instanceof int[] ? (int[]) value : null;
	}

	/** Reads a field of the app's R$styleable by reflection. */
	private static Object getStyleable(Context context, String name) {
		try {
			Class<?> clazz = Class.forName(context.getPackageName() + ".R$styleable");
			Field field = clazz.getField(name);
			return field.get(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

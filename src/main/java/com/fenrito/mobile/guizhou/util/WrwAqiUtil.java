/*
 * Maps AQI values and single-pollutant concentrations to display colors, level drawables and
 * Chinese level names. Each *LevelFW array holds the lower bounds of successive levels.
 * getWrwLevel finds the level a value falls in, and getWrwLevelColor parses the text value, calls
 * getWrwLevel and turns the level into a color resource through wrwLevelColor.
 */
package com.fenrito.mobile.guizhou.util;

import android.content.Context;
import android.graphics.Color;

import com.fenrito.mobile.guizhou.R;

/**
 * 空气AQI相关的工具
 */
public class WrwAqiUtil {

	/**
	 * Level i covers values from element i-1 up to but not including element i, and the last
	 * element starts the top level, so the seven pm25 bounds give levels 1 to 7 and the six o3
	 * bounds give levels 1 to 6.
	 */
	public static int[] pm25_24hLevelFW = new int[] {0, 36, 76, 116, 151, 251, 501 };
	public static int[] pm10_24hLevelFW = new int[] {0, 51, 151, 251, 351, 421, 601 };
	public static int[] o3LevelFW = new int[] {0, 161, 201, 301, 401, 801 };
	public static int[] so2LevelFW = new int[] {0, 151, 501, 651, 801, 1601 };
	public static int[] no2LevelFW = new int[] {0, 101, 201, 701, 1201, 2341 };
	public static int[] coLevelFW = new int[] {0, 5001, 10001, 35001, 60001, 90001 };
	/**
	 * AQI分析
	 */
	public static int compareAQI_(int value) {
		// Zero and negative values stay white.
		int color = Color.WHITE;
		// This check stands apart from the else-if chain, so 1 to 50 keep green only because none
		// of the later ranges match; 120, for example, falls in 101–150 and gets RGB 255,168,24.
		if (value > 0 && value <= 50)
			color = Color.GREEN;
		if (value >= 51 && value <= 100) {
			color = Color.argb(255, 255, 255, 17);
		} else if (value >= 101 && value <= 150) {
			color = Color.argb(255, 255, 168, 24);
		} else if (value >= 151 && value <= 200) {
			color = Color.RED;
		} else if (value >= 201 && value <= 300) {
			color = Color.argb(255, 128, 0, 128);
		} else if (value > 300) {
			color = Color.argb(255, 99, 16, 16);
		}
		return color;
	}

	/**
	 * 空气质量等级翻译 AQI
	 */
	public static String wrLevel(int value) {
		// The ranges are 0–50, 51–100, 101–150, 151–200, 201–300 and above 300; a negative value
		// matches none and returns an empty string.
		String aqi_result = "";
		if (value >= 0 && value < 51) {
			aqi_result = "优";
		} else if (value > 50 && value < 101) {
			aqi_result = "良";
		} else if (100 < value && value < 151) {
			aqi_result = "轻度污染";
		} else if (150 < value && value < 201) {
			aqi_result = "中度污染";
		} else if (200 < value && value < 301) {
			aqi_result = "重度污染";
		} else if (300 < value) {
			aqi_result = "严重污染";
		}
		return aqi_result;
	}

	/**
	 * 空气质量等级背景 AQI
	 */
	public static int wrLevelBack(int value) {
		// The level-1 drawable is the default, so zero and negative values get it as well.
		int aqi_result = R.drawable.draw_aqi_level1;
		if (value > 50 && value < 101) {
			aqi_result = R.drawable.draw_aqi_level2;
		} else if (100 < value && value < 151) {
			aqi_result = R.drawable.draw_aqi_level3;
		} else if (150 < value && value < 201) {
			aqi_result = R.drawable.draw_aqi_level4;
		} else if (200 < value && value < 301) {
			aqi_result = R.drawable.draw_aqi_level5;
		} else if (300 < value) {
			aqi_result = R.drawable.draw_aqi_level6;
		}
		return aqi_result;
	}

	/**
	 * AQI分析
	 */
	public static int compareAQI_(Context context, String aqivalue) {
		int color = context.getResources().getColor(R.color.color_aqi_level1);

		return color;

	}

	/**
	 * 污染物等级背景色
	 */
	public static int getWrwLevelColor(Context context, String wrwname,
			String wrwvalue) {
		int value = 0;
		// For "co" the text goes through strToDouble with 1000 as the second argument and is
		// truncated by intValue; other names are parsed as integers.
		if ("co".equals(wrwname)) {
			value = CommonUtil.strToDouble(wrwvalue, 1000).intValue();
		} else {
			value = CommonUtil.strToInteger(wrwvalue);
		}
		int level = getWrwLevel(wrwname, value);
		return wrwLevelColor(context, level);
	}

	/**
	 * 污染等级的背景色
	 */
	public static int wrwLevelColor(Context context, int value) {
		// Any level outside 1–7 keeps the level-1 color.
		int color = context.getResources().getColor(R.color.color_aqi_level1);
		switch (value) {
		case 1:
			color = context.getResources().getColor(R.color.color_aqi_level1);
			break;
		case 2:
			color = context.getResources().getColor(R.color.color_aqi_level2);
			break;
		case 3:
			color = context.getResources().getColor(R.color.color_aqi_level3);
			break;
		case 4:
			color = context.getResources().getColor(R.color.color_aqi_level4);
			break;
		case 5:
			color = context.getResources().getColor(R.color.color_aqi_level5);
			break;
		case 6:
			color = context.getResources().getColor(R.color.color_aqi_level6);
			break;
		case 7:
			color = context.getResources().getColor(R.color.color_aqi_level7);
			break;
		}
		return color;
	}

	/**
	 * 获取污染的分类
	 */
	public static int getWrwLevel(String wrwname, int value) {
		// Level 1 is also the result when the name is not one of the six handled ones, or when a
		// negative value falls below every first bound.
		int wrwLevel = 1;
		if ("pm25".equals(wrwname)) {
			// The loop checks ranges from the bottom. For pm25 80, i=1 fails on 80<36, i=2 fails
			// on 80<76 and i=3 passes with 76≤80<116, giving level 3. When i equals the array
			// length the upper test is skipped, so pm25 600 reaches level 7.
			for (int i = 1; i <= pm25_24hLevelFW.length; i++) {
				if (i == 0) {
					if (value >= pm25_24hLevelFW[0] && value < pm25_24hLevelFW[1]) {
						wrwLevel = i;
						break;
					}
				} else {
					// 超过最高限值时归入最高等级
					if (value >= pm25_24hLevelFW[i - 1]
							&& (i == pm25_24hLevelFW.length || value < pm25_24hLevelFW[i])) {
						wrwLevel = i;
						break;
					}
				}
			}
		} else if ("pm10".equals(wrwname)) {
			// Same scheme as pm25 with the pm10 bounds; 160 gives level 3 because 151≤160<251.
			for (int i = 1; i <= pm10_24hLevelFW.length; i++) {
				if (i == 0) {
					if (value >= pm10_24hLevelFW[0] && value < pm10_24hLevelFW[1]) {
						wrwLevel = i;
						break;
					}
				} else {
					if (value >= pm10_24hLevelFW[i - 1]
							&& (i == pm10_24hLevelFW.length || value < pm10_24hLevelFW[i])) {
						wrwLevel = i;
						break;
					}
				}
			}

		} else if ("o3".equals(wrwname)) {
			for (int i = 1; i <= o3LevelFW.length; i++) {
				if (i == 0) {
					if (value >= o3LevelFW[0] && value < o3LevelFW[1]) {
						wrwLevel = i;
						break;
					}
				} else {
					if (value >= o3LevelFW[i - 1]
							&& (i == o3LevelFW.length || value < o3LevelFW[i])) {
						wrwLevel = i;
						break;
					}
				}
			}

		} else if ("so2".equals(wrwname)) {
			for (int i = 1; i <= so2LevelFW.length; i++) {
				if (i == 0) {
					if (value >= so2LevelFW[0] && value < so2LevelFW[1]) {
						wrwLevel = i;
						break;
					}
				} else {
					if (value >= so2LevelFW[i - 1]
							&& (i == so2LevelFW.length || value < so2LevelFW[i])) {
						wrwLevel = i;
						break;
					}
				}
			}
		} else if ("no2".equals(wrwname)) {
			for (int i = 1; i <= no2LevelFW.length; i++) {
				if (i == 0) {
					if (value >= no2LevelFW[0] && value < no2LevelFW[1]) {
						wrwLevel = i;
						break;
					}
				} else {
					if (value >= no2LevelFW[i - 1]
							&& (i == no2LevelFW.length || value < no2LevelFW[i])) {
						wrwLevel = i;
						break;
					}
				}
			}
		} else if ("co".equals(wrwname)) {
			// The converted co value is ranked the same way; 12000 gives level 3 because
			// 10001≤12000<35001.
			for (int i = 1; i <= coLevelFW.length; i++) {
				if (i == 0) {
					if (value >= coLevelFW[0] && value < coLevelFW[1]) {
						wrwLevel = i;
						break;
					}
				} else {
					if (value >= coLevelFW[i - 1]
							&& (i == coLevelFW.length || value < coLevelFW[i])) {
						wrwLevel = i;
						break;
					}
				}
			}
		}

		return wrwLevel;
	}

}

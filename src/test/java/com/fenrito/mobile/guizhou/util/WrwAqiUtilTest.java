/*
 * Table-driven Robolectric tests of WrwAqiUtil's level mapping and of CommonUtil.strToInteger. In
 * the AQI test, each array holds the expected result for the value at the same index. The values
 * sit at both edges of each band, so one loop checks text, background drawable and colour
 * together. The pollutant test checks each limit and the value one above it. It then checks the
 * colour lookup, which takes string values.
 */
package com.fenrito.mobile.guizhou.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WrwAqiUtilTest {

	@Test
	public void aqiLevelTextBackgroundAndColourAtEachBoundary() {
		// The bands are 0–50, 51–100, 101–150, 151–200, 201–300 and above 300.
		int[] values = { 0, 50, 51, 100, 101, 150, 151, 200, 201, 300, 301 };
		String[] text = { "优", "优", "良", "良", "轻度污染", "轻度污染", "中度污染", "中度污染", "重度污染", "重度污染", "严重污染" };
		int[] back = { R.drawable.draw_aqi_level1, R.drawable.draw_aqi_level1, R.drawable.draw_aqi_level2,
				R.drawable.draw_aqi_level2, R.drawable.draw_aqi_level3, R.drawable.draw_aqi_level3, R.drawable.draw_aqi_level4,
				R.drawable.draw_aqi_level4, R.drawable.draw_aqi_level5, R.drawable.draw_aqi_level5, R.drawable.draw_aqi_level6 };
		int yellow = Color.argb(255, 255, 255, 17), orange = Color.argb(255, 255, 168, 24);
		int purple = Color.argb(255, 128, 0, 128), maroon = Color.argb(255, 99, 16, 16);
		// 0 and 50 share text and background but expect different colours: WHITE and GREEN.
		int[] colour = { Color.WHITE, Color.GREEN, yellow, yellow, orange, orange, Color.RED, Color.RED, purple, purple, maroon };
		for (int i = 0; i < values.length; i++) {
			// The value in each message names the failing case.
			assertEquals("wrLevel " + values[i], text[i], WrwAqiUtil.wrLevel(values[i]));
			assertEquals("wrLevelBack " + values[i], back[i], WrwAqiUtil.wrLevelBack(values[i]));
			assertEquals("compareAQI_ " + values[i], colour[i], WrwAqiUtil.compareAQI_(values[i]));
		}
	}

	@Test
	public void pollutantLevelsChangeJustAboveEachLimit() {
		// the last value of each level; the value above it is in the next level, above the last limit the top one
		String[] names = { "pm25", "pm10", "o3", "so2", "no2", "co" };
		// o3, so2, no2 and co have five limits, so their top level is 6. pm25 and pm10 have six
		// limits, so their top level is 7.
		int[][] limits = { { 35, 75, 115, 150, 250, 500 }, { 50, 150, 250, 350, 420, 600 }, { 160, 200, 300, 400, 800 },
				{ 150, 500, 650, 800, 1600 }, { 100, 200, 700, 1200, 2340 }, { 5000, 10000, 35000, 60000, 90000 } };
		for (int n = 0; n < names.length; n++) {
			assertEquals(names[n] + " 0", 1, WrwAqiUtil.getWrwLevel(names[n], 0));
			for (int k = 0; k < limits[n].length; k++) {
				// For limit index k, the limit itself is level k+1 and one above it is level k+2.
				// For example, pm25 at 35 gives 1 and at 36 gives 2.
				assertEquals(names[n] + " " + limits[n][k], k + 1, WrwAqiUtil.getWrwLevel(names[n], limits[n][k]));
				assertEquals(names[n] + " " + (limits[n][k] + 1), k + 2, WrwAqiUtil.getWrwLevel(names[n], limits[n][k] + 1));
			}
		}
		// CO comes in mg/m³ and is compared in μg/m³; the others as they are
		Context c = RuntimeEnvironment.getApplication();
		// co 5 mg/m³ is 5000 μg/m³, the level 1 limit. 35.5 is 35500, above 35000, so it is level
		// 4.
		assertEquals(c.getResources().getColor(R.color.color_aqi_level1), WrwAqiUtil.getWrwLevelColor(c, "co", "5"));
		assertEquals(c.getResources().getColor(R.color.color_aqi_level4), WrwAqiUtil.getWrwLevelColor(c, "co", "35.5"));
		// pm25 at 501 is above its last limit of 500, so it is level 7.
		assertEquals(c.getResources().getColor(R.color.color_aqi_level7), WrwAqiUtil.getWrwLevelColor(c, "pm25", "501"));
	}

	@Test
	public void anEmptyNonNumericOrOutOfRangeAqiCountsAsZero() {
		// Empty, non-numeric and too-large input all give 0. 99999999999 does not fit in an int.
		assertEquals(0, CommonUtil.strToInteger(""));
		assertEquals(0, CommonUtil.strToInteger("--"));
		assertEquals(0, CommonUtil.strToInteger("99999999999"));
		assertEquals(57, CommonUtil.strToInteger("57"));
		// So a missing AQI shows as 优.
		assertEquals("优", WrwAqiUtil.wrLevel(CommonUtil.strToInteger("")));
	}
}

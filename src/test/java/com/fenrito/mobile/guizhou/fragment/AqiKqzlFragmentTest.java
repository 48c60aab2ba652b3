/*
 * Checks the page MainActivity opens on. Five cities' readings are written as aqi.json. The page
 * must show 贵阳's value with its level, publish time and six pollutant rows, store every city
 * through DataBaseUtil, and list the flagged cities. Then the test refreshes with year-old
 * readings, opens the drawer and cuts the network, checking the same views after each step.
 * Host.await idles the main looper until server answers have reached the views.
 */
package com.fenrito.mobile.guizhou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.THotCity;
import com.fenrito.mobile.guizhou.ui.MainActivity;
import com.fenrito.mobile.guizhou.util.DataBaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AqiKqzlFragmentTest {

	/** One reading as the server's aqi.json holds it (pm2_5 = pm2_5_24h, pm10 = pm10_24h). */
	private static String city(String area, String aqi, String pm25, String pm10, String o3, String so2, String no2,
			String co, String time) {
		// Explicit argument indices let nine arguments fill eleven fields: %3$s fills pm2_5 and
		// pm2_5_24h, and %4$s fills both pm10 fields.
		return String.format("{\"area\":\"%s\",\"aqi\":\"%s\",\"pm2_5\":\"%3$s\",\"pm2_5_24h\":\"%3$s\",\"pm10\":\"%4$s\","
				+ "\"pm10_24h\":\"%4$s\",\"o3\":\"%5$s\",\"so2\":\"%6$s\",\"no2\":\"%7$s\",\"co\":\"%8$s\",\"time_point\":\"%9$s\"}",
				area, aqi, pm25, pm10, o3, so2, no2, co, time);
	}

	private static String readings(String guiyangAqi, String time, String beijingAqi) {
		// 贵阳's pollutants are picked so each one lands on a different level colour in assertWrw
		// (level 2 to 6, and level 1 for CO). 深圳 has an empty AQI.
		return "[" + city("贵阳", guiyangAqi, "36", "151", "301", "801", "2341", "1.4", time) + ","
				+ city("遵义", "45", "27", "44", "52", "11", "19", "0.6", time) + ","
				+ city("北京", beijingAqi, "95", "140", "66", "12", "58", "1.4", time) + ","
				+ city("广州", "300", "40", "70", "88", "8", "42", "0.9", time) + ","
				+ city("深圳", "", "25", "42", "71", "6", "29", "0.6", time) + "]";
	}

	@Test
	public void pageShowsGuiyangStoresEveryCityAndListsTheHotOnes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// One instant feeds both time_point and the expected "HH:mm", so the two agree unless the
		// clock passes a minute between them.
		Calendar now = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Host.data("aqi.json", readings("300", f.format(now.getTime()), "157"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.hotcitylist);
		TextView aqi = main.findViewById(R.id.text_aqi_value);
		TextView level = main.findViewById(R.id.text_wrw_level);
		TextView time = main.findViewById(R.id.text_fbsj);
		// Waits for both the three listed cities and 贵阳's value, since the two are checked
		// separately below.
		Host.await(() -> list.getAdapter().getCount() == 3 && "300".equals(aqi.getText().toString()));

		assertEquals("重度污染", level.getText().toString());
		assertEquals(View.VISIBLE, level.getVisibility());
		assertEquals(R.drawable.draw_aqi_level5, shadowOf(level.getBackground()).getCreatedFromResId());
		// A reading from today shows 今天 with hours and minutes.
		assertEquals("今天 " + new SimpleDateFormat("HH:mm").format(now.getTime()) + "发布", time.getText().toString());
		// the six pollutants, each with its own level colour
		assertWrw(main, R.id.layout_wrw_pm25, "PM25", "36", R.string.wrw_dw_not_co, R.color.color_aqi_level2);
		assertWrw(main, R.id.layout_wrw_pm10, "PM10", "151", R.string.wrw_dw_not_co, R.color.color_aqi_level3);
		assertWrw(main, R.id.layout_wrw_o3, "O3", "301", R.string.wrw_dw_not_co, R.color.color_aqi_level4);
		assertWrw(main, R.id.layout_wrw_so2, "SO2", "801", R.string.wrw_dw_not_co, R.color.color_aqi_level5);
		assertWrw(main, R.id.layout_wrw_no2, "NO2", "2341", R.string.wrw_dw_not_co, R.color.color_aqi_level6);
		assertWrw(main, R.id.layout_wrw_co, "CO", "1.4", R.string.wrw_dw_co, R.color.color_aqi_level1);
		// every city stored, the three flagged ones listed (广州 at exactly 300, 深圳 without an AQI)
		List<String> stored = new ArrayList<String>();
		for (THotCity c : DataBaseUtil.getAllHotCity(app)) {
			stored.add(c.getCityname() + c.getAqi() + c.getFlag());
		}
		// Each entry joins name, AQI and flag. 贵阳3000 is 300 with flag 0, 北京1571 is 157 with flag
		// 1, and 深圳1 is an empty AQI with flag 1. Only 北京, 广州 and 深圳 are flagged 1.
		assertEquals("[贵阳3000, 遵义450, 北京1571, 广州3001, 深圳1]", stored.toString());
		// The flagged cities appear in file order.
		assertRow(list, 0, "北京", "157", "中度污染", Color.RED);
		assertRow(list, 1, "广州", "300", "重度污染", Color.argb(255, 128, 0, 128));
		// An empty AQI shows as 优 in white.
		assertRow(list, 2, "深圳", "", "优", Color.WHITE);

		// refresh: the icon spins while loading; a reading from a year back shows its date
		Calendar old = (Calendar) now.clone();
		// now is cloned, so it keeps today's instant while old moves a year back.
		old.add(Calendar.YEAR, -1);
		Host.data("aqi.json", readings("51", f.format(old.getTime()), "201"));
		ImageView refresh = main.findViewById(R.id.image_refresh);
		refresh.performClick();
		// The animation is set at the tap itself, before the looper has run anything.
		assertNotNull(refresh.getAnimation());
		// Both the new value and the cleared animation are awaited: the spin stops only when
		// loading ends.
		Host.await(() -> "51".equals(aqi.getText().toString()) && refresh.getAnimation() == null);
		assertEquals("良", level.getText().toString());
		assertEquals(R.drawable.draw_aqi_level2, shadowOf(level.getBackground()).getCreatedFromResId());
		// A reading not from today shows month and day instead of 今天.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(old.getTime()) + "发布", time.getText().toString());
		// The city list updates apart from the main reading, so its first item is awaited on its
		// own.
		Host.await(() -> "201".equals(((THotCity) list.getAdapter().getItem(0)).getAqi()));
		// 201 falls in the same band as 广州's 300: 重度污染 in purple.
		assertRow(list, 0, "北京", "201", "重度污染", Color.argb(255, 128, 0, 128));

		// the drawer flips its arrow and hides the city list
		((SlidingDrawer) main.findViewById(R.id.sliding_lookwrw_content)).open();
		assertEquals(R.drawable.sys_down, shadowOf(main.findViewById(R.id.image_sys_up).getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_city_list).getVisibility());

		// no network: a toast and no request
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		refresh.performClick();
		// The toast is already there without idling the looper, and no spin starts: the network
		// check stops the refresh before any request.
		assertEquals("请检查您的网络！", ShadowToast.getTextOfLatestToast());
		assertNull(refresh.getAnimation());
	}

	private static void assertWrw(MainActivity main, int row, String name, String value, int unit, int colour) {
		View v = main.findViewById(row);
		assertEquals(name, ((TextView) v.findViewById(R.id.text_wrw_name)).getText().toString());
		assertEquals(value, ((TextView) v.findViewById(R.id.text_wrw_value)).getText().toString());
		assertEquals(main.getString(unit), ((TextView) v.findViewById(R.id.text_wrw_dw)).getText().toString());
		// The colour is read from the ColorDrawable background of the colour view and compared
		// with the resource colour.
		assertEquals(main.getResources().getColor(colour), ((ColorDrawable) v.findViewById(R.id.view_wrw_color).getBackground()).getColor());
	}

	private static void assertRow(ListView list, int i, String name, String aqi, String level, int colour) {
		// Builds row i afresh from the adapter, with no header offset, since this ListView has
		// none.
		View row = list.getAdapter().getView(i, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.text_city_name)).getText().toString());
		assertEquals(aqi, ((TextView) row.findViewById(R.id.text_city_aqi)).getText().toString());
		TextView l = row.findViewById(R.id.text_city_level);
		assertEquals(level, l.getText().toString());
		assertEquals(colour, l.getCurrentTextColor());
	}
}

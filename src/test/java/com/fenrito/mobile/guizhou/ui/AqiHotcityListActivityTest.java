/*
 * Checks the hot-city choice screen end to end, from a served list of seven areas to the air
 * page's rows. The main screen starts with three cities in its air list, then opens the choice
 * screen for a result. Taps on the grid toggle cities, with at most five chosen. The confirm menu
 * needs at least three. The saved flags are read back from the database, and the screen's result
 * is fed to the main screen, whose list must then show the chosen three in order.
 */
package com.fenrito.mobile.guizhou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.THotCity;
import com.fenrito.mobile.guizhou.util.DataBaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(AppTestRunner.class)
public class AqiHotcityListActivityTest {

	@Test
	public void choiceTogglesAtMostFiveNeedsThreeSavesFlagsAndThePageFollows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// s accumulates a JSON array of seven areas; area i gets aqi 40 + i * 30, so 贵阳 40, 遵义 70,
		// 安顺 100, up to 深圳 220.
		String t = "2024-05-20 14:00:00", s = "";
		String[] names = { "贵阳", "遵义", "安顺", "六盘水", "北京", "广州", "深圳" };
		for (int i = 0; i < names.length; i++) {
			s += (i == 0 ? "[" : ",") + "{\"area\":\"" + names[i] + "\",\"aqi\":\"" + (40 + i * 30) + "\",\"pm2_5\":\"30\",\"pm2_5_24h\":\"30\","
					+ "\"pm10\":\"40\",\"pm10_24h\":\"40\",\"o3\":\"50\",\"so2\":\"9\",\"no2\":\"20\",\"co\":\"0.7\",\"time_point\":\"" + t + "\"}";
		}
		// The joined array, closed with "]", is handed to Host.data as aqi.json before the main
		// screen is built.
		Host.data("aqi.json", s + "]");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.hotcitylist);
		// The list fills after setup returns, so its row count is polled until it reaches three.
		Host.await(() -> list.getAdapter().getCount() == 3);

		main.findViewById(R.id.text_addcity).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AqiHotcityListActivity.class.getName(), started.intent.getComponent().getClassName());
		AqiHotcityListActivity choice = Robolectric.buildActivity(AqiHotcityListActivity.class, started.intent).setup().get();
		GridView grid = choice.findViewById(R.id.grid_city_list);
		TextView chosen = choice.findViewById(R.id.text_citynames);
		assertEquals(7, grid.getAdapter().getCount());
		// Three cities are chosen before any tap, so the first two taps reach five and the third
		// is refused.
		assertEquals("北京,广州,深圳", chosen.getText().toString().trim());

		tap(grid, 0, 1, 2); // 贵阳, 遵义 on; 安顺 refused: five at most
		assertEquals("北京,广州,深圳,贵阳,遵义", chosen.getText().toString().trim());
		// Positions 0, 1 and 4 to 6 carry the mark; 2 and 3 do not.
		assertChecked(grid, true, true, false, false, true, true, true);
		tap(grid, 4, 5, 6); // 北京, 广州, 深圳 off
		assertChecked(grid, true, true, false, false, false, false, false);
		// the menu's confirm with two cities
		shadowOf(choice).getOptionsMenu().performIdentifierAction(R.id.menu_confirm, 0);
		// With two cities left, confirm shows this toast and the screen stays open.
		assertEquals("请选择至少三个城市", ShadowToast.getTextOfLatestToast());
		assertFalse(choice.isFinishing());

		tap(grid, 2);
		assertEquals("贵阳,遵义,安顺", chosen.getText().toString().trim());
		shadowOf(choice).getOptionsMenu().performIdentifierAction(R.id.menu_confirm, 0);
		assertTrue(choice.isFinishing());
		// The confirmed choice finishes with result code 0, the code passed on to the main screen
		// below.
		assertEquals(0, shadowOf(choice).getResultCode());
		// the flags saved in the database
		List<THotCity> flagged = Host.await(() -> {
			List<THotCity> l = DataBaseUtil.getHotCityList(app); // read once: the save runs in the background
			return l.size() == 3 && "贵阳".equals(l.get(0).getCityname()) ? l : null;
		});
		assertEquals("遵义", flagged.get(1).getCityname());
		assertEquals("安顺", flagged.get(2).getCityname());

		// the air page's list follows the choice
		shadowOf(main).receiveResult(started.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		// After receiveResult the list already holds the three chosen rows, with no wait.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("安顺", ((TextView) row.findViewById(R.id.text_city_name)).getText().toString());
		// The 安顺 row shows aqi 100 (40 + 2 * 30), level 良, drawn in argb(255, 255, 255, 17).
		assertEquals("100", ((TextView) row.findViewById(R.id.text_city_aqi)).getText().toString());
		assertEquals("良", ((TextView) row.findViewById(R.id.text_city_level)).getText().toString());
		assertEquals(Color.argb(255, 255, 255, 17), ((TextView) row.findViewById(R.id.text_city_level)).getCurrentTextColor());
	}

	/**
	 * Each position is clicked with a freshly built row view, using the position as both position
	 * and id. The main looper is then drained so posted UI updates land before the caller asserts.
	 */
	private static void tap(GridView grid, int... positions) {
		for (int p : positions) {
			grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A fresh row view is built for each position, and its selected mark must be VISIBLE when
	 * checked and INVISIBLE otherwise; a failure names the position.
	 */
	private static void assertChecked(GridView grid, boolean... checked) {
		for (int p = 0; p < checked.length; p++) {
			View mark = grid.getAdapter().getView(p, null, grid).findViewById(R.id.image_sys_selected);
			assertEquals("city " + p, checked[p] ? View.VISIBLE : View.INVISIBLE, mark.getVisibility());
		}
	}
}

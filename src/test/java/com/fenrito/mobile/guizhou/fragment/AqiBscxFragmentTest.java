/*
 * Drives the 办事查询 page of MainActivity under Robolectric against the stub server. Each test first
 * writes approvals.json with Host.data, then opens the page, taps, types and pulls as a user
 * would, and reads rows back through the list's adapter. The helpers rely on XListView's adapter
 * having a header at position 0, data rows from position 1, and the footer last. Host.await idles
 * the main looper between checks, so server answers reach the list while the test waits.
 */
package com.fenrito.mobile.guizhou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrito.mobile.base.view.listview.XListView;
import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.adapter.AqiHomeApapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AqiBscxFragmentTest {

	/** n approvals SP001.. in file order; the first `water` are 水务 companies, the rest 矿业. */
	public static String approvals(int n, int water) {
		// For i = 3 and water = 2, the entry is SP003, 项目3, 矿业公司3, APPLYTIME 2024-05-03, CSTATUS
		// 办理中 (odd i), while even i gives 已办结. The day is i itself, and the tests keep n at 25.
		StringBuilder s = new StringBuilder("[");
		for (int i = 1; i <= n; i++) {
			// The comma goes before every entry but the first, so the result stays valid JSON for
			// any n ≥ 0. With n = 0 the result is just "[]".
			s.append(i > 1 ? "," : "").append(String.format("{\"BSNUM\":\"SP%03d\",\"PROJECTNAME\":\"项目%d\","
					+ "\"APPCOMPANY\":\"%s公司%d\",\"ITEMNAME\":\"排污许可证核发\",\"DEPTNAME\":\"贵州省生态环境厅\","
					+ "\"APPLYTIME\":\"2024-05-%02d\",\"CSTATUS\":\"%s\",\"FINISHTIME\":\"\"}",
					i, i, i <= water ? "水务" : "矿业", i, i, i % 2 == 0 ? "已办结" : "办理中"));
		}
		return s.append("]").toString();
	}

	/** MainActivity switched to its page 2 (办事查询) by its tab; the page's view. */
	public static View openPage() throws Exception {
		ViewPager pager = Host.openMain(2).findViewById(R.id.pager);
		// Until the page's fragment has a view, getView() returns null, and await keeps idling the
		// looper and trying again.
		return Host.await(() -> ((AqiHomeApapter) pager.getAdapter()).getItem(2).getView());
	}

	static int rows(XListView lv) {
		// Counts only the wrapped data adapter, so the header and footer views are not included.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts (status, time, company) of data row i as the list draws it. */
	static String row(XListView lv, int i) {
		// i + 1 skips the header at position 0. A null convertView makes the adapter build a fresh
		// row, so no recycled row can carry old text.
		View v = lv.getAdapter().getView(i + 1, null, lv);
		return text(v, R.id.text_record_blzt) + " " + text(v, R.id.text_record_slsj) + " " + text(v, R.id.text_record_sbdw);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> companies(XListView lv) {
		List<String> all = new ArrayList<>();
		for (int i = 0; i < rows(lv); i++) {
			// Uses the same header offset as row(). rows(lv) is read on each pass, but nothing
			// changes it during the loop.
			all.add(text(lv.getAdapter().getView(i + 1, null, lv), R.id.text_record_sbdw));
		}
		return all;
	}

	/**
	 * Both ends are inclusive: water(1, 20) gives 水务公司1 to 水务公司20, 20 names.
	 */
	static List<String> water(int from, int to) {
		List<String> all = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			all.add("水务公司" + i);
		}
		return all;
	}

	static View footer(XListView lv) {
		// The last adapter position is the footer. Tapping it asks for the next page, and its
		// content shows whether more can be loaded.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	static boolean loadMoreShown(XListView lv) {
		return footer(lv).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(XListView lv) {
		// All three events share one down time. The move drags 1000 pixels from y 0, and the test
		// relies on a release after such a drag starting a refresh.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1000 },
				{ MotionEvent.ACTION_UP, 1000 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], 10, e[1], 0);
			lv.onTouchEvent(ev);
			// The list has handled the event by now, so it goes back to the pool.
			ev.recycle();
		}
	}

	@Test
	public void listLoadMoreAndRefreshGiveEachOnce() throws Exception {
		// 25 水务 approvals, so page 1 shows 20 rows and load-more brings the other 5.
		Host.data("approvals.json", approvals(25, 25));
		XListView lv = openPage().findViewById(R.id.listview);
		Host.await(() -> rows(lv) == 20);
		// Row 0 is SP001: odd, so 办理中, dated the 1st. Row 19 is item 20: even, so 已办结.
		assertEquals("办理中 2024-05-01 水务公司1", row(lv, 0));
		assertEquals("已办结 2024-05-20 水务公司20", row(lv, 19));
		assertTrue(loadMoreShown(lv));

		footer(lv).performClick();
		// Waits for any change rather than for 25, so a wrong count (say 45, from page 1 added
		// twice) fails with a clear diff instead of a timeout.
		Host.await(() -> rows(lv) != 20);
		assertEquals(water(1, 25), companies(lv));
		assertTrue(!loadMoreShown(lv));

		// a refresh after a load-more starts again at page 1
		pull(lv);
		// The same idea: the refreshed list must come back to 20 rows, not stay at 25 or grow.
		Host.await(() -> rows(lv) != 25);
		assertEquals(water(1, 20), companies(lv));
		assertTrue(loadMoreShown(lv));
	}

	@Test
	public void searchShowsMatchesKeepsThemAndCancelReturns() throws Exception {
		// 21 水务 companies (1–21) and 4 矿业 (22–25), so searching 矿业 finds 4, and searching 水务 fills
		// a page and leaves one for load-more.
		Host.data("approvals.json", approvals(25, 21));
		View page = openPage();
		XListView lv = page.findViewById(R.id.listview);
		XListView found = page.findViewById(R.id.listview_searchdata);
		EditText box = page.findViewById(R.id.edit_searchbox);
		TextView button = page.findViewById(R.id.button_search);
		Host.await(() -> rows(lv) == 20);

		// The first tap only opens search mode. The button reads 取消 until text is typed, then 搜索.
		button.performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals("取消", button.getText().toString());
		box.setText("矿业");
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		Host.await(() -> rows(found) == 4);
		assertEquals(List.of("矿业公司22", "矿业公司23", "矿业公司24", "矿业公司25"), companies(found));

		// 21 matches: 20, load-more the 21st, a refresh starts again at page 1
		box.setText("水务");
		button.performClick();
		Host.await(() -> rows(found) == 20);
		footer(found).performClick();
		Host.await(() -> rows(found) == 21);
		pull(found);
		Host.await(() -> rows(found) != 21);
		assertEquals(water(1, 20), companies(found));
		// now 20 match at the server: page 2 comes back empty and the 20 stay
		Host.data("approvals.json", approvals(25, 20));
		// The toast count is taken now, so each await below can tell when a new toast appears.
		int toasts = ShadowToast.shownToastCount();
		footer(found).performClick();
		Host.await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("未查询到相关数据", ShadowToast.getTextOfLatestToast());
		assertEquals(water(1, 20), companies(found));
		assertTrue(!loadMoreShown(found));

		box.setText("无此单位");
		button.performClick();
		// toasts + 1 because the empty page 2 above has already shown one.
		Host.await(() -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals("未查询到相关数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(found));

		// After a search has run, the button reads 取消 even with text in the box, so this tap
		// leaves search mode.
		assertEquals("取消", button.getText().toString());
		button.performClick();
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, found.getVisibility());
		// The main list still holds its 20 rows from before the search opened.
		assertEquals(20, rows(lv));
		assertEquals("办事查询", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
	}
}

/*
 * Robolectric test of the me page's three "my records" lists, each opened as
 * UserRecordListActivity with type codes in its Intent. It logs in a user through SingleLoginUser
 * and files records for that user and for one other user. It marks one record replied and reads
 * another twice, then opens MainActivity on page 3 and taps each entry through open. rows renders
 * adapter rows as "title status read-count" strings, and pull sends a downward touch gesture to
 * the list.
 */
package com.fenrito.mobile.guizhou.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrito.mobile.base.view.listview.XListView;
import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.StubForms;
import com.fenrito.mobile.guizhou.bean.User;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class UserRecordListActivityTest {
	/**
	 * The nanoTime suffix makes the user id unique, so only records filed in this run match it.
	 */
	private String id = "mine" + System.nanoTime();
	private MainActivity main;

	@Test
	public void myThreeListsShowMyRecordsPagedOnce() throws Exception {
		User user = new User();
		user.setUserid(id);
		user.setPassword("pw");
		SingleLoginUser.getInstance().setLoginUser(user);
		// There are 25 notices, 5 more than a page of 20, so page 2 holds 5 rows. %02d names them
		// t01 to t25.
		for (int i = 1; i <= 25; i++) {
			record("TZXX", String.format("t%02d", i), id);
		}
		// This record has the same type but another user's id, so it must not appear in the list.
		record("TZXX", "other's", "other" + id);
		String ts = record("TS", "ts1", id), jb = record("JB", "jb1", id);
		record("LY", "ly1", id);
		record("ZX", "zx1", id);
		// Marks jb1 as replied; the TS,JB list below expects it as 已经回复.
		Host.server.reply(jb, "已处理");
		// Two detail requests for ts1 show up below as 2已阅.
		StubForms.post("ComplainDetail.jsp", "XH", ts);
		StubForms.post("ComplainDetail.jsp", "XH", ts);

		// Page 3 is the me page, which holds the three entries.
		main = Host.openMain(3);

		UserRecordListActivity list = open(R.id.linear_tzxx, "tzxx", "TZXX", "我的信箱");
		XListView lv = list.findViewById(R.id.listview);
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// The first load shows 20 rows, newest first, so row 0 is t25, still unreplied and unread.
		Host.await(() -> rows.getCount() == 20);
		assertEquals("[t25 等待处理 0已阅]", rows(rows, 0, 1).toString());
		// load-more (the footer) appends page 2; pull-to-refresh starts again at page 1
		View footer = ((HeaderViewListAdapter) lv.getAdapter()).getView(lv.getAdapter().getCount() - 1, null, lv);
		// The footer is the last item of the header-wrapped adapter, and clicking it asks for page
		// 2.
		footer.performClick();
		Host.await(() -> rows.getCount() == 25);
		// All 25 titles are distinct, so page 2 added new rows instead of repeating page 1. The
		// last row is the oldest, t01.
		assertEquals(25, new LinkedHashSet<>(rows(rows, 0, 25)).size());
		assertEquals("[t01 等待处理 0已阅]", rows(rows, 24, 25).toString());
		// Drags from y 0 to y 600 to start a refresh, which reloads from page 1.
		pull(lv, 0, 600);
		Host.await(() -> rows.getCount() != 25);
		assertEquals(20, new LinkedHashSet<>(rows(rows, 0, rows.getCount())).size());

		// TS,JB is a comma list of two type codes for the complaints entry.
		UserRecordListActivity tsjb = open(R.id.linear_tsjb, "tsjb", "TS,JB", "我的投诉举报");
		ListAdapter rows2 = ((HeaderViewListAdapter) ((XListView) tsjb.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
		Host.await(() -> rows2.getCount() == 2);
		// jb1 was filed after ts1, so it comes first. For the same reason zx1 comes before ly1
		// below.
		assertEquals("[jb1 已经回复 0已阅, ts1 等待处理 2已阅]", rows(rows2, 0, 2).toString());

		UserRecordListActivity lyzx = open(R.id.linear_lyzx, "lyzx", "LY,ZX", "我的留言咨询");
		ListAdapter rows3 = ((HeaderViewListAdapter) ((XListView) lyzx.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
		Host.await(() -> rows3.getCount() == 2);
		assertEquals("[zx1 等待处理 0已阅, ly1 等待处理 0已阅]", rows(rows3, 0, 2).toString());
	}

	/** A record made through the server's TemporaryToformal.jsp contract; returns its XH. */
	private static String record(String type, String title, String userid) throws Exception {
		// The XH joins type, title and nanoTime, so records with the same title still get distinct
		// ids.
		String xh = type + title + System.nanoTime();
		StubForms.post("TemporaryToformal.jsp", "XH", xh, "GZFWLX", type, "TITLE", title, "CONTENT", "c", "userid", userid);
		return xh;
	}

	/** Taps the me page's entry and starts the list with the intent it builds. */
	private UserRecordListActivity open(int entry, String xxlx, String xx, String title) {
		// The entry click only starts an Intent. The list is then built from that Intent, so the
		// extras checked here are the ones it receives.
		Application app = RuntimeEnvironment.getApplication();
		main.findViewById(entry).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(xxlx, intent.getStringExtra("xxlx"));
		assertEquals(xx, intent.getStringExtra("XX"));
		UserRecordListActivity list = Robolectric.buildActivity(UserRecordListActivity.class, intent).setup().get();
		assertEquals(title, list.getActionBar().getTitle());
		return list;
	}

	/** Title, status word and read count of the shown rows from..to. */
	private static List<String> rows(ListAdapter rows, int from, int to) {
		// Each row is rendered fresh with no convert view, from index from inclusive to to
		// exclusive.
		List<String> out = new ArrayList<>();
		for (int i = from; i < to; i++) {
			View v = rows.getView(i, null, null);
			out.add(text(v, R.id.text_record_bt) + " " + text(v, R.id.text_record_hfzt) + " " + text(v, R.id.text_record_ydcs));
		}
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void pull(XListView lv, int fromY, int toY) {
		// All three events share one timestamp and x = 10. y goes fromY on down, then toY on move
		// and up.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, fromY }, { MotionEvent.ACTION_MOVE, toY }, { MotionEvent.ACTION_UP, toY } }) {
			// onTouchEvent is called on the list directly, not through dispatch, and each event is
			// recycled once handled.
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], 10, e[1], 0);
			lv.onTouchEvent(ev);
			ev.recycle();
		}
	}
}

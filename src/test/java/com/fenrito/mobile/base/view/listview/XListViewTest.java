/*
 * Shows an XListView of three items whose refresh and load-more listeners append to calls, then
 * drives it with synthetic touches. The header row has no height at rest, and a pull past its
 * height changes the hint and starts a refresh on release. stopRefresh resets the hint and lets
 * the row close. A drag up at the end starts loading more, and stopLoadMore restores the footer.
 */
package com.fenrito.mobile.base.view.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.fenrito.mobile.guizhou.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The header takes no room at rest; a drag down refreshes, a drag up at the end loads more. */
@RunWith(AppTestRunner.class)
public class XListViewTest {
	private final StringBuilder calls = new StringBuilder();

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Four samples: down at fromY, a move halfway, a move to toY, and up at toY, all at x 50.
		float[] ys = { fromY, (fromY + toY) / 2, toY, toY };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? 0 : i == 3 ? 1 : 2, 50, ys[i], 0)); // down, move, up
		}
		// Idling the main looper lets posted work, such as scrolling back, run before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dragDownRefreshesAndDragUpLoadsMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(a);
		list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[] { "一", "二", "三" }));
		list.setPullRefreshEnable(() -> calls.append("refresh"));
		list.setPullLoadEnable(() -> calls.append("more"));
		a.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		TextView header = list.findViewById(R.id.xlistview_header_hint_textview);
		TextView footer = list.findViewById(R.id.xlistview_footer_hint_textview);

		// The parent of the header content is the row whose height grows while pulling.
		View headerRow = (View) list.findViewById(R.id.xlistview_header_content).getParent();
		assertEquals(0, headerRow.getHeight()); // closed at rest

		long t = SystemClock.uptimeMillis();
		// A single 400 px move, so the hint can be read before the release.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 500, 0));
		assertEquals("松开刷新", header.getText().toString()); // pulled past its height
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 500, 0));
		// Releasing past the header's height calls the refresh listener once.
		assertEquals("refresh", calls.toString());
		assertEquals("正在刷新...", header.getText().toString());
		list.stopRefresh("10:30");
		// The hint resets at once, but the row closes only after the looper has run its scroll
		// back.
		assertEquals("下拉刷新", header.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, headerRow.getHeight());

		// A drag from y 400 to 0 on the short list reaches its end and starts load more, appended
		// after refresh.
		drag(list, 400, 0);
		assertEquals("refreshmore", calls.toString());
		assertEquals("正在加载...", footer.getText().toString());
		list.stopLoadMore();
		assertEquals("点击或上拉加载更多", footer.getText().toString());
	}
}

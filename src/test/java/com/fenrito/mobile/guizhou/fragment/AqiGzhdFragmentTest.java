/*
 * Tests the 公众互动 page (page 1 of MainActivity) against the stub server: the buttons switching the
 * shown list and colours, the login gate on the "+" image, paging then pull-to-refresh on two
 * record lists, and empty lists from a second stub server. Records are created over HTTP with
 * commit before the page opens, under a user name made unique with System.nanoTime and stored as
 * UserName in the app's settings. rows() takes off one header and one footer view.
 */
package com.fenrito.mobile.guizhou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrito.mobile.base.view.listview.XListView;
import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.User;
import com.fenrito.mobile.guizhou.config.Configure;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;
import com.fenrito.mobile.guizhou.ui.LoginActivity;
import com.fenrito.mobile.guizhou.ui.MainActivity;
import com.fenrito.mobile.guizhou.ui.RecordActivity;
import com.fenrito.mobile.guizhou.util.SPManager;
import com.fenrito.mobile.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** The public interaction page (main page 1): its three lists and "+". */
@RunWith(AppTestRunner.class)
public class AqiGzhdFragmentTest {

	/** Opens MainActivity on page 1 (公众互动), as a tap on its tab does. */
	public static MainActivity openPage() throws Exception {
		return Host.openMain(1);
	}

	@Test
	public void buttonsSwitchListsAndPlusNeedsLogin() throws Exception {
		// Fragment transactions are carried out on the main looper, so the swap into fragment_gzhd
		// is awaited rather than checked at once.
		MainActivity main = openPage();
		Button lyzx = main.findViewById(R.id.button_lyzx);
		lyzx.performClick();
		Host.await(() -> main.getFragmentManager().findFragmentById(R.id.fragment_gzhd) instanceof AqiLyzxFragment);
		// The chosen button gets the check colour, and the others go back to white.
		assertEquals(main.getResources().getColor(R.color.main_gzhd_checkfont), lyzx.getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.white),
				((Button) main.findViewById(R.id.button_tzxx)).getCurrentTextColor());

		// logged out: the login prompt, whose OK opens login
		main.findViewById(R.id.image_add).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// No activity has started yet: while logged out, the tap only shows the prompt.
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
		prompt.findViewById(R.id.but_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prompt.isShowing());

		// logged in: a new record of the shown list's type
		SingleLoginUser.getInstance().setLoginUser(new User());
		main.findViewById(R.id.image_add).performClick();
		Intent record = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("LYZX", record.getStringExtra("xxlx"));
	}

	@Test
	public void refreshAfterLoadMoreShowsEachRecordOnce() throws Exception {
		// A unique user per run, so only this test's 44 records belong to it.
		String user = "pager" + System.nanoTime();
		SPManager.getSPUtils(RuntimeEnvironment.getApplication()).setValue("UserName", user);
		// Each pass adds one record to each pair of types, so each list gets 22 records with
		// distinct titles (s0–s21, l0–l21). Repeated titles after the refresh would therefore
		// shrink the set below.
		for (int i = 0; i < 22; i++) {
			commit(user, i % 2 == 0 ? "TS" : "JB", "s" + i, "c");
			commit(user, i % 2 == 0 ? "LY" : "ZX", "l" + i, "c");
		}
		MainActivity main = openPage();
		for (Class<?> kind : new Class<?>[] { AqiTsjbFragment.class, AqiLyzxFragment.class }) {
			main.findViewById(kind == AqiTsjbFragment.class ? R.id.button_tsjb : R.id.button_lyzx).performClick();
			// Returns the list only once the shown fragment is of this kind. Until the transaction
			// lands, the previous fragment is still there, null comes back, and the wait goes on.
			XListView list = Host.await(() -> {
				Fragment shown = main.getFragmentManager().findFragmentById(R.id.fragment_gzhd);
				return kind.isInstance(shown) ? shown.getView().findViewById(R.id.listview) : null;
			});
			Host.await(() -> rows(list) == 20);
			ListAdapter adapter = list.getAdapter();
			adapter.getView(adapter.getCount() - 1, null, list).performClick(); // load more
			// 20 from page 1 plus the 2 left on page 2.
			Host.await(() -> rows(list) == 22);
			// pull to refresh: page 1 again, in place of what is shown
			pull(list);
			// Waits for any change from 22, so a wrong count fails on the assertions rather than
			// by timeout.
			Host.await(() -> rows(list) != 22);
			Set<String> titles = new HashSet<>();
			// Positions 1 to rows are the data rows, since position 0 is the header.
			for (int i = 1; i <= rows(list); i++) {
				titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.text_record_bt)).getText().toString());
			}
			assertEquals(20, rows(list));
			// 20 rows with 20 distinct titles means no record appears twice after refreshing.
			assertEquals(20, titles.size());
		}
	}

	@Test
	public void emptyPublicListsEndTheirLoad() throws Exception {
		// a server with no records at all, in place of the shared one for this test
		StubServer empty = StubServer.start(0, Host.dataDir);
		try {
			// This setting is not put back: TestApp writes the shared server's URL again when the
			// next test's application starts.
			SPManager.getSPUtils(RuntimeEnvironment.getApplication()).setValue(SPManager.ServerURL,
					"http://127.0.0.1:" + empty.port() + "/aqi/query.do");
			// The URL is set and applied before the page opens, so the page's first requests
			// already go to the empty server.
			Configure.applyServerUrl(RuntimeEnvironment.getApplication());
			MainActivity main = openPage();
			for (int button : new int[] { R.id.button_tzxx, R.id.button_tsjb, R.id.button_lyzx }) {
				main.findViewById(button).performClick();
				XListView list = Host.await(() -> main.getFragmentManager().findFragmentById(R.id.fragment_gzhd).getView())
						.findViewById(R.id.listview);
				TextView time = list.findViewById(R.id.xlistview_header_time);
				Host.await(() -> time.getText().length() > 0); // its first load ended: "last updated" set
				// The load has ended with nothing in it, so zero data rows between header and
				// footer.
				assertEquals(0, rows(list));
			}
		} finally {
			// The second server is stopped even when an assertion fails, freeing its port and
			// thread.
			empty.stop();
		}
	}

	/** Pulls the list down and lets go: refresh. */
	public static void pull(XListView list) {
		// The drag goes from y 10 down to y 600, a 590-pixel pull, with the same down time on all
		// three events.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			list.onTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 600, 0));
		}
	}

	/** Data rows shown (header and footer left out). */
	private static int rows(XListView list) {
		// Minus 2 for the header and the footer view, which the adapter counts too.
		return list.getAdapter().getCount() - 2;
	}

	/** A record made on the server as RecordActivity makes it; returns its XH. */
	public static String commit(String user, String type, String title, String content) throws Exception {
		// Posts to the URL that Configure holds, the shared stub server in these tests.
		HttpURLConnection c = (HttpURLConnection) new URL(Configure.CommitRecordUrl).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// Only content is URL-encoded. user, type and title go in raw, so they must not
			// contain '&', '=' or '%'.
			out.write(("userid=" + user + "&GZFWLX=" + type + "&TITLE=" + title + "&CONTENT=" + URLEncoder.encode(content, "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		// The answer must be a JSON object with an XH field, or JSONObject throws and the test
		// fails.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("XH");
	}
}

/*
 * Robolectric test that tapping an approval row on the approvals page opens XmspDetailActivity
 * with that row's BSNUM. It also checks that the detail screen fills its fields once its answer
 * arrives. Three approvals are written through AqiBscxFragmentTest's helpers, and that class also
 * opens the page.
 */
package com.fenrito.mobile.guizhou.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenrito.mobile.base.view.listview.XListView;
import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.fragment.AqiBscxFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class XmspDetailActivityTest {

	@Test
	public void tapOpensDetailWithFields() throws Exception {
		Host.data("approvals.json", AqiBscxFragmentTest.approvals(3, 3));
		XListView lv = AqiBscxFragmentTest.openPage().findViewById(R.id.listview);
		// The count of 5 is the 3 approval rows plus 2 items that are not rows, with the header at
		// position 0.
		Host.await(() -> lv.getAdapter().getCount() == 5);
		// the second row (position 2, after the list's header)
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(XmspDetailActivity.class.getName(), it.getComponent().getClassName());
		// The detail screen is built from exactly this Intent, so SP002 is the key it loads by.
		assertEquals("SP002", it.getStringExtra("BSNUM"));

		XmspDetailActivity detail = Robolectric.buildActivity(XmspDetailActivity.class, it).setup().get();
		TextView company = detail.findViewById(R.id.edit_sqgs);
		// The company field stays empty until the detail answer arrives, so the test waits on it
		// before reading the other fields.
		Host.await(() -> company.length() > 0);
		assertEquals("水务公司2", company.getText().toString());
		assertEquals("SP002", text(detail, R.id.edit_babh));
		assertEquals("2024-05-02", text(detail, R.id.edit_slsj));
		assertEquals("已办结", text(detail, R.id.edit_blzt));
		assertEquals("排污许可证核发", text(detail, R.id.edit_sxmc));
		assertEquals("审批详情", detail.getActionBar().getTitle());
	}

	private static String text(XmspDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}

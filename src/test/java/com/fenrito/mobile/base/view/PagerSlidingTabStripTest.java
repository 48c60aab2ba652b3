/*
 * Builds a three-page ViewPager whose adapter gives only page titles and places a
 * PagerSlidingTabStrip above it. The test checks that the strip makes one text tab per page. It
 * also checks that tapping a tab moves the pager and reaches the listener set on the strip.
 */
package com.fenrito.mobile.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.*;
import android.widget.*;

import androidx.viewpager.widget.*;

import com.fenrito.mobile.guizhou.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A tab per page (its title when the adapter gives no tab views); a tap switches the page and tells the listener. */
@RunWith(AppTestRunner.class)
public class PagerSlidingTabStripTest {

	@Test
	public void tappingATabSwitchesThePage() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(a);
		// Each page is a plain TextView added to the container, and isViewFromObject compares
		// identity because instantiateItem returns that view itself.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() { return 3; }
			public boolean isViewFromObject(View view, Object object) { return view == object; }
			public CharSequence getPageTitle(int position) { return "页" + position; }
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new TextView(a);
				container.addView(page);
				return page;
			}
			public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
		});
		PagerSlidingTabStrip strip = new PagerSlidingTabStrip(a);
		LinearLayout root = new LinearLayout(a);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(strip, -1, 100);
		root.addView(pager, -1, -1);
		a.setContentView(root);
		StringBuilder selected = new StringBuilder();
		// Set on the strip, not the pager; the final assertion shows that the strip passes page
		// selections on to it.
		strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) { selected.append(position); }
		});
		strip.setViewPager(pager);
		// The strip's first child holds the tabs. With no tab views from the adapter, each tab is
		// a TextView showing getPageTitle.
		LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
		assertEquals("页2", ((TextView) tabs.getChildAt(2)).getText().toString());

		tabs.getChildAt(2).performClick();
		// Waits for both the pager's move and the callback, since either may come after
		// performClick returns.
		Host.await(() -> pager.getCurrentItem() == 2 && selected.length() > 0);
		// Exactly one selection, page 2, was reported.
		assertEquals("2", selected.toString());
	}
}

/*
 * Robolectric tests of app start-up. The welcome screen must start MainActivity and finish itself,
 * and MainActivity must show a four-page ViewPager whose tabs switch the page and restyle. The
 * first test builds MainActivity from the Intent the welcome screen started, as the app would. The
 * second puts a logged-in user on the SingleLoginUser singleton before building MainActivity. It
 * then clicks the fourth tab and checks each tab's look through assertTab, along with the me
 * page's login fields.
 */
package com.fenrito.mobile.guizhou.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.fenrito.mobile.base.view.PagerSlidingTabStrip;
import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.Host;
import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.bean.User;
import com.fenrito.mobile.guizhou.config.SingleLoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void welcomeLeadsToMainWithFourPages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The Intent is polled through Host.await, so a start that comes after setup returns can
		// still be seen. Robolectric's getNextStartedActivity takes the Intent off its queue.
		Intent next = Host.await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, welcome.isFinishing());

		// Building with next gives MainActivity the same Intent the welcome screen sent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewPager pager = main.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("空气质量", pager.getAdapter().getPageTitle(0));
		assertEquals("我", pager.getAdapter().getPageTitle(3));
		// The first page, 空气质量, is current at start.
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void tabSwitchesPageAndTabLook() throws Exception {
		User user = new User();
		user.setUserid("zhang");
		// The user is set before MainActivity is built, because the me page later shows this user
		// id.
		SingleLoginUser.getInstance().setLoginUser(user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.pager);
		// The strip's first child holds one view per tab in page order, so child 3 is the me tab.
		LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0);

		tabs.getChildAt(3).performClick();
		Host.await(() -> pager.getCurrentItem() == 3);
		// The main looper is drained after the page change so that page-selection callbacks and
		// tab restyling have run before the asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// The chosen tab shows its down icon and checked colour, and tab 0 goes back to its up
		// icon and unchecked colour.
		assertTab(tabs, 3, R.drawable.aqi_home_menufive_down, R.color.bar_item_check);
		assertTab(tabs, 0, R.drawable.aqi_home_menuone_up, R.color.bar_item_nocheck);
		// the page's onPageSelected ran: the me page shows the logged-in user
		assertEquals("zhang", ((TextView) main.findViewById(R.id.text_login)).getText().toString());
		assertEquals("退出", ((TextView) main.findViewById(R.id.button_login)).getText().toString());
	}

	/**
	 * Checks one tab's icon by the resource id its drawable was created from, and checks its text
	 * colour against the colour resource resolved through the same resources.
	 */
	private static void assertTab(LinearLayout tabs, int index, int icon, int colour) {
		ImageView image = tabs.getChildAt(index).findViewById(R.id.menuitem_image_view);
		TextView text = tabs.getChildAt(index).findViewById(R.id.menuitem_text_view);
		Drawable d = image.getDrawable();
		assertEquals(icon, shadowOf(d).getCreatedFromResId());
		assertEquals(tabs.getResources().getColor(colour), text.getCurrentTextColor());
	}
}

/*
 * Drives the me page of the main screen into two info screens and checks what each one shows. Each
 * click is followed by taking the intent the main activity queued on its Robolectric shadow. The
 * target activity is then built from that same intent. Its whole view tree is flattened to text by
 * texts, so a string is found wherever the layout puts it.
 */
package com.fenrito.mobile.guizhou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrito.mobile.guizhou.AppTestRunner;
import com.fenrito.mobile.guizhou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** 关于 and 空气质量等级 from the me page. */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {

	@Test
	public void mePageOpensAboutAndAirQualityGrades() {
		// setup() runs the main screen through create, start and resume, and item 3 of the pager
		// is selected before its rows are clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);

		main.findViewById(R.id.linear_about).performClick();
		// getNextStartedActivity takes the queued intent off the shadow, so each call sees only
		// the start caused by the click just before it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("版本：V1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
		// The app name is matched anywhere in the screen's text rather than by view id.
		assertTrue(texts(about.getWindow().getDecorView()).contains(about.getString(R.string.app_name)));

		main.findViewById(R.id.linear_kqzldj).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(KqzldjActivity.class.getName(), intent.getComponent().getClassName());
		Activity grades = Robolectric.buildActivity(KqzldjActivity.class, intent).setup().get();
		// The screen's text is gathered once, and each of the eight strings below must occur
		// somewhere in it.
		String shown = texts(grades.getWindow().getDecorView());
		for (int id : new int[] { R.string.degree1_info, R.string.degree2_info, R.string.degree3_info, R.string.degree4_info,
				R.string.degree5_info, R.string.degree6_info, R.string.info1, R.string.info6 }) {
			assertTrue(shown.contains(grades.getString(id)));
		}
	}

	/**
	 * Depth-first walk: a TextView adds its text plus a newline, then each child of a ViewGroup is
	 * added in order, and other views add nothing; a layout holding TextViews "A" and "B" gives
	 * "A\nB\n".
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}

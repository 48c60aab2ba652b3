/*
 * Starts WelcomeActivity and waits for the intent it starts next, then builds MainActivity from
 * that intent and selects each of its four tabs in turn. For each page it waits, collects the text
 * of the visible TextViews in the page's view and prints it with the page title. It then draws the
 * window's decor view into an ARGB bitmap and saves it as a PNG under target/screens.
 */
package com.fenrito.mobile.guizhou;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrito.mobile.base.view.PagerSlidingTabStrip;
import com.fenrito.mobile.guizhou.adapter.AqiHomeApapter;
import com.fenrito.mobile.guizhou.ui.MainActivity;
import com.fenrito.mobile.guizhou.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app in its host as Android does (Application, then WelcomeActivity), waits out the
 * welcome, lands on MainActivity and shows the four pages in turn: prints what each shows and
 * writes target/screens/page-N.png. Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		System.out.println("welcome screen shown, waiting 3 s");
		// The welcome screen starts the next activity by itself after its delay; that intent is
		// taken from the application's shadow and reused, so MainActivity gets its extras.
		Intent next = Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewPager pager = main.findViewById(R.id.pager);
		// The strip's first child holds one tab view per page.
		LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0);
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int i = 0; i < 4; i++) {
			tabs.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager's scroll ends
			// Twenty rounds, each one Host.await and a 50 ms sleep (about a second in all), give
			// the page's work time to post its results before the page is read.
			for (int k = 0; k < 20; k++) {
				Host.await(() -> true);
				Thread.sleep(50);
			}
			// Page i's view comes from the adapter's getItem(i).
			View page = ((AqiHomeApapter) pager.getAdapter()).getItem(i).getView();
			StringBuilder shown = new StringBuilder();
			texts(page, shown);
			System.out.println("== page " + (i + 1) + " " + pager.getAdapter().getPageTitle(i) + ":" + shown);
			View root = main.getWindow().getDecorView();
			// The bitmap has the decor view's laid-out size, so the whole window, tabs included,
			// is drawn.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(dir, "page-" + (i + 1) + ".png");
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   picture: " + png.getPath());
		}
	}

	private static void texts(View view, StringBuilder out) {
		// Views that are null or not VISIBLE are skipped together with their children, so hidden
		// text is not printed.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and other TextView subclasses count too; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth first in child order, which fixes the printed order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

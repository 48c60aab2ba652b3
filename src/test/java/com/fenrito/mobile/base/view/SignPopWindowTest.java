/*
 * Draws a stroke on a SignPopWindow's SimpleSignView with synthetic touches, then confirms it. The
 * bitmap passed to onConfirmBtnClick must be smaller than half the pad's 1/8 thumbnail in both
 * directions, with ink on each of its four borders. Both the PNG saved under the set path and the
 * base64 string must decode to the same pixels. The anonymous subclass stores the callback's
 * arguments in confirmed, which the test waits on.
 */
package com.fenrito.mobile.base.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.*;
import android.util.Base64;
import android.view.*;

import com.fenrito.mobile.guizhou.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** A signature drawn, cropped to what was drawn and saved. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignPopWindowTest {
	private Object[] confirmed;

	private static void draw(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The last point is passed twice, so the final move reaches it before the up event
			// there.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? 0 : i == xy.length - 2 ? 1 : 2, xy[i], xy[i + 1], 0)); // down, move, up
		}
	}

	/** some pixel of [x0,x1]x[y0,y1] is drawn */
	private static boolean ink(Bitmap b, int x0, int y0, int x1, int y1) {
		// Scans the inclusive rectangle; any pixel other than 0, which is fully transparent,
		// counts as ink.
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				if (b.getPixel(x, y) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void signatureIsCroppedToWhatWasDrawnAndSaved() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SignPopWindow window = new SignPopWindow(a, 400, 300) {
			public void onConfirmBtnClick(String fileName, Bitmap bitmap, String signBitmapStr) {
				confirmed = new Object[] { fileName, bitmap, signBitmapStr };
			}
		};
		String dir = Files.createTempDirectory("sign").toString();
		window.setSavePath(dir);
		window.showAtLocation(a.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		SimpleSignView sign = window.getSignView();
		View pad = window.getContentView();
		// The pad and its button with id 3 must use these drawables as backgrounds.
		assertEquals(R.drawable.base_sign_name_bg, shadowOf(pad.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.base_selector_confirm_button, shadowOf(pad.findViewById(3).getBackground()).getCreatedFromResId());
		draw(sign, 80, 80, 160, 130, 240, 90, 240, 90);
		Bitmap thumb = sign.getZoomOutBitmap(); // 1/8 of the pad
		pad.findViewById(3).performClick(); // 确定
		Host.await(() -> confirmed);

		assertFalse(window.isShowing());
		Bitmap cut = (Bitmap) confirmed[1];
		// w and h are the last pixel indices, so the edge scans run along columns 0 and w and rows
		// 0 and h.
		int w = cut.getWidth() - 1, h = cut.getHeight() - 1;
		assertTrue(w < thumb.getWidth() / 2 && h < thumb.getHeight() / 2);
		// Ink on all four borders means the crop fits the stroke tightly on every side.
		assertTrue(ink(cut, 0, 0, 0, h) && ink(cut, w, 0, w, h) && ink(cut, 0, 0, w, 0) && ink(cut, 0, h, w, h));
		File saved = new File((String) confirmed[0]);
		// The file is written directly into the directory given to setSavePath.
		assertEquals(dir, saved.getParent());
		byte[] png = Files.readAllBytes(saved.toPath());
		byte[] base64 = Base64.decode((String) confirmed[2], 0);
		// The base64 string must be a single line with no wrapping.
		assertFalse(((String) confirmed[2]).contains("\n"));
		// sameAs compares size, config and pixels, so both the PNG file and the base64 carry
		// exactly the cropped bitmap.
		assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(cut));
		assertTrue(BitmapFactory.decodeByteArray(base64, 0, base64.length).sameAs(cut));
	}
}

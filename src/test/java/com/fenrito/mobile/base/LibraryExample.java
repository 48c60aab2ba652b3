package com.fenrito.mobile.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.fenrito.mobile.base.net.http.*;
import com.fenrito.mobile.base.net.http.ui.StringResponseProcesser;
import com.fenrito.mobile.base.util.*;
import com.fenrito.mobile.base.view.*;
import com.fenrito.mobile.guizhou.*;
import com.fenrito.mobile.guizhou.config.Configure;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The base library used as a caller uses it; each step prints what it gives. Not a test; run it with
 * mvn -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();

		// 1. a request with a response processor, to the server replacement's air readings
		AtomicReference<JSONArray> got = new AtomicReference<>();
		InvokeRequest request = new InvokeRequest();
		request.setServiceUrl(Configure.ServerURL);
		new HttpAsyncTask(a, "正在获取空气质量...", new StringResponseProcesser() {
			public void updateView(String result) { got.set(JsonUtils.parseJsonArray(result)); }
		}).execute(request);
		JSONArray cities = Host.await(got::get);
		System.out.println("1 request " + Configure.ServerURL + ": " + cities.length() + " cities, first " + cities.get(0));

		// 2. a form of JSON-bound views (built in code), bound from a record by LayoutParser and read back
		JSONArray items = new JSONArray("[{N:'大气',V:'1'},{N:'水',V:'2'},{N:'噪声',V:'3'}]");
		CustomMultiSelect types = new CustomMultiSelect(a);
		types.bind(items, "N", "V");
		CustomSpinner level = new CustomSpinner(a);
		level.bind(items, "N", "V");
		CustomRadioButton open = new CustomRadioButton(a);
		open.setDbFieldDefineValue("1");
		CustomDate date = new CustomDate(a);
		date.setType(2); // date and time
		date.initCustomDate();
		ICustomView[] views = { new CustomEditText(a), new CustomTextView(a), date, types, open, level, new CustomImageView(a) };
		String[] fields = { "TITLE", "CJSJ", "RQ", "TYPES", "OPEN", "LEVEL", "PIC" };
		LinearLayout form = new LinearLayout(a);
		for (int i = 0; i < views.length; i++) {
			views[i].setDbField(fields[i]);
			form.addView((View) views[i]);
		}
		a.setContentView(form);
		LayoutParser parser = new LayoutParser(a);
		parser.parseLayoutById(0); // the form is shown already, so no layout is set
		parser.bindJson(new JSONObject("{TITLE:'噪声扰民',CJSJ:'2024-05-20 14:00:00',RQ:'2024-05-01 09:00:00',TYPES:'2',OPEN:'1',LEVEL:'3'}"), true);
		System.out.println("2 form bound, read back " + readBack(views) + ", multi-select shows " + types.getText());

		// a date and a multi-select chosen in their dialogs
		date.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(2024, 5, 1);
		((TimePicker) d.findViewById(R.id.timePicker)).setHour(10);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 设定
		types.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(m).clickOnItem(0); // 大气 too
		m.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("2 chosen " + date.getText() + " and " + types.getText() + ", read back " + readBack(views));

		// 3. a signature drawn and confirmed: a PNG cropped to the strokes, and its base64
		AtomicReference<String> signed = new AtomicReference<>();
		SignPopWindow pad = new SignPopWindow(a, 480, 320) {
			public void onConfirmBtnClick(String fileName, Bitmap bitmap, String base64) {
				signed.set(fileName + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " px, base64 " + base64.length() + " chars");
			}
		};
		pad.showAtLocation(a.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int[] stroke = { 60, 60, 140, 160, 220, 80, 300, 170, 300, 170 };
		for (int i = 0; i < stroke.length; i += 2) { // down, moves, up
			pad.getSignView().dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? 0 : i == stroke.length - 2 ? 1 : 2, stroke[i], stroke[i + 1], 0));
		}
		pad.getContentView().findViewById(3).performClick(); // 确定
		System.out.println("3 signature saved " + Host.await(signed::get));

		// 4. a fixed-header table of the cities: header row, fixed column, cells with their colours
		TableFixHeadersAdapter table = new TableFixHeadersAdapter(a,
				new JSONObject().put("FIXED_COL", "area").put("DYNA_COL", "aqi;pm2_5").put("data", cities), 80, 40);
		table.setTextColor(0, 0, "#D32F2F");
		for (int row = -1; row < 2; row++) {
			StringBuilder line = new StringBuilder("4 table row " + row + ":");
			for (int col = -1; col < table.getColumnCount(); col++) {
				LinearLayout cell = (LinearLayout) table.getView(row, col, null, null);
				Button b = (Button) cell.getTag();
				line.append(String.format(" [%s bg #%06X text #%06X]", b.getText(),
						((ColorDrawable) cell.getBackground()).getColor() & 0xFFFFFF, b.getCurrentTextColor() & 0xFFFFFF));
			}
			System.out.println(line);
		}
	}

	private static String readBack(ICustomView[] views) {
		JSONObject out = new JSONObject();
		for (ICustomView v : views) {
			v.appendValue(out);
		}
		return out.toString();
	}
}

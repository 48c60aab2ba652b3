/*
 * Builds a TableFixHeadersAdapter from JSON that names the fixed column, the semicolon-separated
 * dynamic columns and the data rows, and checks the row and column counts. For sampled cells it
 * then checks the text, background colour, text colour and button drawable. It also checks that
 * clicking a cell reports its own row and column to the listener.
 */
package com.fenrito.mobile.base.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.*;

import com.fenrito.mobile.guizhou.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Header row, fixed column and cells from JSON, with their colours. */
@RunWith(AppTestRunner.class)
public class TableFixHeadersAdapterTest {

	@Test
	public void tableGivesHeaderFixedColumnAndCellsWithColours() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TableFixHeadersAdapter t = new TableFixHeadersAdapter(a, new JSONObject("{FIXED_COL:'城市',DYNA_COL:'AQI;PM2.5',data:["
				+ "{城市:'贵阳',AQI:'52','PM2.5':'31'},{城市:'遵义',AQI:'160','PM2.5':'120'},{城市:'安顺',AQI:'40','PM2.5':'20'}]}"), 80, 40);
		// Three data rows and two dynamic columns; neither the header row nor the fixed column is
		// counted.
		assertEquals("3x2", t.getRowCount() + "x" + t.getColumnCount());
		t.setTextColor(1, 0, "#FF0000");
		String[] clicked = new String[1];
		t.setOnItemClickTablefhListener((b, row, col) -> clicked[0] = row + "," + col);
		// Each entry gives row, column, text and background. Row -1 is the header and column -1
		// the fixed column, and both header cells are #BFBFBF grey. Body cells, the fixed column
		// included, take their colour from the row: rows 0 and 2 are #95E2E8 and row 1 is #E9F3F3.
		String[][] expect = { { "-1", "-1", "城市", "#BFBFBF" }, { "-1", "1", "PM2.5", "#BFBFBF" }, { "0", "-1", "贵阳", "#95E2E8" },
				{ "1", "0", "160", "#E9F3F3" }, { "2", "1", "20", "#95E2E8" } };
		for (String[] e : expect) {
			int row = Integer.parseInt(e[0]), col = Integer.parseInt(e[1]);
			LinearLayout cell = (LinearLayout) t.getView(row, col, null, null);
			// The cell is a LinearLayout that keeps its Button in its tag.
			Button b = (Button) cell.getTag();
			assertEquals(e[2], b.getText().toString());
			assertEquals(Color.parseColor(e[3]), ((ColorDrawable) cell.getBackground()).getColor());
			// Only cell (1, 0), set by setTextColor, is red; every other checked cell stays black.
			assertEquals(row == 1 && col == 0 ? Color.RED : Color.BLACK, b.getCurrentTextColor());
			assertEquals(R.drawable.tablefh_item_selector, shadowOf(b.getBackground()).getCreatedFromResId());
			b.performClick();
			assertEquals(row + "," + col, clicked[0]);
		}
	}
}

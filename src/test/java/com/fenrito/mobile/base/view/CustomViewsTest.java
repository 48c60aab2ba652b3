/*
 * Tests the JSON-bound form views. Each view gets a database field name and is added to a
 * LinearLayout shown as the activity's content, and appendValue on each writes its value into one
 * JSONObject. The first test reads the empty form and binds a full record through LayoutParser
 * with false, after which the views are disabled. It then binds a partial record and exercises the
 * spinner's selectValue. The second test links a CustomRadioButton to another view by id and
 * checks that binding and clicking show or hide that view.
 */
package com.fenrito.mobile.base.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.*;

import com.fenrito.mobile.base.util.LayoutParser;
import com.fenrito.mobile.guizhou.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/** The JSON-bound form views and LayoutParser. */
@RunWith(AppTestRunner.class)
public class CustomViewsTest {
	/**
	 * Name/value items: the multi-select and spinner show N and store V, so value 3 shows as 噪声.
	 */
	private static final String ITEMS = "[{N:'大气',V:'1'},{N:'水',V:'2'},{N:'噪声',V:'3'}]";
	private Activity a;
	private LinearLayout form;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		form = new LinearLayout(a);
	}

	/**
	 * The intersection type lets one helper use both View and ICustomView methods and return the
	 * concrete view for further setup.
	 */
	private <V extends View & ICustomView> V field(V view, String dbField) {
		view.setDbField(dbField);
		form.addView(view);
		return view;
	}

	private String append() {
		JSONObject out = new JSONObject();
		for (int i = 0; i < form.getChildCount(); i++) {
			((ICustomView) form.getChildAt(i)).appendValue(out);
		}
		// Double quotes become single ones so the expected strings read easily in Java source.
		return out.toString().replace('"', '\'');
	}

	@Test
	public void eachViewBindsAndAppendsItsValueThroughLayoutParser() throws Exception {
		CustomEditText edit = field(new CustomEditText(a), "TITLE");
		field(new CustomTextView(a), "CJSJ");
		field(new CustomImageView(a), "PIC");
		CustomMultiSelect multi = field(new CustomMultiSelect(a), "TYPES");
		multi.bind(new JSONArray(ITEMS), "N", "V");
		CustomSpinner spinner = field(new CustomSpinner(a), "LEVEL");
		spinner.bind(new JSONArray(ITEMS), "N", "V");
		CustomRadioButton open = field(new CustomRadioButton(a), "OPEN");
		open.setDbFieldDefineValue("1");
		field(new CustomDate(a), "RQ");
		a.setContentView(form);
		// empty: text view, image and unchecked radio write nothing; a spinner always has a choice
		assertEquals("{'TITLE':'','TYPES':'','LEVEL':'1','RQ':''}", append());

		LayoutParser parser = new LayoutParser(a);
		parser.parseLayoutById(0); // the form is shown already
		// TITLE's surrounding spaces are gone when read back. PIC is bound but the image view
		// still writes nothing, and TYPES keeps its stored order 3,1.
		parser.bindJson(new JSONObject("{'TITLE':' 标题 ','CJSJ':'2024-03-15','PIC':'a.png','TYPES':'3,1','LEVEL':'3','OPEN':'1','RQ':'2024-03-15'}"), false);
		assertEquals("{'TITLE':'标题','CJSJ':'2024-03-15','TYPES':'3,1','LEVEL':'3','OPEN':'1','RQ':'2024-03-15'}", append());
		// The shown text follows the items' order, 大气 then 噪声, not the stored order 3,1.
		assertEquals("大气,噪声", multi.getText().toString());
		assertFalse(edit.isEnabled() || multi.isEnabled() || spinner.isEnabled() || open.isEnabled());
		parser.bindJson(new JSONObject("{'OPEN':'0'}"), true); // a field the record lacks keeps its value
		// OPEN 0 is not the radio's defined value 1, so the radio unchecks and drops out of the
		// output.
		assertEquals("{'TITLE':'标题','CJSJ':'2024-03-15','TYPES':'3,1','LEVEL':'3','RQ':'2024-03-15'}", append());
		spinner.selectValue("2");
		// selectValue picks the item by its V value.
		assertEquals("2", spinner.getValue());
		spinner.selectValue("9"); // unknown: the first
		assertEquals("1", spinner.getValue());
	}

	@Test
	public void radioButtonShowsAndHidesItsLinkedView() throws Exception {
		CustomRadioButton yes = field(new CustomRadioButton(a), "OPEN");
		View linked = new TextView(a);
		// The linked view only needs an id that the radio button can find in the shown form.
		linked.setId(R.id.btn_date);
		form.addView(linked);
		a.setContentView(form);
		// as a layout's app:radio_view_id does: the XML constructor reads it and hooks the listeners up
		yes.setDbFieldDefineValue("1");
		yes.setRadioViewId(R.id.btn_date);
		// bindViewListener is private, so it is reached by reflection.
		Method hook = CustomRadioButton.class.getDeclaredMethod("bindViewListener");
		hook.setAccessible(true);
		hook.invoke(yes);

		// A matching value shows the linked view and any other value hides it with GONE; a click
		// on the unchecked button then shows it again.
		yes.bindValue(new JSONObject("{'OPEN':'1'}"));
		assertEquals(View.VISIBLE, linked.getVisibility());
		yes.bindValue(new JSONObject("{'OPEN':'0'}"));
		assertEquals(View.GONE, linked.getVisibility());
		yes.performClick();
		assertEquals(View.VISIBLE, linked.getVisibility());
	}
}

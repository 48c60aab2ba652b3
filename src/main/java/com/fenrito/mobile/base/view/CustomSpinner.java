/*
 * Spinner that shows a list of JSONObjects or objects with getters through its inner adapter and
 * reads or writes the selected item's value in a JSONObject under dbField. Options come from the
 * bind_names and bind_values layout attributes, parsed in the XML constructor, or from a bind
 * call, which is the only path that installs an adapter because the public setAdapter is
 * overridden to do nothing. Text size and color are read from the standard Android attributes and
 * copied into each adapter at bind time. Selecting by value or name falls back to the first item
 * when there is no match.
 */
package com.fenrito.mobile.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fenrito.mobile.base.util.DimensionUtils;
import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义Spinner
 * 
 * @fileName CustomSpinner.java
 * 
 */
public class CustomSpinner extends Spinner implements ICustomView {

	/**
	 * Standard attributes read in this order; indexes 0 and 1 in the constructor follow it.
	 */
	private static final int[] ATTRS_TEXT = { android.R.attr.textSize, android.R.attr.textColor };
	/**
	 * Pixel size and color for item text; 0 means unset and the adapter keeps the layout defaults.
	 */
	private int textSize = 0, textColor = 0;
	private String dbField; // 绑定字段
	private String dbNotEmptyMessage; // 不为空提示
	private String bindNames; // 绑定文本集合
	private String bindValues; // 绑定值集合
	private String bindCode; // 字典代码集合

	public CustomSpinner(Context context) {
		super(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This is the only constructor that reads attributes and binds options; the other two need
	 * explicit calls.
	 */
	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		String space = context.getPackageName();
		String nameSpace = "http://schemas.android.com/apk/res/" + space;
		dbField = attrs.getAttributeValue(nameSpace, "db_field"); // 从attrs.xml中获取自定义属性
		dbNotEmptyMessage = attrs.getAttributeValue(nameSpace, "db_notEmptyMessage"); // 从attrs.xml中获取自定义属性
		bindNames = attrs.getAttributeValue(nameSpace, "bind_names"); // 从attrs.xml中获取自定义属性
		bindValues = attrs.getAttributeValue(nameSpace, "bind_values"); // 从attrs.xml中获取自定义属性
		bindCode = attrs.getAttributeValue(nameSpace, "bind_code"); // 从attrs.xml中获取自定义属性
		// Reads the standard attributes the same way layout inflation would, then recycles the
		// array as TypedArray requires.
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS_TEXT);
		this.textSize = a.getDimensionPixelSize(0, 0);
		this.textColor = a.getColor(1, 0);
		a.recycle();
		initBindData();
	}

	/**
	 * Pairs bind_names and bind_values by position into "Name"/"Value" objects; both must be
	 * non-empty, and fewer values than names throws, is printed, and leaves nothing bound.
	 */
	private void initBindData() {
		try {
			if (!StringUtils.isEmpty(bindNames) && !StringUtils.isEmpty(bindValues)) {
				String[] names = bindNames.split(",");
				String[] values = bindValues.split(",");
				List<JSONObject> listJson = new ArrayList<JSONObject>();
				for (int i = 0; i < names.length; i++) {
					JSONObject item = new JSONObject();
					JsonUtils.put(item, "Name", names[i]);
					JsonUtils.put(item, "Value", values[i]);
					listJson.add(item);
				}
				bind(listJson, "Name", "Value");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void bindValue(JSONObject data, boolean bEnable) {
		bindValue(data);
		super.setEnabled(bEnable);
	}

	@Override
	public void bindValue(JSONObject data) {
		if (data.has(dbField)) {
			String value = JsonUtils.getJsonString(data, dbField);
			selectValue(value);
		}
	}

	@Override
	public void appendValue(JSONObject data) {
		String value = getValue();
		if (StringUtils.isNotEmpty(value)) {
			JsonUtils.put(data, dbField, value);
		} else {
			JsonUtils.put(data, dbField, "");
		}
	}

	/**
	 * Copies the current text size and color into the new adapter, so later setTextSize calls take
	 * effect only on the next bind.
	 */
	public void bind(List<?> list, String name, String value) {
		SpinnerAdapterEx adapter = new SpinnerAdapterEx(getContext(), list);
		adapter.setDisplayMember(name);
		adapter.setValueMember(value);
		adapter.txtColor = textColor;
		adapter.txtSize = textSize;
		// Goes to super because this class's own setAdapter ignores its argument.
		super.setAdapter(adapter);
	}

	public void bind(JSONArray jsonArr, String name, String value) {
		if (jsonArr == null) {
			return;
		}
		try {
			List<JSONObject> listJson = new ArrayList<JSONObject>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject item = jsonArr.getJSONObject(i);
				listJson.add(item);
			}
			bind(listJson, name, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignoring outside adapters keeps the casts to SpinnerAdapterEx elsewhere in this class valid.
	 */
	@Override
	@Deprecated
	public void setAdapter(SpinnerAdapter adapter) {
	}

	@Override
	public void disableView() {
		super.setEnabled(false);
	}

	/**
	 * Returns the selected item's value, or "" when nothing is selected (negative position).
	 */
	public String getValue() {
		String value;
		int position = super.getSelectedItemPosition();
		if (position >= 0) {
			SpinnerAdapterEx adapter = (SpinnerAdapterEx) getAdapter();
			value = adapter.getValue(position);
		} else {
			value = "";
		}
		return value;
	}

	/**
	 * Reads the text of the shown view, which getView builds from a text view layout, so the cast
	 * holds for this adapter.
	 */
	public String getName() {
		String s;
		if (getSelectedView() == null) {
			s = "";
		} else {
			TextView txtv = (TextView) getSelectedView();
			s = txtv.getText().toString();
		}
		return s;
	}

	/**
	 * Null value or no adapter does nothing; an unknown value selects position 0.
	 */
	public void selectValue(String value) {
		SpinnerAdapterEx adapter = (SpinnerAdapterEx) getAdapter();
		if (value != null && adapter != null) {
			int position = adapter.getPositionByValue(value);
			setSelection(position);
		}
	}

	/**
	 * Same as selectValue but matched against display names.
	 */
	public void selectName(String name) {
		SpinnerAdapterEx adapter = (SpinnerAdapterEx) getAdapter();
		if (name != null && adapter != null) {
			int position = adapter.getPositionByName(name);
			setSelection(position);
		}
	}

	/**
	 * Adapter that reads display text and value from each item by key or getter name; the names
	 * must be set before the first view is drawn.
	 */
	public class SpinnerAdapterEx extends BaseAdapter {
		private Context mContext;
		private List<?> mData;
		private String displayMember;
		private String valueMember;
		public int txtColor;
		public int txtSize;

		public SpinnerAdapterEx(Context context, List<?> list) {
			mContext = context;
			mData = list;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * Linear search; returns the first match, or 0 when none matches or a read throws.
		 */
		public int getPositionByValue(String value) {
			try {
				for (int i = 0; i < mData.size(); i++) {
					String itemValue = getItemValue(i);
					if (value.equals(itemValue)) {
						return i;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int getPositionByName(String name) {
			try {
				for (int i = 0; i < mData.size(); i++) {
					String itemName = getItemName(i);
					if (name.equals(itemName)) {
						return i;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		/**
		 * Wraps getItemValue so a failed reflective read gives "" instead of throwing.
		 */
		public String getValue(int position) {
			String value = "";
			try {
				value = getItemValue(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return value;
		}

		/**
		 * Shows the selected item with zero padding and the spinner's text size and color when
		 * set; the value goes into the view tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given, otherwise inflates the platform's plain spinner item.
			convertView = (convertView == null) ? LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, null) : convertView;
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setPadding(0, 0, 0, 0);
			if (txtColor != 0) {
				textView.setTextColor(txtColor);
			}
			if (txtSize != 0) {
				// Pixel unit, because textSize came from getDimensionPixelSize.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			}
			try {
				textView.setText(getItemName(position));
				textView.setTag(getItemValue(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			convertView = (convertView == null) ? LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, null) : convertView;
			CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			// Minimum height for each dropdown row comes from DimensionUtils.dip2Px with 40.
			checkedTextView.setMinimumHeight(DimensionUtils.dip2Px(mContext, 40));
			try {
				checkedTextView.setText(getItemName(position));
				checkedTextView.setTag(getItemValue(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * JSONObject items are read by key; others through the getter "get" plus the capitalized
		 * member name. The capitalized name is stored back into valueMember; capitalizing again
		 * changes nothing, so later getter calls stay the same.
		 */
		protected String getItemValue(int position) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
			String ret;
			Object item;
			item = mData.get(position);
			if (item instanceof JSONObject) {
				JSONObject itemJson = (JSONObject) item;
				ret = JsonUtils.getJsonString(itemJson, valueMember);
			} else {
				valueMember = Character.toUpperCase(valueMember.charAt(0)) + valueMember.substring(1);
				Method method = mData.get(position).getClass().getMethod("get" + valueMember);
				ret = String.valueOf(method.invoke(mData.get(position)));
			}
			return ret;
		}

		/**
		 * Same lookup as getItemValue, using displayMember.
		 */
		protected String getItemName(int position) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
			String ret;
			Object item;
			item = mData.get(position);
			if (item instanceof JSONObject) {
				JSONObject itemJson = (JSONObject) item;
				ret = JsonUtils.getJsonString(itemJson, displayMember);
			} else {
				displayMember = Character.toUpperCase(displayMember.charAt(0)) + displayMember.substring(1);
				Method method = mData.get(position).getClass().getMethod("get" + displayMember);
				ret = String.valueOf(method.invoke(mData.get(position)));
			}
			return ret;
		}

		public String getDisplayMember() {
			return displayMember;
		}

		public void setDisplayMember(String displayMember) {
			this.displayMember = displayMember;
		}

		public String getValueMember() {
			return valueMember;
		}

		public void setValueMember(String valueMember) {
			this.valueMember = valueMember;
		}

	}

	@Override
	public String getDbField() {
		return dbField;
	}

	@Override
	public void setDbField(String dbField) {
		this.dbField = dbField;
	}

	@Override
	public String getDbNotEmptyMessage() {
		return dbNotEmptyMessage;
	}

	@Override
	public void setDbNotEmptyMessage(String dbNotEmptyMessage) {
		this.dbNotEmptyMessage = dbNotEmptyMessage;
	}

	public String getBindNames() {
		return bindNames;
	}

	public void setBindNames(String bindNames) {
		this.bindNames = bindNames;
	}

	public String getBindValues() {
		return bindValues;
	}

	public void setBindValues(String bindValues) {
		this.bindValues = bindValues;
	}

	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * Stores the size only; the current adapter keeps its old size until the next bind.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Unlike setTextSize, also updates the current adapter and redraws it.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		try {
			// Before any bind there is no adapter; the failure is caught and printed and only the
			// field is kept.
			SpinnerAdapterEx adapter = (SpinnerAdapterEx) getAdapter();
			adapter.txtColor = textColor;
			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}

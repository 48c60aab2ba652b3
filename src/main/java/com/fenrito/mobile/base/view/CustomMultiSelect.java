/*
 * Multi-choice button that stores the chosen values as a comma-joined string in its view tag and
 * shows the matching names as its text. Options come from the bind_names and bind_values layout
 * attributes, parsed in the XML constructor, or from a later bind call with a list of JSONObjects
 * or objects with getters. Only bind installs the click listener that opens the choice dialog, so
 * before any bind a click does nothing. bindValue and appendValue move the tag string between the
 * control and a JSONObject under dbField, through setValue and getValue, which add and strip the
 * outer commas.
 */
package com.fenrito.mobile.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多选<br/>
 * @fileName CustomMultiSelect.java
 */
public class CustomMultiSelect extends Button implements ICustomView {

	/**
	 * Key read and written in the JSONObject by bindValue and appendValue.
	 */
	private String dbField;// 绑定字段
	private String dbNotEmptyMessage;// 不为空提示
	/**
	 * Comma-separated display names; position i pairs with position i of bindValues.
	 */
	private String bindNames;// 绑定文本集合
	private String bindValues;// 绑定值集合
	private String bindCode;// 字典代码集合
	/**
	 * Separator for the attribute lists and for the stored tag string, so no name or value can
	 * itself contain a comma.
	 */
	private final String SPLIT = ",";

	public CustomMultiSelect(Context context) {
		super(context);
	}

	/**
	 * Reads the custom attributes from the app's own resource namespace; this is the only
	 * constructor that binds options, so a view built in code needs an explicit bind call.
	 */
	public CustomMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		String space = context.getPackageName();
		String nameSpace = "http://schemas.android.com/apk/res/" + space;
		dbField = attrs.getAttributeValue(nameSpace, "db_field"); // 从attrs.xml中获取自定义属性
		dbNotEmptyMessage = attrs.getAttributeValue(nameSpace, "db_notEmptyMessage"); //从attrs.xml中获取自定义属性
		bindNames = attrs.getAttributeValue(nameSpace, "bind_names"); //从attrs.xml中获取自定义属性
		bindValues = attrs.getAttributeValue(nameSpace, "bind_values"); //从attrs.xml中获取自定义属性
		bindCode = attrs.getAttributeValue(nameSpace, "bind_code"); //从attrs.xml中获取自定义属性
		initBindData();
	}

	/**
	 * Turns the two attribute lists into JSONObjects keyed "Name" and "Value", then binds them;
	 * does nothing unless both lists are non-empty.
	 */
	private void initBindData() {
		try {
			if (!StringUtils.isEmpty(bindNames) && !StringUtils.isEmpty(bindValues)) {
				String[] names = bindNames.split(SPLIT);
				String[] values = bindValues.split(SPLIT);
				List<JSONObject> listJson = new ArrayList<JSONObject>();
				// The loop runs over the names, so a bind_values list with fewer entries makes
				// values[i] throw; the catch prints it and no list is bound.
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

	/**
	 * Fills the value, then applies the enabled flag.
	 */
	@Override
	public void bindValue(JSONObject data, boolean bEnable) {
		bindValue(data);
		super.setEnabled(bEnable);
	}

	/**
	 * A missing key leaves the current selection as it is rather than clearing it.
	 */
	@Override
	public void bindValue(JSONObject data) {
		if (data.has(dbField)) {
			String value = JsonUtils.getJsonString(data, dbField);
			setValue(value);
		}
	}

	/**
	 * Always writes the key, using an empty string when nothing is chosen, so the field is present
	 * on every save.
	 */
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
	 * Returns the tag without its outer commas, e.g. tag ",A,C," gives "A,C"; a null tag gives "".
	 */
	public String getValue() {
		Object values = super.getTag();
		String valuesStr = "";
		if (values == null) {
			return valuesStr;
		} else {
			valuesStr = values.toString();
		}
		// Strips only one comma at each end, which matches the single commas setValue and the
		// dialog add.
		if (valuesStr.startsWith(SPLIT)) {
			valuesStr = valuesStr.substring(1);
		}
		if (valuesStr.endsWith(SPLIT)) {
			valuesStr = valuesStr.substring(0, valuesStr.length() - 1);
		}
		return valuesStr;
	}

	/**
	 * Stores the value wrapped in commas and rebuilds the text from the bound list, in list order,
	 * not input order.
	 */
	public void setValue(String value) {
		if (StringUtils.isEmpty(value)) {
			super.setTag(null);
			super.setText("");
		} else {
			// Example: "A,C" becomes ",A,C,", so every value, first and last included, sits
			// between two commas for the contains checks.
			if (!value.startsWith(SPLIT)) {
				value = SPLIT + value;
			}
			if (!value.endsWith(SPLIT)) {
				value = value + SPLIT;
			}
			super.setTag(value);
			// Without a bound list the tag is set but the text is left unchanged.
			if (this.listSource != null) {
				String[] bindNames = getItems(listSource, keyName);
				String[] bindValues = getItems(listSource, keyValue);
				String name = "";
				for (int i = 0; i < bindValues.length; i++) {
					// Matching ",v," rather than "v" keeps value "1" from matching inside ",11,".
					if (value.contains(SPLIT + bindValues[i] + SPLIT)) {
						name += bindNames[i] + SPLIT;
					}
				}
				if (name.endsWith(SPLIT)) {
					name = name.substring(0, name.length() - 1);
				}
				super.setText(name);
			}
		}
	}

	/**
	 * Option source and the keys or getter names read from each item; set only by bind.
	 */
	private List<?> listSource;
	private String keyName, keyValue;

	/**
	 * Replaces the option source; the current tag and text are kept and not re-matched against the
	 * new list.
	 */
	public void bind(List<?> list, String name, String value) {
		this.listSource = list;
		this.keyName = name;
		this.keyValue = value;
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
		});
	}

	/**
	 * Null input is ignored; an element that is not a JSONObject throws, is printed, and nothing
	 * is bound.
	 */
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
	 * Builds the dialog from the bound list with the current tag's values pre-checked; changes
	 * apply only on the positive button.
	 */
	private void showSelectDialog() {
		try {
			final String[] bindNames = getItems(listSource, keyName);
			final String[] bindValues = getItems(listSource, keyValue);
			// Holds the checked indexes; pre-filled with the initially checked ones so that
			// confirming unchanged keeps them.
			final ArrayList<Integer> listSelected = new ArrayList<Integer>();
			boolean[] selectArray = new boolean[bindValues.length];
			Object values = super.getTag();
			for (int i = 0; i < bindValues.length; i++) {
				if (values == null) {
					selectArray[i] = false;
				} else {
					String value = values.toString();
					// Same comma-wrapped match as setValue, so a value matching no item is dropped
					// on confirm.
					if (value.contains(SPLIT + bindValues[i] + SPLIT)) {
						selectArray[i] = true;
						listSelected.add(i);
					} else {
						selectArray[i] = false;
					}
				}
			}
			AlertDialog.Builder b = new AlertDialog.Builder(getContext());
			b.setMultiChoiceItems(bindNames, selectArray, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (isChecked) {
						listSelected.add(which);
					} else {
						// Integer.valueOf makes this remove the element equal to which, not the
						// element at index which.
						listSelected.remove(Integer.valueOf(which));
					}
				}
			});
			b.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String text = "";
					String value = "";
					int size = listSelected.size();
					// Sorting puts the result in list order regardless of click order.
					Collections.sort(listSelected);
					for (int i = 0; i < size; i++) {
						int selectIndex = listSelected.get(i);
						// Example: indexes 0 and 2 with values A and C give value ",A,C," and text
						// with the two names joined by a comma; no selection gives "" for both.
						if ((i + 1) == size) {
							text += bindNames[selectIndex];
							value += SPLIT + bindValues[selectIndex] + SPLIT;
						} else {
							text += bindNames[selectIndex] + SPLIT;
							value += SPLIT + bindValues[selectIndex];
						}
					}
					CustomMultiSelect.this.setText(text);
					CustomMultiSelect.this.setTag(value);
				}
			});
			// A null listener just closes the dialog, leaving tag and text untouched.
			b.setNegativeButton("取消", null);
			b.create().show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads one field from every item, in list order; an item that fails yields "".
	 */
	private String[] getItems(List<?> list, String name) {
		String[] bindNames = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String value = getItemValue(list, i, name);
			bindNames[i] = value;
		}
		return bindNames;
	}

	/**
	 * JSONObject items are read by key; any other item through a public no-argument getter, e.g.
	 * name "value" calls getValue(). A null getter result becomes the string "null".
	 */
	private String getItemValue(List<?> list, int position, String name) {
		String ret = "";
		Object item;
		try {
			item = list.get(position);
			if (item instanceof JSONObject) {
				JSONObject itemJson = (JSONObject) item;
				ret = JsonUtils.getJsonString(itemJson, name);
			} else {
				// Capitalizes only the first character, so "name" and "Name" reach the same
				// getter.
				name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
				// 其次调用对象的get方法
				Method method = list.get(position).getClass().getMethod("get" + name);
				ret = String.valueOf(method.invoke(list.get(position)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public void disableView() {
		super.setEnabled(false);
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
}

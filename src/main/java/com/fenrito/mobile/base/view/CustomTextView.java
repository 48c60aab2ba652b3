/*
 * Shows text tied to one field of a JSON record: bindValue copies that field into the view, and
 * appendValue writes the trimmed text back under the same key. The key and the not-empty message
 * come from XML attributes in the two-argument constructor, or from the setters.
 */
package com.fenrito.mobile.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.StringUtils;

import org.json.JSONObject;

/**
 * 自定义文本控件
 */
public class CustomTextView extends TextView implements ICustomView {

	private String dbField,dbNotEmptyMessage;
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only this constructor reads db_field and db_notEmptyMessage, from the app's own resource
	 * namespace; the other constructors leave both null until the setters run.
	 */
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String packageName = context.getPackageName();
		String nameSpace = "http://schemas.android.com/apk/res/" + packageName;
		this.dbField = attrs.getAttributeValue(nameSpace, "db_field");
        this.dbNotEmptyMessage = attrs.getAttributeValue(nameSpace, "db_notEmptyMessage");
	}
	public CustomTextView(Context context) {
		super(context);
	}
	
	public String getFieldValue(){
		return getText().toString().trim();
	}
	@Override
	public void appendValue(JSONObject data) {
		String value = getText().toString().trim();
		// Blank or whitespace-only text adds nothing, so the key stays absent rather than being
		// set to an empty string.
		if(StringUtils.isNotEmpty(value)){
			JsonUtils.put(data, dbField, value);
		}
	}

	@Override
	public void bindValue(JSONObject data, boolean enable) {
		bindValue(data);
		setEnabled(enable);
	}

	@Override
	public void bindValue(JSONObject data) {
		// A missing key leaves the current text in place.
		if(data.has(dbField)){
			String value = JsonUtils.getJsonString(data, dbField);
			setText(value);
		}
	}

	public String getDbField() {
		return dbField;
	}


	public void setDbField(String dbField) {
		this.dbField = dbField;
	}

	public String getDbNotEmptyMessage() {
		return dbNotEmptyMessage;
	}

	public void setDbNotEmptyMessage(String dbNotEmptyMessage) {
		this.dbNotEmptyMessage = dbNotEmptyMessage;
	}

	@Override
	public void disableView() {
		setEnabled(false);
	}

}

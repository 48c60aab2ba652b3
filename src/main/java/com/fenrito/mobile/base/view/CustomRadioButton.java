/*
 * Radio button that writes a fixed value into a JSONObject field when checked and turns itself on
 * when the record's field equals that value. Several buttons sharing one dbField can therefore act
 * as one choice, with only the checked one writing. When a radio_view_id attribute is present,
 * checking or clicking the button shows that view in the hosting Activity and unchecking hides it.
 */
package com.fenrito.mobile.base.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.StringUtils;

import org.json.JSONObject;

/**
 * 功能 单选按钮<br/>
 * @fileName CustomRadioButton.java
 */
public class CustomRadioButton extends RadioButton implements ICustomView {
	
	private String dbField; // 绑定字段
	/**
	 * The value this button stands for; written by appendValue and compared by bindValue.
	 */
	private String dbFieldDefineValue; // 绑定字段定义值
	/**
	 * Resource id of the view to show or hide; -1 when the attribute is absent.
	 */
	private int radioViewId;
	private String dbNotEmptyMessage; //不为空提示
	
	public CustomRadioButton(Context context) {
		super(context);
	}

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		String space = context.getPackageName();
		String nameSpace = "http://schemas.android.com/apk/res/" + space;
		dbField = attrs.getAttributeValue(nameSpace, "db_field"); // 绑定字段从attrs.xml中获取自定义属性
		dbFieldDefineValue = attrs.getAttributeValue(nameSpace, "db_field_define_value"); // 绑定字段定义值					
		// The listeners are installed only here, so setRadioViewId later changes the target view
		// but cannot add listeners to a button built without the attribute.
		radioViewId = attrs.getAttributeResourceValue(nameSpace, "radio_view_id", -1);
		dbNotEmptyMessage = attrs.getAttributeValue(nameSpace, "db_notEmptyMessage"); //不为空提示
		this.bindViewListener();
	}

	/**
	 * Reads none of the custom attributes and installs no listeners.
	 */
	public CustomRadioButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Returns the defined value when checked, otherwise "".
	 */
	public String getFieldValue(){
		String ret = "";
		if(this.isChecked()){
			ret = dbFieldDefineValue;
		}
		return ret;
	}
	
	/**
	 * Writes only when checked, so an unchecked button never overwrites a value written by its
	 * checked sibling.
	 */
	@Override
	public void appendValue(JSONObject data) {
		if(this.isChecked()){
    		JsonUtils.put(data, dbField, dbFieldDefineValue);
    	}
	}

	@Override
	public void bindValue(JSONObject data, boolean bEnabled) {
		bindValue(data);
		super.setEnabled(bEnabled);
	}

	/**
	 * Unchecks when the defined value is empty or the field differs, so binding a record always
	 * sets a definite state.
	 */
	@Override
	public void bindValue(JSONObject data) {
		String value = JsonUtils.getJsonString(data, dbField);
		this.setChecked(StringUtils.isEmpty(dbFieldDefineValue) ? false : dbFieldDefineValue.equals(value));
	}

	/**
	 * The listeners assume the context is an Activity and look the target view up on every event.
	 */
	private void bindViewListener() {
		if(this.radioViewId != -1){
			this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					View view = ((Activity)getContext()).findViewById(radioViewId);
					if(isChecked){
						view.setVisibility(View.VISIBLE);
					}else{
						view.setVisibility(View.GONE);
					}
				}
			});
			// Repeats the same visibility update on click, from the state after the click.
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean flag = isChecked();
					View view = ((Activity)getContext()).findViewById(radioViewId);
					if(flag){
						view.setVisibility(View.VISIBLE);
					}else{
						view.setVisibility(View.GONE);
					}
				}
			});
		}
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

	public String getDbFieldDefineValue() {
		return dbFieldDefineValue;
	}

	public void setDbFieldDefineValue(String dbFieldDefineValue) {
		this.dbFieldDefineValue = dbFieldDefineValue;
	}

	public int getRadioViewId() {
		return radioViewId;
	}

	public void setRadioViewId(int radioViewId) {
		this.radioViewId = radioViewId;
	}

	@Override
	public String getDbNotEmptyMessage() {
		return dbNotEmptyMessage;
	}

	@Override
	public void setDbNotEmptyMessage(String dbNotEmptyMessage) {
		this.dbNotEmptyMessage = dbNotEmptyMessage;
	}
}

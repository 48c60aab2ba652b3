/*
 * A text field bound to one JSON key. Its two-argument constructor reads the key and a not-empty
 * message as raw attributes by name. appendValue writes the trimmed text under that key, bindValue
 * shows a stored string, and the enabled state is set through bindValue or disableView.
 */
package com.fenrito.mobile.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.StringUtils;

import org.json.JSONObject;

public class CustomEditText extends EditText implements ICustomView {
    private String dbField;
    private String dbNotEmptyMessage;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        String packageName = context.getPackageName();
        // The namespace is built from the app's package name; an attribute that is absent comes
        // back null.
        String nameSpace = "http://schemas.android.com/apk/res/" + packageName;

        dbField = attrs.getAttributeValue(nameSpace, "db_field");
        dbNotEmptyMessage = attrs.getAttributeValue(nameSpace, "db_notEmptyMessage");
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        // Attributes are not read here, so dbField and the message stay null.
        super(context, attrs, defStyle);
    }

    public String getFieldValue(){
    	// Trimmed the same way appendValue trims the text.
    	return this.getText().toString().trim();
    }
    
    @Override
    public void appendValue(JSONObject data) {
        // Trimming means text of spaces only is stored as "", and the key is written in both
        // branches.
        String value = getText().toString().trim();

        if (StringUtils.isNotEmpty(value)) {
            JsonUtils.put(data, dbField, value);
        } else {
            JsonUtils.put(data, dbField, "");
        }
    }

    @Override
    public void bindValue(JSONObject data, boolean enable) {
        bindValue(data);
        setEnabled(enable);
    }

    @Override
    public void bindValue(JSONObject data) {
        // A missing key leaves the current text unchanged.
        if (data.has(dbField)) {
            String value = JsonUtils.getJsonString(data, dbField);
            setText(value);
        }
    }

    @Override
    public void disableView() {
        setEnabled(false);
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

}

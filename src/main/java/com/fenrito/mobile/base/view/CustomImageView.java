/*
 * An image view that carries a JSON key and a not-empty message read as raw attributes, like the
 * other custom views. Its data methods are empty, so it neither writes to nor reads from the JSON
 * object; only disableView changes its state.
 */
package com.fenrito.mobile.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.json.JSONObject;

public class CustomImageView extends ImageView implements ICustomView {
    private String dbField;
    private String dbNotEmptyMessage;

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String packageName = context.getPackageName();
        String nameSpace = "http://schemas.android.com/apk/res/" + packageName;

        // These stay null when built with the other two constructors.
        dbField = attrs.getAttributeValue(nameSpace, "db_field");
        dbNotEmptyMessage = attrs.getAttributeValue(nameSpace, "db_notEmptyMessage");
    }

    public CustomImageView(Context context) {
        super(context);
    }

    @Override
    public void disableView() {
        this.setEnabled(false);
    }

    @Override
    public void bindValue(JSONObject data) {
        
    }

    @Override
    public String getDbField() {
        return dbField;
    }

    @Override
    public String getDbNotEmptyMessage() {
        return dbNotEmptyMessage;
    }

    @Override
    public void bindValue(JSONObject data, boolean enable) {


    }

    @Override
    public void appendValue(JSONObject data) {


    }

    @Override
    public void setDbField(String dbField) {
        this.dbField = dbField;
    }

    @Override
    public void setDbNotEmptyMessage(String dbNotEmptyMessage) {
        this.dbNotEmptyMessage = dbNotEmptyMessage;
    }
}

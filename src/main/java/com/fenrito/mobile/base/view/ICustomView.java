/*
 * Contract for form views that read and write one JSON field named by the db field, and that can
 * be bound with an enabled flag or disabled.
 */
package com.fenrito.mobile.base.view;

import org.json.JSONObject;

/**
 * 自定义view接口
 */
public interface ICustomView {

	 public void appendValue(JSONObject data);
	 public void bindValue(JSONObject data,boolean enable);
	 public void bindValue(JSONObject data);
	 public String getDbField();
	 public void setDbField(String dbField);
	 public String getDbNotEmptyMessage();
	 public void setDbNotEmptyMessage(String notEmptyMessage);
	 public void disableView();

	 
}

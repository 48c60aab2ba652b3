package com.fenrito.mobile.base.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenrito.mobile.base.view.ICustomView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 布局解析: finds the JSON-bound views (ICustomView with a db field) of an activity's layout,
 * so that bindJson can fill each from the record's value under its db field.
 */
public class LayoutParser {

	private final Activity activity;
	private final List<ICustomView> customViews = new ArrayList<ICustomView>();

	public LayoutParser(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Collects the bound views of the layout the activity shows; an activity that shows nothing
	 * yet is given this layout first.
	 */
	public void parseLayoutById(int layoutId) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null || content.getChildCount() == 0) {
			activity.setContentView(layoutId);
			content = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		customViews.clear();
		collect(content);
	}

	private void collect(View view) {
		if (view instanceof ICustomView && StringUtils.isNotEmpty(((ICustomView) view).getDbField())) {
			customViews.add((ICustomView) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i));
			}
		}
	}

	/**
	 * 绑定数据: each view shows the record's value under its db field (a view whose field the
	 * record lacks keeps what it shows) and is enabled or disabled by enable.
	 */
	public void bindJson(JSONObject data, boolean enable) {
		if (data == null) {
			return;
		}
		for (ICustomView view : customViews) {
			view.bindValue(data, enable);
		}
	}
}

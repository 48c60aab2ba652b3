package com.fenrito.mobile.guizhou.ui;

import android.os.Bundle;

/**
 * 记录附件图片逐张浏览。RecordDetailActivity以extra "jsonStr"（附件JSONArray字符串）启动。
 * 界面由另一议题完成。
 */
public class RecordDetailFjListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

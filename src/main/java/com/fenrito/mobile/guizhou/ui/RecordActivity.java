package com.fenrito.mobile.guizhou.ui;

import android.os.Bundle;

/**
 * 新建记录（厅长信箱、投诉举报、留言咨询）。AqiGzhdFragment以extra "xxlx"（当前类型）和请求码102启动，
 * 提交成功后返回结果102并带"sign"=1。界面由另一议题完成。
 */
public class RecordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

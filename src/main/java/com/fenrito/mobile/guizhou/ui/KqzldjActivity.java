/*
 * Only inflates the air-quality level explanation layout; all content lives in that layout.
 */
package com.fenrito.mobile.guizhou.ui;

import android.os.Bundle;

import com.fenrito.mobile.guizhou.R;

/**
 * 空气质量等级说明：六个等级的范围、颜色、健康影响和建议
 */
public class KqzldjActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_kqzldj);
	}
}

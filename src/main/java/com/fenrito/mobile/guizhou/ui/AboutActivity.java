/*
 * Shows the about layout and fills the version label from the package's versionName.
 */
package com.fenrito.mobile.guizhou.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrito.mobile.guizhou.R;

/**
 * 关于：应用名称、版本和版权信息
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_about);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.text_version)).setText("版本：V" + version);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the label keeps whatever text the layout gives it.
			e.printStackTrace();
		}
	}
}

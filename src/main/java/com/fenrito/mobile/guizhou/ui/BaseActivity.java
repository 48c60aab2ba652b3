package com.fenrito.mobile.guizhou.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenrito.mobile.guizhou.R;
import com.fenrito.mobile.guizhou.util.CommonUtil;

public class BaseActivity extends Activity {
	protected ActionBar mActionBar = null;
	protected InputMethodManager mInputMethodManager;
	protected FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			mActionBar = getActionBar();
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setIcon(getResources().getDrawable(R.drawable.actionbar_back));
		}

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	public void hideKeyBroad(View view){
		mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 显示输入法键盘
	 */
	protected void setFocus(EditText editTextField) {
		editTextField.setFocusable(true);
		editTextField.setFocusableInTouchMode(true);
		editTextField.requestFocus();
		if (mInputMethodManager != null)
			mInputMethodManager.showSoftInput(editTextField, InputMethodManager.SHOW_FORCED);
	}

	protected void checkDisplay() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		CommonUtil.print("BaseActivity", "density: " + dm.density, 2);
		CommonUtil.print("BaseActivity", "widthPixels: " + dm.widthPixels, 2);
		CommonUtil.print("BaseActivity", "heightPixels: " + dm.heightPixels, 2);
	}
}

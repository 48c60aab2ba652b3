/*
 * Base class for the home-page fragments: empty onPageSelected and onPageRefresh hooks for
 * subclasses to override, plus helpers that hide or show the soft keyboard for a given view.
 * MainActivity calls onPageSelected when its pager switches to a fragment.
 */
package com.fenrito.mobile.guizhou.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 首页各页面的基类
 */
public class BaseFragment extends Fragment {
	/** 页面视图，只创建一次 **/
	protected View mView;
	protected FragmentManager mFragmentManager;

	/** 切换到本页时调用 **/
	public void onPageSelected() {
	}

	/** 刷新本页时调用 **/
	public void onPageRefresh() {
	}

	/** 隐藏输入法键盘 **/
	public void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 显示输入法键盘 **/
	public void showKeyboard(Context context, View view) {
		// showSoftInput acts on the focused view, so focus is taken first.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}

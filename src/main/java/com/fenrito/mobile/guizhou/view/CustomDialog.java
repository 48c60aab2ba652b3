package com.fenrito.mobile.guizhou.view;

import android.app.Dialog;
import android.content.Context;

import com.fenrito.mobile.guizhou.R;

/**
 * 自定义样式（DialogStyle：无标题、透明底）的对话框，内容由使用者 setContentView
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.DialogStyle);
	}
}

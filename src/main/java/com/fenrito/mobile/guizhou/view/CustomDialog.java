/*
 * A Dialog subclass that only hands the context to Dialog and adds no behaviour.
 */
package com.fenrito.mobile.guizhou.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义对话框（RecordDetailActivity只声明了它的字段），内容由使用者 setContentView
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}
}

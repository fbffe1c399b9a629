/*
 * A subclass that forwards each constructor to RadioDialogView, the two-listener form passing true
 * as the last argument, and overrides setLinearlayout with an empty body so it adds no views to
 * the content area.
 */
package com.zenvotec.crm.views;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 普通提示对话框：RadioDialogView 的按钮与回调，文字区只显示提示文字
 */
public class DialogView extends RadioDialogView {

	public DialogView(Context context, CancelListener listener, String text) {
		super(context, listener, text);
	}

	public DialogView(Context context, ConfirmListener listener, String text) {
		super(context, listener, text);
	}

	public DialogView(Context context, ConfirmListener listener, CancelListener cancelListener, String text) {
		super(context, listener, cancelListener, text, true);
	}

	public DialogView(Context context, ConfirmListener listener, boolean issuc, String text) {
		super(context, listener, issuc, text);
	}

	@Override
	public void setLinearlayout(int index, LinearLayout layout) {
	}
}

/*
 * Popup numeric keypad built in code: a right-aligned display line, a four-row grid of keys taken
 * from KEYS, and a confirm button. Each key press edits mInput through onKey and redraws the
 * display; confirm dismisses the popup and then sends the text to the listener. The window shows
 * itself at the bottom of the activity's decor view only when constructed with an Activity
 * context; otherwise it is built but not shown.
 */
package com.zenvotec.crm.views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 数字输入小键盘：显示在界面底部，按“确定”时回调输入的文字并关闭
 */
public class YXNumInuptPopupWindow extends PopupWindow {
	/**
	 * Each inner array is one row of the grid, and each label is also the value onKey compares and
	 * appends, so changing a label changes what that key inputs.
	 */
	private static final String[][] KEYS = { { "1", "2", "3" }, { "4", "5", "6" }, { "7", "8", "9" },
			{ ".", "0", "删除" } };

	public interface NumberListener {
		void onDataChanged(String result);
	}

	private TextView mInputText;
	/**
	 * Holds the typed text and feeds both the display and the result passed to the listener.
	 */
	private StringBuilder mInput = new StringBuilder();

	public YXNumInuptPopupWindow(Context context, final NumberListener listener, int width, int height) {
		super(width, height);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffe0e0e0);
		mInputText = new TextView(context);
		mInputText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mInputText.setTextSize(22);
		mInputText.setPadding(16, 12, 16, 12);
		layout.addView(mInputText);
		for (String[] keys : KEYS) {
			LinearLayout row = new LinearLayout(context);
			for (final String key : keys) {
				Button button = new Button(context);
				button.setText(key);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onKey(key);
					}
				});
				// Width 0 with weight 1 gives each key in a row an equal share of the width.
				row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			layout.addView(row);
		}
		Button confirm = new Button(context);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onDataChanged(mInput.toString());
				}
			}
		});
		layout.addView(confirm);
		setContentView(layout);
		// Focusable so the popup receives focus while it is open.
		setFocusable(true);
		// showAtLocation needs a parent view that is attached to a window, and here only an
		// Activity context supplies one.
		if (context instanceof Activity) {
			showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	public void setInitValue(String value) {
		// Replaces the current input rather than appending to it; null clears it.
		mInput.setLength(0);
		mInput.append(value == null ? "" : value);
		mInputText.setText(mInput);
	}

	/**
	 * 数字直接追加；小数点只能有一个；“删除”去掉最后一位
	 */
	private void onKey(String key) {
		if ("删除".equals(key)) {
			// Delete on empty input does nothing.
			if (mInput.length() > 0) {
				mInput.deleteCharAt(mInput.length() - 1);
			}
		} else if (!".".equals(key) || mInput.indexOf(".") < 0) {
			mInput.append(key);
		}
		mInputText.setText(mInput);
	}
}

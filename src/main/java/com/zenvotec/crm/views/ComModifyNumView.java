/*
 * A dialog built in code with one or two numeric rows, each an input taking the row's spare width
 * followed by a unit label. The short constructor makes one empty row; the long one makes big-unit
 * and small-unit rows prefilled with the given numbers. On OK the trimmed texts go to
 * ConfirmListener, whose return value decides whether the dialog closes, so invalid input can keep
 * it open; Cancel always closes and then notifies CancelListener.
 */
package com.zenvotec.crm.views;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量（或金额）输入框：一个或两个（大单位、小单位）输入栏。确定时把两栏文字交给 ConfirmListener，
 * 它返回 true 时关闭；取消时关闭并回调 CancelListener。
 */
public class ComModifyNumView extends Dialog {

	public interface ConfirmListener {
		/**
		 * smallNum is an empty string when the dialog has only one row.
		 */
		boolean onConfirm(String bigNum, String smallNum);
	}

	public interface CancelListener {
		void onCancel();
	}

	private EditText mBigEdit;
	private EditText mSmallEdit;

	public ComModifyNumView(Context context, int theme, ConfirmListener confirm, CancelListener cancel, String title,
			String hint, String unit) {
		super(context, theme);
		// The single row starts empty, so only its hint shows.
		build(context, confirm, cancel, title, new String[] { hint }, new String[] { unit }, new String[] { "" });
	}

	public ComModifyNumView(Context context, int theme, ConfirmListener confirm, CancelListener cancel, String title,
			String bigHint, String bigUnit, String smallHint, String smallUnit, String bigNum, String smallNum) {
		super(context, theme);
		build(context, confirm, cancel, title, new String[] { bigHint, smallHint }, new String[] { bigUnit, smallUnit },
				new String[] { bigNum, smallNum });
	}

	private void build(Context context, final ConfirmListener confirm, final CancelListener cancel, String title,
			String[] hints, String[] units, String[] values) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		layout.setPadding(24, 24, 24, 24);
		TextView titleText = new TextView(context);
		titleText.setText(title);
		titleText.setTextSize(18);
		layout.addView(titleText);
		// hints, units and values are parallel arrays; the row count follows hints, so the other
		// two must be at least as long.
		EditText[] edits = new EditText[hints.length];
		for (int i = 0; i < hints.length; i++) {
			LinearLayout row = new LinearLayout(context);
			edits[i] = new EditText(context);
			edits[i].setHint(hints[i]);
			edits[i].setText(values[i]);
			// Numeric keyboard that allows a decimal point.
			edits[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Width 0 with weight 1 gives the input all the width the unit label leaves.
			row.addView(edits[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView unitText = new TextView(context);
			unitText.setText(units[i]);
			row.addView(unitText);
			layout.addView(row);
		}
		mBigEdit = edits[0];
		// Stays null in the one-row form, which the OK handler checks.
		mSmallEdit = edits.length > 1 ? edits[1] : null;
		LinearLayout buttons = new LinearLayout(context);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String big = mBigEdit.getText().toString().trim();
				String small = mSmallEdit == null ? "" : mSmallEdit.getText().toString().trim();
				// Without a confirm listener OK simply closes the dialog.
				if (confirm == null || confirm.onConfirm(big, small)) {
					dismiss();
				}
			}
		});
		Button cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so the listener runs with the dialog already
				// closing.
				dismiss();
				if (cancel != null) {
					cancel.onCancel();
				}
			}
		});
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);
	}
}

/*
 * Dialog that stacks a DatePicker above a 24-hour TimePicker and shows itself on construction. The
 * month passed in goes straight to DatePicker.init, which counts from 0, and OK adds 1 before
 * calling the listener, so a caller passing 0 for January receives 1. Cancel closes the dialog
 * without a callback.
 */
package com.zenvotec.crm.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * 日期加时间选择：传入的月份从 0 起，回调的月份从 1 起；建立后立即显示
 */
public class YXDateTimeView extends AlertDialog {

	public interface DateTimeListener {
		void onDateTimeChange(int year, int month, int day, int hour, int minute);
	}

	public YXDateTimeView(Context context, final DateTimeListener listener, int year, int month, int day, int hour,
			int minute) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(context);
		// No change listener is given because the values are read only when OK is pressed.
		datePicker.init(year, month, day, null);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		layout.addView(datePicker);
		layout.addView(timePicker);
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing focus commits any value still being typed into a picker field, so the
				// reads below see it.
				datePicker.clearFocus();
				timePicker.clearFocus();
				if (listener != null) {
					// Adds 1 to turn the picker's 0-based month into the 1-based month the
					// listener receives.
					listener.onDateTimeChange(datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
		show();
	}
}

/*
 * TimePickerDialog in 24-hour mode that shows itself when constructed and passes the chosen hour
 * and minute to the listener unchanged.
 */
package com.zenvotec.crm.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * 时间选择（24 小时制），建立后立即显示
 */
public class YXTimeView extends TimePickerDialog {

	public interface TimeListener {
		void onTimeChange(int hour, int minute);
	}

	public YXTimeView(Context context, final TimeListener listener, int hour, int minute) {
		super(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int h, int m) {
				// With a null listener, confirming only closes the dialog.
				if (listener != null) {
					listener.onTimeChange(h, m);
				}
			}
		}, hour, minute, true);
		show();
	}
}

/*
 * DatePickerDialog wrapper that converts the picker's 0-based month to a 1-based month for the
 * listener. The five-argument constructor also shows the dialog; the six-argument one leaves that
 * to the caller.
 */
package com.zenvotec.crm.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 日期选择：传入的月份从 0 起（同 Calendar.MONTH），回调的月份从 1 起
 */
public class YXDateView extends DatePickerDialog {

	public interface DateListener {
		void onDateChange(int year, int month, int day);
	}

	/**
	 * 建立后立即显示
	 */
	public YXDateView(Context context, DateListener listener, int year, int month, int day) {
		// The shared constructor does not show the dialog, so show follows it here.
		this(context, listener, year, month, day, 0);
		show();
	}

	/**
	 * 由调用者 show；type 为调用方的日期控件类型，不影响选择
	 */
	public YXDateView(Context context, final DateListener listener, int year, int month, int day, int type) {
		super(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				if (listener != null) {
					// m is 0-based, so December arrives as 11 and is passed on as 12.
					listener.onDateChange(y, m + 1, d);
				}
			}
		}, year, month, day);
	}
}

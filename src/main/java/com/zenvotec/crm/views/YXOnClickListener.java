/*
 * Click listener base that ignores repeat clicks arriving within CLICK_INTERVAL milliseconds of
 * the last accepted one and passes the rest to onNewClick.
 */
package com.zenvotec.crm.views;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击的监听：同一监听在 CLICK_INTERVAL 毫秒内的再次点击被忽略，其余点击交给 onNewClick
 */
public abstract class YXOnClickListener implements View.OnClickListener {
	private static final long CLICK_INTERVAL = 500;
	private long mLastClickTime;
	private boolean mClicked = false;

	/**
	 * Final, so subclasses cannot bypass the interval check; they implement onNewClick instead.
	 */
	@Override
	public final void onClick(View v) {
		// uptimeMillis is monotonic, so changes to the wall clock do not affect the interval.
		long now = SystemClock.uptimeMillis();
		// Timing is per listener instance, so one instance shared by several views limits them
		// together. Clicks at 0, 300 and 600 ms run at 0 and 600 only, because ignored clicks do
		// not move mLastClickTime.
		if (mClicked && now - mLastClickTime < CLICK_INTERVAL) {
			return;
		}
		mClicked = true;
		mLastClickTime = now;
		onNewClick(v);
	}

	public abstract void onNewClick(View v);
}

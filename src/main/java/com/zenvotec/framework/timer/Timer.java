/*
 * Runs a repeating callback on the main thread by re-posting one Runnable to a main-looper
 * Handler; start restarts the cycle and stop cancels it.
 */
package com.zenvotec.framework.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * 周期定时器：start(毫秒) 后每个周期在主线程回调一次 TimerListener，直到 stop
 */
public class Timer {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final TimerListener mListener;
	private int mPeriod = 0;
	private boolean mIsRunning = false;

	private final Runnable mTask = new Runnable() {
		@Override
		public void run() {
			// Skips a run that was already dispatched when stop was called.
			if (!mIsRunning) {
				return;
			}
			// Posted before the callback, so a stop() or start() inside onPeriod removes or
			// replaces this next run; the period is in milliseconds.
			mHandler.postDelayed(this, mPeriod);
			mListener.onPeriod(Timer.this);
		}
	};

	public Timer(TimerListener listener) {
		mListener = listener;
	}

	public void start(int period) {
		// Stopping first ensures that at most one mTask is ever pending.
		stop();
		mPeriod = period;
		mIsRunning = true;
		mHandler.postDelayed(mTask, period);
	}

	public void stop() {
		mIsRunning = false;
		mHandler.removeCallbacks(mTask);
	}

	public boolean isRunning() {
		return mIsRunning;
	}
}

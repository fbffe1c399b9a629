/*
 * Callback contract for Timer; obj is the Timer that fired, so one listener can tell several
 * timers apart.
 */
package com.zenvotec.framework.timer;

/**
 * 定时器回调（在主线程调用）
 */
public interface TimerListener {
	public void onPeriod(Object obj);
}

/*
 * Base class for background upload services. mRunFlag marks a round in progress: startSend sets it
 * and calls the subclass's onSend. The subclass must call stopSend when the round ends, or the
 * timer never starts another one. The timer set by initTimer starts a round only when none is
 * running and the network is connected.
 */
package com.zenvotec.crm.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.timer.Timer;
import com.zenvotec.framework.timer.TimerListener;

/**
 * 后台上传服务基类：startSend 开始一轮上传（子类在 onSend 中逐条发送），stopSend 结束本轮；
 * initTimer 设置的周期到时，若没有在上传且网络已连接则自动开始新一轮
 */
public abstract class UploadService extends Service {
	/**
	 * Prevents overlapping rounds; the timer callback reads it, and startSend and stopSend write
	 * it.
	 */
	private boolean mRunFlag = false;
	private Timer mSendTimer = null;

	/** 发送下一条待上传数据 */
	protected abstract void onSend();

	/** 记录服务名（日志用） */
	protected abstract void className();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		className();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * @param period 重试周期（秒）
	 */
	protected void initTimer(int period) {
		// Stops any earlier timer, so calling initTimer again does not leave two timers running.
		if (mSendTimer != null) {
			mSendTimer.stop();
		}
		mSendTimer = new Timer(new TimerListener() {
			@Override
			public void onPeriod(Object obj) {
				if (!mRunFlag && NetWork.isNetWorkConnected()) {
					startSend();
				}
			}
		});
		// The period arrives in seconds and is passed in milliseconds, so 30 becomes 30000.
		mSendTimer.start(period * 1000);
	}

	protected void startSend() {
		mRunFlag = true;
		onSend();
	}

	protected void stopSend() {
		mRunFlag = false;
	}

	protected boolean isRunFlag() {
		return mRunFlag;
	}

	@Override
	public void onDestroy() {
		// Stopping the timer here keeps its callback from starting sends after the service is
		// gone.
		if (mSendTimer != null) {
			mSendTimer.stop();
			mSendTimer = null;
		}
		super.onDestroy();
	}
}

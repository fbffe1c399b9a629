/*
 * Shows the splash layout, then after a short delay opens LoginActivity and finishes itself, so
 * back does not return to the splash.
 */
package com.zenvotec.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.login.LoginActivity;

/**
 * 启动界面：显示启动画面后打开登录界面(CrmApplication.exitApp 退出后也回到这里)
 */
public class StartActivity extends Activity {
	/**
	 * Delay in milliseconds before the login screen opens.
	 */
	private static final int START_DELAY = 500;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		mHandler.postDelayed(mStartLogin, START_DELAY);
	}

	private Runnable mStartLogin = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(StartActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// Drops the pending start if the activity closes within the delay, so login is not opened
		// afterwards.
		mHandler.removeCallbacks(mStartLogin);
		super.onDestroy();
	}
}

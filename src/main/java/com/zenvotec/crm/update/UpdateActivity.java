/*
 * Shows the new program version and notes from the login check reply passed in the intent. It can
 * download the package and open the system installer for it. The download runs on a background
 * thread and posts progress and its result to the main thread through mHandler. Both threads share
 * mIsDownloading, so leaving the screen stops the loop and discards the result. On closing, the
 * screen returns RESULT_OK with a "WebLogin" flag that tells the caller whether to go on logging
 * in.
 */
package com.zenvotec.crm.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.login.DnLoginCheckAckProtocol;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.debug.YXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 程序更新：显示新版本，立即更新时下载安装包并安装；非强制更新可稍后更新，
 * 返回时通过"WebLogin"告诉登录界面继续登录
 */
public class UpdateActivity extends UniversalUIActivity {
	private static final String TAG = UpdateActivity.class.getSimpleName();
	private static final String APK_NAME = "crm.apk";

	/**
	 * May be null when the extra is missing. The version and notes are then empty, and the update
	 * button does nothing.
	 */
	private DnLoginCheckAckProtocol mLoginCheckAck;
	private TextView mTxtProgress;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because the download thread reads it in its loop while the main thread sets and
	 * clears it.
	 */
	private volatile boolean mIsDownloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginCheckAck = (DnLoginCheckAckProtocol) getIntent().getSerializableExtra("Dn_LoginCheckAck");
		initLayoutAndTitle(R.layout.update_activity_layout, R.string.updateactivity_title, 0, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				back();
			}
		}, null);
		((TextView) findViewById(R.id.text_version)).setText(getString(R.string.updateactivity_ver)
				+ (mLoginCheckAck == null ? "" : mLoginCheckAck.getProgramVersion()));
		TextView info = (TextView) findViewById(R.id.text_update_info);
		if (mLoginCheckAck != null && mLoginCheckAck.getIsMust() == 1) {
			info.setText(getString(R.string.updateactivity_mustupdate) + "\n" + nvl(mLoginCheckAck.getUpdateInfo()));
		}
		else {
			info.setText(mLoginCheckAck == null ? "" : nvl(mLoginCheckAck.getUpdateInfo()));
		}
		mTxtProgress = (TextView) findViewById(R.id.text_progress);
		// A forced update (isMust 1) passes 0 as the second button label, as is done for the
		// unused buttons, instead of the update-later text.
		boolean isMust = mLoginCheckAck != null && mLoginCheckAck.getIsMust() == 1;
		initBottomButton(R.string.updateactivity_update_now, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				startDownload();
			}
		}, isMust ? 0 : R.string.updateactivity_update_delay, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finishWithLogin(true);
			}
		}, 0, null, 0, null, 0, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back takes the same path as the title button, so during a forced update it returns with
		// WebLogin false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//强制更新时返回不再登录，否则继续登录
	private void back() {
		finishWithLogin(mLoginCheckAck == null || mLoginCheckAck.getIsMust() != 1);
	}

	private void finishWithLogin(boolean isLogin) {
		// Clearing the flag first stops a running download loop and makes onDownloadEnd drop its
		// result.
		mIsDownloading = false;
		Intent intent = new Intent();
		intent.putExtra("WebLogin", isLogin);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void startDownload() {
		// A second tap while a download is running is ignored.
		if (mIsDownloading || mLoginCheckAck == null) {
			return;
		}
		mIsDownloading = true;
		mTxtProgress.setText(R.string.updateactivity_prompt);
		final String url = mLoginCheckAck.getUpdateUrl();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int result = download(url, new File(Constant.UPDATE_DIR, APK_NAME));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onDownloadEnd(result);
					}
				});
			}
		}, TAG).start();
	}

	/**
	 * @return 0 成功，否则为提示信息的字符串ID
	 */
	private int download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			// Any status other than 200 fails before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return R.string.result_updateloadfail;
			}
			// -1 when the server sends no length; the final check then accepts any size.
			final int total = conn.getContentLength();
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
			} catch (IOException e) {
				is.close();
				return R.string.result_updatewritefail;
			}
			byte[] buf = new byte[8192];
			int n;
			int size = 0;
			// The loop stops at the end of the stream, or as soon as the flag is cleared by
			// leaving the screen.
			while (mIsDownloading && (n = is.read(buf)) > 0) {
				fos.write(buf, 0, n);
				size += n;
				final int cur = size;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Progress in units of 1024 bytes: 524288 of 2097152 bytes shows
						// 512K/2048K. With an unknown length (-1), cur is the larger value, so it
						// shows cur/cur.
						mTxtProgress.setText(String.format("%dK/%dK", cur / 1024, Math.max(total, cur) / 1024));
					}
				});
			}
			fos.close();
			is.close();
			// Succeeds only if the download was not stopped and, when the length is known, every
			// byte arrived.
			return mIsDownloading && (total < 0 || size == total) ? 0 : R.string.result_updateloadfail;
		} catch (IOException e) {
			YXLog.e(TAG, "download fail " + e);
			return R.string.result_updateloadfail;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void onDownloadEnd(int result) {
		// A result that arrives after the user has left the screen is ignored.
		if (!mIsDownloading) {
			return;
		}
		mIsDownloading = false;
		if (result != 0) {
			mTxtProgress.setText("");
			new WarningView().toast(this, result);
			return;
		}
		mTxtProgress.setText(R.string.updateactivity_finished);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(Constant.UPDATE_DIR, APK_NAME)), "application/vnd.android.package-archive");
			// The installer starts as a new task. If starting it throws, a toast is shown instead.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			new WarningView().toast(this, R.string.result_updateapk);
		}
	}

	private static String nvl(String str) {
		return str == null ? "" : str;
	}
}

/*
 * Static device queries: screen size normalized to portrait and cached, an IMEI cached after the
 * first read, and checks on free storage, free memory and ringer mode through the platform
 * services.
 */
package com.zenvotec.framework.hardware;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zenvotec.crm.CrmApplication;

import java.io.File;

/**
 * 设备信息：屏幕尺寸、IMEI、存储与内存空间等
 */
public class HardWare {
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;
	private static String mPhoneIMEI = null;

	/**
	 * 记录屏幕尺寸（竖屏宽高）
	 */
	public static void initScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// Swapping in landscape stores portrait values; e.g. a 1920x1080 landscape screen is kept
		// as 1080 wide and 1920 high.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int t = w;
			w = h;
			h = t;
		}
		mScreenWidth = w;
		mScreenHeight = h;
	}

	private static void ensureScreen() {
		// Falls back to the application context when initScreen was never called or recorded a
		// zero.
		if (mScreenWidth == 0 || mScreenHeight == 0) {
			initScreen(CrmApplication.getAppContext());
		}
	}

	public static int getScreenWidth() {
		ensureScreen();
		return mScreenWidth;
	}

	public static int getScreenHeight() {
		ensureScreen();
		return mScreenHeight;
	}

	/** 当前方向下的屏幕宽度 */
	public static int getScreenHorizWidth() {
		// Read fresh on each call, so it follows the current orientation instead of the cache.
		return CrmApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static void setPhoneIMEI(String imei) {
		mPhoneIMEI = imei;
	}

	/**
	 * 设备 IMEI：已设置的值优先，否则读系统（无权限时为 null）
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneIMEI(Context context) {
		// A cached or injected value wins; a failed or null read leaves null, so the next call
		// tries again.
		if (mPhoneIMEI == null) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					mPhoneIMEI = tm.getDeviceId();
				}
			} catch (Exception e) {
				mPhoneIMEI = null;
			}
		}
		return mPhoneIMEI;
	}

	/** 是否本公司定制手机 */
	public static boolean isZenvotecMobie() {
		// Case-insensitive substring test on the manufacturer reported by Build.
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("zenvotec");
	}

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getExtSDCardPath() {
		File dir = Environment.getExternalStorageDirectory();
		return dir == null ? "" : dir.getAbsolutePath();
	}

	/**
	 * 存储空间是否还有 mb 兆
	 */
	public static boolean isStorageEnough(int mb) {
		// Falls back to the internal data directory when external storage is not mounted.
		File dir = isSDCardAvailable() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		try {
			StatFs stat = new StatFs(dir.getPath());
			// Long arithmetic keeps large requests exact: 4096 MB is 4294967296 bytes, which is
			// beyond int range.
			return stat.getAvailableBytes() >= (long) mb * 1024 * 1024;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 可用内存是否还有 mb 兆
	 */
	public static boolean isMemEnough(int mb) {
		ActivityManager am = (ActivityManager) CrmApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			// Without the service, memory is assumed to be sufficient.
			return true;
		}
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem >= (long) mb * 1024 * 1024;
	}

	/**
	 * 拍照快门声开关（系统声音跟随铃声模式）
	 */
	public static void openCameraShuttleSound(boolean open) {
		AudioManager am = (AudioManager) CrmApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		// Only switches a silent or vibrate ringer back to normal; passing false changes nothing.
		if (am != null && open && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			try {
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			} catch (SecurityException e) {
				// 勿扰模式下无权修改
			}
		}
	}
}

/*
 * Wraps android.util.Log so that each level writes only when the debug flag is set, or after init
 * has found test.txt under Constant.SDCARD_DIR. The b method logs at verbose level under its own
 * copy of the flag.
 */
package com.zenvotec.framework.debug;

import android.util.Log;

import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.framework.file.FileManager;

public class YXLog {

	private static final boolean LOG = Config.mIsDebug;
	private static final boolean BLOG = Config.mIsDebug;
	private static boolean mLog = false;
	/**
	 * Call this before logging to turn on the file switch, because mLog stays false until then.
	 */
	public static void init(){
		mLog = FileManager.fileIsExist(Constant.SDCARD_DIR+"/test.txt");
	}
	
	public static void v(String TAG, String msg) {
		if (LOG || mLog) {
			Log.v(TAG, msg);
		}
	}

	public static void d(String TAG, String msg) {
		if (LOG || mLog) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String TAG, String msg) {
		if (LOG || mLog) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String TAG, String msg) {
		if (LOG || mLog) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String TAG, String msg) {
		if (LOG || mLog) {
			Log.e(TAG, msg);
		}
	}

	public static void b(String TAG, String msg) {
		if (BLOG || mLog) {
			Log.v(TAG, msg);
		}
	}
}

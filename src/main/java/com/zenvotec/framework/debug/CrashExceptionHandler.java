/*
 * Installs itself as the process default uncaught-exception handler. It appends each crash's time
 * and stack trace to a log file, then hands the exception to the handler that was installed before
 * it.
 */
package com.zenvotec.framework.debug;

import android.content.Context;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.framework.file.FileManager;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：把异常写入 Constant.FILE_CRASH_DIR 后交给系统默认处理
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashExceptionHandler.class.getSimpleName();
	private static CrashExceptionHandler mInstance = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashExceptionHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashExceptionHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against repeated init; otherwise the handler would record itself as the previous
		// one and call itself forever.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		YXLog.e(TAG, "crash: " + ex);
		FileManager.createDir(Constant.FILE_CRASH_DIR);
		PrintWriter pw = null;
		try {
			// Append mode, so crashes that map to the same file name accumulate in one file.
			pw = new PrintWriter(new FileWriter(Constant.FILE_CRASH_DIR + GpsUtils.getDate() + ".log", true));
			pw.println(GpsUtils.getDateTime());
			ex.printStackTrace(pw);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		// Forwarding lets the previous handler finish the crash; with none recorded the method
		// just returns.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

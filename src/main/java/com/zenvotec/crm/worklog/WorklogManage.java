/*
 * Appends business log lines to one file per day and tells WorklogService where a given day's file
 * lives. All writers share one lock, so lines from different threads in this process are not
 * interleaved.
 */
package com.zenvotec.crm.worklog;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.framework.file.FileManager;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 业务日志：按天写入 Constant.FILE_LOG_DIR/yyyy-MM-dd.log，由 WorklogService 上传
 * 每行：时间|模块|对象id|级别|内容
 */
public class WorklogManage {
	private static final Object LOCK = new Object();

	/** 某天日志文件路径 */
	public static String getLogPath(String date) {
		// The date is used as given, so it must match the day format that GpsUtils.getDate
		// produces for written files.
		return Constant.FILE_LOG_DIR + date + ".log";
	}

	/**
	 * @param module 模块（0 系统，1 登录，3 业务，4 拜访，5 上传，6 应答，7 定位 ...）
	 * @param id 相关对象 id
	 * @param content 内容
	 * @param level 级别
	 */
	public static void saveWorklog(int module, int id, String content, int level) {
		// The line, with its timestamp, is built before waiting for the lock, so a blocked writer
		// keeps the time it was called.
		String line = GpsUtils.getDateTime() + "|" + module + "|" + id + "|" + level + "|" + content + "\n";
		synchronized (LOCK) {
			FileOutputStream fos = null;
			try {
				FileManager.createDir(Constant.FILE_LOG_DIR);
				// Opens in append mode; the file date is taken at write time, and the directory is
				// created first in case it is missing.
				fos = new FileOutputStream(new File(getLogPath(GpsUtils.getDate())), true);
				fos.write(line.getBytes("UTF-8"));
			} catch (IOException e) {
				// 日志写不进去时不影响业务
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}

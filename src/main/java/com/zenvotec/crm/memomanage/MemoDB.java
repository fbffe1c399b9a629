/*
 * Answers two counts from the reminder table with DatabaseUtils.queryNumEntries: all rows, and
 * only the rows whose status is 0. Each long result is cast to int.
 */
package com.zenvotec.crm.memomanage;

import android.database.DatabaseUtils;

import com.zenvotec.framework.db.DBTableManager;

/**
 * 事项提醒(备忘录)数据库 table_work_memomanage：status 0 为未阅读
 */
public class MemoDB extends DBTableManager {
	public static final String TABLE_WORK_MEMOMANAGE = "table_work_memomanage";
	private static MemoDB mInstance;

	public static MemoDB getInstance() {
		if (mInstance == null) {
			mInstance = new MemoDB();
		}
		return mInstance;
	}

	// 全部备忘录数
	public int getAllMemoCount() {
		return (int) DatabaseUtils.queryNumEntries(mSQLiteDatabase, TABLE_WORK_MEMOMANAGE);
	}

	// 未阅读的备忘录数
	public int getUnreadMemoCount() {
		// status is compared with the string "0" through a bound argument.
		return (int) DatabaseUtils.queryNumEntries(mSQLiteDatabase, TABLE_WORK_MEMOMANAGE, "status=?", new String[] { "0" });
	}
}

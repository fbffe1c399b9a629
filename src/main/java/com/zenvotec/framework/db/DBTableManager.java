/*
 * Each subclass instance gets, at construction, the single cached SQLiteDatabase that Database
 * keeps open.
 */
package com.zenvotec.framework.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据表操作基类：子类通过 mSQLiteDatabase 访问本地数据库
 */
public class DBTableManager {
	protected SQLiteDatabase mSQLiteDatabase;

	public DBTableManager() {
		mSQLiteDatabase = Database.getInstance().openSQLiteDatabase();
	}

	/** 子类释放自己的单例（DeliverTaskAndOrderDB 覆盖它） */
	public void clearInstance() {
	}
}

/*
 * Singleton SQLiteOpenHelper over the application context. It runs every create statement from the
 * three DBTable groups on creation, on upgrade and on each writable open, and caches one open
 * SQLiteDatabase for callers.
 */
package com.zenvotec.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.common.DBTable;
import com.zenvotec.framework.debug.YXLog;

/**
 * 本地数据库：打开 Constant.DATABASE_NAME，并建立 DBTable 中定义的全部表
 */
public class Database extends SQLiteOpenHelper {
	private static final String TAG = Database.class.getSimpleName();
	private static final int DB_VERSION = 1;
	private static Database mInstance = null;
	private SQLiteDatabase mSQLiteDatabase = null;

	private Database(Context context) {
		super(context, Constant.DATABASE_NAME, null, DB_VERSION);
	}

	public static synchronized Database getInstance() {
		if (mInstance == null) {
			mInstance = new Database(CrmApplication.getAppContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Re-running the statements on every writable open adds any table missing from an existing
		// file; read-only handles are skipped because they cannot run them.
		if (!db.isReadOnly()) {
			createTables(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only runs the create statements; it drops and migrates nothing.
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		String[][] groups = { DBTable.TABLE_BASIC_CREATE, DBTable.TABLE_WORK_CREATE, DBTable.TABLE_OTHER_CREATE };
		for (String[] group : groups) {
			for (String sql : group) {
				try {
					db.execSQL(sql);
				} catch (Exception e) {
					YXLog.e(TAG, "create table failed: " + sql + " " + e);
				}
			}
		}
	}

	/**
	 * 打开（必要时创建）数据库
	 */
	public synchronized SQLiteDatabase openSQLiteDatabase() {
		// Reopens through getWritableDatabase if the cached handle was closed elsewhere.
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase = getWritableDatabase();
		}
		return mSQLiteDatabase;
	}
}

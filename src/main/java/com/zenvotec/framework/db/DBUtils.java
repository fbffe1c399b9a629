/*
 * Singleton wrapper over the shared database that turns alternating column/value arguments into
 * parameterized where clauses. The private helpers where and args split one varargs list into the
 * clause text and its bound values. exist, deleteBy and updateBy feed both into the public
 * existence, delete and update queries, and the many typed overloads only forward to them. Column
 * names go into the SQL text, while every value is bound as a string argument.
 */
package com.zenvotec.framework.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 通用数据表操作：按列名与取值增删改查（取值一律作为参数传入）
 */
public class DBUtils extends DBTableManager {
	/**
	 * Created lazily under the class lock by getInstance; its constructor opens the database
	 * through DBTableManager.
	 */
	private static DBUtils mInstance = null;

	public static synchronized DBUtils getInstance() {
		if (mInstance == null) {
			mInstance = new DBUtils();
		}
		return mInstance;
	}

	/**
	 * 由 列名,值,列名,值... 生成 "a=? and b=?" 条件
	 */
	private static String where(Object... pairs) {
		StringBuilder sb = new StringBuilder();
		// Even indexes hold column names; e.g. ("a", 1, "b", "x") becomes "a=? and b=?".
		for (int i = 0; i < pairs.length; i += 2) {
			if (sb.length() > 0) {
				sb.append(" and ");
			}
			sb.append(pairs[i]).append("=?");
		}
		return sb.toString();
	}

	private static String[] args(Object... pairs) {
		String[] args = new String[pairs.length / 2];
		// Odd indexes hold values, stored at i/2 as text; the example above yields {"1", "x"}.
		for (int i = 1; i < pairs.length; i += 2) {
			args[i / 2] = String.valueOf(pairs[i]);
		}
		return args;
	}

	private boolean exist(String table, Object... pairs) {
		// Clause and arguments come from the same list, so their order always lines up.
		return isExistbyCondition(table, where(pairs), args(pairs));
	}

	private int deleteBy(String table, Object... pairs) {
		return delete(table, where(pairs), args(pairs));
	}

	private int updateBy(String table, ContentValues cv, Object... pairs) {
		return updateTable(table, cv, where(pairs), args(pairs));
	}

	public long AddData(ContentValues cv, String table) {
		// Returns the new row id, or -1 if SQLite reports an insert error.
		return mSQLiteDatabase.insert(table, null, cv);
	}

	public Cursor QueryBySQL(String sql, String[] selectionArgs) {
		return mSQLiteDatabase.rawQuery(sql, selectionArgs);
	}

	public void beginTransaction() {
		mSQLiteDatabase.beginTransaction();
	}

	/**
	 * 提交并结束 beginTransaction 开始的事务
	 */
	public void endTransaction() {
		// Always marks the transaction successful before ending it, so the work done since
		// beginTransaction is committed; without an open transaction this does nothing.
		if (mSQLiteDatabase.inTransaction()) {
			mSQLiteDatabase.setTransactionSuccessful();
			mSQLiteDatabase.endTransaction();
		}
	}

	public void clearTable(String table) {
		// A null where clause deletes every row but leaves the table itself in place.
		mSQLiteDatabase.delete(table, null, null);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mSQLiteDatabase.delete(table, whereClause, whereArgs);
	}

	public int deleteData(String table, String column, int value) {
		// Like the other typed overloads, this forwards to deleteBy and returns the number of
		// affected rows.
		return deleteBy(table, column, value);
	}

	public int DeleteDataByCondition(String table, String column, int value) {
		return deleteBy(table, column, value);
	}

	public int DeleteDataByCondition(String table, String column1, int value1, String column2, String value2) {
		return deleteBy(table, column1, value1, column2, value2);
	}

	public int DeleteDataByCondition(String table, String column1, int value1, String column2, String value2, String column3, String value3) {
		return deleteBy(table, column1, value1, column2, value2, column3, value3);
	}

	public int DeleteDataByStr(String table, String column, String value) {
		return deleteBy(table, column, value);
	}

	public int DeleteDataByBiggerCondition(String table, String column, int value) {
		// Strict comparison: rows equal to value are kept; value is bound, column is not.
		return delete(table, column + ">?", new String[] { String.valueOf(value) });
	}

	public int DeleteDataBySmallerCondition(String table, String column, int value) {
		return delete(table, column + "<?", new String[] { String.valueOf(value) });
	}

	public boolean isExistbyCondition(String table, String whereClause, String[] whereArgs) {
		// Limit "1" stops the query after the first match, since only presence matters.
		Cursor cur = mSQLiteDatabase.query(table, null, whereClause, whereArgs, null, null, null, "1");
		boolean exist = false;
		// The cursor is closed here, so callers get only the boolean.
		if (cur != null) {
			exist = cur.getCount() > 0;
			cur.close();
		}
		return exist;
	}

	public boolean isExist(String table, String column, int value) {
		return exist(table, column, value);
	}

	public boolean isExistbyId(String table, String column, int value) {
		return exist(table, column, value);
	}

	public boolean isExistByStr(String table, String column, String value) {
		return exist(table, column, value);
	}

	public boolean isExistby2Id(String table, String column1, int value1, String column2, int value2) {
		return exist(table, column1, value1, column2, value2);
	}

	public boolean isExistby2Str(String table, String column1, String value1, String column2, String value2) {
		return exist(table, column1, value1, column2, value2);
	}

	public boolean isExistbyIdAndStr(String table, String column1, int value1, String column2, String value2) {
		return exist(table, column1, value1, column2, value2);
	}

	public boolean isExistbyIdAnd2Str(String table, String column1, int value1, String column2, String value2, String column3, String value3) {
		return exist(table, column1, value1, column2, value2, column3, value3);
	}

	public boolean isExistbyIdAnd3Str(String table, String column1, int value1, String column2, String value2, String column3, String value3,
			String column4, String value4) {
		return exist(table, column1, value1, column2, value2, column3, value3, column4, value4);
	}

	public boolean isExistbyIdAnd5Str(String table, String column1, int value1, String column2, String value2, String column3, String value3,
			String column4, String value4, String column5, Object value5) {
		// value5 is an Object and is bound through String.valueOf like the rest.
		return exist(table, column1, value1, column2, value2, column3, value3, column4, value4, column5, value5);
	}

	public boolean isExistby3IdAnd2Str(String table, String column1, int value1, String column2, int value2, String column3, int value3,
			String column4, String value4, String column5, String value5) {
		return exist(table, column1, value1, column2, value2, column3, value3, column4, value4, column5, value5);
	}

	public int update(String table, ContentValues cv, String column, int value) {
		// Returns the number of rows changed, as reported by SQLiteDatabase.update.
		return updateBy(table, cv, column, value);
	}

	public int updateTable(String table, ContentValues cv, String whereClause) {
		// Runs whereClause exactly as given, with no bound arguments.
		return mSQLiteDatabase.update(table, cv, whereClause, null);
	}

	public int updateTable(String table, ContentValues cv, String whereClause, String[] whereArgs) {
		return mSQLiteDatabase.update(table, cv, whereClause, whereArgs);
	}

	public int updateTable(String table, ContentValues cv, String column, String value) {
		return updateBy(table, cv, column, value);
	}

	public int updateTable(String table, ContentValues cv, String column, int value) {
		return updateBy(table, cv, column, value);
	}

	public int updateTable(String table, ContentValues cv, String column1, String value1, String column2, String value2) {
		return updateBy(table, cv, column1, value1, column2, value2);
	}

	public int updateTable(String table, ContentValues cv, String column1, int value1, String column2, String value2) {
		return updateBy(table, cv, column1, value1, column2, value2);
	}

	public int updateTable(String table, ContentValues cv, String column1, int value1, String column2, int value2) {
		return updateBy(table, cv, column1, value1, column2, value2);
	}
}

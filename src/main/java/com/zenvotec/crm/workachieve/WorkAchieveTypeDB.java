/*
 * Stores work-achievement type definitions (hint, name, input type, type code, photo flag, input
 * limit) in a local SQLite table, through the DBTableManager base class and DBUtils.
 * parserAchieveType turns a server JSON array into WorkAchieveType objects and inserts them one
 * row at a time. The readers turn rows back into objects, count the rows, find a 1-based position
 * for a type code, or look up the display name for a type code, as the list screen does for each
 * record. Callers share one lazily created instance, and queries go through the mSQLiteDatabase
 * field inherited from the base class.
 */
package com.zenvotec.crm.workachieve;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkAchieveTypeDB extends DBTableManager {
	public static final String TABLE_WORK_ACHIEVE_TYPE = "table_work_Achieve_type";
	/**
	 * _ID is an INTEGER PRIMARY KEY, so SQLite assigns it on insert. The type column has no UNIQUE
	 * constraint, so several rows can carry the same code.
	 */
	public static final String CREATE_TABLE_WORK_ACHIEVE_TYPE = "CREATE TABLE "
			+ " IF NOT EXISTS " + TABLE_WORK_ACHIEVE_TYPE + " ("
			+ AckWorkAchieveTypeColumns._ID + " INTEGER PRIMARY KEY,"
			+ AckWorkAchieveTypeColumns.TABLE_HINT + " TEXT,"
			+ AckWorkAchieveTypeColumns.TABLE_NAME + " TEXT,"
			+ AckWorkAchieveTypeColumns.TABLE_INPUTTYPE + " TEXT,"
			+ AckWorkAchieveTypeColumns.TABLE_TYPE + " TEXT,"
			+ AckWorkAchieveTypeColumns.TABLE_ISMUSTPHOTO + " INTEGER,"
			+ AckWorkAchieveTypeColumns.TABLE_MAXLEN + " INTEGER" + ")";
	private static WorkAchieveTypeDB mInstance;

	public interface AckWorkAchieveTypeColumns extends BaseColumns {
		String TABLE_HINT = "hint";
		String TABLE_NAME = "name";
		String TABLE_INPUTTYPE = "inputType";
		String TABLE_TYPE = "type";
		String TABLE_ISMUSTPHOTO = "isMustPhoto";// 拍照
		String TABLE_MAXLEN = "maxLen";// 录入上限
	}

	/**
	 * Lazy creation without synchronization. After clearInstance, the next call builds a fresh
	 * instance.
	 */
	public static WorkAchieveTypeDB getInstance() {
		if (mInstance == null) {
			mInstance = new WorkAchieveTypeDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * Reads by column name, so the column order in the table does not matter. The cursor must
	 * already be positioned on a row.
	 */
	private void setFrom(Cursor cur, WorkAchieveType form) {
		if (cur != null) {
			form.setHint(cur.getString(cur.getColumnIndex(AckWorkAchieveTypeColumns.TABLE_HINT)));
			form.setMaxLen(cur.getInt(cur.getColumnIndex(AckWorkAchieveTypeColumns.TABLE_MAXLEN)));
			form.setType(cur.getString(cur.getColumnIndex(AckWorkAchieveTypeColumns.TABLE_TYPE)));
			form.setName(cur.getString(cur.getColumnIndex(AckWorkAchieveTypeColumns.TABLE_NAME)));
			form.setInputType(cur.getString(cur.getColumnIndex(AckWorkAchieveTypeColumns.TABLE_INPUTTYPE)));
			form.setIsMustPhoto(cur.getInt(cur.getColumnIndex(AckWorkAchieveTypeColumns.TABLE_ISMUSTPHOTO)));
		}
	}

	private void saveWorkAchieveType(WorkAchieveType form) {
		if (form != null) {
			ContentValues cv = new ContentValues();
			cv.put(AckWorkAchieveTypeColumns.TABLE_HINT, form.getHint());
			cv.put(AckWorkAchieveTypeColumns.TABLE_MAXLEN, form.getMaxLen());
			cv.put(AckWorkAchieveTypeColumns.TABLE_TYPE, form.getType());
			cv.put(AckWorkAchieveTypeColumns.TABLE_NAME, form.getName());
			cv.put(AckWorkAchieveTypeColumns.TABLE_INPUTTYPE, form.getInputType());
			cv.put(AckWorkAchieveTypeColumns.TABLE_ISMUSTPHOTO, form.getIsMustPhoto());
			DBUtils.getInstance().AddData(cv, TABLE_WORK_ACHIEVE_TYPE);
		}
	}

	public void clearAllData() {
		DBUtils.getInstance().clearTable(TABLE_WORK_ACHIEVE_TYPE);
	}

	public void parserAchieveType(int ack, String jsonStr) {
		// ack 1: nothing is saved; ack 3: the table is cleared before saving
		if (ack != 1) {
			if (ack == 3) {
				DBUtils.getInstance().clearTable(TABLE_WORK_ACHIEVE_TYPE);
			}
			// Any ack other than 1 or 3, such as 2, appends these rows to the existing ones
			// without clearing, so type codes can repeat.
			List<WorkAchieveType> achieveTypes = JSON.parseArray(jsonStr, WorkAchieveType.class);
			for (WorkAchieveType workAchieveType : achieveTypes) {
				saveWorkAchieveType(workAchieveType);
			}
		}
	}

	public List<WorkAchieveType> getWorkAchieveType() {
		Cursor cur = null;
		try {
			// The query selects every column, and since _ID is unique, the distinct flag removes
			// no rows. If the query throws, cur stays null and an empty list is returned.
			cur = mSQLiteDatabase.query(true, TABLE_WORK_ACHIEVE_TYPE, null, null, null, null, null, null, null);
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}

		List<WorkAchieveType> list = new ArrayList<WorkAchieveType>();
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				WorkAchieveType form = new WorkAchieveType();
				setFrom(cur, form);
				list.add(form);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * Returns the number of stored rows, or 0 when the query fails.
	 */
	public int getTypeNum() {
		Cursor cur = null;
		int ret = 0;
		try {
			cur = mSQLiteDatabase.query(true, TABLE_WORK_ACHIEVE_TYPE, null, null, null, null, null, null, null);
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}
		if (cur != null) {
			ret = cur.getCount();
			cur.close();
		}
		return ret;
	}

	/**
	 * Returns the 1-based position of the first row whose type equals name, in cursor order, or -1
	 * if there is none. For example, with rows "a", "b", "c" and name "b", ret becomes 1 after
	 * "a", and the match returns 2. Because the query is distinct on the type column alone,
	 * repeated codes count once. A null name throws NullPointerException when a row is reached.
	 */
	public int getObjId(String name) {
		Cursor cur = null;
		try {
			cur = mSQLiteDatabase.query(true, TABLE_WORK_ACHIEVE_TYPE, new String[] { "type" }, null, null, null, null, null, null);
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			int ret = 0;
			do {
				if (name.equals(cur.getString(0))) {
					cur.close();
					return ++ret;
				}
				ret++;
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return -1;
	}

	/**
	 * Returns the name from the first row whose type matches waType. It returns "" when no row
	 * matches or when the query throws.
	 */
	protected String getNameByType(String waType) {
		Cursor cur = null;
		String name = "";
		try {
			cur = mSQLiteDatabase.query(TABLE_WORK_ACHIEVE_TYPE,
					null,
					AckWorkAchieveTypeColumns.TABLE_TYPE + " = ? ",
					new String[] { waType }, null, null, null);
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			name = cur.getString(cur.getColumnIndex(AckWorkAchieveTypeColumns.TABLE_NAME));
		}
		if (cur != null) {
			cur.close();
		}
		return name;
	}
}

/*
 * Keeps the list of entry types in one SQLite table, filled from a JSON array by
 * parserManagerAchieveType and read back as WorkAchieveType objects. The ack code decides whether
 * the table is replaced, appended to or left alone. Lookups map a type to its display name or to
 * its 1-based position. Each read returns an empty or fallback value when its query throws.
 */
package com.zenvotec.crm.workachieve.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.workachieve.WorkAchieveType;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class ManagerAchieveTypeDB extends DBTableManager {
	/**
	 * Created lazily by getInstance; clearInstance drops it, so the next call builds a new one.
	 */
	private static ManagerAchieveTypeDB mInstance;

	public static ManagerAchieveTypeDB getInstance() {
		if (mInstance == null) {
			mInstance = new ManagerAchieveTypeDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	
	/**
	 * 管理人员市场指标汇总类型
	 */
	public static final String TABLE_WORK_MANAGERACHIEVE_TYPE = "table_work_managerachieve_type";

	public static final String CREATE_TABLE_WORK_MANAGERACHIEVE_TYPE = "CREATE TABLE  IF NOT EXISTS "
			+ TABLE_WORK_MANAGERACHIEVE_TYPE
			+ " ("
			+ AckManagerAchieveTypeColumns._ID
			+ " INTEGER PRIMARY KEY,"
			+ AckManagerAchieveTypeColumns.TABLE_HINT
			+ " TEXT,"
			+ AckManagerAchieveTypeColumns.TABLE_NAME
			+ " TEXT,"
			+ AckManagerAchieveTypeColumns.TABLE_INPUTTYPE
			+ " TEXT,"
			+ AckManagerAchieveTypeColumns.TABLE_TYPE
			+ " TEXT,"
			+ AckManagerAchieveTypeColumns.TABLE_ISMUSTPHOTO
			+ " INTEGER,"
			+ AckManagerAchieveTypeColumns.TABLE_MAXLEN + " INTEGER)";

	public interface AckManagerAchieveTypeColumns extends BaseColumns {

		public static final String TABLE_HINT = "hint";

		public static final String TABLE_MAXLEN = "maxLen";

		public static final String TABLE_TYPE = "type";

		public static final String TABLE_NAME = "name";
		
		public static final String TABLE_INPUTTYPE = "inputType";
		
		public static final String TABLE_ISMUSTPHOTO = "isMustPhoto";
	}

	/**
	 * Copies six columns into the form and does not read _ID. A null cursor leaves the form
	 * untouched.
	 */
	private void setFrom(Cursor cur, WorkAchieveType form) {
		if (cur != null) {
			form.setHint(cur.getString(cur.getColumnIndex(AckManagerAchieveTypeColumns.TABLE_HINT)));
			form.setMaxLen(cur.getInt(cur.getColumnIndex(AckManagerAchieveTypeColumns.TABLE_MAXLEN)));
			form.setType(cur.getString(cur.getColumnIndex(AckManagerAchieveTypeColumns.TABLE_TYPE)));
			form.setName(cur.getString(cur.getColumnIndex(AckManagerAchieveTypeColumns.TABLE_NAME)));
			form.setInputType(cur.getString(cur.getColumnIndex(AckManagerAchieveTypeColumns.TABLE_INPUTTYPE)));
			form.setIsMustPhoto(cur.getInt(cur.getColumnIndex(AckManagerAchieveTypeColumns.TABLE_ISMUSTPHOTO)));
		}
	}

	private void saveManagerAchieveType(WorkAchieveType form) {
		if (form != null) {
			ContentValues cv = new ContentValues();
			cv.put(AckManagerAchieveTypeColumns.TABLE_HINT, form.getHint());
			cv.put(AckManagerAchieveTypeColumns.TABLE_MAXLEN, form.getMaxLen());
			cv.put(AckManagerAchieveTypeColumns.TABLE_TYPE, form.getType());
			cv.put(AckManagerAchieveTypeColumns.TABLE_NAME, form.getName());
			cv.put(AckManagerAchieveTypeColumns.TABLE_INPUTTYPE, form.getInputType());
			cv.put(AckManagerAchieveTypeColumns.TABLE_ISMUSTPHOTO, form.getIsMustPhoto());
			DBUtils.getInstance().AddData(cv, TABLE_WORK_MANAGERACHIEVE_TYPE);
		}
	}

	public void clearAllData() {
		DBUtils.getInstance().clearTable(TABLE_WORK_MANAGERACHIEVE_TYPE);

	}

	/**
	 * ack 3 clears the table and then inserts the parsed array; ack 1 does nothing. Any other
	 * value appends without clearing, so two calls with ack 2 store each type twice.
	 */
	public void parserManagerAchieveType(int ack, String str) {
		if (ack == 3) {
			DBUtils.getInstance().clearTable(TABLE_WORK_MANAGERACHIEVE_TYPE);
		}
		if (ack != 1) {
			List<WorkAchieveType> achieveTypes = JSON.parseArray(str, WorkAchieveType.class);
			for (WorkAchieveType workAchieveType : achieveTypes) {
				saveManagerAchieveType(workAchieveType);
			}
		}
	}

	public List<WorkAchieveType> getManagerAchieveType() {

		Cursor cur = null;

		try {
			// If the query throws, cur stays null and the method returns an empty list.
			cur = mSQLiteDatabase.query(true, TABLE_WORK_MANAGERACHIEVE_TYPE, null, null, null, null, null, null, null);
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

	public int getTypeNum() {
		Cursor cur = null;
		try {
			// Counts the rows of a distinct query over all columns. _ID differs on every row, so
			// this is the number of stored rows, or 0 if the query fails.
			cur = mSQLiteDatabase.query(true, TABLE_WORK_MANAGERACHIEVE_TYPE, null, null, null, null, null, null, null);
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}

		int ret = 0;

		if (cur != null) {
			ret = cur.getCount();
			cur.close();
		}

		return ret;
	}

	/**
	 * Returns the 1-based position of name among the type values, in query order; with types a and
	 * b, getObjId("b") gives 2. The distinct query reads only the type column, so a repeated type
	 * counts once. name must not be null.
	 */
	public int getObjId(String name) {
		Cursor cur = null;
		try {
			cur = mSQLiteDatabase.query(true, TABLE_WORK_MANAGERACHIEVE_TYPE,
					new String[] { AckManagerAchieveTypeColumns.TABLE_TYPE }, null, null, null, null, null, null);
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			int i = 0;
			do {
				if (name.equals(cur.getString(0))) {
					cur.close();
					return (i + 1);
				}
				i++;
			} while (cur.moveToNext());
		}

		if (cur != null) {
			cur.close();
		}

		return -1;
	}
	
	/**
	 * Returns the name of the first row whose type matches, or "" when none matches or the query
	 * fails. A null type becomes the text "null".
	 */
	public String getNameByType(String type) {
		Cursor cur = null;
		String name = "";
		try {
			cur = mSQLiteDatabase.query(TABLE_WORK_MANAGERACHIEVE_TYPE, 
	                 null, AckManagerAchieveTypeColumns.TABLE_TYPE+" = ? ", new String[]{String.valueOf(type)}, null, null, null);
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
		}

		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			name = cur.getString(cur.getColumnIndex(AckManagerAchieveTypeColumns.TABLE_NAME));
		}

		if (cur != null) {
			cur.close();
		}

		return name;
	}
}

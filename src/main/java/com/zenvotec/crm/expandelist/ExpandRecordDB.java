/*
 * Keeps one row per visit, step and row id in table_work_expandrecord. saveExpandRecordData
 * updates the matching row or inserts one, and deleteExpandRecordData removes it.
 * getExpandRecordList reads back every row of one visit's step as FormExpandRecord objects. Access
 * goes through the lazily created singleton; clearInstance drops it, so the next getInstance
 * builds a new one.
 */
package com.zenvotec.crm.expandelist;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

/**
 * 封装列表采集记录：每次拜访每步骤每行一条
 */
public class ExpandRecordDB extends DBTableManager {
	public static final String TABLE_WORK_EXPANDRECORD = "table_work_expandrecord";
	private static ExpandRecordDB mInstance;

	public static ExpandRecordDB getInstance() {
		if (mInstance == null) {
			mInstance = new ExpandRecordDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 保存一行，同一拜访、步骤、行ID的已有记录被覆盖 */
	public void saveExpandRecordData(FormExpandRecord rec) {
		// Visit, step and row id together identify a row. The same where and args feed both the
		// existence check and the update, so they cannot drift apart; for example step 3 and id 12
		// give args {visitId, "3", "12"}.
		String where = "visitid=? and stepId=? and id=?";
		String[] args = new String[] { rec.getVisitId(), String.valueOf(rec.getStepId()), String.valueOf(rec.getId()) };
		ContentValues cv = new ContentValues();
		cv.put("visitid", rec.getVisitId());
		cv.put("stepId", rec.getStepId());
		cv.put("id", rec.getId());
		cv.put("name", rec.getName());
		cv.put("value", rec.getValue());
		// This is an existence check followed by a separate update or insert, not a single
		// statement.
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_EXPANDRECORD, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_EXPANDRECORD, cv, where, args);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_EXPANDRECORD);
		}
	}

	/** 删除一行 */
	public void deleteExpandRecordData(String visitId, int stepId, int id) {
		mSQLiteDatabase.delete(TABLE_WORK_EXPANDRECORD, "visitid=? and stepId=? and id=?", new String[] { visitId,
				String.valueOf(stepId), String.valueOf(id) });
	}

	/** 该拜访某步骤的全部行 */
	public ArrayList<FormExpandRecord> getExpandRecordList(String visitId, int stepId) {
		ArrayList<FormExpandRecord> list = new ArrayList<FormExpandRecord>();
		// No ORDER BY is given, so callers should not rely on the order of the returned list.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_EXPANDRECORD, null, "visitid=? and stepId=?", new String[] {
				visitId, String.valueOf(stepId) }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				FormExpandRecord rec = new FormExpandRecord();
				// Visit and step come from the arguments rather than the cursor, since the where
				// clause already fixed them.
				rec.setVisitId(visitId);
				rec.setStepId(stepId);
				rec.setId(cur.getInt(cur.getColumnIndex("id")));
				rec.setName(cur.getString(cur.getColumnIndex("name")));
				rec.setValue(cur.getString(cur.getColumnIndex("value")));
				list.add(rec);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}
}

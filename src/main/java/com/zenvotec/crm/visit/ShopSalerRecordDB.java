/*
 * Stores each promoter's work record for the current visit in table_work_saler, one row per
 * promoter id and visit id. Every method matches on the visit id from PrefsSys, so records from
 * other visits are never read or counted here. The record column holds whatever text the caller
 * passes.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

/**
 * 促销员管理：本次拜访每个促销员的工作记录(JSON数组)
 */
public class ShopSalerRecordDB extends DBTableManager {
	public static final String TABLE_WORK_SALER = "table_work_saler";
	/**
	 * Created on first use without locking; clearInstance only drops the reference.
	 */
	private static ShopSalerRecordDB mInstance;

	public interface MsgSalerColumns extends BaseColumns {
		String TABLE_ID = "id";
		String TABLE_VISITID = "visitid";
		String TABLE_WORKRECORD = "workrecord";
	}

	public static ShopSalerRecordDB getInstance() {
		if (mInstance == null) {
			mInstance = new ShopSalerRecordDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 保存一个促销员本次拜访的工作记录 */
	public void saveSalerWork(int salerId, String workRecord) {
		// Updates the row when this promoter already has one for the visit, otherwise inserts it.
		String where = MsgSalerColumns.TABLE_ID + "=? and " + MsgSalerColumns.TABLE_VISITID + "=?";
		String[] args = new String[] { String.valueOf(salerId), PrefsSys.getVisitId() };
		ContentValues cv = new ContentValues();
		cv.put(MsgSalerColumns.TABLE_ID, salerId);
		cv.put(MsgSalerColumns.TABLE_VISITID, PrefsSys.getVisitId());
		cv.put(MsgSalerColumns.TABLE_WORKRECORD, workRecord);
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_SALER, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_SALER, cv, where, args);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_SALER);
		}
	}

	/** 一个促销员本次拜访的工作记录，没有时为null */
	public String getSalerWork(int salerId) {
		// Only the first matching row is read, and a stored null is returned as null.
		String record = null;
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_SALER, null, MsgSalerColumns.TABLE_ID + "=? and "
				+ MsgSalerColumns.TABLE_VISITID + "=?", new String[] { String.valueOf(salerId), PrefsSys.getVisitId() },
				null, null, null);
		if (cur != null && cur.moveToFirst()) {
			record = cur.getString(cur.getColumnIndex(MsgSalerColumns.TABLE_WORKRECORD));
		}
		if (cur != null) {
			cur.close();
		}
		return record;
	}

	/** 本次拜访已做工作记录的促销员数 */
	public int getSalerWorkCount() {
		// Counts rows, not distinct promoters. Because saveSalerWork updates rather than adds when
		// a row for the promoter and visit already exists, the two numbers match.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_SALER, null, MsgSalerColumns.TABLE_VISITID + "=?",
				new String[] { PrefsSys.getVisitId() }, null, null, null);
		// A null cursor counts as zero.
		int count = cur == null ? 0 : cur.getCount();
		if (cur != null) {
			cur.close();
		}
		return count;
	}
}

/*
 * Reads and writes food-safety answers in the local table_work_foodsafe table, one row per visit,
 * step and item id. A single lazily created instance is shared through getInstance.
 * saveFoodSafeValue always keys rows by the visit id from PrefsSys, while getFoodSafeValue takes
 * the visit id as a parameter.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

/**
 * 食品安全检查：本次拜访各检查项的结果
 */
public class FoodSafeItemDB extends DBTableManager {
	public static final String TABLE_WORK_FOODSAFE = "table_work_foodsafe";
	private static FoodSafeItemDB mInstance;

	public interface MsgFoodSafeColumns extends BaseColumns {
		String TABLE_ID = "id";
		String TABLE_VISITID = "visitid";
		String TABLE_VALUE = "value";
		String TABLE_STEPID = "visitstepid";
		String TABLE_ITEM = "item";
	}

	/**
	 * Creates the instance on first use; clearInstance drops it so that the next call builds a new
	 * one.
	 */
	public static FoodSafeItemDB getInstance() {
		if (mInstance == null) {
			mInstance = new FoodSafeItemDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 某检查项的结果，没有时为空串 */
	public String getFoodSafeValue(String visitId, int stepId, int id) {
		String value = "";
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_FOODSAFE, null, MsgFoodSafeColumns.TABLE_VISITID + "=? and "
				+ MsgFoodSafeColumns.TABLE_STEPID + "=? and " + MsgFoodSafeColumns.TABLE_ID + "=?", new String[] {
				visitId, String.valueOf(stepId), String.valueOf(id) }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			value = cur.getString(cur.getColumnIndex(MsgFoodSafeColumns.TABLE_VALUE));
		}
		if (cur != null) {
			cur.close();
		}
		// A missing row and a null stored value both come back as the empty string.
		return value == null ? "" : value;
	}

	/** 保存本次拜访某检查项的结果 */
	public void saveFoodSafeValue(int stepId, int id, String item, String value) {
		String where = MsgFoodSafeColumns.TABLE_VISITID + "=? and " + MsgFoodSafeColumns.TABLE_STEPID + "=? and "
				+ MsgFoodSafeColumns.TABLE_ID + "=?";
		String[] args = new String[] { PrefsSys.getVisitId(), String.valueOf(stepId), String.valueOf(id) };
		ContentValues cv = new ContentValues();
		cv.put(MsgFoodSafeColumns.TABLE_ID, id);
		cv.put(MsgFoodSafeColumns.TABLE_VISITID, PrefsSys.getVisitId());
		cv.put(MsgFoodSafeColumns.TABLE_STEPID, stepId);
		cv.put(MsgFoodSafeColumns.TABLE_ITEM, item);
		cv.put(MsgFoodSafeColumns.TABLE_VALUE, value);
		// Updates when a row with the same visit, step and id exists and inserts otherwise, so
		// saving one item twice keeps a single row with the latest value and item text.
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_FOODSAFE, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_FOODSAFE, cv, where, args);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_FOODSAFE);
		}
	}
}

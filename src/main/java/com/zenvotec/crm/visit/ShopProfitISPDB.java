/*
 * Reads the survey item list from table_basic_shopisp and keeps each visit's value for every item
 * in table_work_shopisp. A value is keyed by visit id, step id, item id and sub-item id.
 * getISPValue and saveISPValue match on the same four columns, so a value saved by one is read
 * back by the other. The reader takes the visit id as an argument, while the saver always uses the
 * current one from PrefsSys.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 门店品类调查：本次拜访一二级品类各项的填报值
 */
public class ShopProfitISPDB extends DBTableManager {
	public static final String TABLE_WORK_SHOPISP = "table_work_shopisp";
	/**
	 * Created on first use without locking; clearInstance only drops the reference.
	 */
	private static ShopProfitISPDB mInstance;

	public interface MsgShopISPColumns extends BaseColumns {
		String TABLE_ID = "id";
		String TABLE_CATEGORY = "category";
		String TABLE_VISITID = "visitid";
		String TABLE_VALUE = "value";
		String TABLE_STEPID = "visitstepid";
		String TABLE_TYPE = "type";
		String TABLE_SUBID = "subid";
		String TABLE_SUBCATEGORY = "subcategory";
	}

	public static ShopProfitISPDB getInstance() {
		if (mInstance == null) {
			mInstance = new ShopProfitISPDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 调查项(基础表)：id、category、subid、subcategory */
	public ArrayList<ContentValues> getISPItems() {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		// There is no filter and no ordering, so every base item is returned in the database's
		// order. An empty table gives an empty list and a form with no boxes.
		Cursor cur = mSQLiteDatabase.query("table_basic_shopisp", null, null, null, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put("id", cur.getInt(cur.getColumnIndex("id")));
				cv.put("category", cur.getString(cur.getColumnIndex("category")));
				cv.put("subid", cur.getInt(cur.getColumnIndex("subid")));
				cv.put("subcategory", cur.getString(cur.getColumnIndex("subcategory")));
				list.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/** 某调查项的填报值，没有时为空串 */
	public String getISPValue(String visitId, int stepId, int id, int subId) {
		// Starting from "" and mapping null to "" means a missing row and a stored null both read
		// as an empty string.
		String value = "";
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_SHOPISP, null, MsgShopISPColumns.TABLE_VISITID + "=? and "
				+ MsgShopISPColumns.TABLE_STEPID + "=? and " + MsgShopISPColumns.TABLE_ID + "=? and "
				+ MsgShopISPColumns.TABLE_SUBID + "=?", new String[] { visitId, String.valueOf(stepId),
				String.valueOf(id), String.valueOf(subId) }, null, null, null);
		// Only the first matching row is read.
		if (cur != null && cur.moveToFirst()) {
			value = cur.getString(cur.getColumnIndex(MsgShopISPColumns.TABLE_VALUE));
		}
		if (cur != null) {
			cur.close();
		}
		return value == null ? "" : value;
	}

	/** 保存本次拜访某调查项的填报值 */
	public void saveISPValue(int stepId, ContentValues item, String value) {
		String where = MsgShopISPColumns.TABLE_VISITID + "=? and " + MsgShopISPColumns.TABLE_STEPID + "=? and "
				+ MsgShopISPColumns.TABLE_ID + "=? and " + MsgShopISPColumns.TABLE_SUBID + "=?";
		String[] args = new String[] { PrefsSys.getVisitId(), String.valueOf(stepId),
				String.valueOf(item.getAsInteger("id")), String.valueOf(item.getAsInteger("subid")) };
		ContentValues cv = new ContentValues();
		cv.put(MsgShopISPColumns.TABLE_ID, item.getAsInteger("id"));
		cv.put(MsgShopISPColumns.TABLE_CATEGORY, item.getAsString("category"));
		cv.put(MsgShopISPColumns.TABLE_SUBID, item.getAsInteger("subid"));
		cv.put(MsgShopISPColumns.TABLE_SUBCATEGORY, item.getAsString("subcategory"));
		cv.put(MsgShopISPColumns.TABLE_VISITID, PrefsSys.getVisitId());
		cv.put(MsgShopISPColumns.TABLE_STEPID, stepId);
		// Every save rewrites all columns, with type fixed at 1 and the names copied beside the
		// ids, so an updated row looks the same as a newly inserted one.
		cv.put(MsgShopISPColumns.TABLE_TYPE, 1);
		cv.put(MsgShopISPColumns.TABLE_VALUE, value);
		// Updates the row when the four-part key already exists, otherwise inserts it.
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_SHOPISP, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_SHOPISP, cv, where, args);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_SHOPISP);
		}
	}
}

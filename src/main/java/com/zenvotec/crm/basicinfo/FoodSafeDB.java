/*
 * Builds a display table for food safety checklist items. Each stored item becomes one table row
 * holding its text and three tick cells, which are marked from the answer FoodSafeItemDB holds for
 * the current visit and the given step.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.visit.FoodSafeItemDB;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

public class FoodSafeDB extends DBTableManager {
	/** 食品卫生安全状况表 */
	public static final String TABLE_BASIC_FOODSAFE = "table_basic_foodsafe";
	/**
	 * _ID is the row key; id is the item id used to look up the saved answer.
	 */
	public static final String CREATE_TABLE_BASIC_FOODSAFE = "CREATE TABLE  IF NOT EXISTS "
			+ TABLE_BASIC_FOODSAFE
			+ " ("
			+ AckFoodSafeColumns._ID
			+ " INTEGER PRIMARY KEY,"
			+ AckFoodSafeColumns.TABLE_FLAG
			+ " INTEGER,"
			+ AckFoodSafeColumns.TABLE_ID
			+ " INTEGER,"
			+ AckFoodSafeColumns.TABLE_ITEM
			+ " TEXT)";
	/** 食品卫生安全状况表 */
	public interface AckFoodSafeColumns extends BaseColumns {
		public static final String TABLE_FLAG = "flag";
		public static final String TABLE_ID = "id";
		public static final String TABLE_ITEM = "item";
	}
	private static FoodSafeDB mInstance;
	public static FoodSafeDB getInstance(){
		if (null == mInstance) {
			mInstance = new FoodSafeDB();
		}
		return mInstance;
	} 
	/**
	 * Drops only the singleton reference, so the next getInstance creates a new object.
	 */
	public void clearInstance(){
		if (null != mInstance) {
			mInstance = null;
		}
	}
	public void getFoodSafeInfo(ArrayList<ArrayList<String>> mTableData,
			ArrayList<Integer> recIds, int mStepId,
			ArrayList<ArrayList<Integer>> tableTypesData) {
		// The caller owns three parallel lists; index i in each describes the same item. The query
		// runs first, and the lists are then cleared whether or not any rows come back.
		Cursor cur = mSQLiteDatabase.query(
				true, 
				TABLE_BASIC_FOODSAFE, 
				null,
				null,
				null, 
				null, null, 
				null, null);
		mTableData.clear();
		recIds.clear();
		tableTypesData.clear();
		if (null != cur) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					ArrayList<String> dataArray = new ArrayList<String>();
					ArrayList<Integer> typesArray = new ArrayList<Integer>();
					int id = cur.getInt(cur
							.getColumnIndex(AckFoodSafeColumns.TABLE_ID));
					String item = cur.getString(cur
							.getColumnIndex(AckFoodSafeColumns.TABLE_ITEM));
					// The answer lookup uses PrefsSys.getVisitId, so a visit must be current
					// before this runs.
					String valueStr = FoodSafeItemDB.getInstance()
							.getFoodSafeValue(PrefsSys.getVisitId(),
									mStepId, id);
					// Each row has four cells: the item text (type 0), then cells for 符合, 不符合 and
					// 不适用. The matching cell holds the drawable resource id as a string with type
					// 1, and the others hold "" with type 0. Example: an answer of 不符合 gives
					// [item, "", id, ""] with types [0, 0, 1, 0].
					dataArray.add(item);
					typesArray.add(0);// 控件类型（0:textview,1:imageview）
					if (valueStr.equals("符合")) {
						dataArray.add(Integer.toString(R.drawable.imageview_multi_sel));
						typesArray.add(1);
					} else {
						dataArray.add("");
						typesArray.add(0);
					}
					if (valueStr.equals("不符合")) {
						dataArray.add(Integer.toString(R.drawable.imageview_multi_sel));
						typesArray.add(1);
					} else {
						dataArray.add("");
						typesArray.add(0);
					}
					if (valueStr.equals("不适用")) {
						dataArray.add(Integer.toString(R.drawable.imageview_multi_sel));
						typesArray.add(1);
					} else {
						dataArray.add("");
						typesArray.add(0);
					}
					mTableData.add(dataArray);
					tableTypesData.add(typesArray);
					recIds.add(id); 
				} while (cur.moveToNext());
			}
		}
		if (null != cur) {
			cur.close();
		}
	}
}

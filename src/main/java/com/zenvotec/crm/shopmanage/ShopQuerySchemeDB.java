/*
 * Reads the store query-condition scheme as an ordered list of markids. It also tells whether a
 * given markid is the last condition, which decides whether a separator follows it.
 */
package com.zenvotec.crm.shopmanage;

import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

/**
 * 门店查询条件方案(table_basic_shopqueryscheme)
 */
public class ShopQuerySchemeDB extends DBTableManager {
	private static ShopQuerySchemeDB mInstance;

	public static ShopQuerySchemeDB getInstance() {
		if (null == mInstance) {
			mInstance = new ShopQuerySchemeDB();
		}
		return mInstance;
	}

	/**
	 * 按下发顺序取得查询条件的markid
	 */
	public ArrayList<String> getShopQuerySchemeData() {
		ArrayList<String> list = new ArrayList<String>();
		// Ordered by _id, so the list keeps insertion order.
		Cursor cur = mSQLiteDatabase.query("table_basic_shopqueryscheme", new String[] { "markid" }, null, null,
				null, null, "_id");
		if (cur != null) {
			while (cur.moveToNext()) {
				list.add(cur.getString(0));
			}
			cur.close();
		}
		return list;
	}

	/**
	 * 是否是查询条件中的最后一项(其后不再加分隔线)
	 */
	public boolean isHighQueryLastCtrl(String markId) {
		// Re-reads the whole table on every call; an empty table gives false. Example: with rows
		// [name, code], only "code" returns true.
		ArrayList<String> list = getShopQuerySchemeData();
		return list.size() > 0 && list.get(list.size() - 1).equals(markId);
	}
}

/*
 * Reads the store-detail display scheme: the markids of the fields to show, in the order their
 * rows were inserted (_id ascending), or an empty list if the table is empty.
 */
package com.zenvotec.crm.shopmanage;

import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

/**
 * 门店详情展示方案(table_basic_shopdetailscheme)
 */
public class ShopDetailSchemeDB extends DBTableManager {
	private static ShopDetailSchemeDB mInstance;

	public static ShopDetailSchemeDB getInstance() {
		if (null == mInstance) {
			mInstance = new ShopDetailSchemeDB();
		}
		return mInstance;
	}

	/**
	 * 按下发顺序取得要展示的markid
	 */
	public ArrayList<String> getShopDetailSchemeData() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cur = mSQLiteDatabase.query("table_basic_shopdetailscheme", new String[] { "markid" }, null, null,
				null, null, "_id");
		if (cur != null) {
			while (cur.moveToNext()) {
				list.add(cur.getString(0));
			}
			cur.close();
		}
		return list;
	}
}

/*
 * Answers one question from the local table_work_carsalestock table: whether any row has a
 * positive realbignum or realsmallnum. The query runs on the inherited mSQLiteDatabase through a
 * lazily created singleton.
 */
package com.zenvotec.crm.carsale.stockcheck;

import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;

/**
 * 车载库存：车销销售前判断车上是否还有货
 */
public class CarSaleStockDB extends DBTableManager {
	public static final String TABLE_WORK_CARSALESTOCK = "table_work_carsalestock";
	private static CarSaleStockDB mInstance;

	public static CarSaleStockDB getInstance() {
		if (mInstance == null) {
			mInstance = new CarSaleStockDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 车上是否有实际库存 */
	public boolean isCurrentHasStock() {
		// Counts matching rows in SQL instead of loading them; a row with 0 big and 2 small units
		// still counts as stock.
		Cursor cur = mSQLiteDatabase.rawQuery("select count(*) from " + TABLE_WORK_CARSALESTOCK
				+ " where realbignum > 0 or realsmallnum > 0", null);
		boolean ret = false;
		// A null or empty cursor leaves the answer false.
		if (cur != null && cur.moveToFirst()) {
			ret = cur.getInt(0) > 0;
		}
		// Closed on every path once the count has been read.
		if (cur != null) {
			cur.close();
		}
		return ret;
	}
}

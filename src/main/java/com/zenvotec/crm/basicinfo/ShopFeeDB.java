/*
 * Reads one shop's fee items from the local table_basic_shopfee table and turns each row into a
 * FormShopFee. Access goes through a lazily created singleton that queries with the
 * mSQLiteDatabase handle inherited from DBTableManager. Nothing here writes to the table.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

//门店费用表
public class ShopFeeDB extends DBTableManager {

	private static ShopFeeDB mInstance = null;

	public static final String TABLE_BASIC_SHOPFEE = "table_basic_shopfee";

	public interface AckShopFeeColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_SHOPID = "shopId";
		public static final String TABLE_TYPE = "type";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_MONEY = "money";
		public static final String TABLE_BEGINDATE = "beginDate";
		public static final String TABLE_ENDDATE = "endDate";
		public static final String TABLE_DEMAND = "demand";
		public static final String TABLE_FLAG = "flag";
	}

	/**
	 * Lazy singleton with no locking; clearInstance drops the reference, so the next call builds a
	 * new object.
	 */
	public static ShopFeeDB getInstance() {
		if (null == mInstance) {
			mInstance = new ShopFeeDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//门店的费用项目
	public ArrayList<FormShopFee> getInfo(int shopId) {
		ArrayList<FormShopFee> list = new ArrayList<FormShopFee>();
		// Distinct query on shopId, ordered by the id column, with the shop id bound as a string
		// argument.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOPFEE, null,
				AckShopFeeColumns.TABLE_SHOPID + "=?", new String[] {Integer.toString(shopId)},
				null, null, AckShopFeeColumns.TABLE_ID, null);
		// A null cursor or an empty result leaves the list empty, so callers always get a list and
		// never null.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				FormShopFee form = new FormShopFee();
				form.setId(cur.getInt(cur.getColumnIndex(AckShopFeeColumns.TABLE_ID)));
				// shopId comes from the argument rather than the row, because the query already
				// filters on it.
				form.setShopId(shopId);
				form.setType(cur.getString(cur.getColumnIndex(AckShopFeeColumns.TABLE_TYPE)));
				form.setName(cur.getString(cur.getColumnIndex(AckShopFeeColumns.TABLE_NAME)));
				// Money and both dates are read as strings, so no parsing or rounding happens
				// here.
				form.setMoney(cur.getString(cur.getColumnIndex(AckShopFeeColumns.TABLE_MONEY)));
				form.setBeginDate(cur.getString(cur.getColumnIndex(AckShopFeeColumns.TABLE_BEGINDATE)));
				form.setEndDate(cur.getString(cur.getColumnIndex(AckShopFeeColumns.TABLE_ENDDATE)));
				form.setDemand(cur.getString(cur.getColumnIndex(AckShopFeeColumns.TABLE_DEMAND)));
				form.setFlag(cur.getInt(cur.getColumnIndex(AckShopFeeColumns.TABLE_FLAG)));
				list.add(form);
			} while (cur.moveToNext());
		}
		// The cursor is closed whether or not any rows were read.
		if (cur != null) {
			cur.close();
		}
		return list;
	}
}

/*
 * Reads sales routes from a local table into FormRoute beans, either all of them or one by ID,
 * through the inherited mSQLiteDatabase. Both readers hand row mapping to setForm and close their
 * cursor before returning. getInstance builds one shared object lazily and clearInstance drops it.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

//线路表
public class RouteDB extends DBTableManager {

	private static RouteDB mInstance = null;

	public static final String TABLE_BASIC_ROUTE = "table_basic_route";

	public interface AckRouteColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_SHOPIDS = "shopids";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_CODE = "code";
		public static final String TABLE_FLAG = "flag";
	}

	public static RouteDB getInstance() {
		if (null == mInstance) {
			mInstance = new RouteDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//取得所有线路，按线路编码排列
	public ArrayList<FormRoute> getAllRouteInfo() {
		ArrayList<FormRoute> list = new ArrayList<FormRoute>();
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_ROUTE, null, null, null,
				null, null, AckRouteColumns.TABLE_CODE + "," + AckRouteColumns.TABLE_ID, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				list.add(setForm(cur));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * 根据线路ID取得线路
	 * @return 不存在时返回id为0的空线路
	 */
	public FormRoute getRouteInfoById(int id) {
		// A new empty bean is the fallback, so a missing ID gives id 0 and empty strings instead
		// of null.
		FormRoute form = new FormRoute();
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_ROUTE, null,
				AckRouteColumns.TABLE_ID + "=?", new String[] {Integer.toString(id)},
				null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			form = setForm(cur);
		}
		if (cur != null) {
			cur.close();
		}
		return form;
	}

	/**
	 * Reads columns by name from the row the cursor is on, so callers must position the cursor
	 * first and query at least these four columns, which a null column list does.
	 */
	private static FormRoute setForm(Cursor cur) {
		FormRoute form = new FormRoute();
		form.setId(cur.getInt(cur.getColumnIndex(AckRouteColumns.TABLE_ID)));
		form.setCode(cur.getString(cur.getColumnIndex(AckRouteColumns.TABLE_CODE)));
		form.setName(cur.getString(cur.getColumnIndex(AckRouteColumns.TABLE_NAME)));
		form.setShopIds(cur.getString(cur.getColumnIndex(AckRouteColumns.TABLE_SHOPIDS)));
		return form;
	}
}

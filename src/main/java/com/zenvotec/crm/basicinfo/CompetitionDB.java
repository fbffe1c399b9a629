/*
 * Looks up competitor brands and competitor products by id in two local tables that share the id
 * and name columns, and returns empty values instead of null when a row is missing. getName serves
 * both tables, and getFirstBrand fills lists supplied by the caller in id order. Every method
 * closes its cursor before returning.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

//竞争品牌与竞争商品
public class CompetitionDB extends DBTableManager {

	private static CompetitionDB mInstance = null;

	public static final String TABLE_BASIC_COMPETITIONBRAND = "table_basic_competitionbrand";
	public static final String TABLE_BASIC_COMPETITIONCOMMODITY = "table_basic_competitioncommodity";

	public interface AckCompetitionColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_ENTERPRISE = "enterprise";
		public static final String TABLE_PID = "pId";
		public static final String TABLE_FLAG = "flag";
	}

	public static CompetitionDB getInstance() {
		if (null == mInstance) {
			mInstance = new CompetitionDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	/**
	 * 根据ID取得竞争品牌
	 * @return 不存在时返回id为0的空品牌
	 */
	public FormCompetitionBrand getCompetitionBrandById(int id) {
		// A missing id returns a fresh form with its defaults, so its id stays 0 and callers can
		// test getId() to tell found from missing.
		FormCompetitionBrand form = new FormCompetitionBrand();
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_COMPETITIONBRAND, null,
				AckCompetitionColumns.TABLE_ID + "=?", new String[] {Integer.toString(id)},
				null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			// The id is taken from the argument, not read from the row.
			form.setId(id);
			form.setName(cur.getString(cur.getColumnIndex(AckCompetitionColumns.TABLE_NAME)));
			form.setEnterprise(cur.getString(cur.getColumnIndex(AckCompetitionColumns.TABLE_ENTERPRISE)));
			form.setFlag(cur.getInt(cur.getColumnIndex(AckCompetitionColumns.TABLE_FLAG)));
		}
		if (cur != null) {
			cur.close();
		}
		return form;
	}

	//竞争品牌名称，不存在返回""
	public String getCompetitionBrandNameById(int id) {
		return getName(TABLE_BASIC_COMPETITIONBRAND, id);
	}

	//竞争商品名称，不存在返回""
	public String getCompetitionCommodityNameById(int id) {
		return getName(TABLE_BASIC_COMPETITIONCOMMODITY, id);
	}

	//所有竞争品牌的ID和名称
	public void getFirstBrand(ArrayList<Integer> idList, ArrayList<String> nameList) {
		// All brands in id order. The two lists grow in step, so index i in idList matches index i
		// in nameList; entries already in the lists are kept and new ones appended.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_COMPETITIONBRAND, null, null, null,
				null, null, AckCompetitionColumns.TABLE_ID, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				idList.add(cur.getInt(cur.getColumnIndex(AckCompetitionColumns.TABLE_ID)));
				nameList.add(cur.getString(cur.getColumnIndex(AckCompetitionColumns.TABLE_NAME)));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * Relies on each table having id and name columns, and turns both a missing row and a null
	 * name into "".
	 */
	private String getName(String table, int id) {
		String name = "";
		Cursor cur = mSQLiteDatabase.query(true, table, null,
				AckCompetitionColumns.TABLE_ID + "=?", new String[] {Integer.toString(id)},
				null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			name = cur.getString(cur.getColumnIndex(AckCompetitionColumns.TABLE_NAME));
		}
		if (cur != null) {
			cur.close();
		}
		return name == null ? "" : name;
	}
}

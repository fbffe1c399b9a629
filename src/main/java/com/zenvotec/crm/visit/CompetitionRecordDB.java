/*
 * Keeps per-visit competitor records (price, promotion, display, memo) keyed by visit, brand and
 * competitor commodity, and reads the competitor brand and commodity tables. saveRecord and
 * getRecord share one visit/brand/commodity condition. An all-empty save deletes the row, and
 * getRecord then returns its default record of empty strings, so callers never get null.
 * fillCheckStoreDate collects the current visit's records and fillCheckStoreData turns them into
 * summary table rows. addLocalBrand creates brands with negative ids, counting down from -1.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.basicinfo.CompetitionDB;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞品动态：本次拜访各竞争品牌商品的售价、促销形式、陈列形式与备注
 */
public class CompetitionRecordDB extends DBTableManager {
	public static final String TABLE_WORK_COMPETITIONRECORD = "table_work_competitionrecord";
	private static CompetitionRecordDB mInstance;

	public interface MsgCompetitionRecordColumns extends BaseColumns {
		String TABLE_VISITID = "visitid";
		String TABLE_SHOPID = "shopid";
		String TABLE_COMMODITYID = "commodityid";
		String TABLE_BRANDID = "brandid";
		String TABLE_PROMOTIONTYPE = "promotiontype";
		String TABLE_DISPLAYTYPE = "display_type";
		String TABLE_MEMO = "memo";
		String TABLE_PRICE = "price";
	}

	/**
	 * These fields decide emptiness in saveRecord and are read back as strings, with null turned
	 * into an empty string; price is stored as text too.
	 */
	private static final String[] TEXT_COLUMNS = { MsgCompetitionRecordColumns.TABLE_PROMOTIONTYPE,
			MsgCompetitionRecordColumns.TABLE_DISPLAYTYPE, MsgCompetitionRecordColumns.TABLE_MEMO,
			MsgCompetitionRecordColumns.TABLE_PRICE };

	public static CompetitionRecordDB getInstance() {
		if (mInstance == null) {
			mInstance = new CompetitionRecordDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * 保存一个竞品的记录，售价、促销、陈列、备注都为空时删除
	 */
	public void saveRecord(ContentValues cv) {
		// cv must contain commodityid and brandid, since the Integers are unboxed.
		int commodityId = cv.getAsInteger(MsgCompetitionRecordColumns.TABLE_COMMODITYID);
		int brandId = cv.getAsInteger(MsgCompetitionRecordColumns.TABLE_BRANDID);
		String where = MsgCompetitionRecordColumns.TABLE_VISITID + "=? and " + MsgCompetitionRecordColumns.TABLE_BRANDID
				+ "=? and " + MsgCompetitionRecordColumns.TABLE_COMMODITYID + "=?";
		String[] args = new String[] { PrefsSys.getVisitId(), String.valueOf(brandId), String.valueOf(commodityId) };
		boolean empty = true;
		ContentValues values = new ContentValues();
		// Every text column is written, with missing ones as empty strings, so an update clears
		// any field left out of cv. For example, price "12" with the other three absent saves one
		// non-empty field and three empty ones.
		for (String key : TEXT_COLUMNS) {
			String value = cv.getAsString(key);
			if (value != null && value.length() > 0) {
				empty = false;
			}
			values.put(key, value == null ? "" : value);
		}
		if (empty) {
			mSQLiteDatabase.delete(TABLE_WORK_COMPETITIONRECORD, where, args);
			return;
		}
		values.put(MsgCompetitionRecordColumns.TABLE_VISITID, PrefsSys.getVisitId());
		// shopid is stored but is not part of the match condition, so a record is identified only
		// by visit, brand and commodity.
		values.put(MsgCompetitionRecordColumns.TABLE_SHOPID, cv.getAsInteger(MsgCompetitionRecordColumns.TABLE_SHOPID));
		values.put(MsgCompetitionRecordColumns.TABLE_BRANDID, brandId);
		values.put(MsgCompetitionRecordColumns.TABLE_COMMODITYID, commodityId);
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_COMPETITIONRECORD, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_COMPETITIONRECORD, values, where, args);
		} else {
			DBUtils.getInstance().AddData(values, TABLE_WORK_COMPETITIONRECORD);
		}
	}

	/**
	 * 本次拜访某竞品的记录，没有时为空记录
	 */
	public ContentValues getRecord(int shopId, int brandId, int commodityId) {
		// Defaults are set first, so with no stored row the result still has every key: the ids as
		// passed and empty strings.
		ContentValues cv = new ContentValues();
		cv.put(MsgCompetitionRecordColumns.TABLE_SHOPID, shopId);
		cv.put(MsgCompetitionRecordColumns.TABLE_BRANDID, brandId);
		cv.put(MsgCompetitionRecordColumns.TABLE_COMMODITYID, commodityId);
		for (String key : TEXT_COLUMNS) {
			cv.put(key, "");
		}
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_COMPETITIONRECORD, null, MsgCompetitionRecordColumns.TABLE_VISITID
				+ "=? and " + MsgCompetitionRecordColumns.TABLE_BRANDID + "=? and "
				+ MsgCompetitionRecordColumns.TABLE_COMMODITYID + "=?", new String[] { PrefsSys.getVisitId(),
				String.valueOf(brandId), String.valueOf(commodityId) }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			for (String key : TEXT_COLUMNS) {
				String value = cur.getString(cur.getColumnIndex(key));
				cv.put(key, value == null ? "" : value);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return cv;
	}

	/**
	 * 该拜访是否有这个品牌的记录
	 */
	public boolean isHaveRecodeByBrandId(int brandId, String visitId) {
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_COMPETITIONRECORD, null, MsgCompetitionRecordColumns.TABLE_VISITID
				+ "=? and " + MsgCompetitionRecordColumns.TABLE_BRANDID + "=?", new String[] { visitId,
				String.valueOf(brandId) }, null, null, null);
		boolean ret = cur != null && cur.getCount() > 0;
		if (cur != null) {
			cur.close();
		}
		return ret;
	}

	/**
	 * 本次拜访的竞品记录放入列表，返回记录数
	 */
	public int fillCheckStoreDate(List<ContentValues> stockInfo) {
		// Clears the caller's list first, so the return value is the number of rows for the
		// current visit.
		stockInfo.clear();
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_COMPETITIONRECORD, null, MsgCompetitionRecordColumns.TABLE_VISITID
				+ "=?", new String[] { PrefsSys.getVisitId() }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put(MsgCompetitionRecordColumns.TABLE_COMMODITYID,
						cur.getInt(cur.getColumnIndex(MsgCompetitionRecordColumns.TABLE_COMMODITYID)));
				cv.put(MsgCompetitionRecordColumns.TABLE_BRANDID,
						cur.getInt(cur.getColumnIndex(MsgCompetitionRecordColumns.TABLE_BRANDID)));
				for (String key : TEXT_COLUMNS) {
					String value = cur.getString(cur.getColumnIndex(key));
					cv.put(key, value == null ? "" : value);
				}
				stockInfo.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return stockInfo.size();
	}

	/**
	 * 横屏汇总的表格数据：产品名称、零售价、促销形式、其他备注，返回记录数
	 */
	public int fillCheckStoreData(List<ContentValues> contentValues, ArrayList<ArrayList<String>> tableData) {
		// Appends to both lists without clearing them, in the same order, so tableData row i
		// matches contentValues entry i. The first cell is the brand name followed directly by the
		// commodity name; display type is not shown.
		List<ContentValues> list = new ArrayList<ContentValues>();
		fillCheckStoreDate(list);
		for (ContentValues cv : list) {
			ArrayList<String> row = new ArrayList<String>();
			row.add(CompetitionDB.getInstance().getCompetitionBrandNameById(cv.getAsInteger(MsgCompetitionRecordColumns.TABLE_BRANDID))
					+ CompetitionDB.getInstance().getCompetitionCommodityNameById(cv.getAsInteger(MsgCompetitionRecordColumns.TABLE_COMMODITYID)));
			row.add(cv.getAsString(MsgCompetitionRecordColumns.TABLE_PRICE));
			row.add(cv.getAsString(MsgCompetitionRecordColumns.TABLE_PROMOTIONTYPE));
			row.add(cv.getAsString(MsgCompetitionRecordColumns.TABLE_MEMO));
			tableData.add(row);
			contentValues.add(cv);
		}
		return list.size();
	}

	/**
	 * 竞争品牌(ID、名称)，本地新增的品牌ID为负数
	 */
	public ArrayList<ContentValues> getBrandList() {
		return queryIdName("table_basic_competitionbrand", null, null);
	}

	/**
	 * 某竞争品牌下的商品(ID、名称)
	 */
	public ArrayList<ContentValues> getCommodityList(int brandId) {
		return queryIdName("table_basic_competitioncommodity", "pId=?", new String[] { String.valueOf(brandId) });
	}

	/**
	 * The table must have id and name columns; rows come back unsorted as {id, name}.
	 */
	private ArrayList<ContentValues> queryIdName(String table, String selection, String[] args) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		Cursor cur = mSQLiteDatabase.query(table, null, selection, args, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put("id", cur.getInt(cur.getColumnIndex("id")));
				cv.put("name", cur.getString(cur.getColumnIndex("name")));
				list.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * 本地新增一个竞争品牌，ID取现有最小ID减一(负数)，返回新ID
	 */
	public int addLocalBrand(String name) {
		int id = -1;
		Cursor cur = mSQLiteDatabase.rawQuery("select min(id) from table_basic_competitionbrand", null);
		// The minimum is only used when it is negative. An empty table gives NULL, which getInt
		// reads as 0, so the new id is -1; a minimum of -3 gives -4.
		if (cur != null && cur.moveToFirst() && cur.getInt(0) < 0) {
			id = cur.getInt(0) - 1;
		}
		if (cur != null) {
			cur.close();
		}
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		cv.put("enterprise", "");
		DBUtils.getInstance().AddData(cv, "table_basic_competitionbrand");
		return id;
	}
}

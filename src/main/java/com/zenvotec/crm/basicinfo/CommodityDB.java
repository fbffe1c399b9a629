/*
 * Reads the local commodity table and turns its rows into FormCommodity objects or ContentValues
 * for callers that look up one item, list items, build sale-item lists, print receipts or pick
 * units. Every read goes through the inherited mSQLiteDatabase, and each method closes its cursor
 * before returning. The name, summary, unit and ratio helpers all build on getCommodityDatailInfo,
 * so they fall back to fixed defaults when the id is absent. Turning a row into a FormCommodity
 * happens only in setForm, which needs every column named in AckCommodityColumns to be present in
 * the cursor.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

//商品表
public class CommodityDB extends DBTableManager {

	/**
	 * Shared instance, created lazily by getInstance and dropped by clearInstance.
	 */
	private static CommodityDB mInstance = null;

	public static final String TABLE_BASIC_COMMODITY = "table_basic_commodity";

	/**
	 * Column names of the commodity table, used as keys by setForm and by the ContentValues built
	 * in setSaleCommodity.
	 */
	public interface AckCommodityColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_SORTID = "sortid";
		public static final String TABLE_SELFSORTID = "selfsortid";
		public static final String TABLE_SCALENAME = "scalename";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_UNITRADIO = "unitradio";
		public static final String TABLE_BIGUNIT = "bigunit";
		public static final String TABLE_SMALLUNIT = "smallunit";
		public static final String TABLE_TYPE = "type";
		public static final String TABLE_BIGBARCODE = "bigbarcode";
		public static final String TABLE_SMALLBARCODE = "smallbarcode";
		public static final String TABLE_HASTERM = "hasterm";
		public static final String TABLE_ALARMDAYS = "alarmdays";
		public static final String TABLE_TERMDAYS = "termdays";
		public static final String TABLE_NO = "no";
		public static final String TABLE_FLAG = "flag";
	}

	public static CommodityDB getInstance() {
		if (null == mInstance) {
			mInstance = new CommodityDB();
		}
		return mInstance;
	}

	/**
	 * Only resets the static reference, so the next getInstance call builds a new object.
	 */
	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	/**
	 * 根据商品ID取得商品信息
	 * @return 不存在返回null
	 */
	public FormCommodity getCommodityDatailInfo(int id) {
		FormCommodity form = null;
		// Distinct query on the id column with the id bound as a string argument; if several rows
		// share an id, only the first becomes the result.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_COMMODITY, null,
				AckCommodityColumns.TABLE_ID + "=?", new String[] {Integer.toString(id)},
				null, null, null, null);
		// An empty cursor leaves form null, which the helpers below turn into their default
		// values.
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
	 * 取得商品列表，按排序号排列
	 * @param isSaleOnly true时只取门店销售品项中的商品
	 */
	public ArrayList<FormCommodity> getCommodityList(boolean isSaleOnly, int shopId) {
		ArrayList<FormCommodity> list = new ArrayList<FormCommodity>();
		ArrayList<Integer> saleIds = new ArrayList<Integer>();
		if (isSaleOnly) {
			FormShop shop = ShopDB.getInstance().getShopDetailInfo(shopId);
			// The shop's sale list is a JSON array string of ids, and strings of two characters or
			// fewer, such as "[]", are skipped. A missing shop leaves saleIds empty, so isSaleOnly
			// then yields an empty list. A malformed string is logged, and saleIds keeps only the
			// ids read before the failure.
			if (shop != null && shop.getSaleCommodity() != null && shop.getSaleCommodity().length() > 2) {
				try {
					JSONArray array = new JSONArray(shop.getSaleCommodity());
					for (int i = 0; i < array.length(); i++) {
						saleIds.add(array.getInt(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Reads every row ordered by sort number and then id, so items with equal numbers come out
		// in id order; the sale filter is applied in memory afterwards.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_COMMODITY, null, null, null,
				null, null, AckCommodityColumns.TABLE_NO + "," + AckCommodityColumns.TABLE_ID, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				FormCommodity form = setForm(cur);
				// With isSaleOnly false every row is kept. Example: a sale list [7,3] and rows 1,
				// 3, 5 and 7 give items 3 and 7, in table order rather than sale-list order.
				if (!isSaleOnly || saleIds.contains(form.getId())) {
					list.add(form);
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * 取得销售品项中的商品
	 * @param idArray 商品ID数组
	 * @param isNotSelfDefine true按商品分类，false按自定义商品分类，分类ID放在"sortid"
	 */
	public List<ContentValues> setSaleCommodity(JSONArray idArray, boolean isNotSelfDefine) {
		// Builds one ContentValues per id that exists, copying every column of its row. Ids not in
		// the table are dropped, so the result can be shorter than idArray, but it keeps idArray's
		// order.
		List<ContentValues> list = new ArrayList<ContentValues>();
		if (idArray == null) {
			return list;
		}
		for (int i = 0; i < idArray.length(); i++) {
			// optInt returns 0 for an element that is not a number, so such an entry looks up id
			// 0.
			int id = idArray.optInt(i);
			Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_COMMODITY, null,
					AckCommodityColumns.TABLE_ID + "=?", new String[] {Integer.toString(id)},
					null, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				ContentValues cv = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cur, cv);
				// cursorRowToContentValues stores non-blob columns as strings, so id is put again
				// as an int.
				cv.put(AckCommodityColumns.TABLE_ID, id);
				if (!isNotSelfDefine) {
					// For the self-defined grouping, selfsortid is copied over sortid so callers
					// can always group by sortid; a row with sortid 4 and selfsortid 9 yields
					// sortid 9.
					cv.put(AckCommodityColumns.TABLE_SORTID, cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_SELFSORTID)));
				}
				list.add(cv);
			}
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	/**
	 * 取得商品名称与规格
	 * @return [0]名称 [1]"(规格)"，规格为空时为""
	 */
	public String[] getCommodityNameScale(int id) {
		// Both slots start as "", so a missing item gives {"", ""}; name "Cola" with scale "500ml"
		// gives {"Cola", "(500ml)"}.
		String[] result = new String[] {"", ""};
		FormCommodity form = getCommodityDatailInfo(id);
		if (form != null) {
			result[0] = form.getName();
			if (form.getScaleName() != null && form.getScaleName().length() > 0) {
				result[1] = "(" + form.getScaleName() + ")";
			}
		}
		return result;
	}

	/**
	 * 打印票据用的商品概要
	 * @param type 保留，调用方传0
	 * @return [0]名称 [1]规格 [2]大单位 [3]小单位 [4]换算比
	 */
	public String[] getCommoditySum(int id, int type) {
		// An unknown item gets empty text and a ratio of "1". A found item's fields are copied as
		// stored, so the ratio is not raised to 1 here the way getUnitRatioByCommodityId does it.
		String[] result = new String[] {"", "", "", "", "1"};
		FormCommodity form = getCommodityDatailInfo(id);
		if (form != null) {
			result[0] = form.getName();
			result[1] = form.getScaleName();
			result[2] = form.getBigUnit();
			result[3] = form.getSmallUnit();
			result[4] = Integer.toString(form.getUnitRatio());
		}
		return result;
	}

	/**
	 * 取得商品的单位：大小单位相同、小单位为空或换算比为1时只有大单位
	 * @return 一个或两个单位，商品不存在时为{""}
	 */
	public String[] getUnitsByCommodityID(int id) {
		FormCommodity form = getCommodityDatailInfo(id);
		if (form == null) {
			return new String[] {""};
		}
		String bigUnit = form.getBigUnit() == null ? "" : form.getBigUnit();
		String smallUnit = form.getSmallUnit();
		// A second unit is offered only when it is non-empty, differs from the big unit and the
		// ratio exceeds 1. Example: box and bottle with ratio 12 give {"box","bottle"}; the same
		// units with ratio 1 give {"box"}.
		if (smallUnit == null || smallUnit.length() == 0 || smallUnit.equals(bigUnit)
				|| form.getUnitRatio() <= 1) {
			return new String[] {bigUnit};
		}
		return new String[] {bigUnit, smallUnit};
	}

	/**
	 * 大小单位换算比，商品不存在时为1
	 */
	public int getUnitRatioByCommodityId(int id) {
		FormCommodity form = getCommodityDatailInfo(id);
		// A missing item and any ratio of zero or below both become 1, so the result is always at
		// least 1.
		if (form == null || form.getUnitRatio() <= 0) {
			return 1;
		}
		return form.getUnitRatio();
	}

	/**
	 * 分类下商品的最小排序号，分类下没有商品时为8388607
	 */
	public int getMinNoBySort(int sortId) {
		// Returned when the sort has no commodities.
		int no = 8388607;
		Cursor cur = mSQLiteDatabase.rawQuery("select min(" + AckCommodityColumns.TABLE_NO + ") from "
				+ TABLE_BASIC_COMMODITY + " where " + AckCommodityColumns.TABLE_SORTID + "=?",
				new String[] {Integer.toString(sortId)});
		// min() over no matching rows still returns one row holding null, so the isNull check is
		// what detects an empty sort.
		if (cur != null && cur.moveToFirst() && !cur.isNull(0)) {
			no = cur.getInt(0);
		}
		if (cur != null) {
			cur.close();
		}
		return no;
	}

	/**
	 * Maps the cursor's current row; the cursor must already sit on a row. getColumnIndex returns
	 * -1 for an absent column, so every column read here must be in the queried result.
	 */
	private static FormCommodity setForm(Cursor cur) {
		FormCommodity form = new FormCommodity();
		form.setId(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_ID)));
		form.setSId(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_SORTID)));
		form.setDsId(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_SELFSORTID)));
		form.setName(cur.getString(cur.getColumnIndex(AckCommodityColumns.TABLE_NAME)));
		form.setScaleName(cur.getString(cur.getColumnIndex(AckCommodityColumns.TABLE_SCALENAME)));
		form.setUnitRatio(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_UNITRADIO)));
		form.setBigUnit(cur.getString(cur.getColumnIndex(AckCommodityColumns.TABLE_BIGUNIT)));
		form.setSmallUnit(cur.getString(cur.getColumnIndex(AckCommodityColumns.TABLE_SMALLUNIT)));
		form.setType(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_TYPE)));
		form.setBigBarCode(cur.getString(cur.getColumnIndex(AckCommodityColumns.TABLE_BIGBARCODE)));
		form.setSmallBarCode(cur.getString(cur.getColumnIndex(AckCommodityColumns.TABLE_SMALLBARCODE)));
		form.setHasTerm(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_HASTERM)));
		form.setAlarmDays(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_ALARMDAYS)));
		form.setTermDays(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_TERMDAYS)));
		form.setNo(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_NO)));
		form.setFlag(cur.getInt(cur.getColumnIndex(AckCommodityColumns.TABLE_FLAG)));
		return form;
	}
}

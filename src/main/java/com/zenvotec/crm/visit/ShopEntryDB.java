/*
 * Records which commodities were placed in the shop during the current visit, together with their
 * big-unit and small-unit retail prices, one row per visit and commodity. saveShopEntry adds or
 * updates the row whose key is the visit id from PrefsSys plus the commodity id. The readers list
 * the selected ids, copy the rows into ContentValues, or build display rows by joining each row
 * with the commodity name, scale and units from CommodityDB. All callers share one lazily created
 * instance.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;
import java.util.List;

/**
 * 进店(码放)：本次拜访选中的商品及其零售价
 */
public class ShopEntryDB extends DBTableManager {
	public static final String TABLE_WORK_SHOPENTRY = "table_work_shopentry";
	/**
	 * Created on first use without locking; clearInstance only drops the reference, so the next
	 * getInstance builds a new object.
	 */
	private static ShopEntryDB mInstance;

	public interface MsgShopEntryColumns extends BaseColumns {
		String TABLE_VISITID = "visitid";
		String TABLE_SHOPID = "shopid";
		String TABLE_COMMODITYID = "commodityid";
		String TABLE_BIGPRICE = "stock_bigprice";
		String TABLE_SMALLPRICE = "stock_smallprice";
	}

	public static ShopEntryDB getInstance() {
		if (mInstance == null) {
			mInstance = new ShopEntryDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * 保存一个商品的零售价，每次拜访每个商品一条
	 */
	public void saveShopEntry(int shopId, int commodityId, String bigPrice, String smallPrice) {
		// The match uses only the visit and the commodity. shopId is stored but not matched, so
		// saving the same commodity twice in one visit overwrites the first row even when the
		// shopId differs.
		String where = MsgShopEntryColumns.TABLE_VISITID + "=? and " + MsgShopEntryColumns.TABLE_COMMODITYID + "=?";
		String[] args = new String[] { PrefsSys.getVisitId(), String.valueOf(commodityId) };
		ContentValues cv = new ContentValues();
		cv.put(MsgShopEntryColumns.TABLE_VISITID, PrefsSys.getVisitId());
		cv.put(MsgShopEntryColumns.TABLE_SHOPID, shopId);
		cv.put(MsgShopEntryColumns.TABLE_COMMODITYID, commodityId);
		// Null prices are stored as empty strings, which lets fillCheckStoreData call length() on
		// them without checking for null.
		cv.put(MsgShopEntryColumns.TABLE_BIGPRICE, bigPrice == null ? "" : bigPrice);
		cv.put(MsgShopEntryColumns.TABLE_SMALLPRICE, smallPrice == null ? "" : smallPrice);
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_SHOPENTRY, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_SHOPENTRY, cv, where, args);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_SHOPENTRY);
		}
	}

	/**
	 * 该拜访已选的商品ID
	 */
	public ArrayList<Integer> getAlreadySelectedCommodityArray(String visitId) {
		// Unlike the other readers, this one takes the visit id as an argument. The query has no
		// ordering, so the ids come back in whatever order the database returns them, and an empty
		// list means nothing has been selected.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_SHOPENTRY, null, MsgShopEntryColumns.TABLE_VISITID + "=?",
				new String[] { visitId }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				ids.add(cur.getInt(cur.getColumnIndex(MsgShopEntryColumns.TABLE_COMMODITYID)));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return ids;
	}

	/**
	 * 本次拜访的进店记录放入列表，返回记录数
	 */
	public int fillCheckStoreDate(List<ContentValues> stockInfo) {
		// The list is cleared first, so the returned size counts only the current visit's rows,
		// not an accumulated total.
		stockInfo.clear();
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_SHOPENTRY, null, MsgShopEntryColumns.TABLE_VISITID + "=?",
				new String[] { PrefsSys.getVisitId() }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put(MsgShopEntryColumns.TABLE_COMMODITYID, cur.getInt(cur.getColumnIndex(MsgShopEntryColumns.TABLE_COMMODITYID)));
				String big = cur.getString(cur.getColumnIndex(MsgShopEntryColumns.TABLE_BIGPRICE));
				String small = cur.getString(cur.getColumnIndex(MsgShopEntryColumns.TABLE_SMALLPRICE));
				// Nulls are turned into empty strings here as well, so rows written outside
				// saveShopEntry still read safely.
				cv.put(MsgShopEntryColumns.TABLE_BIGPRICE, big == null ? "" : big);
				cv.put(MsgShopEntryColumns.TABLE_SMALLPRICE, small == null ? "" : small);
				stockInfo.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return stockInfo.size();
	}

	/**
	 * 横屏汇总的表格数据：商品名称、零售价，返回记录数
	 */
	public int fillCheckStoreData(List<ContentValues> contentValues, ArrayList<ArrayList<String>> tableData) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		// This method reads through a private list and appends to contentValues and tableData
		// without clearing them. The return value is still only the current visit's row count.
		fillCheckStoreDate(list);
		for (ContentValues cv : list) {
			int commodityId = cv.getAsInteger(MsgShopEntryColumns.TABLE_COMMODITYID);
			String[] nameScale = CommodityDB.getInstance().getCommodityNameScale(commodityId);
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
			ArrayList<String> row = new ArrayList<String>();
			// Name and scale are joined with no separator between them.
			row.add(nameScale[0] + nameScale[1]);
			String price = "";
			String big = cv.getAsString(MsgShopEntryColumns.TABLE_BIGPRICE);
			String small = cv.getAsString(MsgShopEntryColumns.TABLE_SMALLPRICE);
			// Example: a big price of "12", a small price of "1" and units {"box","bottle"} give
			// "12/box 1/bottle". An empty big price gives "1/bottle" with no leading space.
			if (big.length() > 0) {
				price += big + "/" + units[0];
			}
			// When a commodity has only one unit, its small price is never shown, even if one was
			// saved.
			if (units.length > 1 && small.length() > 0) {
				price += (price.length() > 0 ? " " : "") + small + "/" + units[1];
			}
			row.add(price);
			tableData.add(row);
			contentValues.add(cv);
		}
		return list.size();
	}
}

/*
 * Stores per-visit stock counts and retail prices in table_work_checkstore and reads them back in
 * the shapes the screens need. Queries are scoped to the current visit id from PrefsSys. Saved
 * rows are keyed by visit, commodity, batch code and sortid, so one commodity can hold a row per
 * batch and per brand. Callers save through saveCheckStoreData, load an editable list with
 * getCheckStoreData, and build summary tables with fillCheckStoreData. getInfo produces shelf-life
 * warnings by combining each stored production date with the commodity's term and alarm days from
 * CommodityDB.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.visit.todaycheck.FormCommodityRec;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 查库存：本次拜访各商品(批次)的库存数量与零售价。sortid为0是普通查库存，非0是按品牌录入的数据
 */
public class CheckStoreDB extends DBTableManager {
	public static final String TABLE_WORK_CHECKSTORE = "table_work_checkstore";
	/**
	 * Created on the first getInstance call. clearInstance drops it, so the next call builds a new
	 * instance.
	 */
	private static CheckStoreDB mInstance = null;

	public interface MsgCheckStoreColumns extends BaseColumns {
		String TABLE_VISITID = "visitid";
		String TABLE_SHOPID = "shopid";
		String TABLE_COMMODITYID = "commodityid";
		String TABLE_BIGNUM = "stock_bignum";
		String TABLE_SMALLNUM = "stock_smallnum";
		String TABLE_CODE = "productcode";
		String TABLE_BIGPRICE = "stock_bigprice";
		String TABLE_SMALLPRICE = "stock_smallprice";
		String TABLE_PRODUCT_DATE = "productdate";
		String TABLE_SORTID = "sortid";
	}

	/**
	 * 保质期预警的商品，各列表按下标一一对应
	 */
	public class StorageLifeProductInfo {
		public ArrayList<Integer> mCommodityId = new ArrayList<Integer>();
		public ArrayList<String> mCommodityName = new ArrayList<String>();
		public ArrayList<String> mTerm = new ArrayList<String>();
		public ArrayList<String> mStorageBigNum = new ArrayList<String>();
		public ArrayList<String> mStorageSmallNum = new ArrayList<String>();
		public ArrayList<String> mProduceDate = new ArrayList<String>();
		public ArrayList<Boolean> mIsOverDate = new ArrayList<Boolean>();
	}

	public static CheckStoreDB getInstance() {
		if (mInstance == null) {
			mInstance = new CheckStoreDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	private Cursor queryVisit(String selection, String[] args) {
		// Returns all columns with no ordering, so rows come back in the database's own order.
		return mSQLiteDatabase.query(TABLE_WORK_CHECKSTORE, null, selection, args, null, null, null);
	}

	/**
	 * 保存一条库存记录：数量都为空时删除，有保质期的商品按批次号各存一条
	 */
	public void saveCheckStoreData(ContentValues cv, int brandId) {
		// cv must carry commodityid, because unboxing a missing value throws.
		int commodityId = cv.getAsInteger(MsgCheckStoreColumns.TABLE_COMMODITYID);
		String batch = cv.getAsString(MsgCheckStoreColumns.TABLE_CODE);
		if (batch == null) {
			// A missing batch is stored and matched as "", so the four-part key never has a null
			// argument.
			batch = "";
		}
		String where = MsgCheckStoreColumns.TABLE_VISITID + "=? and " + MsgCheckStoreColumns.TABLE_COMMODITYID
				+ "=? and " + MsgCheckStoreColumns.TABLE_CODE + "=? and " + MsgCheckStoreColumns.TABLE_SORTID + "=?";
		String[] args = new String[] { PrefsSys.getVisitId(), String.valueOf(commodityId), batch,
				String.valueOf(brandId) };
		String bigNum = cv.getAsString(MsgCheckStoreColumns.TABLE_BIGNUM);
		String smallNum = cv.getAsString(MsgCheckStoreColumns.TABLE_SMALLNUM);
		// If both counts are empty or null, the row for this visit, commodity, batch and brand is
		// deleted and nothing is written. Clearing both fields for a batch removes that batch's
		// row.
		if ((bigNum == null || bigNum.length() == 0) && (smallNum == null || smallNum.length() == 0)) {
			mSQLiteDatabase.delete(TABLE_WORK_CHECKSTORE, where, args);
			return;
		}
		ContentValues values = new ContentValues();
		// The visit id always comes from PrefsSys, never from cv.
		values.put(MsgCheckStoreColumns.TABLE_VISITID, PrefsSys.getVisitId());
		values.put(MsgCheckStoreColumns.TABLE_SHOPID, cv.getAsInteger(MsgCheckStoreColumns.TABLE_SHOPID));
		values.put(MsgCheckStoreColumns.TABLE_COMMODITYID, commodityId);
		values.put(MsgCheckStoreColumns.TABLE_CODE, batch);
		values.put(MsgCheckStoreColumns.TABLE_PRODUCT_DATE, cv.getAsString(MsgCheckStoreColumns.TABLE_PRODUCT_DATE));
		values.put(MsgCheckStoreColumns.TABLE_BIGNUM, bigNum);
		values.put(MsgCheckStoreColumns.TABLE_SMALLNUM, smallNum);
		values.put(MsgCheckStoreColumns.TABLE_BIGPRICE, cv.getAsString(MsgCheckStoreColumns.TABLE_BIGPRICE));
		values.put(MsgCheckStoreColumns.TABLE_SMALLPRICE, cv.getAsString(MsgCheckStoreColumns.TABLE_SMALLPRICE));
		values.put(MsgCheckStoreColumns.TABLE_SORTID, brandId);
		// Updates the row with the same visit, commodity, batch and sortid if one exists,
		// otherwise inserts, so repeated saves leave one row per key.
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_CHECKSTORE, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_CHECKSTORE, values, where, args);
		} else {
			DBUtils.getInstance().AddData(values, TABLE_WORK_CHECKSTORE);
		}
	}

	/**
	 * 巡查回显时保存一条库存记录
	 */
	public void saveCheckStoreRec(FormCommodityRec form) {
		// Copies a FormCommodityRec into a new row and inserts it directly, with no existence
		// check. Counts go through String.valueOf, so a count of 0 is stored as "0" rather than
		// left empty.
		ContentValues cv = new ContentValues();
		cv.put(MsgCheckStoreColumns.TABLE_VISITID, form.getVisitId());
		cv.put(MsgCheckStoreColumns.TABLE_SHOPID, form.getShopId());
		cv.put(MsgCheckStoreColumns.TABLE_COMMODITYID, form.getId());
		cv.put(MsgCheckStoreColumns.TABLE_CODE, form.getNo());
		cv.put(MsgCheckStoreColumns.TABLE_PRODUCT_DATE, form.getDate());
		cv.put(MsgCheckStoreColumns.TABLE_BIGNUM, String.valueOf(form.getBigNum()));
		cv.put(MsgCheckStoreColumns.TABLE_SMALLNUM, String.valueOf(form.getSmallNum()));
		cv.put(MsgCheckStoreColumns.TABLE_BIGPRICE, form.getBigPrice());
		cv.put(MsgCheckStoreColumns.TABLE_SMALLPRICE, form.getSmallPrice());
		DBUtils.getInstance().AddData(cv, TABLE_WORK_CHECKSTORE);
	}

	/**
	 * 本次拜访某商品已录的库存，没有时给一条空记录
	 */
	public List<ContentValues> getCheckStoreData(int commodityId, int shopId, int brandId) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		Cursor cur = queryVisit(MsgCheckStoreColumns.TABLE_VISITID + "=? and " + MsgCheckStoreColumns.TABLE_COMMODITYID
				+ "=? and " + MsgCheckStoreColumns.TABLE_SORTID + "=?", new String[] { PrefsSys.getVisitId(),
				String.valueOf(commodityId), String.valueOf(brandId) });
		if (cur != null && cur.moveToFirst()) {
			do {
				list.add(getValues(cur));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		// With nothing saved yet, the caller gets one row with every text field empty and no
		// visitid or sortid, so the form can show blank inputs. Saving it unchanged takes the
		// delete path in saveCheckStoreData.
		if (list.size() == 0) {
			ContentValues cv = new ContentValues();
			cv.put(MsgCheckStoreColumns.TABLE_COMMODITYID, commodityId);
			cv.put(MsgCheckStoreColumns.TABLE_SHOPID, shopId);
			cv.put(MsgCheckStoreColumns.TABLE_CODE, "");
			cv.put(MsgCheckStoreColumns.TABLE_PRODUCT_DATE, "");
			cv.put(MsgCheckStoreColumns.TABLE_BIGNUM, "");
			cv.put(MsgCheckStoreColumns.TABLE_SMALLNUM, "");
			cv.put(MsgCheckStoreColumns.TABLE_BIGPRICE, "");
			cv.put(MsgCheckStoreColumns.TABLE_SMALLPRICE, "");
			list.add(cv);
		}
		return list;
	}

	private ContentValues getValues(Cursor cur) {
		ContentValues cv = new ContentValues();
		// Ids are read as ints. Every text column is turned from null into "", so callers can call
		// length() without null checks.
		cv.put(MsgCheckStoreColumns.TABLE_COMMODITYID, cur.getInt(cur.getColumnIndex(MsgCheckStoreColumns.TABLE_COMMODITYID)));
		cv.put(MsgCheckStoreColumns.TABLE_SHOPID, cur.getInt(cur.getColumnIndex(MsgCheckStoreColumns.TABLE_SHOPID)));
		String[] keys = { MsgCheckStoreColumns.TABLE_CODE, MsgCheckStoreColumns.TABLE_PRODUCT_DATE,
				MsgCheckStoreColumns.TABLE_BIGNUM, MsgCheckStoreColumns.TABLE_SMALLNUM,
				MsgCheckStoreColumns.TABLE_BIGPRICE, MsgCheckStoreColumns.TABLE_SMALLPRICE };
		for (String key : keys) {
			String value = cur.getString(cur.getColumnIndex(key));
			cv.put(key, value == null ? "" : value);
		}
		return cv;
	}

	/**
	 * 本次拜访某品牌(0为普通查库存)的库存记录放入列表，返回记录数
	 */
	public int fillCheckStoreDate(List<ContentValues> stockInfo, int brandId) {
		// The caller's list is cleared first, so it holds only this visit and brand afterwards.
		stockInfo.clear();
		Cursor cur = queryVisit(MsgCheckStoreColumns.TABLE_VISITID + "=? and " + MsgCheckStoreColumns.TABLE_SORTID + "=?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(brandId) });
		if (cur != null && cur.moveToFirst()) {
			do {
				stockInfo.add(getValues(cur));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return stockInfo.size();
	}

	/**
	 * 横屏汇总的表格数据：商品名称、批次号(有保质期时)、数量、零售价(非订货查库存时)，返回记录数
	 */
	public int fillCheckStoreData(List<ContentValues> contentValues, ArrayList<ArrayList<String>> tableData,
			boolean isHasTerm, boolean isStockOrder, int brandId) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		// tableData and contentValues are appended to in step, not cleared, so row i of tableData
		// matches contentValues entry i only if both start with the same length.
		fillCheckStoreDate(list, brandId);
		for (ContentValues cv : list) {
			int commodityId = cv.getAsInteger(MsgCheckStoreColumns.TABLE_COMMODITYID);
			String[] nameScale = CommodityDB.getInstance().getCommodityNameScale(commodityId);
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
			ArrayList<String> row = new ArrayList<String>();
			// The name column joins the two parts returned by getCommodityNameScale without a
			// separator.
			row.add(nameScale[0] + nameScale[1]);
			if (isHasTerm) {
				row.add(cv.getAsString(MsgCheckStoreColumns.TABLE_CODE));
			}
			row.add(joinUnit(cv.getAsString(MsgCheckStoreColumns.TABLE_BIGNUM),
					cv.getAsString(MsgCheckStoreColumns.TABLE_SMALLNUM), units));
			// The columns are name, then batch when isHasTerm, then quantity, then price only when
			// this is not stock-order mode.
			if (!isStockOrder) {
				row.add(joinUnit(cv.getAsString(MsgCheckStoreColumns.TABLE_BIGPRICE),
						cv.getAsString(MsgCheckStoreColumns.TABLE_SMALLPRICE), units));
			}
			tableData.add(row);
			contentValues.add(cv);
		}
		return list.size();
	}

	/**
	 * Appends each value with its unit. Counts "2" and "5" with units {box, bottle} give
	 * "2box5bottle", and a blank big count gives "5bottle". A small value is ignored when there is
	 * only one unit. Both blank gives "".
	 */
	private String joinUnit(String big, String small, String[] units) {
		StringBuilder sb = new StringBuilder();
		if (big != null && big.length() > 0) {
			sb.append(big).append(units[0]);
		}
		if (units.length > 1 && small != null && small.length() > 0) {
			sb.append(small).append(units[1]);
		}
		return sb.toString();
	}

	/**
	 * 本次拜访是否录有带保质期的商品
	 */
	public boolean isHasTerm() {
		// Looks at every row of the visit regardless of sortid and stops at the first commodity
		// whose hasTerm is 1.
		Cursor cur = queryVisit(MsgCheckStoreColumns.TABLE_VISITID + "=?", new String[] { PrefsSys.getVisitId() });
		boolean ret = false;
		if (cur != null && cur.moveToFirst()) {
			do {
				int commodityId = cur.getInt(cur.getColumnIndex(MsgCheckStoreColumns.TABLE_COMMODITYID));
				if (CommodityDB.getInstance().getCommodityDatailInfo(commodityId).getHasTerm() == 1) {
					ret = true;
					break;
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return ret;
	}

	/**
	 * 本次拜访中该门店已到预警期的库存(生产日期+保质期天数-预警天数不晚于今天)，没有记录时为null
	 */
	public StorageLifeProductInfo getInfo(int shopId) {
		Cursor cur = queryVisit(MsgCheckStoreColumns.TABLE_VISITID + "=? and " + MsgCheckStoreColumns.TABLE_SHOPID + "=?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(shopId) });
		// Returns null only when the query gives no cursor. Otherwise it returns an info object,
		// which is empty when no row is due.
		if (cur == null) {
			return null;
		}
		StorageLifeProductInfo info = new StorageLifeProductInfo();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String today = GpsUtils.getDate();
		if (cur.moveToFirst()) {
			do {
				int commodityId = cur.getInt(cur.getColumnIndex(MsgCheckStoreColumns.TABLE_COMMODITYID));
				FormCommodity commodity = CommodityDB.getInstance().getCommodityDatailInfo(commodityId);
				String date = cur.getString(cur.getColumnIndex(MsgCheckStoreColumns.TABLE_PRODUCT_DATE));
				// Rows are skipped when the commodity has no shelf life or the production date is
				// missing.
				if (commodity.getHasTerm() != 1 || date == null || date.length() == 0) {
					continue;
				}
				try {
					Calendar overDay = Calendar.getInstance();
					overDay.setTime(df.parse(date));
					// overDay is the production date plus the term days, and alarmDay is that date
					// minus the alarm days. With a 180-day term and 30 alarm days, a row becomes
					// due 150 days after production.
					overDay.add(Calendar.DAY_OF_MONTH, commodity.getTermDays());
					Calendar alarmDay = (Calendar) overDay.clone();
					alarmDay.add(Calendar.DAY_OF_MONTH, -commodity.getAlarmDays());
					// Dates are compared as yyyy-MM-dd strings, whose text order is the same as
					// date order. A row is kept once its alarm day is today or earlier.
					if (df.format(alarmDay.getTime()).compareTo(today) > 0) {
						continue;
					}
					String[] nameScale = CommodityDB.getInstance().getCommodityNameScale(commodityId);
					info.mCommodityId.add(commodityId);
					info.mCommodityName.add(nameScale[0] + nameScale[1]);
					info.mTerm.add(cur.getString(cur.getColumnIndex(MsgCheckStoreColumns.TABLE_CODE)));
					info.mStorageBigNum.add(cur.getString(cur.getColumnIndex(MsgCheckStoreColumns.TABLE_BIGNUM)));
					info.mStorageSmallNum.add(cur.getString(cur.getColumnIndex(MsgCheckStoreColumns.TABLE_SMALLNUM)));
					info.mProduceDate.add(date);
					// Overdue only once the term end is strictly before today. On the end day
					// itself the row is listed but not marked overdue.
					info.mIsOverDate.add(df.format(overDay.getTime()).compareTo(today) < 0);
				} catch (ParseException e) {
					// A production date that cannot be parsed only skips that row. The loop goes
					// on to the next one.
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		cur.close();
		return info;
	}
}

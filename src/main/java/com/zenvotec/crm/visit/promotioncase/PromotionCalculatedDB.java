/*
 * Reads promotion policies and the order, and stores the results of executed policies for the
 * current visit, which every query takes from PrefsSys.getVisitId(). The flow runs:
 * getRemainedCommodityOrder gives the order quantities not yet claimed, PromotionCalculateUtils
 * computes a multiple and its claims, saveExecutedPolicy writes the claims and gifts, and the
 * fillGiftOrderData methods later add those gifts to summary lists. Rows are split by table type,
 * so UI types 1 and 3 share one set of claims and gifts. Stored claims are never recomputed on
 * their own.
 */
package com.zenvotec.crm.visit.promotioncase;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormPromotionCase;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 促销计算结果：table_work_giftsorder存本次拜访已执行政策的赠品，table_work_commodityorder存各政策占用的订单商品。
 * 数量按小单位存于smallNum，type为订单表类型(界面类型1、3的订单表类型为0)。
 */
public class PromotionCalculatedDB extends DBTableManager {
	public static final String TABLE_WORK_GIFTSORDER = "table_work_giftsorder";
	public static final String TABLE_WORK_COMMODITYORDER = "table_work_commodityorder";
	private static PromotionCalculatedDB mInstance;

	/**
	 * Lazily creates one shared instance. clearInstance drops it, so the next call builds a new
	 * one.
	 */
	public static PromotionCalculatedDB getInstance() {
		if (mInstance == null) {
			mInstance = new PromotionCalculatedDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 界面订单类型对应的订单表类型 */
	static int getTableType(int type) {
		// For example, 1 and 3 both give 0 and 2 stays 2, so reading or cancelling type 1 also
		// affects type 3.
		return (type == 1 || type == 3) ? 0 : type;
	}

	/** 所有促销政策 */
	public ArrayList<FormPromotionCase> getAllPolicy() {
		ArrayList<FormPromotionCase> list = new ArrayList<FormPromotionCase>();
		// Ordered by id, so getFixedPolicyList also returns policies in id order.
		Cursor cur = mSQLiteDatabase.query("table_basic_promotioncase", null, null, null, null, null, "id");
		if (cur != null && cur.moveToFirst()) {
			do {
				FormPromotionCase form = new FormPromotionCase();
				form.setId(cur.getInt(cur.getColumnIndex("id")));
				form.setTitle(cur.getString(cur.getColumnIndex("title")));
				form.setBeginDate(cur.getString(cur.getColumnIndex("begindate")));
				form.setEndDate(cur.getString(cur.getColumnIndex("enddate")));
				form.setContent(cur.getString(cur.getColumnIndex("content")));
				form.setFranchisers(cur.getString(cur.getColumnIndex("franchisers")));
				form.setChannels(cur.getString(cur.getColumnIndex("channels")));
				form.setMode(cur.getInt(cur.getColumnIndex("mode")));
				form.setCommodity1(cur.getString(cur.getColumnIndex("commodity1")));
				form.setGift1(cur.getString(cur.getColumnIndex("gift1")));
				form.setCommodity2(cur.getString(cur.getColumnIndex("commodity2")));
				form.setGift2(cur.getString(cur.getColumnIndex("gift2")));
				form.setQuantity2(cur.getString(cur.getColumnIndex("quantity2")));
				form.setGrades3(cur.getString(cur.getColumnIndex("grades3")));
				form.setGift3(cur.getString(cur.getColumnIndex("gift3")));
				form.setOtherGift3(cur.getString(cur.getColumnIndex("othergift3")));
				list.add(form);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/** 按ID取促销政策，没有时为null */
	public FormPromotionCase getPolicy(int policyId) {
		// Loads and builds every policy on each call, then scans for the id. The first match wins.
		for (FormPromotionCase form : getAllPolicy()) {
			if (form.getId() == policyId) {
				return form;
			}
		}
		return null;
	}

	/**
	 * 本次拜访某订单表类型下未被政策占用的订单商品：key为商品ID，值含commodityid与小单位数量smallNum
	 */
	public Map<Integer, ContentValues> getRemainedCommodityOrder(int type) {
		int tableType = getTableType(type);
		Map<Integer, ContentValues> result = new HashMap<Integer, ContentValues>();
		// Order rows whose commodity type is neither null nor 0 are left out, so only those lines
		// feed the calculation.
		Cursor cur = mSQLiteDatabase.query("table_work_adviceorder", null,
				"visitid=? and type=? and (commoditytype is null or commoditytype=0)",
				new String[] { PrefsSys.getVisitId(), String.valueOf(tableType) }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				int id = cur.getInt(cur.getColumnIndex("commodityid"));
				// Converts each line to small units; for example, ratio 12 with bignum "2" and
				// smallnum "3" gives 27. Several rows for one commodity add up.
				int num = toSmallNum(id, cur.getString(cur.getColumnIndex("bignum")),
						cur.getString(cur.getColumnIndex("smallnum")));
				addNum(result, id, num);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		// Then subtracts what executed policies already claimed for this type: with 27 ordered and
		// 20 claimed, 7 remain. Entries can end at 0 or below, and a commodity that was claimed
		// but is no longer ordered appears with a negative count.
		cur = mSQLiteDatabase.query(TABLE_WORK_COMMODITYORDER, null, "visitid=? and type=?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(tableType) }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				addNum(result, cur.getInt(cur.getColumnIndex("commodityid")), -cur.getInt(cur.getColumnIndex("smallNum")));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return result;
	}

	/**
	 * Accumulates into the map, creating a 0 entry the first time a commodity is seen. num may be
	 * negative.
	 */
	static void addNum(Map<Integer, ContentValues> map, int commodityId, int num) {
		ContentValues cv = map.get(commodityId);
		if (cv == null) {
			cv = new ContentValues();
			cv.put("commodityid", commodityId);
			cv.put("smallNum", 0);
			map.put(commodityId, cv);
		}
		cv.put("smallNum", cv.getAsInteger("smallNum") + num);
	}

	/** 大小单位数量换成小单位数量 */
	static int toSmallNum(int commodityId, String bigNum, String smallNum) {
		// Null, empty or non-numeric parts count as 0. The ratio is used as CommodityDB returns
		// it.
		int ratio = CommodityDB.getInstance().getUnitRatioByCommodityId(commodityId);
		return parse(bigNum) * ratio + parse(smallNum);
	}

	private static int parse(String num) {
		try {
			return num == null || num.length() == 0 ? 0 : Integer.parseInt(num.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 本次拜访已执行的政策：key为政策ID，值为执行倍数 */
	public Map<Integer, Integer> getExecutedPolicyIds(int shopId, int type) {
		Map<Integer, Integer> result = new HashMap<Integer, Integer>();
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_GIFTSORDER, null, "visitid=? and shopid=? and type=?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(shopId), String.valueOf(getTableType(type)) },
				null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				// Each gift has its own row, and all rows of a policy carry the same multiple, so
				// repeated puts keep the same value. A policy without gift rows does not appear
				// here even if it claimed order lines. Of the queries here, only this one filters
				// by shop.
				result.put(cur.getInt(cur.getColumnIndex("pronotionid")),
						parse(cur.getString(cur.getColumnIndex("multiple"))));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return result;
	}

	/** 某政策占用的订单商品：key为商品ID */
	public Map<Integer, ContentValues> getCommodityData(int policyId, int type) {
		Map<Integer, ContentValues> result = new HashMap<Integer, ContentValues>();
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_COMMODITYORDER, null, "visitid=? and pronotionid=? and type=?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(policyId), String.valueOf(getTableType(type)) },
				null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				// Rows for one commodity are summed into a single entry.
				addNum(result, cur.getInt(cur.getColumnIndex("commodityid")), cur.getInt(cur.getColumnIndex("smallNum")));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return result;
	}

	/**
	 * 执行一个政策：保存占用的订单商品及按倍数计算的赠品
	 */
	public void saveExecutedPolicy(int shopId, int type, FormPromotionCase policy, int multiple,
			Map<Integer, ContentValues> usedOrder) {
		int tableType = getTableType(type);
		// Removes any earlier result for this policy and type first, so re-executing replaces the
		// claims and gifts rather than doubling them.
		cancelPolicy(policy.getId(), type);
		for (ContentValues used : usedOrder.values()) {
			ContentValues cv = new ContentValues();
			cv.put("pronotionid", policy.getId());
			cv.put("visitid", PrefsSys.getVisitId());
			cv.put("shopid", shopId);
			cv.put("commodityid", used.getAsInteger("commodityid"));
			// The whole quantity goes in smallNum with bignum 0. fillGiftOrderData later splits
			// gift counts back into big and small units.
			cv.put("bignum", 0);
			cv.put("smallNum", used.getAsInteger("smallNum"));
			cv.put("type", tableType);
			DBUtils.getInstance().AddData(cv, TABLE_WORK_COMMODITYORDER);
		}
		for (ContentValues gift : PromotionCalculateUtils.getGiftList(policy, multiple)) {
			ContentValues cv = new ContentValues();
			cv.put("pronotionid", policy.getId());
			cv.put("visitid", PrefsSys.getVisitId());
			cv.put("shopid", shopId);
			cv.put("gifttype", gift.getAsInteger("gifttype"));
			cv.put("commodityid", gift.getAsInteger("commodityid"));
			cv.put("bignum", 0);
			cv.put("smallNum", gift.getAsInteger("num"));
			cv.put("commdityname", gift.getAsString("name"));
			// Each gift row also carries the count as text and the multiple the policy ran with,
			// which getExecutedPolicyIds reads back.
			cv.put("commditynum", String.valueOf(gift.getAsInteger("num")));
			cv.put("multiple", String.valueOf(multiple));
			cv.put("date", PrefsSys.getVisitId());
			cv.put("type", tableType);
			DBUtils.getInstance().AddData(cv, TABLE_WORK_GIFTSORDER);
		}
	}

	/** 取消一个已执行的政策 */
	public void cancelPolicy(int policyId, int type) {
		String[] args = new String[] { PrefsSys.getVisitId(), String.valueOf(policyId),
				String.valueOf(getTableType(type)) };
		// Deletes both tables' rows for this policy, visit and table type. Other policies need no
		// adjustment, since remaining quantities are derived afresh on each read.
		mSQLiteDatabase.delete(TABLE_WORK_GIFTSORDER, "visitid=? and pronotionid=? and type=?", args);
		mSQLiteDatabase.delete(TABLE_WORK_COMMODITYORDER, "visitid=? and pronotionid=? and type=?", args);
	}

	/**
	 * 订单改动后取消本次拜访该订单类型已执行的全部政策，需重新计算
	 */
	public void cancleExcutedPolicy(int type) {
		// Wipes every policy result for this visit and table type, across all shops.
		String[] args = new String[] { PrefsSys.getVisitId(), String.valueOf(getTableType(type)) };
		mSQLiteDatabase.delete(TABLE_WORK_GIFTSORDER, "visitid=? and type=?", args);
		mSQLiteDatabase.delete(TABLE_WORK_COMMODITYORDER, "visitid=? and type=?", args);
	}

	/** 本次拜访是否已有促销计算的赠品 */
	public boolean getGiftData() {
		// Looks across all table types and shops of the visit.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_GIFTSORDER, null, "visitid=?",
				new String[] { PrefsSys.getVisitId() }, null, null, null);
		boolean ret = cur != null && cur.getCount() > 0;
		if (cur != null) {
			cur.close();
		}
		return ret;
	}

	/**
	 * 把赠品加到汇总列表，commoditytype为"1"；其他赠品(无商品ID)以commdityname与bignum显示
	 */
	public void fillGiftOrderData(List<ContentValues> stockInfo, int type) {
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_GIFTSORDER, null, "visitid=? and type=?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(getTableType(type)) }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				int commodityId = cur.getInt(cur.getColumnIndex("commodityid"));
				cv.put("commodityid", commodityId);
				cv.put("commoditytype", "1");
				cv.put("commdityname", cur.getString(cur.getColumnIndex("commdityname")));
				// Commodity id 0 marks a gift with no commodity; its text count goes into bignum
				// unchanged.
				if (commodityId == 0) {
					cv.put("bignum", cur.getString(cur.getColumnIndex("commditynum")));
					cv.put("smallnum", "");
				} else {
					int ratio = CommodityDB.getInstance().getUnitRatioByCommodityId(commodityId);
					int num = cur.getInt(cur.getColumnIndex("smallNum"));
					// Splits small units back into big and small; for example, 27 with ratio 12
					// gives "2" and "3". A ratio of 1 or less puts the whole count in bignum and
					// leaves smallnum empty.
					cv.put("bignum", ratio > 1 ? String.valueOf(num / ratio) : String.valueOf(num));
					cv.put("smallnum", ratio > 1 ? String.valueOf(num % ratio) : "");
				}
				cv.put("bigprice", "");
				cv.put("smallprice", "");
				stockInfo.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * 把赠品加到横屏汇总表格：产品名称、数量、单价(空)、小计(赠品)
	 */
	public void fillGiftOrderData(List<ContentValues> contentValues, ArrayList<ArrayList<String>> tableData, int type) {
		// Reuses the list builder above, then turns each gift into a four-column row.
		List<ContentValues> gifts = new ArrayList<ContentValues>();
		fillGiftOrderData(gifts, type);
		for (ContentValues cv : gifts) {
			int commodityId = cv.getAsInteger("commodityid");
			ArrayList<String> row = new ArrayList<String>();
			if (commodityId == 0) {
				row.add(cv.getAsString("commdityname"));
				row.add(cv.getAsString("bignum"));
			} else {
				String[] nameScale = CommodityDB.getInstance().getCommodityNameScale(commodityId);
				String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
				// Name and scale are joined with no separator.
				row.add(nameScale[0] + nameScale[1]);
				String num = cv.getAsString("bignum") + units[0];
				// The quantity text is the big count with the first unit, plus the small count
				// with the second unit when a second unit exists and the small count is neither
				// empty nor "0". For example, bignum "2" and smallnum "3" give
				// "2"+units[0]+"3"+units[1].
				if (units.length > 1 && cv.getAsString("smallnum").length() > 0 && !cv.getAsString("smallnum").equals("0")) {
					num += cv.getAsString("smallnum") + units[1];
				}
				row.add(num);
			}
			row.add("");
			row.add("赠品");
			tableData.add(row);
			// Rows and their ContentValues are appended in the same order, so an index into
			// tableData matches contentValues as long as both lists started aligned.
			contentValues.add(cv);
		}
	}
}

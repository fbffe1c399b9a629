/*
 * Caches each customer's last visit in a local table keyed by shop ID. saveLastVisitToDateBase
 * writes server results, updating the row for a shop ID that DBUtils reports as present and
 * inserting otherwise. Readers list the cached shop IDs, load one shop's record into a
 * FormRouteLastVisit, or search stored last orders for a commodity's prices, parsing each order's
 * JSON with findOrderPrice until one matches. getInstance builds one shared object lazily.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//客户上次拜访表
public class RouteLastVisitDB extends DBTableManager {

	private static RouteLastVisitDB mInstance = null;

	public static final String TABLE_BASIC_ROUTELASTVISIT = "table_basic_routelastvisit";

	/**
	 * Each name is used both for reading in getRouteLastVisitByShopId and for writing in
	 * saveLastVisitToDateBase, so renaming one changes both sides.
	 */
	public interface AckRouteLastVisitColumns extends BaseColumns {
		public static final String TABLE_SHOPID = "shopid";
		public static final String TABLE_VISITTIME = "visittime";
		public static final String TABLE_LASTORDER = "lastorder";
		public static final String TABLE_MEMO = "memo";
		public static final String TABLE_FLAG = "flag";
		public static final String TABLE_ISPASS = "ispass";
		public static final String TABLE_LASTCONTROL = "lastControl";
		public static final String TABLE_EVALUATION = "evaluation";
		public static final String TABLE_MONTHSALED = "monthsaled";
		public static final String TABLE_STOCKCOUNT = "stockCount";
		public static final String TABLE_ORDERMEMO = "ordermemo";
		public static final String TABLE_ORDERTYPE = "orderType";
		public static final String TABLE_STOCK = "stock";
	}

	public static RouteLastVisitDB getInstance() {
		if (null == mInstance) {
			mInstance = new RouteLastVisitDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//上次拜访表中所有客户ID
	public ArrayList<Integer> getShopLastVisitShopIdArray() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// A distinct query on the shop ID column only, with no order, so the list order is
		// whatever the database returns; an empty table gives an empty list.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_ROUTELASTVISIT,
				new String[] {AckRouteLastVisitColumns.TABLE_SHOPID}, null, null, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				list.add(cur.getInt(0));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * 取得客户的上次拜访
	 * @return 不存在时返回没有拜访内容的空记录
	 */
	public FormRouteLastVisit getRouteLastVisitByShopId(int shopId) {
		// This empty fallback is returned when no row matches, and in that case its shop ID is not
		// set from the argument.
		FormRouteLastVisit form = new FormRouteLastVisit();
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_ROUTELASTVISIT, null,
				AckRouteLastVisitColumns.TABLE_SHOPID + "=?", new String[] {Integer.toString(shopId)},
				null, null, null, null);
		// If the shop has more than one row, only the first returned row is read.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			form = new FormRouteLastVisit();
			form.setShopId(shopId);
			form.setVisitTime(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_VISITTIME)));
			form.setOrder(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_LASTORDER)));
			form.setStock(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_STOCK)));
			form.setMemo(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_MEMO)));
			form.setLastControl(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_LASTCONTROL)));
			form.setFlag(cur.getInt(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_FLAG)));
			form.setIsPass(cur.getInt(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_ISPASS)));
			form.setEvaluation(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_EVALUATION)));
			form.setMonthSaled(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_MONTHSALED)));
			form.setStockCount(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_STOCKCOUNT)));
			form.setOrderMemo(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_ORDERMEMO)));
			form.setOrderType(cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_ORDERTYPE)));
		}
		if (cur != null) {
			cur.close();
		}
		return form;
	}

	//保存从服务器查询到的上次拜访
	public void saveLastVisitToDateBase(List<?> list) {
		// A null list is ignored; an empty list writes nothing.
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// Every element must be a FormRouteLastVisit, or the cast throws ClassCastException
			// partway through, with earlier rows already written.
			FormRouteLastVisit form = (FormRouteLastVisit) list.get(i);
			ContentValues cv = new ContentValues();
			cv.put(AckRouteLastVisitColumns.TABLE_SHOPID, form.getShopId());
			cv.put(AckRouteLastVisitColumns.TABLE_STOCK, form.getStock());
			cv.put(AckRouteLastVisitColumns.TABLE_MEMO, form.getMemo());
			cv.put(AckRouteLastVisitColumns.TABLE_LASTORDER, form.getOrder());
			cv.put(AckRouteLastVisitColumns.TABLE_VISITTIME, form.getVisitTime());
			cv.put(AckRouteLastVisitColumns.TABLE_FLAG, form.getFlag());
			cv.put(AckRouteLastVisitColumns.TABLE_ISPASS, form.getIsPass());
			cv.put(AckRouteLastVisitColumns.TABLE_LASTCONTROL, form.getLastControl());
			cv.put(AckRouteLastVisitColumns.TABLE_EVALUATION, form.getEvaluation());
			cv.put(AckRouteLastVisitColumns.TABLE_MONTHSALED, form.getMonthSaled());
			cv.put(AckRouteLastVisitColumns.TABLE_STOCKCOUNT, form.getStockCount());
			cv.put(AckRouteLastVisitColumns.TABLE_ORDERMEMO, form.getOrderMemo());
			cv.put(AckRouteLastVisitColumns.TABLE_ORDERTYPE, form.getOrderType());
			// The same values are used whether the row is updated or inserted.
			if (DBUtils.getInstance().isExistbyId(TABLE_BASIC_ROUTELASTVISIT, AckRouteLastVisitColumns.TABLE_SHOPID, form.getShopId())) {
				DBUtils.getInstance().updateTable(TABLE_BASIC_ROUTELASTVISIT, cv, AckRouteLastVisitColumns.TABLE_SHOPID, form.getShopId());
			}
			else {
				DBUtils.getInstance().AddData(cv, TABLE_BASIC_ROUTELASTVISIT);
			}
		}
	}

	/**
	 * 上次订单中该商品的价格
	 * @param shopId 客户ID，0时取最近一次订货该商品的价格
	 * @return [0]大单位价格 [1]小单位价格，没有订过时为""
	 */
	public String[] getLastOrderPrice(int shopId, int commodityId) {
		String[] price = new String[] {"", ""};
		Cursor cur;
		// Example: shopId 5 reads only that customer's row; shopId 0 or a negative value reads all
		// rows, descending by the visit time text, so the first row whose order contains the
		// commodity wins.
		if (shopId > 0) {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_ROUTELASTVISIT, null,
					AckRouteLastVisitColumns.TABLE_SHOPID + "=?", new String[] {Integer.toString(shopId)},
					null, null, null, null);
		}
		else {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_ROUTELASTVISIT, null, null, null,
					null, null, AckRouteLastVisitColumns.TABLE_VISITTIME + " desc", null);
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				String order = cur.getString(cur.getColumnIndex(AckRouteLastVisitColumns.TABLE_LASTORDER));
				// findOrderPrice fills price in place and returns true only on a match, so if
				// nothing matches the array stays as two empty strings.
				if (findOrderPrice(order, commodityId, price)) {
					break;
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return price;
	}

	//订单格式:[{"id":商品ID,"bigPrice":"","smallPrice":""},...]
	private boolean findOrderPrice(String order, int commodityId, String[] price) {
		// Text under two characters cannot hold a JSON array, so null or short text counts as no
		// match without parsing.
		if (order == null || order.length() < 2) {
			return false;
		}
		try {
			JSONArray array = new JSONArray(order);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// optInt gives 0 for a missing or non-numeric id, so commodityId 0 matches such an
				// entry; optString gives "" for a missing price.
				if (obj.optInt("id") == commodityId) {
					price[0] = obj.optString("bigPrice");
					price[1] = obj.optString("smallPrice");
					return true;
				}
			}
		} catch (JSONException e) {
			// Malformed JSON or a non-object element ends the search for this row with false;
			// price is written only on a match, so it stays unchanged here.
			e.printStackTrace();
		}
		return false;
	}
}

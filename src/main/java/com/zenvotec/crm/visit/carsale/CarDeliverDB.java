/*
 * Stores the car-sale delivery orders (query type 0) and debt orders (query type 1) that come back
 * from remote queries, scoped to a shop and the current visit id from PrefsSys. saveDeliveryOrders
 * replaces the stored set and passes the commodity lines of delivery orders to
 * CarDeliveryContentDB. getOrders reads them back as ContentValues, setOrderStatus flags an order
 * as settled, and getOrderNo looks up its number and date. It is a lazily created singleton that
 * uses the database handle inherited from DBTableManager.
 */
package com.zenvotec.crm.visit.carsale;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;
import java.util.List;

/**
 * 车销送货单(querytype 0)与欠款单(querytype 1)：按拜访保存查询到的单据
 */
public class CarDeliverDB extends DBTableManager {
	public static final String TABLE_WORK_CARDELIVERY = "table_work_cardelivery";
	/**
	 * Created on the first getInstance call and kept until clearInstance sets it back to null,
	 * after which the next call builds a new instance.
	 */
	private static CarDeliverDB mInstance;

	/**
	 * Column names of table_work_cardelivery; the "delierytime" spelling is also the ContentValues
	 * key that getOrders returns and that callers read.
	 */
	public interface MsgCarDeliveryColumns extends BaseColumns {
		String TABLE_SHOPID = "shopid";
		String TABLE_VISITID = "visitid";
		String TABLE_DELIERYTIME = "delierytime";
		String TABLE_ORDERNO = "orderno";
		String TABLE_ORDERTYPE = "ordertype";
		String TABLE_ORDERID = "orderid";
		String TABLE_QUERYTYPE = "querytype";
		String TABLE_ISBACK = "isback";
		String TABLE_TOTALMONEY = "totalmoney";
		String TABLE_ACTUALMONEY = "actualmoney";
		String TABLE_STATUS = "status";
		String TABLE_PAIDMONEY = "paidmoney";
	}

	public static CarDeliverDB getInstance() {
		if (mInstance == null) {
			mInstance = new CarDeliverDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * 保存查询到的单据，替换本次拜访该门店同类单据；送货单的商品存入CarDeliveryContentDB
	 */
	public void saveDeliveryOrders(int shopId, int queryType, List<DnDeliveryQueryProtocol> list) {
		String visitId = PrefsSys.getVisitId();
		// Removes the earlier results for this shop, visit and query type first, so querying again
		// replaces the rows instead of adding duplicates; an empty list leaves none.
		mSQLiteDatabase.delete(TABLE_WORK_CARDELIVERY, MsgCarDeliveryColumns.TABLE_SHOPID + "=? and "
				+ MsgCarDeliveryColumns.TABLE_VISITID + "=? and " + MsgCarDeliveryColumns.TABLE_QUERYTYPE + "=?",
				new String[] { String.valueOf(shopId), visitId, String.valueOf(queryType) });
		for (DnDeliveryQueryProtocol order : list) {
			ContentValues cv = new ContentValues();
			cv.put(MsgCarDeliveryColumns.TABLE_SHOPID, shopId);
			cv.put(MsgCarDeliveryColumns.TABLE_VISITID, visitId);
			cv.put(MsgCarDeliveryColumns.TABLE_DELIERYTIME, order.getDate());
			cv.put(MsgCarDeliveryColumns.TABLE_ORDERNO, order.getOrderNo());
			cv.put(MsgCarDeliveryColumns.TABLE_ORDERTYPE, order.getType());
			cv.put(MsgCarDeliveryColumns.TABLE_ORDERID, order.getOrderId());
			cv.put(MsgCarDeliveryColumns.TABLE_QUERYTYPE, queryType);
			// New rows start with isback 0 and status 0 (unpaid), and the actual money starts
			// equal to the total money.
			cv.put(MsgCarDeliveryColumns.TABLE_ISBACK, 0);
			cv.put(MsgCarDeliveryColumns.TABLE_TOTALMONEY, order.getTotalMoney());
			cv.put(MsgCarDeliveryColumns.TABLE_ACTUALMONEY, order.getTotalMoney());
			cv.put(MsgCarDeliveryColumns.TABLE_STATUS, 0);
			cv.put(MsgCarDeliveryColumns.TABLE_PAIDMONEY, order.getCurrentPaid());
			DBUtils.getInstance().AddData(cv, TABLE_WORK_CARDELIVERY);
			// Only delivery orders (query type 0) store their commodity lines; debt orders keep
			// just the header row.
			if (queryType == 0) {
				CarDeliveryContentDB.getInstance().saveDeliveryContent(shopId, order);
			}
		}
	}

	/** 本次拜访该门店的某类单据：orderid、orderno、delierytime、totalmoney、status */
	public ArrayList<ContentValues> getOrders(int shopId, int queryType) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		// A distinct query over all columns, filtered to this shop, the current visit and the
		// query type; the rows have no explicit order.
		Cursor cur = getCursorOrderDeliveryTable(true, MsgCarDeliveryColumns.TABLE_SHOPID + "=? and "
				+ MsgCarDeliveryColumns.TABLE_VISITID + "=? and " + MsgCarDeliveryColumns.TABLE_QUERYTYPE + "=?",
				new String[] { String.valueOf(shopId), PrefsSys.getVisitId(), String.valueOf(queryType) });
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				// The returned keys are the column names themselves, so callers read "orderid",
				// "totalmoney" and the others directly.
				cv.put("orderid", cur.getInt(cur.getColumnIndex(MsgCarDeliveryColumns.TABLE_ORDERID)));
				cv.put("orderno", cur.getString(cur.getColumnIndex(MsgCarDeliveryColumns.TABLE_ORDERNO)));
				cv.put("delierytime", cur.getString(cur.getColumnIndex(MsgCarDeliveryColumns.TABLE_DELIERYTIME)));
				cv.put("totalmoney", cur.getString(cur.getColumnIndex(MsgCarDeliveryColumns.TABLE_TOTALMONEY)));
				cv.put("paidmoney", cur.getString(cur.getColumnIndex(MsgCarDeliveryColumns.TABLE_PAIDMONEY)));
				cv.put("status", cur.getInt(cur.getColumnIndex(MsgCarDeliveryColumns.TABLE_STATUS)));
				list.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/** 设置单据状态：0未付款，1已付款(已交账或已送货) */
	public void setOrderStatus(int shopId, int orderId, int status) {
		ContentValues cv = new ContentValues();
		cv.put(MsgCarDeliveryColumns.TABLE_STATUS, status);
		// Only rows of the current visit change; when nothing matches, the update affects no rows.
		mSQLiteDatabase.update(TABLE_WORK_CARDELIVERY, cv, MsgCarDeliveryColumns.TABLE_SHOPID + "=? and "
				+ MsgCarDeliveryColumns.TABLE_ORDERID + "=? and " + MsgCarDeliveryColumns.TABLE_VISITID + "=?",
				new String[] { String.valueOf(shopId), String.valueOf(orderId), PrefsSys.getVisitId() });
	}

	/** 单号与日期，没有时为两个空串 */
	public String[] getOrderNo(int shopId, int orderId) {
		// Returned unchanged when no row matches, so callers get two empty strings instead of
		// null.
		String[] ret = new String[] { "", "" };
		// Matches on shop and order id only, without the visit id, and takes the first matching
		// row.
		Cursor cur = getCursorOrderDeliveryTable(true, MsgCarDeliveryColumns.TABLE_SHOPID + "=? and "
				+ MsgCarDeliveryColumns.TABLE_ORDERID + "=?", new String[] { String.valueOf(shopId),
				String.valueOf(orderId) });
		if (cur != null && cur.moveToFirst()) {
			ret[0] = cur.getString(cur.getColumnIndex(MsgCarDeliveryColumns.TABLE_ORDERNO));
			ret[1] = cur.getString(cur.getColumnIndex(MsgCarDeliveryColumns.TABLE_DELIERYTIME));
		}
		if (cur != null) {
			cur.close();
		}
		return ret;
	}

	/**
	 * Passing null as the column list returns all columns; the caller must close the cursor, as
	 * the methods above do.
	 */
	public Cursor getCursorOrderDeliveryTable(boolean distinct, String selection, String[] selectionArgs) {
		return mSQLiteDatabase.query(distinct, TABLE_WORK_CARDELIVERY, null, selection, selectionArgs, null, null,
				null, null);
	}
}

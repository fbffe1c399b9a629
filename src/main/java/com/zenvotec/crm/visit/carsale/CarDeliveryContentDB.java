/*
 * Stores the item lines of delivery orders, one row per item, and always filters by order id and
 * the current visit id from PrefsSys. saveDeliveryContent replaces an order's rows with new ones
 * whose delivered quantities start equal to the ordered quantities and whose isConfirm is 0.
 * getContentText turns the rows into display lines. confirmOrder sets isConfirm to 1 on all rows
 * of the order. Because of the visit filter, rows saved in another visit are never read or changed
 * here.
 */
package com.zenvotec.crm.visit.carsale;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 送货单商品明细：订货数量与实送数量，isConfirm为客户已确认
 */
public class CarDeliveryContentDB extends DBTableManager {
	public static final String TABLE_WORK_CARDELIVERY_CONTENT = "table_work_cardelivery_content";
	private static CarDeliveryContentDB mInstance;

	/**
	 * Each box/bot pair holds the big-unit and small-unit values of one item; the order and
	 * delivery counts are stored separately.
	 */
	public interface MsgDeliveryContentColumns extends BaseColumns {
		String TABLE_VISITID = "visitid";
		String TABLE_SHOPID = "shopid";
		String TABLE_COMMODITYNAME = "commodityname";
		String TABLE_COMMODITYID = "commdityid";
		String TABLE_PRODUCTDATE = "productdate";
		String TABLE_BATCH = "batch";
		String TABLE_BOXORDERNUM = "boxordernum";
		String TABLE_BOTORDERNUM = "botordernum";
		String TABLE_BOXDELIVERYNUM = "boxdeliverynum";
		String TABLE_BOTDELIVERYNUM = "botdeliverynum";
		String TABLE_BOXPRICE = "boxprice";
		String TABLE_BOTPRICE = "botprice";
		String TABLE_BOXUNIT = "boxunit";
		String TABLE_BOTUNIT = "botunit";
		String TABLE_TYPE = "type";
		String TABLE_ORDERID = "orderid";
		String TABLE_ISCONFIRM = "isConfirm";
	}

	/**
	 * Creates the shared instance on first use; after clearInstance, the next call creates a new
	 * one.
	 */
	public static CarDeliveryContentDB getInstance() {
		if (mInstance == null) {
			mInstance = new CarDeliveryContentDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 保存一张送货单的商品，实送数量先按订货数量 */
	public void saveDeliveryContent(int shopId, DnDeliveryQueryProtocol order) {
		// Reads the visit id once so the delete and all the inserts use the same value.
		String visitId = PrefsSys.getVisitId();
		// Deleting first means saving the same order again in one visit replaces its rows instead
		// of adding duplicates.
		mSQLiteDatabase.delete(TABLE_WORK_CARDELIVERY_CONTENT, MsgDeliveryContentColumns.TABLE_ORDERID + "=? and "
				+ MsgDeliveryContentColumns.TABLE_VISITID + "=?", new String[] { String.valueOf(order.getOrderId()),
				visitId });
		for (DnDeliveryQueryProtocol.DeliveryDetail detail : order.getDetail()) {
			ContentValues cv = new ContentValues();
			cv.put(MsgDeliveryContentColumns.TABLE_VISITID, visitId);
			cv.put(MsgDeliveryContentColumns.TABLE_SHOPID, shopId);
			cv.put(MsgDeliveryContentColumns.TABLE_COMMODITYNAME, detail.getCommodityName());
			cv.put(MsgDeliveryContentColumns.TABLE_COMMODITYID, detail.getCommodityId());
			cv.put(MsgDeliveryContentColumns.TABLE_PRODUCTDATE, detail.getProductDate());
			cv.put(MsgDeliveryContentColumns.TABLE_BATCH, detail.getBatch());
			cv.put(MsgDeliveryContentColumns.TABLE_BOXORDERNUM, detail.getBigNum());
			cv.put(MsgDeliveryContentColumns.TABLE_BOTORDERNUM, detail.getSmallNum());
			// Delivered quantities start as copies of the ordered ones.
			cv.put(MsgDeliveryContentColumns.TABLE_BOXDELIVERYNUM, detail.getBigNum());
			cv.put(MsgDeliveryContentColumns.TABLE_BOTDELIVERYNUM, detail.getSmallNum());
			cv.put(MsgDeliveryContentColumns.TABLE_BOXPRICE, detail.getBigPrice());
			cv.put(MsgDeliveryContentColumns.TABLE_BOTPRICE, detail.getSmallPrice());
			cv.put(MsgDeliveryContentColumns.TABLE_BOXUNIT, detail.getBigUnit());
			cv.put(MsgDeliveryContentColumns.TABLE_BOTUNIT, detail.getSmallUnit());
			cv.put(MsgDeliveryContentColumns.TABLE_TYPE, 1);
			cv.put(MsgDeliveryContentColumns.TABLE_ORDERID, order.getOrderId());
			// Every new row starts unconfirmed; only confirmOrder sets it to 1.
			cv.put(MsgDeliveryContentColumns.TABLE_ISCONFIRM, 0);
			DBUtils.getInstance().AddData(cv, TABLE_WORK_CARDELIVERY_CONTENT);
		}
	}

	/** 一张送货单的商品明细(名称及实送数量) */
	public ArrayList<String> getContentText(int orderId) {
		ArrayList<String> list = new ArrayList<String>();
		// Asks for distinct rows of this order in the current visit; no sort order is given.
		Cursor cur = getCursorOrderDeliveryContentTable(true, MsgDeliveryContentColumns.TABLE_ORDERID + "=? and "
				+ MsgDeliveryContentColumns.TABLE_VISITID + "=?", new String[] { String.valueOf(orderId),
				PrefsSys.getVisitId() });
		if (cur != null && cur.moveToFirst()) {
			do {
				StringBuilder sb = new StringBuilder(cur.getString(cur.getColumnIndex(MsgDeliveryContentColumns.TABLE_COMMODITYNAME)));
				String big = cur.getString(cur.getColumnIndex(MsgDeliveryContentColumns.TABLE_BOXDELIVERYNUM));
				String small = cur.getString(cur.getColumnIndex(MsgDeliveryContentColumns.TABLE_BOTDELIVERYNUM));
				// A null or empty quantity leaves that unit out. With delivered boxes "2", box
				// unit "box" and an empty small count, the line for "Cola" is "Cola 2box".
				if (big != null && big.length() > 0) {
					sb.append(" ").append(big).append(cur.getString(cur.getColumnIndex(MsgDeliveryContentColumns.TABLE_BOXUNIT)));
				}
				if (small != null && small.length() > 0) {
					sb.append(" ").append(small).append(cur.getString(cur.getColumnIndex(MsgDeliveryContentColumns.TABLE_BOTUNIT)));
				}
				list.add(sb.toString());
			} while (cur.moveToNext());
		}
		// The cursor is closed even when no row matched.
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/** 客户确认一张送货单 */
	public void confirmOrder(int orderId) {
		ContentValues cv = new ContentValues();
		cv.put(MsgDeliveryContentColumns.TABLE_ISCONFIRM, 1);
		// Updates every item row of the order in the current visit; if none match, nothing
		// changes.
		mSQLiteDatabase.update(TABLE_WORK_CARDELIVERY_CONTENT, cv, MsgDeliveryContentColumns.TABLE_ORDERID + "=? and "
				+ MsgDeliveryContentColumns.TABLE_VISITID + "=?", new String[] { String.valueOf(orderId),
				PrefsSys.getVisitId() });
	}

	/**
	 * Passing null for columns returns all columns; the caller gives the filter and decides
	 * whether rows are distinct.
	 */
	public Cursor getCursorOrderDeliveryContentTable(boolean distinct, String selection, String[] selectionArgs) {
		return mSQLiteDatabase.query(distinct, TABLE_WORK_CARDELIVERY_CONTENT, null, selection, selectionArgs, null,
				null, null, null);
	}
}

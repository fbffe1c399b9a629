/*
 * Stores fleeing-goods check records in table_work_fleeinggoods through a lazily created shared
 * instance. saveFleeingGoods keeps at most one row per visit id and barcode: it updates the row
 * when one exists and inserts otherwise. getFleeingGoodsList reads all rows of one visit back into
 * FleeingGoodsInfo objects. Access goes through the inherited mSQLiteDatabase and the DBUtils
 * helpers.
 */
package com.zenvotec.crm.visit.managercheck;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

/**
 * 窜货检查记录：每次拜访按条码各一条
 */
public class FleeingGoodsDb extends DBTableManager {
	public static final String TABLE_WORK_FLEEINGGOODS = "table_work_fleeinggoods";
	private static FleeingGoodsDb mInstance;

	/**
	 * Creates the instance on first use and returns that same one afterwards, until clearInstance
	 * drops it.
	 */
	public static FleeingGoodsDb getInstance() {
		if (mInstance == null) {
			mInstance = new FleeingGoodsDb();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 保存一条记录，同一拜访同一条码的记录被覆盖 */
	public void saveFleeingGoods(FleeingGoodsInfo info) {
		String where = "visitid=? and barcode=?";
		// Matching is on the exact barcode string, so a barcode that differs only in case or
		// spacing becomes a separate record.
		String[] args = new String[] { info.getVisitId(), info.getBarcode() };
		ContentValues cv = new ContentValues();
		cv.put("visitid", info.getVisitId());
		cv.put("shopId", info.getShopId());
		cv.put("barcode", info.getBarcode());
		cv.put("franchiserid", info.getFranchiserId());
		cv.put("isfleeing", info.getIsFleeing());
		cv.put("remark", info.getRemark());
		cv.put("photoIds", info.getPhotoIds());
		// Checks, then writes, in two steps. The update rewrites every column of the existing row,
		// including the shop and photo ids.
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_FLEEINGGOODS, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_FLEEINGGOODS, cv, where, args);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_FLEEINGGOODS);
		}
	}

	/** 该拜访的全部记录 */
	public ArrayList<FleeingGoodsInfo> getFleeingGoodsList(String visitId) {
		ArrayList<FleeingGoodsInfo> list = new ArrayList<FleeingGoodsInfo>();
		// There is no ORDER BY, so rows come back in whatever order SQLite returns. A visit with
		// no rows yields an empty list, never null.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_FLEEINGGOODS, null, "visitid=?", new String[] { visitId }, null,
				null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				FleeingGoodsInfo info = new FleeingGoodsInfo();
				// The visit id is taken from the argument rather than read from the row, since
				// every returned row matched it.
				info.setVisitId(visitId);
				info.setShopId(cur.getInt(cur.getColumnIndex("shopId")));
				info.setBarcode(cur.getString(cur.getColumnIndex("barcode")));
				info.setFranchiserId(cur.getInt(cur.getColumnIndex("franchiserid")));
				info.setIsFleeing(cur.getInt(cur.getColumnIndex("isfleeing")));
				info.setRemark(cur.getString(cur.getColumnIndex("remark")));
				info.setPhotoIds(cur.getString(cur.getColumnIndex("photoIds")));
				list.add(info);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}
}

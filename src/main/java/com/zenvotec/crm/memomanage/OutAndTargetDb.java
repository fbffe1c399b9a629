/*
 * Stores per-visit product figures, an out value and a target value, keyed by visit id and
 * commodity id. saveOutAndTarget inserts or updates the single row for that pair.
 * getOutAndTargetList rebuilds every row of a visit into OutAndTargetInfo objects.
 */
package com.zenvotec.crm.memomanage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

/**
 * 门店单品流出与库存：每次拜访每个商品一条
 */
public class OutAndTargetDb extends DBTableManager {
	public static final String TABLE_WORK_OUTANDTARGET = "table_work_outandtarget";
	private static OutAndTargetDb mInstance;

	public static OutAndTargetDb getInstance() {
		if (mInstance == null) {
			mInstance = new OutAndTargetDb();
		}
		return mInstance;
	}

	/**
	 * Resets the cached singleton, so the next getInstance creates a fresh one.
	 */
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	public void saveOutAndTarget(OutAndTargetInfo info) {
		String where = "visitid=? and commodityid=?";
		// The commodity id is bound as a string to fill the commodityid=? placeholder alongside
		// the visit id.
		String[] args = new String[] { info.getVisitId(), String.valueOf(info.getCommodityId()) };
		ContentValues cv = new ContentValues();
		cv.put("visitid", info.getVisitId());
		cv.put("shopid", info.getShopId());
		cv.put("sortid", info.getSortId());
		cv.put("commodityid", info.getCommodityId());
		cv.put("out", info.getOut());
		cv.put("target", info.getTarget());
		// Updates the row when the pair already exists and inserts it otherwise, so this method
		// keeps at most one row per commodity for each visit.
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_OUTANDTARGET, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_OUTANDTARGET, cv, where, args);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_OUTANDTARGET);
		}
	}

	public ArrayList<OutAndTargetInfo> getOutAndTargetList(String visitId) {
		ArrayList<OutAndTargetInfo> list = new ArrayList<OutAndTargetInfo>();
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_OUTANDTARGET, null, "visitid=?", new String[] { visitId }, null,
				null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				OutAndTargetInfo info = new OutAndTargetInfo();
				// visitId comes from the argument rather than the cursor, because the query
				// already filtered on it.
				info.setVisitId(visitId);
				info.setShopId(cur.getInt(cur.getColumnIndex("shopid")));
				info.setSortId(cur.getInt(cur.getColumnIndex("sortid")));
				info.setCommodityId(cur.getInt(cur.getColumnIndex("commodityid")));
				info.setOut(cur.getInt(cur.getColumnIndex("out")));
				info.setTarget(cur.getInt(cur.getColumnIndex("target")));
				list.add(info);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}
}

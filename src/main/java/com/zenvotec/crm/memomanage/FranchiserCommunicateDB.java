/*
 * Keeps the dealer-communication text of each visit, one row per visit id and communication type.
 * saveCommunicate inserts or updates that row, and deletes it when the text is empty.
 * getCommunicationMemoInfos returns the rows of a visit as CommunicationMemoInfo objects with only
 * type and content set.
 */
package com.zenvotec.crm.memomanage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

/**
 * 经销商方面沟通：每次拜访每个沟通类型一条内容
 */
public class FranchiserCommunicateDB extends DBTableManager {
	public static final String TABLE_FRANCHISERCOMMUNICATE = "table_franchisercommunicate";
	private static FranchiserCommunicateDB mInstance;

	public static FranchiserCommunicateDB getInstance() {
		if (mInstance == null) {
			mInstance = new FranchiserCommunicateDB();
		}
		return mInstance;
	}

	/**
	 * Drops the cached singleton, so the next getInstance builds a new one. References that
	 * callers already hold keep pointing to the old object.
	 */
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 保存某类型的沟通内容，内容为空时删除 */
	public void saveCommunicate(String visitId, String type, String content) {
		String where = "visitid=? and type=?";
		String[] args = new String[] { visitId, type };
		// Null or empty content removes the row for this visit and type. Clearing a field on
		// screen therefore erases the row instead of saving a blank.
		if (content == null || content.length() == 0) {
			mSQLiteDatabase.delete(TABLE_FRANCHISERCOMMUNICATE, where, args);
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("visitid", visitId);
		cv.put("type", type);
		cv.put("content", content);
		// Checks for an existing row first, so repeated saves for the same visit and type keep a
		// single row.
		if (DBUtils.getInstance().isExistbyCondition(TABLE_FRANCHISERCOMMUNICATE, where, args)) {
			mSQLiteDatabase.update(TABLE_FRANCHISERCOMMUNICATE, cv, where, args);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_FRANCHISERCOMMUNICATE);
		}
	}

	public ArrayList<CommunicationMemoInfo> getCommunicationMemoInfos(String visitId) {
		ArrayList<CommunicationMemoInfo> list = new ArrayList<CommunicationMemoInfo>();
		Cursor cur = mSQLiteDatabase.query(TABLE_FRANCHISERCOMMUNICATE, null, "visitid=?", new String[] { visitId },
				null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				CommunicationMemoInfo info = new CommunicationMemoInfo();
				info.setType(cur.getString(cur.getColumnIndex("type")));
				info.setContent(cur.getString(cur.getColumnIndex("content")));
				list.add(info);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}
}

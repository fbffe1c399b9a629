/*
 * Stores communication memos in a single table with type and content columns, keyed by the
 * auto-assigned _id. saveData inserts or updates a row through DBUtils. getAllData reads every row
 * back into CommunicationMemoInfo objects, newest first, for the list page.
 */
package com.zenvotec.crm.memomanage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

/**
 * 沟通备忘数据库 table_communication_memo
 */
public class CommunicationMemoDB extends DBTableManager {
	public static final String TABLE_COMMUNICATION_MEMO = "table_communication_memo";
	private static CommunicationMemoDB mInstance;

	public static CommunicationMemoDB getInstance() {
		if (mInstance == null) {
			mInstance = new CommunicationMemoDB();
		}
		return mInstance;
	}

	/**
	 * @param isNew true 新增一条；false 修改记录号为info.get_ID()的备忘
	 */
	public void saveData(CommunicationMemoInfo info, boolean isNew) {
		ContentValues cv = new ContentValues();
		cv.put("type", info.getType());
		cv.put("content", info.getContent());
		if (isNew) {
			DBUtils.getInstance().AddData(cv, TABLE_COMMUNICATION_MEMO);
		} else {
			// Edits match on _id alone, so info must come from getAllData or otherwise carry the
			// id of its row.
			DBUtils.getInstance().update(TABLE_COMMUNICATION_MEMO, cv, "_id", info.get_ID());
		}
	}

	/**
	 * 全部备忘，最新的在前
	 */
	public ArrayList<CommunicationMemoInfo> getAllData() {
		ArrayList<CommunicationMemoInfo> list = new ArrayList<CommunicationMemoInfo>();
		Cursor cur = mSQLiteDatabase.query(TABLE_COMMUNICATION_MEMO, null, null, null, null, null, "_id desc");
		// A null cursor or an empty table yields an empty list rather than null.
		if (cur != null && cur.moveToFirst()) {
			do {
				CommunicationMemoInfo info = new CommunicationMemoInfo();
				info.set_ID(cur.getInt(cur.getColumnIndex("_id")));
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

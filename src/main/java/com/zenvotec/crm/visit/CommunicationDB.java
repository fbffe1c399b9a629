/*
 * Stores per-visit free-text entries in one table, keyed by visit id, type and item, through a
 * lazily created singleton. Every read and write is scoped to PrefsSys.getVisitId(), except
 * bHaveValue, which takes the visit id as a parameter. Saving empty content deletes the row, so
 * "no row" and "empty content" are the same state for getContent and getItems.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 沟通与备忘：本次拜访各事项的内容，type 0为沟通管理，1为备忘
 */
public class CommunicationDB extends DBTableManager {
	public static final String TABLE_WORK_COMMUNICATION = "table_work_communication";
	/**
	 * Created on the first getInstance call; clearInstance drops it so the next call builds a new
	 * one.
	 */
	private static CommunicationDB mInstance;

	public interface MsgCommunicationColumns extends BaseColumns {
		String TABLE_VISITID = "visitid";
		String TABLE_ITEM = "item";
		String TABLE_CONTENT = "content";
		String TABLE_TYPE = "type";
	}

	public static CommunicationDB getInstance() {
		if (mInstance == null) {
			mInstance = new CommunicationDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * 保存本次拜访某事项的内容，内容为空时删除该事项
	 */
	public void saveOrderData(int type, String item, String content) {
		// The same visit/type/item condition drives the delete, the existence check and the
		// update, so this method writes at most one row per triple.
		String where = MsgCommunicationColumns.TABLE_VISITID + "=? and " + MsgCommunicationColumns.TABLE_TYPE + "=? and "
				+ MsgCommunicationColumns.TABLE_ITEM + "=?";
		String[] args = new String[] { PrefsSys.getVisitId(), String.valueOf(type), item };
		if (content == null || content.length() == 0) {
			mSQLiteDatabase.delete(TABLE_WORK_COMMUNICATION, where, args);
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put(MsgCommunicationColumns.TABLE_VISITID, PrefsSys.getVisitId());
		cv.put(MsgCommunicationColumns.TABLE_TYPE, type);
		cv.put(MsgCommunicationColumns.TABLE_ITEM, item);
		cv.put(MsgCommunicationColumns.TABLE_CONTENT, content);
		// Updates when a row already matches, otherwise inserts.
		if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_COMMUNICATION, where, args)) {
			mSQLiteDatabase.update(TABLE_WORK_COMMUNICATION, cv, where, args);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_COMMUNICATION);
		}
	}

	/**
	 * 本次拜访某事项的内容，没有时为空串
	 */
	public String getContent(int type, String item) {
		String content = "";
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_COMMUNICATION, null, MsgCommunicationColumns.TABLE_VISITID
				+ "=? and " + MsgCommunicationColumns.TABLE_TYPE + "=? and " + MsgCommunicationColumns.TABLE_ITEM + "=?",
				new String[] { PrefsSys.getVisitId(), String.valueOf(type), item }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			content = cur.getString(cur.getColumnIndex(MsgCommunicationColumns.TABLE_CONTENT));
		}
		if (cur != null) {
			cur.close();
		}
		// Null stored content also comes back as an empty string.
		return content == null ? "" : content;
	}

	/**
	 * 本次拜访已填的事项(事项、内容)
	 */
	public ArrayList<String[]> getItems(int type) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_COMMUNICATION, null, MsgCommunicationColumns.TABLE_VISITID
				+ "=? and " + MsgCommunicationColumns.TABLE_TYPE + "=?", new String[] { PrefsSys.getVisitId(),
				String.valueOf(type) }, null, null, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				// Each entry is {item, content}, in query order with no sorting.
				list.add(new String[] { cur.getString(cur.getColumnIndex(MsgCommunicationColumns.TABLE_ITEM)),
						cur.getString(cur.getColumnIndex(MsgCommunicationColumns.TABLE_CONTENT)) });
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * 该拜访是否填了备忘
	 */
	public boolean bHaveValue(String visitId) {
		// Type 1 is fixed in the condition; other types are ignored here.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_COMMUNICATION, null, MsgCommunicationColumns.TABLE_VISITID
				+ "=? and " + MsgCommunicationColumns.TABLE_TYPE + "=1", new String[] { visitId }, null, null, null);
		boolean ret = cur != null && cur.getCount() > 0;
		if (cur != null) {
			cur.close();
		}
		return ret;
	}
}

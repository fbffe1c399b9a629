/*
 * Queues position points as JSON text in table_work_linkpos until they are sent. getDataFromDB
 * reads up to 50 points and records their ids in mSendingIds, and delUploadedDataFromDB deletes
 * exactly those ids. For each packet the two must be called in that order, with no other read in
 * between. The instance is a lazily created singleton.
 */
package com.zenvotec.crm.link;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.debug.YXLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//待发送的位置点，发送成功后删除
public class LinkPosDB extends DBTableManager {
	private static final String TAG = LinkPosDB.class.getSimpleName();
	private static final int MAX_PACKET_NUM = 50;	//每包最多发送的位置点数

	private static LinkPosDB mInstance = null;

	public static final String TABLE_WORK_LINKPOS = "table_work_linkpos";

	public interface MsgLinkPosColumns extends BaseColumns {
		public static final String TABLE_POS = "pos";
	}

	//正在发送的位置点
	private ArrayList<Integer> mSendingIds = new ArrayList<Integer>();

	public static LinkPosDB getInstance() {
		if (null == mInstance) {
			mInstance = new LinkPosDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	/**
	 * The _id assigned on insert gives the order in which points are later picked.
	 */
	public void saveDataToDB(JSONObject pos) {
		ContentValues cv = new ContentValues();
		cv.put(MsgLinkPosColumns.TABLE_POS, pos.toString());
		mSQLiteDatabase.insert(TABLE_WORK_LINKPOS, null, cv);
	}

	/**
	 * 取一包待发送的位置点，并记为正在发送
	 * @param isFirst true：一次心跳的第一包，从最新的点取，使服务器先得到当前位置；
	 *                false：接着发送剩下的点，从最早的点取
	 */
	public JSONArray getDataFromDB(boolean isFirst) {
		JSONArray array = new JSONArray();
		// Cleared on every read, so only the latest packet's ids can be deleted.
		mSendingIds.clear();
		// Sorting by _id descending takes the newest 50 points; ascending takes the oldest 50.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_LINKPOS, null, null, null, null, null,
				MsgLinkPosColumns._ID + (isFirst ? " desc" : " asc"), Integer.toString(MAX_PACKET_NUM));
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				try {
					array.put(new JSONObject(cur.getString(cur.getColumnIndex(MsgLinkPosColumns.TABLE_POS))));
					mSendingIds.add(cur.getInt(cur.getColumnIndex(MsgLinkPosColumns._ID)));
				} catch (JSONException e) {
					YXLog.e(TAG, "bad pos " + e);
				}
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return array;
	}

	//删除已发送成功的位置点
	public void delUploadedDataFromDB() {
		// Issues one delete per recorded id.
		for (int i = 0; i < mSendingIds.size(); i++) {
			mSQLiteDatabase.delete(TABLE_WORK_LINKPOS, MsgLinkPosColumns._ID + "=?",
					new String[] {Integer.toString(mSendingIds.get(i))});
		}
		mSendingIds.clear();
	}
}

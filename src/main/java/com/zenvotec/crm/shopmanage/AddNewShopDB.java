/*
 * Reads table_work_addnewshop, the queue of new or changed shops that are waiting to be uploaded.
 * One shared instance is created lazily by getInstance, and both queries run through the inherited
 * mSQLiteDatabase. getAddNewShopInfo turns the newest row for a shop into an AddNewShopInfo.
 * getUnuploadShop collects the ids of every queued new-shop row.
 */
package com.zenvotec.crm.shopmanage;

import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待上传的新增/修改门店记录(table_work_addnewshop)，opertype 0:新增 1:修改
 */
public class AddNewShopDB extends DBTableManager {
	private static AddNewShopDB mInstance;
	public static final String TABLE_WORK_ADDNEWSHOP = "table_work_addnewshop";

	public static AddNewShopDB getInstance() {
		if (null == mInstance) {
			mInstance = new AddNewShopDB();
		}
		return mInstance;
	}

	/**
	 * 取得门店最近一条待上传记录，没有时返回null
	 */
	public AddNewShopInfo getAddNewShopInfo(int shopId) {
		AddNewShopInfo info = null;
		// Rows are sorted by _id descending and only the first one is read, so when a shop has
		// several rows the most recently inserted one wins.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_ADDNEWSHOP, null, "shopid=?",
				new String[] { Integer.toString(shopId) }, null, null, "_id DESC");
		if (cur != null) {
			if (cur.moveToFirst()) {
				info = new AddNewShopInfo();
				info.mId = cur.getInt(cur.getColumnIndex("_id"));
				info.mShopId = cur.getInt(cur.getColumnIndex("shopid"));
				info.mNextShopId = cur.getInt(cur.getColumnIndex("next_shopid"));
				info.mPrevShopId = cur.getInt(cur.getColumnIndex("prev_shopid"));
				info.mOperType = cur.getInt(cur.getColumnIndex("opertype"));
				info.mPos = cur.getString(cur.getColumnIndex("pos"));
			}
			cur.close();
		}
		return info;
	}

	/**
	 * 把待上传的新增门店id按记录顺序加入列表
	 */
	public void getUnuploadShop(LinkedList<Integer> uploadLists) {
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_ADDNEWSHOP, new String[] { "shopid" }, "opertype=?",
				new String[] { "0" }, null, null, "_id");
		if (cur != null) {
			while (cur.moveToNext()) {
				uploadLists.add(cur.getInt(0));
			}
			cur.close();
		}
	}

	public static class AddNewShopInfo {
		private int mId;
		private int mShopId;
		private int mNextShopId;
		private int mPrevShopId;
		private int mOperType;
		private String mPos;

		public int getId() {
			return mId;
		}

		public int getShopId() {
			return mShopId;
		}

		public int getNextShopId() {
			return mNextShopId;
		}

		public int getPrevShopId() {
			return mPrevShopId;
		}

		public int getOperType() {
			return mOperType;
		}

		/**
		 * 上传时的定位信息，没有或无法解析时返回null
		 */
		public JSONObject getPos() {
			JSONObject pos = null;
			// A null or empty string gives null without parsing; malformed JSON is printed and
			// also gives null.
			if (mPos != null && mPos.length() > 0) {
				try {
					pos = new JSONObject(mPos);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return pos;
		}
	}
}

/*
 * Stores store memos in one table, with the creation time serving as each memo's key for upsert
 * and delete. All reads go through query, which returns distinct rows with status ascending, so
 * unprocessed memos come first, and creation time descending within each status. The list methods
 * filter by status, visit or shop, and the exist checks are built on them. The instance is a lazy
 * singleton that clearInstance discards.
 */
package com.zenvotec.crm.shopmemo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

//客户备忘录表，以创建时间区分每条备忘
public class ShopMemoDB extends DBTableManager {

	private static ShopMemoDB mInstance = null;

	public static final String TABLE_BASIC_SHOPMEMO = "table_basic_shopmemo";

	/**
	 * Column names shared by save, query and the selection strings.
	 */
	public interface AckShopMemoColumns extends BaseColumns {
		public static final String TABLE_VISITID = "visitid";
		public static final String TABLE_CREATETIME = "createTime";
		public static final String TABLE_MODIFYTIME = "modifyTime";
		public static final String TABLE_SHOPID = "shopId";
		public static final String TABLE_MEMO = "memo";
		public static final String TABLE_STATUS = "status";
		public static final String TABLE_FLAG = "flag";
	}

	public static ShopMemoDB getInstance() {
		if (null == mInstance) {
			mInstance = new ShopMemoDB();
		}
		return mInstance;
	}

	/**
	 * Next getInstance creates a new instance.
	 */
	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//按创建时间新增或更新
	public void saveShopMemo(FormShopMemo form) {
		ContentValues cv = new ContentValues();
		cv.put(AckShopMemoColumns.TABLE_VISITID, form.getVisitId());
		cv.put(AckShopMemoColumns.TABLE_CREATETIME, form.getCreateTime());
		cv.put(AckShopMemoColumns.TABLE_MODIFYTIME, form.getModifyTime());
		cv.put(AckShopMemoColumns.TABLE_SHOPID, form.getShopId());
		cv.put(AckShopMemoColumns.TABLE_MEMO, form.getMemo());
		cv.put(AckShopMemoColumns.TABLE_STATUS, form.getStatus());
		cv.put(AckShopMemoColumns.TABLE_FLAG, form.getFlag());
		// Upsert keyed on createTime: a memo with an existing creation time overwrites that row,
		// even if it belongs to another shop.
		if (DBUtils.getInstance().isExistByStr(TABLE_BASIC_SHOPMEMO, AckShopMemoColumns.TABLE_CREATETIME, form.getCreateTime())) {
			// Updates every row with the same createTime.
			mSQLiteDatabase.update(TABLE_BASIC_SHOPMEMO, cv, AckShopMemoColumns.TABLE_CREATETIME + "=?",
					new String[] {form.getCreateTime()});
		}
		else {
			DBUtils.getInstance().AddData(cv, TABLE_BASIC_SHOPMEMO);
		}
	}

	public void deleteShopMemo(String createTime) {
		DBUtils.getInstance().DeleteDataByStr(TABLE_BASIC_SHOPMEMO, AckShopMemoColumns.TABLE_CREATETIME, createTime);
	}

	//所有未处理的备忘
	public ArrayList<FormShopMemo> getShopMemoList() {
		// Unprocessed memos across all shops, not just one.
		return query(AckShopMemoColumns.TABLE_STATUS + "=0", null);
	}

	//本次拜访中新增或修改的备忘
	public ArrayList<FormShopMemo> getShopMemoList(String visitId) {
		// A null visit id is matched as "" so the selection argument is never null.
		return query(AckShopMemoColumns.TABLE_VISITID + "=?", new String[] {visitId == null ? "" : visitId});
	}

	//客户的备忘，按状态先未处理后已处理、时间倒序
	public ArrayList<FormShopMemo> getShopMemoListByShopId(int shopId) {
		// Returns all memos of the shop, both processed and unprocessed.
		return query(AckShopMemoColumns.TABLE_SHOPID + "=?", new String[] {Integer.toString(shopId)});
	}

	//客户是否有该状态的备忘
	public boolean isExistMemo(int shopId, int status) {
		// Builds the full matching list only to test whether it is empty.
		return query(AckShopMemoColumns.TABLE_SHOPID + "=? and " + AckShopMemoColumns.TABLE_STATUS + "=?",
				new String[] {Integer.toString(shopId), Integer.toString(status)}).size() > 0;
	}

	//本次拜访是否处理过备忘
	public boolean isVisitExistMemo(String visitId) {
		return getShopMemoList(visitId).size() > 0;
	}

	private ArrayList<FormShopMemo> query(String selection, String[] args) {
		ArrayList<FormShopMemo> list = new ArrayList<FormShopMemo>();
		// distinct drops identical rows. Times are compared as strings, so "desc" order is text
		// order, e.g. "2…10" sorts before "2…9".
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOPMEMO, null, selection, args, null, null,
				AckShopMemoColumns.TABLE_STATUS + "," + AckShopMemoColumns.TABLE_CREATETIME + " desc", null);
		// An empty cursor skips the do-while, which would otherwise read a row that does not
		// exist.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				FormShopMemo form = new FormShopMemo();
				form.setVisitId(cur.getString(cur.getColumnIndex(AckShopMemoColumns.TABLE_VISITID)));
				form.setCreateTime(cur.getString(cur.getColumnIndex(AckShopMemoColumns.TABLE_CREATETIME)));
				form.setModifyTime(cur.getString(cur.getColumnIndex(AckShopMemoColumns.TABLE_MODIFYTIME)));
				form.setShopId(cur.getInt(cur.getColumnIndex(AckShopMemoColumns.TABLE_SHOPID)));
				form.setMemo(cur.getString(cur.getColumnIndex(AckShopMemoColumns.TABLE_MEMO)));
				form.setStatus(cur.getInt(cur.getColumnIndex(AckShopMemoColumns.TABLE_STATUS)));
				form.setFlag(cur.getInt(cur.getColumnIndex(AckShopMemoColumns.TABLE_FLAG)));
				list.add(form);
			} while (cur.moveToNext());
		}
		// Closed outside the row check so an empty cursor is released as well.
		if (cur != null) {
			cur.close();
		}
		return list;
	}
}

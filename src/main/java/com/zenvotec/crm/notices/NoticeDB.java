/*
 * Stores notices in a local SQLite table keyed by noticeid, through a lazily built singleton that
 * uses the database handle inherited from DBTableManager. savdData inserts or updates one notice,
 * and loadData reads them all back, newest first. setRead and getUnreadNoticeCount work on the
 * same readstate column, so the count changes as soon as a notice is marked.
 */
package com.zenvotec.crm.notices;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知数据库 table_other_notice：readstate 0 为未阅，1 为已阅
 */
public class NoticeDB extends DBTableManager {
	public static final String TABLE_OTHER_NOTICE = "table_other_notice";
	private static NoticeDB mInstance;

	public static NoticeDB getInstance() {
		if (mInstance == null) {
			mInstance = new NoticeDB();
		}
		return mInstance;
	}

	/**
	 * Drops the shared instance so that the next getInstance builds a new one.
	 */
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/**
	 * 全部通知，最新的在前
	 */
	public List<DnNoticeQueryProtocol> loadData() {
		List<DnNoticeQueryProtocol> list = new ArrayList<DnNoticeQueryProtocol>();
		// Rows with the same date are ordered with the higher noticeid first.
		Cursor cur = mSQLiteDatabase.query(TABLE_OTHER_NOTICE, null, null, null, null, null, "date desc, noticeid desc");
		// moveToFirst is false on an empty table, so the loop is skipped and an empty list is
		// returned.
		if (cur != null && cur.moveToFirst()) {
			do {
				DnNoticeQueryProtocol notice = new DnNoticeQueryProtocol();
				notice.setID(cur.getInt(cur.getColumnIndex("noticeid")));
				notice.setReadState(cur.getInt(cur.getColumnIndex("readstate")));
				notice.setTitle(cur.getString(cur.getColumnIndex("title")));
				notice.setDate(cur.getString(cur.getColumnIndex("date")));
				notice.setFile(cur.getString(cur.getColumnIndex("file")));
				notice.setContent(cur.getString(cur.getColumnIndex("content")));
				list.add(notice);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * 保存一条通知；本地已阅的通知保持已阅
	 */
	public void savdData(int id, String content, String title, String date, String file, int readState) {
		ContentValues cv = new ContentValues();
		cv.put("noticeid", id);
		cv.put("content", content);
		cv.put("title", title);
		cv.put("date", date);
		cv.put("file", file);
		String[] args = new String[] { String.valueOf(id) };
		// Example: the row exists with readstate 1 and the caller passes 0; cv then carries no
		// readstate, so the update changes only the text columns and the row keeps 1.
		if (DBUtils.getInstance().isExistbyCondition(TABLE_OTHER_NOTICE, "noticeid=?", args)) {
			if (readState == 1) {
				cv.put("readstate", readState);
			}
			mSQLiteDatabase.update(TABLE_OTHER_NOTICE, cv, "noticeid=?", args);
		} else {
			// A new row always stores the readState passed in.
			cv.put("readstate", readState);
			DBUtils.getInstance().AddData(cv, TABLE_OTHER_NOTICE);
		}
	}

	public void deleteData(int id) {
		DBUtils.getInstance().deleteData(TABLE_OTHER_NOTICE, "noticeid", id);
	}

	/**
	 * 标记为已阅
	 */
	public void setRead(int id) {
		ContentValues cv = new ContentValues();
		cv.put("readstate", 1);
		DBUtils.getInstance().update(TABLE_OTHER_NOTICE, cv, "noticeid", id);
	}

	public int getUnreadNoticeCount() {
		// Counts only rows whose readstate is 0; NoticeDetailActivity uses this to refresh the
		// stored unread total.
		return (int) DatabaseUtils.queryNumEntries(mSQLiteDatabase, TABLE_OTHER_NOTICE, "readstate=?", new String[] { "0" });
	}
}

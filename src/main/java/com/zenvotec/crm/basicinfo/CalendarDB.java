/*
 * Looks up the route planned for a day in the calendar table, through a lazily created shared
 * instance.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

//拜访日历：每天所走的线路
public class CalendarDB extends DBTableManager {

	private static CalendarDB mInstance = null;

	public static final String TABLE_BASIC_CALENDAR = "table_basic_calendar";

	public interface AckCalendarColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_DATE = "date";
		public static final String TABLE_FLAG = "flag";
	}

	public static CalendarDB getInstance() {
		if (null == mInstance) {
			mInstance = new CalendarDB();
		}
		return mInstance;
	}

	/**
	 * Only drops the static reference; the next getInstance builds a new object.
	 */
	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	/**
	 * 取得某天的线路ID
	 * @param date yyyy-MM-dd，只比较日期部分
	 * @return 当天没有安排线路时返回0
	 */
	public int getRouteIdByDate(String date) {
		int routeId = 0;
		if (date == null) {
			return routeId;
		}
		// Only the first 10 characters are compared on both sides, so "yyyy-MM-dd HH:mm:ss" input
		// matches a stored day with or without a time part.
		String day = date.length() > 10 ? date.substring(0, 10) : date;
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_CALENDAR, null,
				"substr(" + AckCalendarColumns.TABLE_DATE + ",1,10)=?", new String[] {day},
				null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			// If several rows share the day, the first returned row wins.
			routeId = cur.getInt(cur.getColumnIndex(AckCalendarColumns.TABLE_ID));
		}
		if (cur != null) {
			cur.close();
		}
		return routeId;
	}
}

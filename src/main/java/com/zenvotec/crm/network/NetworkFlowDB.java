/*
 * Tracks how many bytes the app transfers per day and per network type in a SQLite table reached
 * through RunRecordDatabase. saveNetworkFlow(int) compares a counter kept in PrefsSys before and
 * after calling NetWork.getUidTotalBytes(). It adds any difference to today's stored total,
 * reading that total with getNetworkFlow and writing it back through the (date, bytes, type)
 * overload. getNetworkFlow sums rows over a date range, and deleteOverdueRec drops rows older than
 * 90 days. All database methods return quietly when the database cannot be opened.
 */
package com.zenvotec.crm.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenvotec.crm.db.RunRecordDatabase;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

public class NetworkFlowDB {
	public static final String TABLE_NETWORK_FLOW    = "table_network_flow";
	/**
	 * Dates are stored as TEXT and compared as text in getNetworkFlow and deleteOverdueRec, so the
	 * range filters only work if the date strings sort in calendar order.
	 */
	public static final String CREATE_TABLE_NETWORK_FLOW = "CREATE TABLE  IF NOT EXISTS " + TABLE_NETWORK_FLOW + " ("
			+ NetworkFlowColumns._ID            				+ " INTEGER PRIMARY KEY,"
			+ NetworkFlowColumns.DATE							+ " TEXT,"
			+ NetworkFlowColumns.BEGIN_TIME						+ " TEXT,"
			+ NetworkFlowColumns.END_TIME						+ " TEXT,"
			+ NetworkFlowColumns.FLOW_BYTES						+ " INTEGER,"
			+ NetworkFlowColumns.NET_TYPE						+ " INTEGER"
			+ ")";
	
	private interface NetworkFlowColumns extends BaseColumns {
		public static final String DATE        = "date";
		public static final String BEGIN_TIME  = "begin_time";
        public static final String END_TIME    = "end_time";
	    public static final String FLOW_BYTES  = "flow_bytes";
	    public static final String NET_TYPE    = "net_type";
	}
	
	/**
	 * Lazily created by getInstance; clearInstance resets it so the next getInstance call builds a
	 * new object.
	 */
	private static NetworkFlowDB mInstance = null;

	public static NetworkFlowDB getInstance() {
        if (mInstance == null) {
        	mInstance = new NetworkFlowDB();
        }
        return mInstance;
	}
	
    /**
     * 清空实例
     */
    public void clearInstance() {
       	if (mInstance != null) {
       		mInstance = null;
        }
    }

    /**
     * 记录流量
     * @param netType 流量类型
     */
    public void saveNetworkFlow(int netType) {
    	// The counter is read before and after getUidTotalBytes(), and the difference is what gets
    	// added to today's row.
    	long saveFlow = PrefsSys.getFlow();    //上次记录的流量
    	NetWork.getUidTotalBytes();
    	long newFlow = PrefsSys.getFlow();     //当前流量
    	
    	// If the counter did not move, nothing is written.
    	if (saveFlow != newFlow) {
    	   String string = GpsUtils.getDate();
    	   // Passing today as both bounds sums only today's rows for this type. netType must be
    	   // positive, because a zero or negative type makes getNetworkFlow sum every type.
    	   long lastFlow = getNetworkFlow(string, string, netType);   //上次已经记录的流量
    	   // Example: today's row holds 1000 and the counter went from 5000 to 5600, so 1600 is
    	   // written.
    	   lastFlow = lastFlow + (newFlow - saveFlow);                    //当前总共的流量
    	   saveNetworkFlow(string, lastFlow, netType);
    	}
    }
    
	// 保存流量到流量表给某天固定的流量
	public void saveNetworkFlow(String date, long flowBytes, int netType) {
		if (date == null) {
			return;
		}
		
		// 打开数据库并判断是否打开成功
		SQLiteDatabase sqliteDatabase = RunRecordDatabase.getInstance().openSQLiteDatabase();
		if (sqliteDatabase == null || !sqliteDatabase.isOpen()) {
			return;
		}

		// 保存流量
		ContentValues cv = new ContentValues();
		cv.put(NetworkFlowColumns.DATE, date);
		cv.put(NetworkFlowColumns.FLOW_BYTES, flowBytes);
		cv.put(NetworkFlowColumns.NET_TYPE, netType);

		// Keeps one row per (date, netType): an existing match is overwritten with the new total
		// rather than added to, otherwise a row is inserted.
		String selection = NetworkFlowColumns.DATE
				+ " = ?" + " and "
				+ NetworkFlowColumns.NET_TYPE + "=?";
		
		String[] selectionArgs = { date, String.valueOf(netType)};

		Cursor cursor = sqliteDatabase.query(TABLE_NETWORK_FLOW, null, selection, selectionArgs, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			sqliteDatabase.update(TABLE_NETWORK_FLOW, cv , selection, selectionArgs);
		} else {
			sqliteDatabase.insert(TABLE_NETWORK_FLOW, null, cv);
		} 
		if (cursor != null) {
			cursor.close();
		}
	}
	
	// 查询某时间段的流量
	public long getNetworkFlow(String beginTime, String endTime, int netType) {
		long sum = 0;

		// 打开数据库并判断是否打开成功
		SQLiteDatabase sqliteDatabase = RunRecordDatabase.getInstance().openSQLiteDatabase();
		// Returns 0 both for an empty range and for an unavailable database or null bounds.
		if (sqliteDatabase == null || !sqliteDatabase.isOpen() 
			|| beginTime == null || endTime == null) {
			return 0;
		}
		
		String selection      = null;
		String[] selectionArgs = null;
		
		// A positive netType restricts the sum to that type, and any other value sums all types in
		// the range.
		if (netType > 0) {
			selection = NetworkFlowColumns.DATE
			+ " >= ?" + " and "
			+ NetworkFlowColumns.DATE + " <= ?" + " and "
			+ NetworkFlowColumns.NET_TYPE + "=?";
			String[] args  = { beginTime, endTime, String.valueOf(netType)};
			selectionArgs  = args;
		} else {
			selection = NetworkFlowColumns.DATE
			+ " >= ?" + " and "
			+ NetworkFlowColumns.DATE + " <= ?";
			String[] args  = { beginTime, endTime};
			selectionArgs  = args;
		}
		
		Cursor cursor = sqliteDatabase.query(TABLE_NETWORK_FLOW, null, selection, selectionArgs, null, null, null);
		// Adds up flow_bytes over every matching row, for example rows of 100 and 250 give 350.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				long flowBytes = cursor.getLong(cursor.getColumnIndex(NetworkFlowColumns.FLOW_BYTES));
				sum = sum + flowBytes;   
			} while (cursor.moveToNext());
			
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return sum;
	}
	
	// 清理过期记录
	public void deleteOverdueRec() {
		// 打开数据库并判断是否打开成功
		SQLiteDatabase sqliteDatabase = RunRecordDatabase.getInstance().openSQLiteDatabase();
		if (sqliteDatabase == null || !sqliteDatabase.isOpen()) {
			return;
		}
		
		String currentDate = GpsUtils.getDate();
		// The cutoff is 90 days before today, and the strict "<" keeps the row dated exactly on
		// the cutoff day.
		String overdueDate = GpsUtils.getNextDateString(currentDate, -90);
		String selection = NetworkFlowColumns.DATE + " < ? ";
		String[] args = { overdueDate };
		sqliteDatabase.delete(TABLE_NETWORK_FLOW, selection, args);
	}
}

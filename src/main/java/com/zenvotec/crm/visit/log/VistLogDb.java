/*
 * Keeps visit logs in a SQLite table opened through RunRecordDatabase, with one row per user and
 * date. saveData performs an upsert: it looks up the user/date pair and updates the row if found,
 * otherwise inserts. getVistLogInfos reads the current user's rows, newest date first, and keeps
 * only those within ten days of today. A single lazily created instance is shared by callers.
 */
package com.zenvotec.crm.visit.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenvotec.crm.db.RunRecordDatabase;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * 拜访日志存储
 *
 */
public class VistLogDb {
	/** 拜访日志 */
    public static final String TABLE_VIST_LOG = "table_vist_log";
    /** 创建拜访日志表 */
	public static final String CREATE_TABLE_VIST_LOG = "CREATE TABLE "
			+ " IF NOT EXISTS "+TABLE_VIST_LOG+" ("+VistLogColumns._ID+" INTEGER PRIMARY KEY,"
			+VistLogColumns.TABLE_USERID+" INTEGER,"
			+VistLogColumns.TABLE_DATE+" TEXT,"
			+VistLogColumns.TABLE_COMMITTIME+" TEXT,"
			+VistLogColumns.TABLE_HIGHLIGHT+" TEXT,"
			+VistLogColumns.TABLE_PROBLEM+" TEXT,"
			+VistLogColumns.TABLE_REMARK+" TEXT)";
	/**
	 * Created on the first getInstance call. clearInstance drops it so the next call builds a new
	 * one; the object holds no other state.
	 */
	private static VistLogDb mInstance = null;
	
	public static VistLogDb getInstance() {
        if (mInstance == null) {
            mInstance = new VistLogDb();
        }
        return mInstance;
    }
	
	public void clearInstance(){
		if(mInstance != null){
			mInstance = null;
		}
	}
	
	/**
	 * 功能：保存数据
	 * @param logInfo 拜访日志信息
	 */
	public void saveData(VistLogInfo logInfo){
		// If the database is null or closed, nothing is written and no error is reported.
		SQLiteDatabase sqliteDatabase = RunRecordDatabase.getInstance().openSQLiteDatabase();
		if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
			ContentValues cv = new ContentValues();
			// The stored userid comes from PrefsSys.getUserId(), while the lookup below uses
			// logInfo.getUserId(); callers that fill logInfo from PrefsSys give the same value to
			// both.
			cv.put(VistLogColumns.TABLE_USERID,PrefsSys.getUserId());
			cv.put(VistLogColumns.TABLE_DATE,logInfo.getDate());
			cv.put(VistLogColumns.TABLE_COMMITTIME,logInfo.getCommitTime());
			cv.put(VistLogColumns.TABLE_HIGHLIGHT,logInfo.getHighlight());
			cv.put(VistLogColumns.TABLE_PROBLEM,logInfo.getProblem());
			cv.put(VistLogColumns.TABLE_REMARK,logInfo.getRemark());
            // User id plus date identifies a row, so a second save on the same day replaces that
            // day's text instead of adding a row.
            String selection = VistLogColumns.TABLE_USERID + " = ? and " + VistLogColumns.TABLE_DATE+"=?";
            String[] selectionArgs = new String[2];
            selectionArgs[0] = String.valueOf(logInfo.getUserId());
            selectionArgs[1] = logInfo.getDate();
            Cursor cur = sqliteDatabase.query(TABLE_VIST_LOG,null,selection,selectionArgs,null,null,null);
            // update applies to every row matching the pair, so it also works if more than one row
            // matches.
            if(cur!=null && cur.getCount()>0){ //数据存在就更新
				sqliteDatabase.update(TABLE_VIST_LOG, cv, selection, selectionArgs);
            }else{ //数据不存在就插入
				sqliteDatabase.insert(TABLE_VIST_LOG, "", cv);
            }
            // The cursor is closed on both paths after it has only been used for its count.
            if (cur != null) cur.close();
		}
	}
	
	/**
	 * 功能：获取 拜访日志信息
	 * @param vistLogInfos 存放拜访日志数据
	 */
	public void getVistLogInfos(ArrayList<VistLogInfo> vistLogInfos){
		// A null list is ignored, and a closed database leaves the list unchanged; existing
		// entries are not cleared here.
		if (vistLogInfos != null) {
			SQLiteDatabase sqliteDatabase = RunRecordDatabase.getInstance().openSQLiteDatabase();
			if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
				String selection = VistLogColumns.TABLE_USERID + " = ? ";
				String[] selectionArgs = new String[1];
				selectionArgs[0] = String.valueOf(PrefsSys.getUserId());
				// Sorting on the date text gives newest first only as far as the stored format
				// sorts lexically.
				Cursor cur = sqliteDatabase.query(TABLE_VIST_LOG, null, selection, selectionArgs, null, null, VistLogColumns.TABLE_DATE+" DESC");
				if (cur != null && cur.getCount() > 0) {
					// moveToFirst cannot fail here because getCount() > 0 was checked, so the
					// do-while body runs for the first row.
					cur.moveToFirst();
					do{
						VistLogInfo logInfo = new VistLogInfo();
						logInfo.setUserId(cur.getInt(cur.getColumnIndex(VistLogColumns.TABLE_USERID)));
						logInfo.setDate(cur.getString(cur.getColumnIndex(VistLogColumns.TABLE_DATE)));
						logInfo.setCommitTime(cur.getString(cur.getColumnIndex(VistLogColumns.TABLE_COMMITTIME)));
						logInfo.setHighlight(cur.getString(cur.getColumnIndex(VistLogColumns.TABLE_HIGHLIGHT)));
						logInfo.setProblem(cur.getString(cur.getColumnIndex(VistLogColumns.TABLE_PROBLEM)));
						logInfo.setRemark(cur.getString(cur.getColumnIndex(VistLogColumns.TABLE_REMARK)));
						// The day difference between the stored date and today decides inclusion;
						// for example 3 keeps the row and 11 drops it. A date that fails to parse
						// skips only that row.
						try {
							// 只保留最近10天内的日志
							if(GpsUtils.getDateDiffer(logInfo.getDate(), GpsUtils.getDate())<=10)
								vistLogInfos.add(logInfo);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}while (cur.moveToNext());
				}
				if (cur != null) cur.close();
			}
		}
	}
	
	/**
	 * 功能：拜访日志表各个字段定义
	 */
    public interface VistLogColumns extends BaseColumns{
    	/** 用户ID */
    	public static final String TABLE_USERID = "userid";
    	/** 日期 */
    	public static final String TABLE_DATE = "date";
    	/** 提交时间 */
    	public static final String TABLE_COMMITTIME = "committime";
    	/** 市场亮点 */
    	public static final String TABLE_HIGHLIGHT = "highlight";
    	/** 市场问题 */
    	public static final String TABLE_PROBLEM = "problem";
    	/** 备注 */
    	public static final String TABLE_REMARK = "remark";
    }
}

/*
 * Persists one record per visit and type id in the event-target table, holding the ticked and
 * qualified flags, shop, type name and a photo-id string. Reads go through the inherited
 * mSQLiteDatabase and writes through DBUtils. Saving is an upsert keyed on type id plus visit id,
 * so repeated saves of the same item update one row. A single shared instance is created on first
 * use. Every query method closes its cursor before returning.
 */
package com.zenvotec.crm.visit.eventtarget;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

public class EventTargetDB extends DBTableManager {
	/** 阶段活动表 */
	public static final String TABLE_WORK_EVENT_TARGET = "table_work_event_target" ;
	
	/** 创建阶段活动表语句 */
	public static final String CREATE_TABLE_WORK_EVENT_TARGET = "CREATE TABLE IF NOT EXISTS " + TABLE_WORK_EVENT_TARGET + 
			" (" + 
			BaseColumns._ID + " INTEGER PRIMARY KEY," +      //ID
			EventTargetColumns.TABLE_VISITID + " TEXT," +      //拜访StrID标识
			EventTargetColumns.TABLE_SHOPID + " INTEGER," +      //门店ID
			EventTargetColumns.TABLE_TYPEID + " INTEGER," +      //宣传品类目Id
			EventTargetColumns.TABLE_TYPESTR + " TEXT," +      //宣传品类目副本
			EventTargetColumns.TABLE_IS_CHECKED + " INTEGER," +      //是否检查已宣传（0,否；1,是）
			EventTargetColumns.TABLE_IS_QUALIFIED + " INTEGER," +      //是否合格（0,否；1,是）
			EventTargetColumns.TABLE_PHOTOIDS + " TEXT" +      //照片IDs
			" )" ;
	
	/**
	 * Column names used in the create statement, the ContentValues and all queries.
	 */
	public interface EventTargetColumns extends BaseColumns {
		/**表头字段定义*/
		public static final String TABLE_VISITID = "visitid" ;
		public static final String TABLE_SHOPID = "shopid" ;
		public static final String TABLE_TYPEID = "typeid" ;
		public static final String TABLE_TYPESTR = "typestr" ;
		public static final String TABLE_IS_CHECKED = "ischecked" ;
		public static final String TABLE_IS_QUALIFIED = "isqualified" ;
		public static final String TABLE_PHOTOIDS = "photoids" ;
	};
	
	private static EventTargetDB mInstance = null ;
	/**
	 * Creates the instance on first call and returns the same one afterwards. After clearInstance
	 * the next call builds a new one.
	 */
	public static EventTargetDB getInstance() {
		if(mInstance == null) {
			mInstance = new EventTargetDB();  
		} 
		return mInstance;
	}
	
	public void clearInstance() {
		if (mInstance != null) {
	    	mInstance = null ;
	    }
	}
	public EventTargetDB() {
		
	}
	
	/**
	 * 保存单品信息
	 */
	public void saveEventTargetItem(FormEventTarget item) {
		// A null item is ignored and nothing is written.
		if (item != null) {
			ContentValues cv = new ContentValues();
	    	cv.put(EventTargetColumns.TABLE_IS_CHECKED, item.getIsChecked());
	    	cv.put(EventTargetColumns.TABLE_IS_QUALIFIED, item.getIsQualified());
	    	cv.put(EventTargetColumns.TABLE_PHOTOIDS, item.getPhotoId());
	    	cv.put(EventTargetColumns.TABLE_SHOPID, item.getShopId());
	    	cv.put(EventTargetColumns.TABLE_TYPEID, item.getTypeId());
	    	cv.put(EventTargetColumns.TABLE_TYPESTR, item.getType());
	    	cv.put(EventTargetColumns.TABLE_VISITID, item.getVisitId());
			// Updates the row matching both type id and visit id if one exists, and inserts
			// otherwise. All seven columns are written either way.
			if (DBUtils.getInstance().isExistbyIdAndStr(TABLE_WORK_EVENT_TARGET, 
					EventTargetColumns.TABLE_TYPEID, item.getTypeId(),
					EventTargetColumns.TABLE_VISITID, item.getVisitId())) {
	    		DBUtils.getInstance().updateTable(TABLE_WORK_EVENT_TARGET, cv, EventTargetColumns.TABLE_TYPEID, item.getTypeId(),
	    				EventTargetColumns.TABLE_VISITID, item.getVisitId());
	    	} else {
		    	DBUtils.getInstance().AddData(cv, TABLE_WORK_EVENT_TARGET);
		    } 
		}
	}
	
	/**
	 * 根据拜访id和类目id查询阶段活动表
	 * @param visitId
	 * @param typeId
	 * @return
	 */	
	public FormEventTarget getEventTargetItem(String visitId, int typeId) {
		FormEventTarget item = null ;
		// Both selection arguments are passed as strings, so typeId is converted with
		// String.valueOf.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_EVENT_TARGET, null, EventTargetColumns.TABLE_VISITID + "=?" 
				+ " and " + EventTargetColumns.TABLE_TYPEID + "=?", 
    			new String[] {visitId, String.valueOf(typeId)}, null, null, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				item = new FormEventTarget() ;
				cur.moveToFirst();
	            // Every matching row is copied into the same object, so when several rows match,
	            // the last one's values are returned. Null is returned when none match.
	            do{	            	
	            	item.setIsChecked(cur.getInt(cur.getColumnIndex(EventTargetColumns.TABLE_IS_CHECKED)));
	            	item.setIsQualified(cur.getInt(cur.getColumnIndex(EventTargetColumns.TABLE_IS_QUALIFIED)));
	            	item.setPhotoId(cur.getString(cur.getColumnIndex(EventTargetColumns.TABLE_PHOTOIDS)));
	            	item.setShopId(cur.getInt(cur.getColumnIndex(EventTargetColumns.TABLE_SHOPID)));
	            	item.setTypeId(cur.getInt(cur.getColumnIndex(EventTargetColumns.TABLE_TYPEID)));
	            	item.setType(cur.getString(cur.getColumnIndex(EventTargetColumns.TABLE_TYPESTR)));
	            	// The visit id comes from the argument rather than the column, since it was
	            	// the filter.
	            	item.setVisitId(visitId);
	            } while (cur.moveToNext());
			}
		}
		
		if (cur != null) {
			cur.close();
		}
		
		return item;
	}
	
	/**
	 * 根据拜访id查询阶段活动表
	 * @param visitId
	 * @return
	 */	
	public ArrayList<FormEventTarget> getEventTargetList(String visitId) {
		// Returns an empty list, never null, when the visit has no rows.
		ArrayList<FormEventTarget> list = new ArrayList<FormEventTarget>() ;
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_EVENT_TARGET, null, EventTargetColumns.TABLE_VISITID + "=?", 
    			new String[] {visitId}, null, null, null);
		if (cur != null && cur.getCount()>0) {
			cur.moveToFirst();
            do{	            	
            	FormEventTarget item = new FormEventTarget() ;
            	item.setIsChecked(cur.getInt(cur.getColumnIndex(EventTargetColumns.TABLE_IS_CHECKED)));
            	item.setIsQualified(cur.getInt(cur.getColumnIndex(EventTargetColumns.TABLE_IS_QUALIFIED)));
            	item.setPhotoId(cur.getString(cur.getColumnIndex(EventTargetColumns.TABLE_PHOTOIDS)));
            	item.setShopId(cur.getInt(cur.getColumnIndex(EventTargetColumns.TABLE_SHOPID)));
            	item.setTypeId(cur.getInt(cur.getColumnIndex(EventTargetColumns.TABLE_TYPEID)));
            	item.setType(cur.getString(cur.getColumnIndex(EventTargetColumns.TABLE_TYPESTR)));
            	item.setVisitId(visitId);
            	list.add(item) ;
	        } while (cur.moveToNext());
		}
		
		if (cur != null) {
			cur.close();
		}
		
		return list;
	}

	/**
	 * 根据visitid判断表中是否存在该拜访数据(有照片)
	 * @param visitId
	 * @return
	 */
	public boolean isExistVisitData(String visitId) {
		boolean isExist = false ;
		
		// Used to ask whether any item of the visit has photos.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_EVENT_TARGET, null, EventTargetColumns.TABLE_VISITID + " =?", 
    			new String[] {visitId}, null, null, null);
		
		if (cur != null && cur.getCount()>0) {
			cur.moveToFirst();
			do {
				//照片ids
				String photos = cur.getString(cur.getColumnIndex(EventTargetColumns.TABLE_PHOTOIDS)) ;
				// Stops at the first row with a non-empty photo-id string. Rows without photos do
				// not count.
				if (!TextUtils.isEmpty(photos)) {
					isExist = true ;
					break ;
				}
			} while (cur.moveToNext());   
		}
    	
		if (cur != null) {
			cur.close();
		}
		
		return isExist;  
	}
	
}

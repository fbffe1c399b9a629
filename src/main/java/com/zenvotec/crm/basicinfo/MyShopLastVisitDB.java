/*
 * Keeps one local row per shop recording the latest visit: department name, visiting person id and
 * visit time. parserMyShopLastVisit parses a server JSON array into FormMyShopLastVisit objects
 * and passes each one to saveLastVisitItem. saveLastVisitItem updates the row whose shopid
 * matches, or inserts a new row if none does. The two getters read the first row stored for a shop
 * id and close their cursor before returning. Writes go through the shared DBUtils helper, while
 * reads use the database handle inherited from DBTableManager.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.List;

public class MyShopLastVisitDB extends DBTableManager{

	/**
	 * Shared instance, created lazily by getInstance and reset to null by clearInstance.
	 */
	private static MyShopLastVisitDB mInstance;
	
	public static final String TABLE_BASIC_MYSHOP_LASTVISIT = "table_basic_myshop_lastvisit"; //门店最近拜访表
		
	/**
	 * _ID is the primary key and shopid has no unique constraint in the schema, so one row per
	 * shop is kept only by the existence check in saveLastVisitItem.
	 */
	public static final String CREATE_TABLE_BASIC_MYSHOP_LASTVISIT = "CREATE TABLE  IF NOT EXISTS " +
                                                             TABLE_BASIC_MYSHOP_LASTVISIT + 
												                                    	" (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
												                                             + AckLastVisitColumns.TABLE_SHOPID + " INTEGER,"
												                                             + AckLastVisitColumns.TABLE_DEPART_NAME +" TEXT,"
												                                             + AckLastVisitColumns.TABLE_PERSON_ID +" INTEGER,"
												                                             + AckLastVisitColumns.TABLE_VISITTIME + " TEXT)";
	

			
	 /* Db实例获取 */
	 public static MyShopLastVisitDB getInstance() {
				if (null == mInstance) {
					mInstance = new MyShopLastVisitDB();
				}
				return mInstance;
			}
			
	 /**
	  * Nulls only the static field, so the next getInstance builds a new object; the object this
	  * is called on stays usable.
	  */
	 public void clearInstance() {
				if (null != mInstance) {
					mInstance = null;
				}
			}
	 
     /**
     * 解析门店最近拜访数据列表
     * @param ack 应答类型：1 不处理，3 先清空表再存储
     * @param result
     */
    public void parserMyShopLastVisit(int ack, String result) {
    	// With ack 1 the table is left untouched, with ack 3 it is emptied before parsing, and any
    	// other value merges the parsed items into the rows already stored.
    	if (ack == 1) {
    		return;
    	} else if (ack == 3){
    	    DBUtils.getInstance().clearTable(TABLE_BASIC_MYSHOP_LASTVISIT);
    	}

        //解析数据并存储
    	List<FormMyShopLastVisit> formShopVisitList = JSON.parseArray(result, FormMyShopLastVisit.class);
		// Items are saved in list order, so if the same shop appears twice the later item's values
		// remain.
		for (FormMyShopLastVisit formShopVisitItem : formShopVisitList) {
			saveLastVisitItem(formShopVisitItem);
	    }	
    }
    
    
    /**
     * 将单条解析好的门店最近拜访数据存入数据库中
     * 
     * @param form
     */
    public void saveLastVisitItem(FormMyShopLastVisit form) {
      
    	// A null entry from the parsed list is skipped rather than stored.
    	if(null == form) return;

      	ContentValues cv = new ContentValues();
      	cv.put(AckLastVisitColumns.TABLE_DEPART_NAME, form.getDepartName()); // 部门名称
      	cv.put(AckLastVisitColumns.TABLE_PERSON_ID, form.getVisitPersonId());      // 拜访人id
      	cv.put(AckLastVisitColumns.TABLE_SHOPID, form.getShopId());   // 门店id
      	cv.put(AckLastVisitColumns.TABLE_VISITTIME, form.getVisitTime()); // 拜访时间
        
      	// Upsert keyed by shopid, for example saving shop 12 twice overwrites the first visit with
      	// the second instead of adding a row.
      	if(DBUtils.getInstance().isExist(TABLE_BASIC_MYSHOP_LASTVISIT, AckLastVisitColumns.TABLE_SHOPID, form.getShopId())) {
      		DBUtils.getInstance().update(TABLE_BASIC_MYSHOP_LASTVISIT, cv, AckLastVisitColumns.TABLE_SHOPID, form.getShopId());
      	} else {
      		DBUtils.getInstance().AddData(cv, TABLE_BASIC_MYSHOP_LASTVISIT);
      	}
    }
    
    /**
     * 根据门店ID获取最新拜访时间
     *               
     * @return 最新拜访时间
     *         无最新拜访记录，返回空字符串
     */
    public String getLastVisitTime(int ShopId) {
    	
		String time = "";
    	// A null projection returns all columns, and only the first matching row is read.
    	Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_MYSHOP_LASTVISIT, null,
    			                                 AckLastVisitColumns.TABLE_SHOPID + "=?", 
    	                                         new String[] { Integer.toString(ShopId)},
    	                                         null, null, null, null);
        
    	if (null != cur) {
		     if (cur.getCount() > 0) {
		    	 cur.moveToFirst();
		    	 time = cur.getString(cur.getColumnIndex(AckLastVisitColumns.TABLE_VISITTIME));
		    	 // A stored NULL visit time is turned into "", so callers get "" for both a
		    	 // missing row and an empty time.
		    	 if (time == null) time = "";
		    }
    	}
    	
    	if (null != cur) {
    		cur.close();
        }
    	return time;
    }
    
    /**
     * 根据门店ID获取最新拜访情况
     *               
     * @return 最新拜访对象
     */
    public FormMyShopLastVisit getLastVisitByShopId(int ShopId) {
    	
    	// With no matching row the method still returns this object with no setter called, never
    	// null, so callers cannot detect absence by a null check.
    	FormMyShopLastVisit form = new FormMyShopLastVisit();
    	Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_MYSHOP_LASTVISIT, null,
    			                                 AckLastVisitColumns.TABLE_SHOPID + "=?", 
    	                                         new String[] { Integer.toString(ShopId)},
    	                                         null, null, null, null);
        
    	if (null != cur) {
		     if (cur.getCount() > 0) {
		    	 cur.moveToFirst();
		    	 form.setDepartName(cur.getString(cur.getColumnIndex(AckLastVisitColumns.TABLE_DEPART_NAME)));
		    	 // The shop id comes from the argument rather than the row, because the query
		    	 // matched on it.
		    	 form.setShopId(ShopId);
		    	 form.setVisitTime(cur.getString(cur.getColumnIndex(AckLastVisitColumns.TABLE_VISITTIME)));
		    	 form.setVisitPersonId(cur.getInt(cur.getColumnIndex(AckLastVisitColumns.TABLE_PERSON_ID)));
		    }
    	}
    	
    	if (null != cur) {
    		cur.close();
        }
    	return form;
    } 
    
   
    
    /**
	 * 门店最近拜访字段
	 */
	public interface AckLastVisitColumns extends BaseColumns {
		public static final String TABLE_DEPART_NAME = "depart_name"; //部门名称
		public static final String TABLE_PERSON_ID = "person_id"; //拜访人id
		public static final String TABLE_SHOPID = "shopid"; //门店id
		public static final String TABLE_VISITTIME = "visittime"; //拜访时间
	}
	
}

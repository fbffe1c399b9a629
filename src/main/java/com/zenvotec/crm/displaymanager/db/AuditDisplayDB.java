/*
 * Stores display audit records in a local SQLite table and reads them back as AuditDisplayBean
 * lists. The CREATE_TABLE_DISPLAY_AUDIT statement, the DisplayAuditColumns names,
 * saveDisplayAuditDB and setItemData all describe the same columns, so a column change has to be
 * made in all of them together. Saving skips any bean whose orderId already has a row, which it
 * checks through isHadInTable. Queries run on the inherited mSQLiteDatabase handle, while inserts
 * go through DBUtils. saveAuditData is separate: it upserts one visit field record into
 * table_work_visitfieldrec.
 */
package com.zenvotec.crm.displaymanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.displaymanager.bean.AuditDisplayBean;
import com.zenvotec.crm.visit.todaycheck.FormVisitFieldRec;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 类名: AuditDisplayDB
 * 描述: 审核陈列DB
 */
public class AuditDisplayDB extends DBTableManager {

	public static final String TABLE_DISPLAY_AUDIT = "table_display_audit";
	private static AuditDisplayDB mInstance;
	
    
	/**
	 * Schema for the audit table. _ID is the SQLite row key and is never read back into beans.
	 * orderId is the column saveDisplayAuditDB uses to detect existing records, though nothing in
	 * the schema makes it unique.
	 */
	public static final String CREATE_TABLE_DISPLAY_AUDIT = "CREATE TABLE IF NOT EXISTS "
											  + AuditDisplayDB.TABLE_DISPLAY_AUDIT
											  + " ("
											  + BaseColumns._ID
											  + " INTEGER PRIMARY KEY,"
											  + DisplayAuditColumns.TABLE_TYPE + " INTEGER,"
											  + DisplayAuditColumns.TABLE_REGISTER_ID + " INTEGER,"
											  + DisplayAuditColumns.TABLE_ORDER_ID + " INTEGER,"
											  + DisplayAuditColumns.TABLE_RESULT+ " INTEGER,"
											  + DisplayAuditColumns.TABLE_SHOP_ID + " INTEGER,"
											  + DisplayAuditColumns.TABLE_COMMODITY + " INTEGER,"
											  + DisplayAuditColumns.TABLE_NUM + " INTEGER,"
											  + DisplayAuditColumns.TABLE_REMARK + " TEXT,"
											  + DisplayAuditColumns.TABLE_PHOTO_ID + " TEXT"
											  + ")";
	
	public interface DisplayAuditColumns extends BaseColumns {
	    public static final String TABLE_TYPE = "type";
	    public static final String TABLE_REGISTER_ID = "registerId";
	    public static final String TABLE_ORDER_ID = "orderId";
	    public static final String TABLE_RESULT = "result";
	    public static final String TABLE_SHOP_ID = "shopId";
	    public static final String TABLE_COMMODITY = "commodity";
	    public static final String TABLE_NUM = "num";
	    public static final String TABLE_REMARK = "remark";
	    public static final String TABLE_PHOTO_ID = "photoId";
	}
		  
	/**
	 * Creates the instance on the first call and then returns that same object until clearInstance
	 * drops it, after which the next call builds a new one.
	 */
	public static AuditDisplayDB getInstance() {
		if (null == mInstance)
		{
			mInstance = new AuditDisplayDB();
		}
		return mInstance;
	}
	
	public void clearInstance() {
		if (null != mInstance) {
            mInstance = null;
        }
	}
	
	/**
	 * 保存陈列审核信息表
	 * @param value
	 */
	public void saveDisplayAuditDB(List<AuditDisplayBean> value) {
		// A null or empty list writes nothing.
		if((value == null) || (0 == value.size()))
		{
			return;
		}
        
		ContentValues cv;
		AuditDisplayBean item = new AuditDisplayBean();
		final int size = value.size();
		for(int i = 0; i < size; i++)
		{
			item = value.get(i);
			// Runs one existence query per bean, and a stored orderId causes a skip rather than an
			// update. If one list holds two beans with the same orderId, the first is inserted and
			// the second then finds that row and is skipped.
			if(!isHadInTable(item.getOrderId()))
			{
				cv = new ContentValues();
				cv.put(DisplayAuditColumns.TABLE_TYPE, item.getType());
				cv.put(DisplayAuditColumns.TABLE_REGISTER_ID, item.getRegisterId());
				cv.put(DisplayAuditColumns.TABLE_ORDER_ID, item.getOrderId());
				cv.put(DisplayAuditColumns.TABLE_COMMODITY, item.getCommodity());
				cv.put(DisplayAuditColumns.TABLE_SHOP_ID, item.getShopId());
				cv.put(DisplayAuditColumns.TABLE_RESULT, item.getResult());
				cv.put(DisplayAuditColumns.TABLE_NUM, item.getNum());
				cv.put(DisplayAuditColumns.TABLE_REMARK, item.getRemark());
				cv.put(DisplayAuditColumns.TABLE_PHOTO_ID, item.getPhotoId());
				DBUtils.getInstance().AddData(cv, TABLE_DISPLAY_AUDIT);
			}
		}
	}
	
	/**
     * 判断当前表中是否已经有此ID
	 * @param Id
	 * @return
	 */
	public boolean isHadInTable(final int Id) {
		// Any row with this orderId makes the result true, whatever its other columns hold.
		boolean ret = false;
		String sql = "select * from " + TABLE_DISPLAY_AUDIT + " where " + DisplayAuditColumns.TABLE_ORDER_ID
		+ " = " + Id;
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst())
		{
			ret = true;
		}
		if (cursor != null)
		{
			cursor.close();
		}
		
		return ret;
	}
	
	 
	/**
	 * 查找所有的陈列审核信息表
	 * @return
	 */
	public List<AuditDisplayBean> getAllDisplayAudit() {
	    List<AuditDisplayBean> dataList = new ArrayList<AuditDisplayBean>();
		// Rows come newest first by orderId, and an empty table yields an empty list, not null.
		String sql = "select * from " + TABLE_DISPLAY_AUDIT + " order by "
		+ DisplayAuditColumns.TABLE_ORDER_ID + " desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
	        do {
	            AuditDisplayBean item = new AuditDisplayBean();
	            setItemData(cur, item);
				dataList.add(item);
	        } while (cur.moveToNext());
	    }
	    
	    if (cur != null)
	    {
	    	cur.close();
	    }

		return dataList;
	}
	
	/**
     * 设置每个item的值
     * 
     * @param cur
     * @param item
     */
	private void setItemData(Cursor cur, AuditDisplayBean item) {
		// Copies each column by name into the bean. The _ID row key is not carried over.
		item.setType(cur.getInt(cur.getColumnIndex(DisplayAuditColumns.TABLE_TYPE)));
		item.setRegisterId(cur.getInt(cur.getColumnIndex(DisplayAuditColumns.TABLE_REGISTER_ID)));
		item.setOrderId(cur.getInt(cur.getColumnIndex(DisplayAuditColumns.TABLE_ORDER_ID)));
		item.setCommodity(cur.getInt(cur.getColumnIndex(DisplayAuditColumns.TABLE_COMMODITY)));
		item.setShopId(cur.getInt(cur.getColumnIndex(DisplayAuditColumns.TABLE_SHOP_ID)));
		item.setResult(cur.getInt(cur.getColumnIndex(DisplayAuditColumns.TABLE_RESULT)));
		item.setNum(cur.getInt(cur.getColumnIndex(DisplayAuditColumns.TABLE_NUM)));
		item.setRemark(cur.getString(cur.getColumnIndex(DisplayAuditColumns.TABLE_REMARK)));
		item.setPhotoId(cur.getString(cur.getColumnIndex(DisplayAuditColumns.TABLE_PHOTO_ID)));
	}
	
	
	/**
	 * 根据门店ID、审核类型、注册ID(及单号)查询审核信息表
	 * @param shopId
	 * @param type
	 * @param registerId
	 * @param orderId 为0时不按单号过滤
	 * @return
	 */
	public ArrayList<AuditDisplayBean> getAuditData(int shopId, int type, int registerId, int orderId){
		AuditDisplayBean bean;
		ArrayList<AuditDisplayBean> beanArr = new ArrayList<AuditDisplayBean>();
		Cursor cur;
		// An orderId of 0 means any order. For example, getAuditData(5, 2, 9, 0) matches every row
		// with shopId 5, type 2 and registerId 9, while an orderId of 7 also requires orderId 7.
		// Values are bound as strings through the ? placeholders.
		if(orderId != 0) {
			cur = mSQLiteDatabase.query(true, TABLE_DISPLAY_AUDIT, null, 
				DisplayAuditColumns.TABLE_SHOP_ID + "=?" + " and " + DisplayAuditColumns.TABLE_TYPE + "=?" + " and "
	            		+ DisplayAuditColumns.TABLE_REGISTER_ID + "=?" + " and " + DisplayAuditColumns.TABLE_ORDER_ID + "=?", 
	            	new String[]{String.valueOf(shopId), String.valueOf(type),
	            		String.valueOf(registerId), String.valueOf(orderId)}, null, null, null, null);
		}
		else {
			cur = mSQLiteDatabase.query(true, TABLE_DISPLAY_AUDIT, null, 
					DisplayAuditColumns.TABLE_SHOP_ID + "=?" + " and " + DisplayAuditColumns.TABLE_TYPE + "=?" + " and "
		            		+ DisplayAuditColumns.TABLE_REGISTER_ID + "=?", 
		            	new String[]{String.valueOf(shopId), String.valueOf(type),
		            		String.valueOf(registerId)}, null, null, null, null);
		}

	    // The getCount check means moveToFirst is reached only when a row exists. No match gives
	    // an empty list.
	    if (cur != null && cur.getCount() > 0) {
	        cur.moveToFirst();
	        do {
	        	bean = new AuditDisplayBean();
	        	setItemData(cur, bean);
	        	beanArr.add(bean);
	        } while (cur.moveToNext());
	    }
	    if (cur != null)
	    {
	    	cur.close();
	    }

		return beanArr;
	}
	
	
	
	/**
	 * 保存审核字段记录到拜访字段记录表，已存在则更新
	 * @param row
	 */
	public void saveAuditData(final FormVisitFieldRec row){
		// These literal column names belong to table_work_visitfieldrec, not to the audit table.
		ContentValues cv = new ContentValues();
			cv.put("valuetype", row.getValueType());
			cv.put("visitid", row.getVisitId());
			cv.put("markid", row.getMarkId());
			cv.put("type", row.getType());
			cv.put("value", row.getValue());

			// Upserts by the markid and visitid pair. An existing record has all five columns
			// overwritten, and otherwise a new row is added.
			if (DBUtils.getInstance().isExistby2Str("table_work_visitfieldrec", "markid", row.getMarkId(), 
					"visitid", row.getVisitId())){
				DBUtils.getInstance().updateTable("table_work_visitfieldrec", cv, "markid", row.getMarkId(), 
						"visitid", row.getVisitId());
			}
			else{                   
				DBUtils.getInstance().AddData(cv, "table_work_visitfieldrec");
			}
	}	
}

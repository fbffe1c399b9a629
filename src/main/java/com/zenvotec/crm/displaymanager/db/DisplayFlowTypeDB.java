/*
 * Caches flow type records in a local SQLite table and answers lookups on them by id, flowType,
 * feeTypeId or feeType text. parserDisplayFlowType turns a JSON array into DisplayFlowTypeBean
 * objects and hands them to saveDisplayFlowType, which appends one row per bean. A result code of
 * 3 clears the table first, so the new list replaces the old one. The lookups map rows back to
 * beans through setItemData, or return a single column with a fallback text. Queries use the
 * inherited mSQLiteDatabase handle, while inserts go through DBUtils.
 */
package com.zenvotec.crm.displaymanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 类名: DisplayFlowTypeDB
 * 描述: 流程类型DB
 */
public class DisplayFlowTypeDB extends DBTableManager {

	public static final String TABLE_DISPLAY_FLOW_TYPE = "table_display_flow_type";
	private static DisplayFlowTypeDB mInstance;
	
    
	/**
	 * Schema for the flow type table. The id column holds the record's own id, separate from the
	 * _ID row key. Nothing here makes id, flowType or feeTypeId unique, so several rows can share
	 * a value and the single-row lookups use whichever matching row the database returns first.
	 */
	public static final String CREATE_TABLE_DISPLAY_FLOW_TYPE = "CREATE TABLE IF NOT EXISTS "
											  + DisplayFlowTypeDB.TABLE_DISPLAY_FLOW_TYPE
											  + " ("
											  + BaseColumns._ID
											  + " INTEGER PRIMARY KEY,"
											  + DisplayFlowTypeColumns.TABLE_ID + " INTEGER,"
											  + DisplayFlowTypeColumns.TABLE_SHOW_TYPE + " TEXT,"
											  + DisplayFlowTypeColumns.TABLE_FLOW_TYPE + " INTEGER,"
											  + DisplayFlowTypeColumns.TABLE_FLOW_NAME + " TEXT,"
				                              + DisplayFlowTypeColumns.TABLE_FEE_TYPE_ID+ " INTEGER,"				              
				                              + DisplayFlowTypeColumns.TABLE_FEE_TYPE + " TEXT"
				                              + ")";
	
	public interface DisplayFlowTypeColumns extends BaseColumns {
	    public static final String TABLE_ID= "id";
	    public static final String TABLE_SHOW_TYPE = "showType";
	    public static final String TABLE_FLOW_TYPE = "flowType";
	    public static final String TABLE_FLOW_NAME= "flowName";
	    public static final String TABLE_FEE_TYPE_ID = "feeTypeId";
	    public static final String TABLE_FEE_TYPE = "feeType";
	}
		  
	/**
	 * Builds the instance on first use and then returns that same object until clearInstance
	 * resets the field.
	 */
	public static DisplayFlowTypeDB getInstance() {
		if (null == mInstance)
		{
			mInstance = new DisplayFlowTypeDB();
		}
		return mInstance;
	}
	
	public void clearInstance() {
		if (null != mInstance) {
            mInstance = null;
        }
	}
	
	/**
	 * 保存陈列流程类型
	 * @param value
	 */
	public void saveDisplayFlowType(List<DisplayFlowTypeBean> value) {
		// A null or empty list, including a null result from parsing, writes nothing.
		if((value == null) || (0 == value.size()))
		{
			return;
		}
		
		ContentValues cv;
		DisplayFlowTypeBean item = new DisplayFlowTypeBean();
		final int size = value.size();
		
		
		for(int i = 0; i < size; i++)
		{
			item = value.get(i);
			
			// Every bean becomes a new row even when a row with the same id already exists,
			// because isHadInTable is not consulted here. Repeated saves without clearing
			// therefore leave several rows per id.
			cv = new ContentValues();
			cv.put(DisplayFlowTypeColumns.TABLE_ID, item.getId());
			cv.put(DisplayFlowTypeColumns.TABLE_SHOW_TYPE, item.getShowType());
			cv.put(DisplayFlowTypeColumns.TABLE_FLOW_TYPE, item.getFlowType());
			cv.put(DisplayFlowTypeColumns.TABLE_FLOW_NAME, item.getFlowName());
			cv.put(DisplayFlowTypeColumns.TABLE_FEE_TYPE_ID, item.getFeeTypeId());
			cv.put(DisplayFlowTypeColumns.TABLE_FEE_TYPE, item.getFeeType());
			DBUtils.getInstance().AddData(cv, TABLE_DISPLAY_FLOW_TYPE);
		}

	}
	
	/**
     * 判断当前表中是否已经有此ID
     * 
     * @param Id
     * @return
     */
	public boolean isHadInTable(final int Id) {
		boolean ret = false;
		// True when at least one row carries this id.
		String sql = "select * from " + TABLE_DISPLAY_FLOW_TYPE + " where " + DisplayFlowTypeColumns.TABLE_ID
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
	 * 查找单个陈列流程类型
	 * @param Id
	 * @return
	 */
	public DisplayFlowTypeBean getSingleDisplayFlowType(final int Id) {
		// Returns null when no row has this id. When several rows match, only the first returned
		// one is mapped.
		DisplayFlowTypeBean item = null;
		String sql = "select * from " + TABLE_DISPLAY_FLOW_TYPE + " where " + DisplayFlowTypeColumns.TABLE_ID
		+ " = " + Id;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			item = new DisplayFlowTypeBean();
			setItemData(cur, item);
	    }
		if(cur != null)
		{
			cur.close();
		}
		
		return item;
	}
	
	/**
	 * 根据费用类型ID获得流程类型
	 * @param feeTypeId
	 * @return
	 */
	public DisplayFlowTypeBean getSinglefeeType(final int feeTypeId) {
		DisplayFlowTypeBean item = null;
		// Works like the id lookup but is keyed on feeTypeId: it returns null when nothing matches
		// and maps the first matching row otherwise.
		String sql = "select * from " + TABLE_DISPLAY_FLOW_TYPE + " where " + DisplayFlowTypeColumns.TABLE_FEE_TYPE_ID
		+ " = " + feeTypeId;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
			item = new DisplayFlowTypeBean();
			setItemData(cur, item);
	    }
		if(cur != null)
		{
			cur.close();
		}
		
		return item;
	}
	

	/**
	 * 查找所有陈列流程类型
	 * @return
	 */
	public List<DisplayFlowTypeBean> getAllDisplayFlowType() {
	    List<DisplayFlowTypeBean> dataList = new ArrayList<DisplayFlowTypeBean>();
		// Rows are sorted by id in descending order, and an empty table gives an empty list.
		String sql = "select * from " + TABLE_DISPLAY_FLOW_TYPE + " order by "
		+ DisplayFlowTypeColumns.TABLE_ID + " desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
	        do {
	        	DisplayFlowTypeBean item = new DisplayFlowTypeBean();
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
	private void setItemData(Cursor cur, DisplayFlowTypeBean item) {
		// Maps every column except _ID. getDisplayFlowTypeData repeats this mapping inline, so a
		// new column must be added in both places.
		item.setId(cur.getInt(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_ID)));
		item.setShowType(cur.getString(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_SHOW_TYPE)));	
		item.setFeeType(cur.getString(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FEE_TYPE)));
		item.setFeeTypeId(cur.getInt(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FEE_TYPE_ID)));	
		item.setFlowName(cur.getString(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FLOW_NAME)));
		item.setFlowType(cur.getInt(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FLOW_TYPE)));	
	}
	
	/**
     * 清空陈列流程类型的数据
     */
	public void clearTableData() {
		// Removes all rows directly through the inherited handle, whereas parserDisplayFlowType
		// clears the table through DBUtils.clearTable.
		String sql = "delete from " + TABLE_DISPLAY_FLOW_TYPE;
		mSQLiteDatabase.execSQL(sql);
	}
	
	/**
	 * 解析陈列流程类型表
	 * 
	 * @param result 为1时不处理，为3时先清空表
	 * @param str
	 */	
	public void parserDisplayFlowType(int result, String str) {
	    // A result of 1 leaves the table untouched and never parses str. A result of 3 empties the
	    // table and then saves the parsed list. Any other code, for example 2, appends the parsed
	    // rows to those already stored.
	    if (result != 1){
			if ( result == 3 ){
			    DBUtils.getInstance().clearTable(TABLE_DISPLAY_FLOW_TYPE);
			}	    
	    	// fastjson maps the JSON array to beans by property name. A null list is absorbed by
	    	// the null check in saveDisplayFlowType.
	    	List<DisplayFlowTypeBean> displayFlowType = JSON.parseArray(str, DisplayFlowTypeBean.class);
	    	saveDisplayFlowType(displayFlowType);    	
	    }
	}
	
	/**
	 * 根据流程类型查找
	 * @param Id
	 * @return
	 */
	public List<DisplayFlowTypeBean> getDisplayFeeType(final int Id) {
	    List<DisplayFlowTypeBean> dataList = new ArrayList<DisplayFlowTypeBean>();
		// Filters on the flowType column and returns every row with that flow type. If none match,
		// the list is empty.
		String sql = "select * from " + TABLE_DISPLAY_FLOW_TYPE + " where " + DisplayFlowTypeColumns.TABLE_FLOW_TYPE +
		" = " + Id;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
	        do {
	        	DisplayFlowTypeBean item = new DisplayFlowTypeBean();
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
	 * 根据费用类型ID查找
	 * @param Id
	 * @return
	 */
	public List<DisplayFlowTypeBean> getDisplayShowType(final int Id) {
	    List<DisplayFlowTypeBean> dataList = new ArrayList<DisplayFlowTypeBean>();
		// Filters on the feeTypeId column and returns all matching rows. If none match, the list
		// is empty.
		String sql = "select * from " + TABLE_DISPLAY_FLOW_TYPE + " where " + DisplayFlowTypeColumns.TABLE_FEE_TYPE_ID +
		" = " + Id;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
	        do {
	        	DisplayFlowTypeBean item = new DisplayFlowTypeBean();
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
	 * 根据类型名称查找
	 * @param name
	 * @return
	 */
	public int  getSingleDisplayName(final String name) {
		int feeTypeId = 0;
		// Matches the feeType text through a bound parameter and returns the feeTypeId of the
		// first match. It returns 0 when nothing matches, which a caller cannot tell apart from a
		// stored feeTypeId of 0.
		String sql = "select * from " + TABLE_DISPLAY_FLOW_TYPE + " where " + DisplayFlowTypeColumns.TABLE_FEE_TYPE
		+ " = ?";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(name)});
		if (cur != null && cur.moveToFirst()) {
			DisplayFlowTypeBean item = new DisplayFlowTypeBean();
			setItemData(cur, item);
			feeTypeId = item.getFeeTypeId();
	    }
		if(cur != null)
		{
			cur.close();
		}
		
		return feeTypeId;
	}
	
	/**
	 * 根据费用类型ID和ID查询流程类型数据
	 * @param feeTypeId
	 * @param id
	 * @return
	 */
	public DisplayFlowTypeBean getDisplayFlowTypeData(final int feeTypeId, final int id){
		DisplayFlowTypeBean bean = null;

		// Both conditions must hold. The distinct flag merges no rows, because each row has its
		// own _ID. The method returns null when nothing matches.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_DISPLAY_FLOW_TYPE, null, 
			DisplayFlowTypeColumns.TABLE_FEE_TYPE_ID  + "=?" + " and " + DisplayFlowTypeColumns.TABLE_ID + "=?", 
            	new String[]{String.valueOf(feeTypeId), String.valueOf(id)}, null, null, null, null);

	    if (cur != null && cur.getCount() > 0) {
	        cur.moveToFirst();
			bean = new DisplayFlowTypeBean();
			bean.setId(cur.getInt(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_ID)));
			bean.setShowType(cur.getString(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_SHOW_TYPE)));
			bean.setFlowType(cur.getInt(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FLOW_TYPE)));
			bean.setFlowName(cur.getString(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FLOW_NAME)));
			bean.setFeeTypeId(cur.getInt(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FEE_TYPE_ID)));
			bean.setFeeType(cur.getString(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FEE_TYPE)));
	    }
	    if (cur != null)
	    {
	        cur.close();
	    }

		return bean;
	}

	/**
	 * get flowname by flowtype
	 * @param flowType
	 * @return
	 */
	public String getFlowName(int flowType){
		// This text is returned when no row has the given flowType. With several matches, only the
		// first row's flowName is read.
		String flowName = "未知流程类型";

		Cursor cur = mSQLiteDatabase.query(true, TABLE_DISPLAY_FLOW_TYPE, null, 
			DisplayFlowTypeColumns.TABLE_FLOW_TYPE  + "=?", 
            	new String[]{String.valueOf(flowType)}, null, null, null, null);

	    if (cur != null && cur.getCount() > 0) {
	        cur.moveToFirst();
			flowName = cur.getString(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FLOW_NAME));
	    }
		
	    if (cur != null)
	    {
	    	cur.close();
	    }
		return flowName;
	}
	
	/**
	 * get feetype by flowtype and feetypeid
	 * @param flowType, feeTypeId
	 * @return
	 */
	public String getFeeType(int flowType, int feeTypeId) {
		// This text is returned when no row matches both flowType and feeTypeId.
		String feeType = "未知费用类型";

		Cursor cur = mSQLiteDatabase.query(true, TABLE_DISPLAY_FLOW_TYPE, null, 
			DisplayFlowTypeColumns.TABLE_FLOW_TYPE  + "=?" + " and " + DisplayFlowTypeColumns.TABLE_FEE_TYPE_ID + "=?", 
            	new String[]{String.valueOf(flowType), String.valueOf(feeTypeId)}, null, null, null, null);

	    if (cur != null && cur.getCount() > 0) {
	        cur.moveToFirst();
			feeType = cur.getString(cur.getColumnIndex(DisplayFlowTypeColumns.TABLE_FEE_TYPE));
	    }
		
	    if (cur != null)
	    {
	    	cur.close();
	    }
		return feeType;
	}
}

/*
 * Keeps display policy records in a local SQLite table, from the JSON payload through to bean
 * lookups. parserDisplayPolicyDB parses a JSON array into DisplayPolicyBean objects and passes
 * them to saveDisplayPolicyDB, which inserts only beans whose policyId is not yet stored. A result
 * code of 3 empties the table first, so the payload replaces it. getAllDisplayPolicy and
 * getSingleDisplayPolicy read rows back through setItemData, whose mapping must match the CREATE
 * statement and the insert code. Queries use the inherited mSQLiteDatabase handle, while inserts
 * and clearing go through DBUtils.
 */
package com.zenvotec.crm.displaymanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 类名：DisplayPolicyDB
 * 描述: 陈列政策表
 */
public class DisplayPolicyDB extends DBTableManager{

	public static final String TABLE_DISPLAY_POLICY = "table_display_policy";
	private static DisplayPolicyDB mInstance;
	/**
	 * Dates are stored as TEXT, so any ordering on them is string ordering. policyId is the column
	 * saveDisplayPolicyDB uses to detect duplicates, but the schema does not enforce uniqueness.
	 */
	public static final String CREATE_TABLE_DISPLAY_POLICY = "CREATE TABLE IF NOT EXISTS "
											  + DisplayPolicyDB.TABLE_DISPLAY_POLICY
											  + " ("
											  + BaseColumns._ID
											  + " INTEGER PRIMARY KEY,"
											  + DisplayPolicyColumns.TABLE_POLICY_ID + " INTEGER,"
											  + DisplayPolicyColumns.TABLE_NAME + " TEXT,"
											  + DisplayPolicyColumns.TABLE_PROJECT_NAME +" TEXT,"
											  + DisplayPolicyColumns.TABLE_PROJECT_NO + " TEXT,"
											  + DisplayPolicyColumns.TABLE_FLOW_TYPE + " INTEGER,"
											  + DisplayPolicyColumns.TABLE_FEE_TYPE_ID + " INTEGER,"
											  + DisplayPolicyColumns.TABLE_SHOW_TYPE_ARY + " TEXT,"
											  + DisplayPolicyColumns.TABLE_FLOW_NO + " TEXT,"
											  + DisplayPolicyColumns.TABLE_START_DATE + " TEXT,"
											  + DisplayPolicyColumns.TABLE_END_DATE + " TEXT,"
											  + DisplayPolicyColumns.TABLE_DISPLAY_DAYS + " INTEGER,"
											  + DisplayPolicyColumns.TABLE_STATE + " INTEGER,"
											  + DisplayPolicyColumns.TABLE_CONTENT + " TEXT,"
											  + DisplayPolicyColumns.TABLE_FRANCHISER + " TEXT,"
											  + DisplayPolicyColumns.TABLE_MARKET + " TEXT,"
											  + DisplayPolicyColumns.TABLE_BRAND + " TEXT"
											  + ")";
	
	public interface DisplayPolicyColumns extends BaseColumns {
		public static final String TABLE_POLICY_ID = "policyId";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_PROJECT_NAME = "projectName";
		public static final String TABLE_PROJECT_NO = "projectNo";
		public static final String TABLE_FLOW_TYPE = "flowType";
		public static final String TABLE_FEE_TYPE_ID = "feeTypeId";
		public static final String TABLE_SHOW_TYPE_ARY = "showTypeAry";
		public static final String TABLE_FLOW_NO = "flowNo";
		public static final String TABLE_START_DATE = "startDate";
		public static final String TABLE_END_DATE = "endDate";
		public static final String TABLE_DISPLAY_DAYS = "displayDays";
		public static final String TABLE_STATE = "state";
		public static final String TABLE_CONTENT = "content";
		public static final String TABLE_FRANCHISER = "franchiser";
		public static final String TABLE_MARKET = "market";
		public static final String TABLE_BRAND = "brand";
	}
	
	/**
	 * Creates the instance lazily and then returns that same object until clearInstance sets the
	 * field back to null.
	 */
	public static DisplayPolicyDB getInstance() {
		if (mInstance == null )
		{
			mInstance = new DisplayPolicyDB();
		}
		return mInstance;
	}
	
	public void clearInstance() {
		if (null != mInstance) {
            mInstance = null;
        }
	}
	/**
	 * 保存陈列政策数据
	 * @param value
	 */
	public void saveDisplayPolicyDB(List<DisplayPolicyBean> value) {
		// A null or empty list, including a null result from parsing, writes nothing.
		if((value == null) || (0 == value.size()))
		{
			return;
		}
		
		ContentValues cv;
		DisplayPolicyBean item = new DisplayPolicyBean();
		final int size = value.size();
		
		
		for(int i = 0; i < size; i++)
		{
			item = value.get(i);
			
			// A policyId that is already stored is skipped, not updated. With result code 2, a
			// policy whose details changed keeps its old row; only result code 3, which clears the
			// table first, lets the new values in.
			if(!isHadInTable(item.getPolicyId()))
			{
				cv = new ContentValues();
				cv.put(DisplayPolicyColumns.TABLE_POLICY_ID, item.getPolicyId());
				cv.put(DisplayPolicyColumns.TABLE_NAME, item.getName());
				cv.put(DisplayPolicyColumns.TABLE_PROJECT_NAME, item.getProjectName());
				cv.put(DisplayPolicyColumns.TABLE_PROJECT_NO, item.getProjectNo());
				cv.put(DisplayPolicyColumns.TABLE_FLOW_TYPE, item.getFlowType());
				cv.put(DisplayPolicyColumns.TABLE_FEE_TYPE_ID, item.getFeeTypeId());
				cv.put(DisplayPolicyColumns.TABLE_SHOW_TYPE_ARY, item.getShowTypeAry());
				cv.put(DisplayPolicyColumns.TABLE_FLOW_NO, item.getFlowNo());
				cv.put(DisplayPolicyColumns.TABLE_START_DATE,item.getStartDate());
				cv.put(DisplayPolicyColumns.TABLE_END_DATE, item.getEndDate());
				cv.put(DisplayPolicyColumns.TABLE_DISPLAY_DAYS, item.getDisplayDays());
				cv.put(DisplayPolicyColumns.TABLE_STATE, item.getState());
				cv.put(DisplayPolicyColumns.TABLE_CONTENT, item.getContent());
				cv.put(DisplayPolicyColumns.TABLE_FRANCHISER, item.getFranchiser());
				cv.put(DisplayPolicyColumns.TABLE_MARKET, item.getMarket());
				cv.put(DisplayPolicyColumns.TABLE_BRAND, item.getBrand());
				DBUtils.getInstance().AddData(cv, TABLE_DISPLAY_POLICY);
			}
		}

	}
	/**
	 * 判断表中是否已有此数据
	 * @return
	 */
	public boolean isHadInTable(final int Id) {
		boolean ret = false;
		// True when any row has this policyId; the id is concatenated into the SQL text.
		String sql = "select * from " + TABLE_DISPLAY_POLICY + " where "
				     + DisplayPolicyColumns.TABLE_POLICY_ID + " = "
				     + Id;
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			ret = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return ret;
	}
	
	/**
	 * 查找所有陈列政策
	 * @return
	 */
	public List<DisplayPolicyBean> getAllDisplayPolicy() {
		DisplayPolicyBean item;
		List<DisplayPolicyBean> dataList = new ArrayList<DisplayPolicyBean>();
		
		// startDate is TEXT, so the descending order comes from string comparison, and dates sort
		// chronologically only if they all share one fixed-width format. An empty table gives an
		// empty list.
		String sql = "select * from " + TABLE_DISPLAY_POLICY + " order by " + DisplayPolicyColumns.TABLE_START_DATE + " desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst()) {
		    do {
		    	item = new DisplayPolicyBean();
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
	 * 查找单个陈列政策
	 * @param id
	 * @return
	 */
	public DisplayPolicyBean getSingleDisplayPolicy(final int id)
	{
		DisplayPolicyBean item = null;
		
		// Every candidate row shares the same policyId, so the ORDER BY does not choose among
		// duplicates in a defined way. The first returned row becomes the bean, and the method
		// returns null when there is none.
		String sql = "select * from " + TABLE_DISPLAY_POLICY + " where " + DisplayPolicyColumns.TABLE_POLICY_ID +" = " + id + " order by "
		    + DisplayPolicyColumns.TABLE_POLICY_ID + " desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		if (cur != null && cur.moveToFirst())
		{
			item = new DisplayPolicyBean();
			setItemData(cur, item);
		}
		if (cur != null)
		{
			cur.close();
		}
		
		return item;
	}
	
	
	
	/**
	 * 取每个item的值
	 * @param cur
	 * @param item
	 */
	private void setItemData(Cursor cur, DisplayPolicyBean item) {
		// Reads all sixteen data columns back by name. The _ID row key is not copied.
		item.setPolicyId(cur.getInt(cur.getColumnIndex(DisplayPolicyColumns.TABLE_POLICY_ID)));
		item.setName(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_NAME)));
		item.setProjectName(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_PROJECT_NAME)));
		item.setProjectNo(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_PROJECT_NO)));
		item.setFlowType(cur.getInt(cur.getColumnIndex(DisplayPolicyColumns.TABLE_FLOW_TYPE)));
		item.setFeeTypeId(cur.getInt(cur.getColumnIndex(DisplayPolicyColumns.TABLE_FEE_TYPE_ID)));
		item.setShowTypeAry(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_SHOW_TYPE_ARY)));
		item.setFlowNo(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_FLOW_NO)));
		item.setStartDate(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_START_DATE)));
		item.setEndDate(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_END_DATE)));
		item.setDisplayDays(cur.getInt(cur.getColumnIndex(DisplayPolicyColumns.TABLE_DISPLAY_DAYS)));
		item.setState(cur.getInt(cur.getColumnIndex(DisplayPolicyColumns.TABLE_STATE)));
		item.setContent(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_CONTENT)));
		item.setFranchiser(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_FRANCHISER)));
		item.setMarket(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_MARKET)));
		item.setBrand(cur.getString(cur.getColumnIndex(DisplayPolicyColumns.TABLE_BRAND)));
	}
	
	/**
	 * 解析陈列政策数据交换协议表
	 * @param result 为1时不处理，为3时先清空表
	 * @param packData
	 */
	public void parserDisplayPolicyDB(int result, String packData) {
		// A result of 1 skips parsing entirely, and 3 clears the table and then saves. Any other
		// code saves on top of the existing rows, where the policyId check leaves already stored
		// policies unchanged.
		if (result != 1) {
			if ( result == 3){
				DBUtils.getInstance().clearTable(TABLE_DISPLAY_POLICY);
			}
			// A null list from parsing is stopped by the null check at the start of
			// saveDisplayPolicyDB.
			List<DisplayPolicyBean> displayPolicy = JSON.parseArray(packData, DisplayPolicyBean.class);
			saveDisplayPolicyDB(displayPolicy);
		}
	}
}

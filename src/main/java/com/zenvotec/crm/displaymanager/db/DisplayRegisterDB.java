/*
 * Keeps display-registration records in a local SQLite table and rebuilds them as
 * DisplayRegisterBean objects. parserDisplayRegister takes a server JSON string, empties the table
 * first when ack is 3, stamps each parsed bean with the caller's shop id, appends the beans to the
 * caller's list and passes them to saveDisplayRegister. saveDisplayRegister inserts a row only
 * when no row with the same flowType and policyId pair is stored yet. The query methods build SQL
 * by string concatenation, run it on the mSQLiteDatabase inherited from DBTableManager, and turn
 * each row into a bean through setItemData. getInstance hands out one shared object until
 * clearInstance drops it.
 */
package com.zenvotec.crm.displaymanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DisplayRegisterDB extends DBTableManager {
	
	/**
	 * Table name used by every query here and passed to DBUtils when inserting or clearing.
	 */
	public static final String TABLE_DISPLAY_REGISTER = "table_display_register";
	//陈列申请的数据库
	public static final String CREATE_TABLE_DISPLAY_REGISTER = "CREATE TABLE IF NOT EXISTS " + TABLE_DISPLAY_REGISTER + " ("
			+ DisplayRegisterColumns._ID + " INTEGER PRIMARY KEY,"
			+ DisplayRegisterColumns.TABLE_REGISTER_ID + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_SHOP_ID + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_SHOW_TYPE_ID + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_SUBMIT_STATUS + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_PUT_STATUS + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_GIFT + " TEXT,"
			+ DisplayRegisterColumns.TABLE_IS_SENDGIFT + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_AWARD_MONEY + " TEXT,"
			+ DisplayRegisterColumns.TABLE_POLICY_ID + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_FLOW_NO + " TEXT,"
			+ DisplayRegisterColumns.TABLE_FLOW_TYPE + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_NAME + " TEXT,"
			+ DisplayRegisterColumns.TABLE_PROJECT_NAME + " TEXT,"
			+ DisplayRegisterColumns.TABLE_PROJECT_NO + " TEXT,"
			+ DisplayRegisterColumns.TABLE_FEE_TYPE_ID + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_SHOW_TYPE_ARY + " TEXT,"
			+ DisplayRegisterColumns.TABLE_START_DATE + " TEXT,"
			+ DisplayRegisterColumns.TABLE_END_DATE + " TEXT,"
			+ DisplayRegisterColumns.TABLE_EXCUTE_TIME + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_STATE + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_PUT_MONEY + " TEXT,"
			+ DisplayRegisterColumns.TABLE_PUT_TYPE + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_LEAVE_SHOP_NUM + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_TOTAL_SHOP_NUM + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_PUT_STATE + " INTEGER,"
			+ DisplayRegisterColumns.TABLE_CONTENT + " TEXT,"
			+ DisplayRegisterColumns.TABLE_FRANCHISER + " TEXT,"
			+ DisplayRegisterColumns.TABLE_MARKET + " TEXT,"
			+ DisplayRegisterColumns.TABLE_BRAND + " TEXT,"
			+ DisplayRegisterColumns.TABLE_PRESETGIFT + " TEXT"
			+ ")";
	
	/**
	 * Column names shared by the CREATE statement, saveDisplayRegister and setItemData. A new
	 * column must be added in all four places or it will not round-trip. _ID comes from
	 * BaseColumns and is never put on insert, so SQLite assigns it as the INTEGER PRIMARY KEY.
	 */
	public interface DisplayRegisterColumns extends BaseColumns {

		final String TABLE_REGISTER_ID = "registerId";
		final String TABLE_SHOP_ID = "shopId";
		final String TABLE_SHOW_TYPE_ID = "showTypeId";
		final String TABLE_SUBMIT_STATUS = "submitStatus";
		/**
		 * putStatus is a separate column from putState below; getDisplayRegisterByPutState filters
		 * on putState only.
		 */
		final String TABLE_PUT_STATUS = "putStatus";
		final String TABLE_GIFT = "gift";
		final String TABLE_IS_SENDGIFT = "isSendGift";
		final String TABLE_AWARD_MONEY = "awardMoney";
		final String TABLE_POLICY_ID = "policyId";
		final String TABLE_FLOW_NO = "flowNo";
		final String TABLE_FLOW_TYPE = "flowType";
		final String TABLE_NAME = "name";
		final String TABLE_PROJECT_NAME = "projectName";
		final String TABLE_PROJECT_NO = "projectNo";
		final String TABLE_FEE_TYPE_ID = "feeTypeId";
		final String TABLE_SHOW_TYPE_ARY = "showTypeAry";
		final String TABLE_START_DATE = "startDate";
		final String TABLE_END_DATE = "endDate";
		final String TABLE_EXCUTE_TIME = "executeTime";
		final String TABLE_PUT_MONEY = "putMoney";
		final String TABLE_PUT_TYPE = "putType";
		final String TABLE_LEAVE_SHOP_NUM = "leaveShopNum";
		final String TABLE_TOTAL_SHOP_NUM = "totalShopNum";
		final String TABLE_STATE = "state";
		final String TABLE_PUT_STATE = "putState";
		final String TABLE_CONTENT = "content";
		final String TABLE_FRANCHISER = "franchiser";
		final String TABLE_MARKET = "market";
		final String TABLE_BRAND = "brand";
		final String TABLE_PRESETGIFT = "presetGift";
	}
	
	private static DisplayRegisterDB mInstance = null;
	/**
	 * The object is created lazily on the first call and then reused by later calls.
	 */
	public static DisplayRegisterDB getInstance(){
		if(mInstance == null){
			mInstance = new DisplayRegisterDB();
		}
		return mInstance;
	}
	
	/**
	 * Only the static reference is nulled, so the next getInstance builds a fresh object;
	 * references callers already hold keep pointing at the old one.
	 */
	public void clearInstance(){
		if(mInstance != null){
			mInstance = null;
		}
	}
		
	//添加数据
	public void saveDisplayRegister(List<DisplayRegisterBean> list){
		// A null or empty list returns without touching the database.
		if(list == null || list.size() == 0){
			return;
		}
		int len = list.size();
		DisplayRegisterBean item = new DisplayRegisterBean();
		for (int i = 0; i < len; i++) {
			item = list.get(i);
			// An existing row with this flowType and policyId wins: the new bean is skipped, not
			// merged or updated, even if its other fields differ.
			if (isHadInTable(item.getFlowType(), item.getPolicyId())) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put(DisplayRegisterColumns.TABLE_REGISTER_ID, item.getRegisterId());
			cv.put(DisplayRegisterColumns.TABLE_SHOP_ID, item.getShopId());
			cv.put(DisplayRegisterColumns.TABLE_SHOW_TYPE_ID, item.getShowTypeId());
			cv.put(DisplayRegisterColumns.TABLE_SUBMIT_STATUS, item.getSubmitStatus());
			cv.put(DisplayRegisterColumns.TABLE_PUT_STATUS, item.getPutStatus());
			cv.put(DisplayRegisterColumns.TABLE_GIFT, item.getGift());
			cv.put(DisplayRegisterColumns.TABLE_AWARD_MONEY, item.getAwardMoney());
			cv.put(DisplayRegisterColumns.TABLE_IS_SENDGIFT, item.getIsSendGift());
			cv.put(DisplayRegisterColumns.TABLE_POLICY_ID, item.getPolicyId());
			cv.put(DisplayRegisterColumns.TABLE_FLOW_NO, item.getFlowNo());
			cv.put(DisplayRegisterColumns.TABLE_FLOW_TYPE, item.getFlowType());
			cv.put(DisplayRegisterColumns.TABLE_NAME, item.getName());
			cv.put(DisplayRegisterColumns.TABLE_PROJECT_NAME, item.getProjectName());
			cv.put(DisplayRegisterColumns.TABLE_PROJECT_NO, item.getProjectNo());
			cv.put(DisplayRegisterColumns.TABLE_FEE_TYPE_ID, item.getFeeTypeId());
			cv.put(DisplayRegisterColumns.TABLE_SHOW_TYPE_ARY, item.getShowTypeAry());
			cv.put(DisplayRegisterColumns.TABLE_START_DATE, item.getStartDate());
			cv.put(DisplayRegisterColumns.TABLE_END_DATE, item.getEndDate());
			cv.put(DisplayRegisterColumns.TABLE_EXCUTE_TIME, item.getExecuteTime());
			cv.put(DisplayRegisterColumns.TABLE_PUT_MONEY, item.getPutMoney());
			cv.put(DisplayRegisterColumns.TABLE_PUT_TYPE, item.getPutType());
			cv.put(DisplayRegisterColumns.TABLE_LEAVE_SHOP_NUM, item.getLeaveShopNum());
			cv.put(DisplayRegisterColumns.TABLE_TOTAL_SHOP_NUM, item.getTotalShopNum());
			cv.put(DisplayRegisterColumns.TABLE_STATE, item.getState());
			cv.put(DisplayRegisterColumns.TABLE_PUT_STATE, item.getPutState());
			cv.put(DisplayRegisterColumns.TABLE_CONTENT, item.getContent());
			cv.put(DisplayRegisterColumns.TABLE_FRANCHISER, item.getFranchiser());
			cv.put(DisplayRegisterColumns.TABLE_MARKET, item.getMarket());
			cv.put(DisplayRegisterColumns.TABLE_BRAND, item.getBrand());
			cv.put(DisplayRegisterColumns.TABLE_PRESETGIFT, item.getPresetGift());
			// The row is handed to the shared DBUtils with this table's name rather than written
			// through mSQLiteDatabase directly.
			DBUtils.getInstance().AddData(cv, TABLE_DISPLAY_REGISTER);
		}
	}
	
	/**
	 * 判断表中是否已经存在此条数据
	 * @param flowType
	 * @param policyId
	 * @return
	 */
	public boolean isHadInTable(int flowType, int policyId) {
		// The ints are concatenated straight into the SQL; for flowType 2 and policyId 15 this
		// gives "select * from table_display_register where flowType = 2 and policyId = 15".
		String sql = "select * from " + TABLE_DISPLAY_REGISTER + " where " + DisplayRegisterColumns.TABLE_FLOW_TYPE 
				+ " = " + flowType + " and " + DisplayRegisterColumns.TABLE_POLICY_ID
				+ " = " + policyId;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		boolean flag = false;
		// moveToFirst is false when the result has no rows, so the flag stays false.
		if (cur != null && cur.moveToFirst()) {
			flag = true;
		}
		// The cursor is closed whether or not a row was found.
		if (cur != null) {
			cur.close();
		}
		return flag;
	}
	
	/**
	 * 获取全部的数据
	 * @return
	 */
	public List<DisplayRegisterBean> getAllDisplayRegister(){
		List<DisplayRegisterBean> dataList = new ArrayList<DisplayRegisterBean>();
		// Rows come back with the highest registerId first.
		String sql = "select * from "  + TABLE_DISPLAY_REGISTER + " order by " 
					+ DisplayRegisterColumns.TABLE_REGISTER_ID + " desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		//读取数据，存储到数组中
		if(cur != null && cur.moveToFirst()){ 			
			// do-while because moveToFirst already sits on the first row; a plain while on
			// moveToNext would skip it.
			do{
				DisplayRegisterBean item = new DisplayRegisterBean();
				setItemData( cur, item );                
				dataList.add(item);
			}while(cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		// With no rows this returns an empty list, not null, unlike the policy and shop lookups
		// below.
		return dataList;
	}
	
	/**
	 * 获取待申请的数据
	 * @param policyId
	 * @param shopId
	 * @param submitStatus
	 * @return 无数据时返回null
	 */
	public List<DisplayRegisterBean> getDisplayRegisterWaitSubmit(int policyId, int shopId, int submitStatus){
		List<DisplayRegisterBean> dataList = new ArrayList<DisplayRegisterBean>();
		// All three filters must match; startDate is a TEXT column, so "desc" orders by string
		// comparison, not by parsed date.
		String sql = "select * from "  + TABLE_DISPLAY_REGISTER + " where " + DisplayRegisterColumns.TABLE_POLICY_ID 
				+ " = " + policyId + " and " + DisplayRegisterColumns.TABLE_SHOP_ID
				+ " = " + shopId + " and " + DisplayRegisterColumns.TABLE_SUBMIT_STATUS
				+ " = " + submitStatus
				+ " order by " 
					+ DisplayRegisterColumns.TABLE_START_DATE + " desc" ;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		//读取数据，存储到数组中
		if(cur != null && cur.moveToFirst()){ 			
			do{
				DisplayRegisterBean item = new DisplayRegisterBean();
				setItemData( cur, item );                
				dataList.add(item);
			}while(cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		// An empty result becomes null here, so callers must check for null rather than for an
		// empty list.
		if (dataList.size() <= 0) {
			dataList = null;
		}
		return dataList;
	}
	
	/**
	 * 根据政策和门店获取数据
	 * @param policyId
	 * @param shopId
	 * @return 无数据时返回null
	 */
	public List<DisplayRegisterBean> getDisplayRegister(int policyId, int shopId){
		List<DisplayRegisterBean> dataList = new ArrayList<DisplayRegisterBean>();
		// Same as getDisplayRegisterWaitSubmit but without the submitStatus filter, so rows in
		// every submit status are returned.
		String sql = "select * from "  + TABLE_DISPLAY_REGISTER + " where " + DisplayRegisterColumns.TABLE_POLICY_ID 
				+ " = " + policyId + " and " + DisplayRegisterColumns.TABLE_SHOP_ID
				+ " = " + shopId + " order by " 
				+ DisplayRegisterColumns.TABLE_START_DATE + " desc" ;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		//读取数据，存储到数组中
		if(cur != null && cur.moveToFirst()){ 			
			do{
				DisplayRegisterBean item = new DisplayRegisterBean();
				setItemData( cur, item );                
				dataList.add(item);
			}while(cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		if (dataList.size() <= 0) {
			// Empty also becomes null here, matching getDisplayRegisterWaitSubmit.
			dataList = null;
		}
		return dataList;
	}
	
	/**
	 * 根据投放状态获取数据
	 * @param putState
	 * @return
	 */
	public List<DisplayRegisterBean> getDisplayRegisterByPutState(int putState){
		List<DisplayRegisterBean> dataList = new ArrayList<DisplayRegisterBean>();
		String sql = "select * from "  + TABLE_DISPLAY_REGISTER + " where " + DisplayRegisterColumns.TABLE_PUT_STATE 
				+ " = " + putState + " order by " 
				+ DisplayRegisterColumns.TABLE_START_DATE + " desc" ;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		//读取数据，存储到数组中
		if(cur != null && cur.moveToFirst()){ 			
			do{
				DisplayRegisterBean item = new DisplayRegisterBean();
				setItemData( cur, item );                
				dataList.add(item);
			}while(cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		// Returns an empty list, never null, when nothing matches.
		return dataList;
	}
	
	/**
	 * 设置数据
	 * @param cur
	 * @param item
	 */
	private void setItemData( Cursor cur, DisplayRegisterBean item ){
		// Each value is looked up by column name through getColumnIndex, so column order in the
		// CREATE statement does not matter; int columns are read with getInt and TEXT columns with
		// getString, matching how saveDisplayRegister stored them.
		item.setRegisterId(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_REGISTER_ID)));
		item.setShopId(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_SHOP_ID)));
		item.setShowTypeId(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_SHOW_TYPE_ID)));
		item.setSubmitStatus(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_SUBMIT_STATUS)));
		item.setPutStatus(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_PUT_STATUS)));
		item.setGift(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_GIFT)));
		item.setAwardMoney(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_AWARD_MONEY)));
		item.setIsSendGift(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_IS_SENDGIFT)));
		item.setPolicyId(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_POLICY_ID)));
		item.setFlowNo(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_FLOW_NO)));
		item.setFlowType(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_FLOW_TYPE)));
		item.setName(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_NAME)));
		item.setProjectName(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_PROJECT_NAME)));
		item.setProjectNo(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_PROJECT_NO)));
		item.setFeeTypeId(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_FEE_TYPE_ID)));
		item.setShowTypeAry(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_SHOW_TYPE_ARY)));
		item.setStartDate(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_START_DATE)));
		item.setEndDate(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_END_DATE)));
		item.setExecuteTime(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_EXCUTE_TIME)));
		item.setPutMoney(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_PUT_MONEY)));
		item.setPutType(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_PUT_TYPE)));
		item.setLeaveShopNum(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_LEAVE_SHOP_NUM)));
		item.setTotalShopNum(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_TOTAL_SHOP_NUM)));
		item.setState(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_STATE)));
		item.setPutState(cur.getInt(cur.getColumnIndex(DisplayRegisterColumns.TABLE_PUT_STATE)));
		item.setContent(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_CONTENT)));
		item.setFranchiser(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_FRANCHISER)));
		item.setMarket(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_MARKET)));
		item.setBrand(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_BRAND)));
		item.setPresetGift(cur.getString(cur.getColumnIndex(DisplayRegisterColumns.TABLE_PRESETGIFT)));
	}
	
	//清空表数据
	public void clearTableData(){
		// Deletes every row but keeps the table; parserDisplayRegister clears through
		// DBUtils.clearTable instead.
		String sql = "delete from " + TABLE_DISPLAY_REGISTER;
		mSQLiteDatabase.execSQL(sql);
	}

	/**
	 * Expects str to be a JSON array whose element 0 is an array of bean objects and whose element
	 * 1 is an array whose first object holds totalCount; for [[{...},{...}],[{"totalCount":42}]]
	 * two beans are added and saved and 42 is returned.
	 */
	public int parserDisplayRegister(int ack, String str, List<DisplayRegisterBean> displayList, int shopId) {
		int totalCount = 0;
    	// A null or empty str returns 0 without clearing or saving anything.
    	if(!TextUtils.isEmpty(str)){
    		// With ack 3 the table is emptied before parsing, so if parsing then throws the table
    		// stays empty.
    		if(ack == 3){
    			//清DisplayRegister表
    			DBUtils.getInstance().clearTable(DisplayRegisterDB.TABLE_DISPLAY_REGISTER);
			}
    		try {
				JSONArray jsonArray = new JSONArray(str);
				// Both elements are read back as text and parsed again, element 0 by fastjson into
				// beans and element 1 by org.json.
				String displpay = jsonArray.getString(0);
				String total = jsonArray.getString(1);
				JSONArray totalArr = new JSONArray(total);
				List<DisplayRegisterBean> displayRegister = JSON.parseArray(displpay, DisplayRegisterBean.class);
				// The shop id from the JSON is overwritten with the caller's shopId, so later
				// lookups by shop match this value.
				for (DisplayRegisterBean displayRegisterBean : displayRegister) {
					displayRegisterBean.setShopId(shopId);
				}
				// The caller's list gets every parsed bean, including those saveDisplayRegister
				// then skips as already stored.
				displayList.addAll(displayRegister);
    			saveDisplayRegister(displayRegister);
				// optInt yields 0 when totalCount is absent; if reading it throws, the beans have
				// already been added and saved and 0 is returned.
				totalCount = totalArr.getJSONObject(0).optInt("totalCount");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (com.alibaba.fastjson.JSONException e) {
				e.printStackTrace();
			}
		}
		return totalCount;
	}
}

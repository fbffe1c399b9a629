/*
 * Keeps a local SQLite table of shops linked to a combined inspection and audit visit, and parses
 * the server reply that fills it. parserQueryVisitShop turns a three-part JSON reply into
 * VisitShopQueryForm objects and returns the server's totalCount. saveInspectCheckShop writes
 * those forms as rows tagged with a check type. getInspectCheckShopList reads every row back into
 * forms. updateCheckFinishState, deleteData and clearOverdueCheckShopData change rows in place
 * through the DBUtils singleton, while the read goes straight to the inherited mSQLiteDatabase.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <b>审核与巡查关联的客户表操作类：</b><br>
 * 功能描述: 审核与巡查关联的客户表
 *  1.增加审核与巡查关联的客户表
 *  2.获取审核与巡查关联的客户表
 *  3.更改审核与巡查关联店的求拜访结果
 *  4.删除审核与巡查关联的客户表的条目
 *  5.清空审核与巡查关联的客户表的所有条目
 *  6.解析审核与巡查关联的客户信息（JSONArray）
 */
public class InspectCheckShopDB extends DBTableManager{
	private static InspectCheckShopDB mInstance;
	
	/**
	 * Lazily creates one shared instance on first call. After clearInstance, the next call builds
	 * a fresh object.
	 */
	public static InspectCheckShopDB getInstance(){
		if (mInstance == null){
			mInstance = new InspectCheckShopDB();
		}
		return mInstance;
	}
	
	/**
	 * Drops only the static reference. Callers that still hold the old object can keep using it.
	 */
	public void clearInstance(){
		if (mInstance != null){
			mInstance = null;
		}
	}
	/*------------------------------------------审核与巡查客户表，二合一-----------------------------------------*/
	/**
	 * 	巡查与审核关联的客户表字段
	 *TABLE_WORK_INSPECTCHECK_SHOP
	 */
	public interface InspectCheckShopColumns extends BaseColumns {
		/**
		 * Column names used both in the CREATE statement and as ContentValues and cursor keys, so
		 * a rename here changes both the schema and every read and write.
		 */
		String TABLE_SHOPID = "shopId";
		String TABLE_SHOPNAME = "shopname";
		String TABLE_SHOPADDRESS = "shopaddress";
		String TABLE_POLICY_STATE = "policyState";
		String TABLE_SALE_COMMODITY = "saleCommodity";
		String TABLE_VISITPERSONID = "visitPersonId";
		String TABLE_BJ_VISITPERSONID = "bj_visitPersonId";
		String TABLE_DISTANCE = "distance";
		String TABLE_LON = "lon";
		String TABLE_LAT = "lat";
		
		String TABLE_VISITID = "visitId";
		String TABLE_BJ_VISITID = "bj_visitId";
		String TABLE_STARTTIME = "starttime";
		String TABLE_BJ_STARTTIME = "bj_starttime";
		String TABLE_ENDTIME = "endtime";
		String TABLE_BJ_ENDTIME = "bj_endtime";
		String TABLE_SHEMEID = "shemeid";
		String TABLE_BJ_SHEMEID = "bj_shemeid";
		String TABLE_CHECKTYPE = "checktype";
		String TABLE_IS_FINISH = "isFinish";//0：未完成，1：完成
	}
	/**
	 * 巡查与审核关联的客户表
	 */
	public static final String TABLE_WORK_INSPECTCHECK_SHOP = "table_work_inspectcheck_shop";
	/**
	 * _id is the SQLite row key. lon, lat and distance are stored as INTEGER, so they come back
	 * through getInt and hold whole numbers only. IF NOT EXISTS leaves an existing table, with its
	 * old columns, untouched.
	 */
	public static final String CREATE_TABLE_WORK_INSPECTCHECK_SHOP = "CREATE TABLE IF NOT EXISTS " + TABLE_WORK_INSPECTCHECK_SHOP + " (_id INTEGER PRIMARY KEY," 
													  					+ InspectCheckShopColumns.TABLE_SHOPID  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_SHOPNAME  + " TEXT," 
	                                                  					+ InspectCheckShopColumns.TABLE_SHOPADDRESS  + " TEXT," 
	                                                  					+ InspectCheckShopColumns.TABLE_POLICY_STATE + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_SALE_COMMODITY  + " TEXT," 
	                                                  					+ InspectCheckShopColumns.TABLE_DISTANCE  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_LON  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_LAT  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_IS_FINISH  + " INTEGER," 
	                                                  					
	                                                  					+ InspectCheckShopColumns.TABLE_VISITPERSONID  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_VISITID  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_SHEMEID  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_STARTTIME  + " TEXT," 
	                                                  					+ InspectCheckShopColumns.TABLE_ENDTIME  + " TEXT," 
	                                                  					
	                                                  					+ InspectCheckShopColumns.TABLE_BJ_VISITPERSONID  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_BJ_VISITID  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_BJ_SHEMEID  + " INTEGER," 
	                                                  					+ InspectCheckShopColumns.TABLE_BJ_STARTTIME  + " TEXT," 
	                                                  					+ InspectCheckShopColumns.TABLE_BJ_ENDTIME  + " TEXT," 
	                                                  					+ InspectCheckShopColumns.TABLE_CHECKTYPE  + " INTEGER)";
	/**
	 * 保存巡查与审核关联的所有客户信息，已存在的条目跳过
	 * @param visitshopformlist
	 * @param type 检查类型
	 */
	public void saveInspectCheckShop(List<VisitShopQueryForm> visitshopformlist, int type){
		// Null or empty input returns at once without touching the table.
		if ((visitshopformlist == null) || (visitshopformlist.size() == 0)){
			return;
		}
		int count = visitshopformlist.size();
		for(int i = 0; i < count; i++){
			VisitShopQueryForm form = new VisitShopQueryForm();
			form = visitshopformlist.get(i);
	    	// The visitId and shopId pair of each form goes to isExistby2Id, and a form is skipped
	    	// when it returns true. Saving the same list twice therefore adds no second row for a
	    	// pair already stored.
	    	if(DBUtils.getInstance().isExistby2Id(TABLE_WORK_INSPECTCHECK_SHOP, 
											    	InspectCheckShopColumns.TABLE_VISITID, 
											    	form.getVisitId(), 
											    	InspectCheckShopColumns.TABLE_SHOPID, 
											    	form.getShopId())){
	    		continue;
			}
			ContentValues values = new ContentValues();
			values.put(InspectCheckShopColumns.TABLE_SHOPID, form.getShopId());
			values.put(InspectCheckShopColumns.TABLE_SHOPNAME, form.getShopName());
			values.put(InspectCheckShopColumns.TABLE_SHOPADDRESS, form.getShopAddress());
			values.put(InspectCheckShopColumns.TABLE_POLICY_STATE, form.getPolicyState());
			// The commodity text is wrapped in square brackets before storage. For example "3,7"
			// is stored as "[3,7]", and getInspectCheckShopList returns it with the brackets.
			values.put(InspectCheckShopColumns.TABLE_SALE_COMMODITY,  "[" + form.getSaleCommodity() + "]");
			values.put(InspectCheckShopColumns.TABLE_DISTANCE, form.getDistance());
			values.put(InspectCheckShopColumns.TABLE_LON, form.getLon());
			values.put(InspectCheckShopColumns.TABLE_LAT, form.getLat());
			values.put(InspectCheckShopColumns.TABLE_VISITPERSONID, form.getVisitPersonId());
			values.put(InspectCheckShopColumns.TABLE_VISITID, form.getVisitId());
			values.put(InspectCheckShopColumns.TABLE_STARTTIME, form.getStartTime());
			values.put(InspectCheckShopColumns.TABLE_ENDTIME, form.getEndTime());
			values.put(InspectCheckShopColumns.TABLE_SHEMEID, form.getSchemeId());
			values.put(InspectCheckShopColumns.TABLE_BJ_VISITPERSONID, form.getBjVisitPersonId());
			values.put(InspectCheckShopColumns.TABLE_BJ_VISITID, form.getBjVisitId());
			values.put(InspectCheckShopColumns.TABLE_BJ_STARTTIME, form.getBjStartTime());
			values.put(InspectCheckShopColumns.TABLE_BJ_ENDTIME, form.getBjEndTime());
			values.put(InspectCheckShopColumns.TABLE_BJ_SHEMEID, form.getBjSchemeId());
			// The caller's type is written to every row of this batch. isFinish is not set here;
			// updateCheckFinishState sets it later.
			values.put(InspectCheckShopColumns.TABLE_CHECKTYPE, type);				
			DBUtils.getInstance().AddData(values, TABLE_WORK_INSPECTCHECK_SHOP);
		}
	}
	
	/**
	 * 获得表中所有巡查与审核关联的客户信息
	 * @return
	 */
	public ArrayList<VisitShopQueryForm> getInspectCheckShopList(){
		ArrayList<VisitShopQueryForm> visitshopinfolist = new ArrayList<VisitShopQueryForm>();
		// No columns are named, so every column, including the unique _id, is selected. For that
		// reason the distinct flag cannot merge any two rows.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_INSPECTCHECK_SHOP,
															null, null, null, null,
															null, null, null);
		// With no cursor or no rows, an empty list is returned, never null, and any cursor is
		// closed first.
		if ((cur==null) || (cur.getCount() <= 0)) {
			if (cur != null) {
				cur.close();
			}
			return visitshopinfolist;
		}
		VisitShopQueryForm visitshopinfo;					
		// Each row becomes one new form. Columns are looked up by name, so the column order in the
		// CREATE statement does not matter here.
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			visitshopinfo = new VisitShopQueryForm();
			visitshopinfo.setShopId(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_SHOPID)));
			visitshopinfo.setShopName(cur.getString(cur.getColumnIndex(InspectCheckShopColumns.TABLE_SHOPNAME)));
			visitshopinfo.setShopAddress(cur.getString(cur.getColumnIndex(InspectCheckShopColumns.TABLE_SHOPADDRESS)));
			visitshopinfo.setPolicyState(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_POLICY_STATE)));
			visitshopinfo.setSaleCommodity(cur.getString(cur.getColumnIndex(InspectCheckShopColumns.TABLE_SALE_COMMODITY)));
			visitshopinfo.setDistance(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_DISTANCE)));
			visitshopinfo.setVisitPersonId(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_VISITPERSONID)));
			visitshopinfo.setLat(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_LAT)));
			visitshopinfo.setLon(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_LON)));
			visitshopinfo.setVisitId(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_VISITID)));
			visitshopinfo.setStartTime(cur.getString(cur.getColumnIndex(InspectCheckShopColumns.TABLE_STARTTIME)));
			visitshopinfo.setEndTime(cur.getString(cur.getColumnIndex(InspectCheckShopColumns.TABLE_ENDTIME)));
			visitshopinfo.setSchemeId(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_SHEMEID)));
			// checkType and isFinish are read back here, although the parser never fills them;
			// they exist only as table columns.
			visitshopinfo.setCheckType(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_CHECKTYPE)));
			visitshopinfo.setIsFinish(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_IS_FINISH)));
			
			visitshopinfo.setBjVisitPersonId(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_BJ_VISITPERSONID)));
			visitshopinfo.setBjVisitId(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_BJ_VISITID)));
			visitshopinfo.setBjStartTime(cur.getString(cur.getColumnIndex(InspectCheckShopColumns.TABLE_BJ_STARTTIME)));
			visitshopinfo.setBjEndTime(cur.getString(cur.getColumnIndex(InspectCheckShopColumns.TABLE_BJ_ENDTIME)));
			visitshopinfo.setBjSchemeId(cur.getInt(cur.getColumnIndex(InspectCheckShopColumns.TABLE_BJ_SHEMEID)));
			
			visitshopinfolist.add(visitshopinfo);
		}
		// Closes the cursor after the last row, once the list is fully built.
		if (cur != null) {
			cur.close();
		}
		return visitshopinfolist;
	}
	
	/**
	 * 更新关联数据的结束状态
	 * @param shopId
	 * @param relatedVisitId 即visitid
	 * @param isFinish 0：未完成，1：已完成
	 */
	public void updateCheckFinishState(int shopId, int relatedVisitId, int isFinish){
		ContentValues values = new ContentValues();
		values.put(InspectCheckShopColumns.TABLE_IS_FINISH, isFinish);
		// Only rows that match both shopId and visitId get the new isFinish value. The same shop
		// under another visit keeps its state.
		DBUtils.getInstance().updateTable(TABLE_WORK_INSPECTCHECK_SHOP, values, 
											InspectCheckShopColumns.TABLE_SHOPID, shopId,
											InspectCheckShopColumns.TABLE_VISITID, relatedVisitId);

	}
	/**
	 * @功能描述：通过表的shopid删除表中的条目
	 * @param shopid
	 * void
	 */
	public void deleteData(int shopid){
		// The condition is on shopId alone, so rows for that shop under every visitId are
		// targeted.
		DBUtils.getInstance().DeleteDataByCondition(TABLE_WORK_INSPECTCHECK_SHOP, InspectCheckShopColumns.TABLE_SHOPID,  shopid);
	}
	
	/**
	 * 清空巡查与审核关联的客户表数据
	 */
	public void clearOverdueCheckShopData(){
		// Clears the whole table, whatever checktype or isFinish the rows hold.
		DBUtils.getInstance().clearTable(TABLE_WORK_INSPECTCHECK_SHOP);
	}
	
	/**
	 * 解析审核与巡查关联的客户信息（JSONArray）
	 * @param resultStr
	 * @param inspectchecklist 解析结果追加到此列表
	 * @return totalCount
	 */
	public int parserQueryVisitShop(String resultStr, ArrayList<VisitShopQueryForm> inspectchecklist){
		// Returns 0 and leaves the list unchanged when the reply is empty or there is no list to
		// fill.
		if (TextUtils.isEmpty(resultStr) || (inspectchecklist == null)) {
			return 0;
		}
		int ack = 0;
		try {
			// The reply is an outer array. Element 0 holds the shop objects, element 1 holds the
			// matching visit objects, and element 2 holds an object with totalCount. getString
			// followed by a new parse accepts each inner array either nested or encoded as a
			// string.
			JSONArray json = new JSONArray(resultStr);												
			JSONArray json0 = new JSONArray(json.getString(0));//客户信息		
			JSONArray json1 = new JSONArray(json.getString(1));//本次审核与巡查关联的拜访信息
			// The two arrays are paired by index, so unequal lengths return 0 before anything is
			// added.
			if(json0.length() != json1.length()){
				return 0;
			}
			// Shop fields come from the i-th element of json0 and visit fields from the i-th
			// element of json1. With two shops and two visits, two forms are appended.
			for(int i = 0; i < json0.length(); i++){
				JSONObject jsonobject1 = json0.getJSONObject(i);
				JSONObject jsonobject2 = json1.getJSONObject(i);
				
				VisitShopQueryForm visitshopquery = new VisitShopQueryForm();
				visitshopquery.setShopName(jsonobject1.optString("shopName"));
				visitshopquery.setShopId(jsonobject1.optInt("shopId"));
				visitshopquery.setShopAddress(jsonobject1.optString("shopAddress"));
				visitshopquery.setPolicyState(jsonobject1.optInt("policyState"));
				visitshopquery.setSaleCommodity(jsonobject1.optString("saleCommodity"));
				visitshopquery.setLon(jsonobject1.optInt("lon"));
				visitshopquery.setLat(jsonobject1.optInt("lat"));
				visitshopquery.setDistance(jsonobject1.optInt("distance"));

				// Server keys with the bj prefix go to the Bj setters, and isBelongBJ is kept only
				// on the form.
				visitshopquery.setBjEndTime(jsonobject2.optString("bjEndTime"));
				visitshopquery.setBjSchemeId(jsonobject2.optInt("bjSchemeId"));
				visitshopquery.setBjStartTime(jsonobject2.optString("bjStartTime"));
				visitshopquery.setBjVisitId(jsonobject2.optInt("bjVisitId"));	
				visitshopquery.setBjVisitPersonId(jsonobject2.optInt("bjVisitPersonId"));
				visitshopquery.setIsBelongBJ(jsonobject2.optInt("isBelongBJ"));
				
				// Server keys with the bjj prefix fill the unprefixed visit fields (visitId,
				// schemeId, times, person). saveInspectCheckShop later uses these as the duplicate
				// key.
				visitshopquery.setEndTime(jsonobject2.optString("bjjEndTime"));
				visitshopquery.setSchemeId(jsonobject2.optInt("bjjSchemeId"));
				visitshopquery.setStartTime(jsonobject2.optString("bjjStartTime"));
				visitshopquery.setVisitId(jsonobject2.optInt("bjjVisitId"));
				visitshopquery.setVisitPersonId(jsonobject2.optInt("bjjVisitPersonId"));
				visitshopquery.setIsBelongBJJ(jsonobject2.optInt("isBelongBJJ"));		
				// Forms are appended to the caller's list, never replacing it, so earlier contents
				// stay in front.
				inspectchecklist.add(visitshopquery);
			}
			// The return value is the server's totalCount, not the number parsed. For example, a
			// third element of [{"totalCount":15}] returns 15 even if only two forms were added.
			json = new JSONArray(json.getString(2));
			ack = json.getJSONObject(0).optInt("totalCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ack;
	}
}

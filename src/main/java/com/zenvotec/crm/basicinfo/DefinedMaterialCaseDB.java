/*
 * Stores custom material campaign records and decides which campaigns apply to which shops. Each
 * row carries channel and franchiser id lists that are matched against shop data read from ShopDB.
 * It also holds a JSON "defined" array of markId/value objects, and its "endDate" entry decides
 * whether the campaign is still valid. getFixedMaterialCaseList combines the validity check with
 * the per-shop match, and setMaterialCaseLevelPoint updates the issued and remaining counters
 * after a hand-out. Id comparison goes through containsId, which splits list strings on non-word
 * characters, so both ";"-separated lists and JSON-style arrays of ids match.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefinedMaterialCaseDB extends DBTableManager{

	 public static final String TABLE_BASIC_DEFINEDMATERIALCASE = "table_basic_definedmaterialcase";
	 
	 /**
	  * _ID is the primary key, and the id column is not unique. Lookups by id read the first
	  * matching row.
	  */
	 public static final String CREATE_TABLE_BASIC_DEFINEDMATERIALCASE = "CREATE TABLE  IF NOT EXISTS "+
	 TABLE_BASIC_DEFINEDMATERIALCASE + " ("
	 + AckDefinedMaterialCaseColumns._ID + " INTEGER PRIMARY KEY,"
	 + AckDefinedMaterialCaseColumns.TABLE_ID + " INTEGER,"
	 +AckDefinedMaterialCaseColumns.TABLE_CHANNELIDS + " TEXT,"
	 +AckDefinedMaterialCaseColumns.TABLE_FRANCHISERIDS + " TEXT,"
	 + AckDefinedMaterialCaseColumns.TABLE_TOTALPOINT + " INTEGER,"
	 + AckDefinedMaterialCaseColumns.TABLE_LEAVE_POINT + " INTEGER,"
	 + AckDefinedMaterialCaseColumns.TABLE_PUT_POINT + " INTEGER,"
	 + AckDefinedMaterialCaseColumns.TABLE_DEFINED + " TEXT,"
	 + AckDefinedMaterialCaseColumns.TABLE_PUT_MODE + " INTEGER,"
	 + AckDefinedMaterialCaseColumns.TABLE_APPROVE_MODE + " INTEGER,"
	 + AckDefinedMaterialCaseColumns.TABLE_STATE + " INTEGER,"
	 + AckDefinedMaterialCaseColumns.TABLE_FLAG + " INTEGER"
	 + ")";
	 
	 private static DefinedMaterialCaseDB mInstance = null;
	 public static DefinedMaterialCaseDB getInstance(){
		 if(null == mInstance){
			 mInstance = new DefinedMaterialCaseDB();
		 }
		 return mInstance;
	 }
	 /**
	  * Also clears the instance's database reference before dropping the static reference.
	  */
	 public void clearInstance(){
		 if(null != mInstance){
			 if(mInstance.mSQLiteDatabase != null){
				 mInstance.mSQLiteDatabase = null;
			 }
			 mInstance = null;
		 }
	 }
	
	/**
	 * 判断自定义POP是否适用于当前门店
	 * @param shopId
	 * @param channelIdStr
	 * @param franchiserIdStr
	 */
	public boolean isMaterialCaseFixedCurrentShop(int shopId, String channelIdStr,String franchiserIdStr){
		// An empty channel or franchiser filter matches any shop, and both conditions must hold. A
		// shop with an empty franchiser string never matches. Example: channelIdStr "2;5" with
		// shop channel 5 sets isChannel. franchiserIdStr "8;9" against shop franchisers ["9"]
		// splits into "8" and "9", and containsId finds "9" in the shop string.
		boolean result = false;
		boolean isfranshier = false;
		boolean isChannel = false;
		int shopChannel =  ShopDB.getInstance().getShopDetailInfo(shopId).getChannelId();
		String shopFranchiserIds = ShopDB.getInstance().getShopDetailInfo(shopId).getFranchiser();
		if(shopFranchiserIds==null || shopFranchiserIds.length() == 0){
			return result;
		}
		
		if(channelIdStr == null || channelIdStr.length() == 0){
			isChannel = true;
		}
		if(franchiserIdStr == null || franchiserIdStr.length() == 0){
			isfranshier = true;
		}
		
		if (!isChannel) {
			// The shop's channel id is matched against the ids listed in channelIdStr.
			if(containsId(channelIdStr, String.valueOf(shopChannel))){
				isChannel = true;
			}
		}
		
		if (!isfranshier) {
			String[] franchiserIdArray = franchiserIdStr.split(";");
			if(franchiserIdArray == null){
				return result;
			}
			for (int i = 0; i < franchiserIdArray.length; i++) {
				if(containsId(shopFranchiserIds, franchiserIdArray[i])){
					isfranshier = true;
				}
			}
		}
		
		if(isfranshier && isChannel){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Splits idList on runs of non-word characters, skipping the empty leading part a bracket or
	 * quote produces. Example: "[\"3\",\"7\"]" yields "3" and "7". The match is exact after
	 * trimming id, so "03" does not match "3". A null argument returns false.
	 */
	private static boolean containsId(String idList, String id){
		if(idList == null || id == null){
			return false;
		}
		String target = id.trim();
		String[] parts = idList.split("\\W+");
		for (int i = 0; i < parts.length; i++) {
			if(parts[i].length() > 0 && parts[i].equals(target)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Filters all shops by the case's conditions. When both conditions are empty it returns
	 * ShopDB's list itself, not a copy. Otherwise the channel filter runs first and the franchiser
	 * filter works on its result.
	 */
	public ArrayList<FormShop> getShopInfo(String channelIdStr,String franchiserIdStr){
		ArrayList<FormShop> shopList = new ArrayList<FormShop>();
		ArrayList<FormShop> tempShopList = ShopDB.getInstance().getAllShopInfo();
		if(tempShopList == null || tempShopList.size()<=0){
			return shopList;
		}
		boolean isChannelEmpty = TextUtils.isEmpty(channelIdStr)?true:false;
		boolean isFranshierEmpty = TextUtils.isEmpty(franchiserIdStr)?true:false;
	    if(isChannelEmpty && isFranshierEmpty){
			return tempShopList;
		}else{
			//先通过渠道类别过滤一次
			if(!isChannelEmpty){
				int shopNum = tempShopList.size();
				for (int i = 0; i < shopNum; i++) {
					FormShop form = tempShopList.get(i);
					int channelId = form.getChannelId();
					if(containsId(channelIdStr, String.valueOf(channelId))){
						shopList.add(form);
					}
				}
				
				//只填了渠道类别条件
				if(isFranshierEmpty){
					return shopList ;
				}else{
					// Clears the list obtained from ShopDB, then continues with the
					// channel-filtered shops as the input for the franchiser pass.
					tempShopList.clear();
					tempShopList = shopList;
					shopList = new ArrayList<FormShop>();
				}
			}
			
			
			//填写了客户类别
			if(!isFranshierEmpty){
				int shopNum = tempShopList.size();
				for (int i = 0; i < shopNum; i++) {
					FormShop form = tempShopList.get(i);
					// Shop franchisers must parse as a JSON array. Shops with null, unparsable or
					// empty values are skipped.
					JSONArray ary = null;
					try {
						if(form.getFranchiser() != null){
							ary = new JSONArray(form.getFranchiser());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(ary == null ||(null != ary && ary.length() <= 0)){
						continue;
					}else{
						for(int j=0; j<ary.length();j++){
							try {
								String franshierId = ary.getString(j);
								if(containsId(franchiserIdStr, franshierId)){
									shopList.add(form);
									// Stops after the first matching franchiser so that a shop is
									// added at most once.
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			
		}
		
		return shopList;
		
	}
	
	/**
	 * Appends valid cases that match the shop to the caller's list, and returns that list's full
	 * size, including entries already present. It returns 0 when the table is empty, whatever the
	 * list already holds.
	 */
	public int getFixedMaterialCaseList(List<FormDefinedMaterialCase> mMaterialCaseList,int mShopId){
		
		ArrayList<FormDefinedMaterialCase> tempMaterialCaseList = getAllMaterialCase();
		if(tempMaterialCaseList.size() != 0){
			for(int i=0;i<tempMaterialCaseList.size();i++){
				FormDefinedMaterialCase materialCaseItem = tempMaterialCaseList.get(i);
				String channelIdStr = materialCaseItem.getChannelIds();
				String franchiserIdStr = materialCaseItem.getFranchiserIds();
				if(isValid(materialCaseItem.getDefined())){
					if(isMaterialCaseFixedCurrentShop(mShopId, channelIdStr, franchiserIdStr)){
						mMaterialCaseList.add(materialCaseItem);
					}
				}
			}
			return mMaterialCaseList.size();
		}else{
			return 0;
		}
	}
	
	/**
	 * Loads every row in storage order.
	 */
	public ArrayList<FormDefinedMaterialCase> getAllMaterialCase(){
		ArrayList<FormDefinedMaterialCase> formMaterialCase = new ArrayList<FormDefinedMaterialCase>();
	 	Cursor cur = this.mSQLiteDatabase.query(true,TABLE_BASIC_DEFINEDMATERIALCASE, null, null, null, null, null, null, null);
		if(cur!=null && cur.getCount()>0){
			cur.moveToFirst();
			do{
				FormDefinedMaterialCase materialCaseItem = new FormDefinedMaterialCase();
				setForm(cur, materialCaseItem);
				formMaterialCase.add(materialCaseItem);
			}while(cur.moveToNext());
		}
		if(cur !=null){
			cur.close();
		}
		return formMaterialCase;
	}
	
	/**
	 * Looks for the first object whose markId is "endDate". A case is valid when GpsUtils reports
	 * the current date as before that end date. When no endDate entry exists, "" is passed as the
	 * end date. Empty or malformed JSON yields false.
	 */
	private boolean isValid(String defined){
		boolean valid = false;
		if (TextUtils.isEmpty(defined))
		{
			return valid;
		}
		try
		{
			JSONArray totalArray = new JSONArray(defined);
			int size = totalArray.length();
			JSONObject formobj;
			String endDate = "";
			for(int i=0;i<size;i++){
				formobj = totalArray.getJSONObject(i);
				if(formobj.optString("markId").equals("endDate")){
					endDate = formobj.optString("value");
					break;
				}
			}
			if ((GpsUtils.isStartDateBeforeEndDate(GpsUtils.getDate(), endDate))) {
				valid =true;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return valid;
	}
	
	/** 
	 * 获取有效的自定义物料方案
	 */
	public ArrayList<FormDefinedMaterialCase> getValidMaterialCase(){
		 // Same as getAllMaterialCase, but only keeps cases that pass isValid.
		 ArrayList<FormDefinedMaterialCase> formMaterialCase = new ArrayList<FormDefinedMaterialCase>();
		 Cursor cur = this.mSQLiteDatabase.query(true,TABLE_BASIC_DEFINEDMATERIALCASE, null, null, null, null, null, null, null);
		 if(cur!=null && cur.getCount()>0){
		  cur.moveToFirst();
		  do{
		   FormDefinedMaterialCase materialCaseItem = new FormDefinedMaterialCase();
		   setForm(cur, materialCaseItem);
		   if(isValid(materialCaseItem.getDefined())){
		    formMaterialCase.add(materialCaseItem);
		   }
		  }while(cur.moveToNext());
		 }
		 if(cur !=null){
		  cur.close();
		 }
		 return formMaterialCase;
	}
	
	
	
	/**
	 * Never returns null. When no row matches, the form is returned as freshly constructed.
	 */
	public FormDefinedMaterialCase getMaterialCase(int caseid){
		FormDefinedMaterialCase materialCaseItem = new FormDefinedMaterialCase();
		Cursor cur = this.mSQLiteDatabase.query(true,TABLE_BASIC_DEFINEDMATERIALCASE, null,AckDefinedMaterialCaseColumns.TABLE_ID+ "=?" , new String[]{Integer.toString(caseid)}, null, null, null, null);
		if(cur!=null && cur.getCount()>0){
			cur.moveToFirst();
			setForm(cur, materialCaseItem);
		}
		if(cur !=null){
			cur.close();
		}
		return materialCaseItem;
	}
	
	/**
	 * Increments put_point by one. Only when putMode is 1 does it also decrement leave_point,
	 * flooring it at 0. Example: leave 3, put 2 and mode 1 become leave 2 and put 3, while mode 2
	 * gives leave 3 and put 3. No row means no update.
	 */
	public void setMaterialCaseLevelPoint(int caseid){
		FormDefinedMaterialCase item = null;
		Cursor cur = this.mSQLiteDatabase.query(true,TABLE_BASIC_DEFINEDMATERIALCASE, null,AckDefinedMaterialCaseColumns.TABLE_ID+ "=?" , new String[]{Integer.toString(caseid)}, null, null, null, null);
		if(cur!=null && cur.getCount()>0){
			item = new FormDefinedMaterialCase();
			cur.moveToFirst();
			setForm(cur, item);
		}
		if(cur !=null){
			cur.close();
		}
		
		if( null != item ){
			int leavePoint = item.getLeavePoint();
			int putPoint = item.getPutPoint();
			int  mPutMode = item.getPutMode();
			//发放数量加1
			putPoint +=1;
			if(mPutMode == 1){
				if( leavePoint >0 ){
					leavePoint -=1;
				}else{
					leavePoint = 0;
				}
			}
			ContentValues cv = new ContentValues();
			cv.put(AckDefinedMaterialCaseColumns.TABLE_LEAVE_POINT, leavePoint);
			cv.put(AckDefinedMaterialCaseColumns.TABLE_PUT_POINT, putPoint);
			DBUtils.getInstance().updateTable(TABLE_BASIC_DEFINEDMATERIALCASE, cv, AckDefinedMaterialCaseColumns.TABLE_ID, caseid);
		}
	}
	
	/**
	 * 获取自定义物料档期活动相关定义值 例如：markId为"name"时获取名称
	 * @param caseId 档期ID
	 * @param markId 对应的value标识，如档期名称对应的值为"name",档期开始时间对应"startDate"值
	 */
	public String getMaterialDefinedValue(int caseId, String markId){
		// Returns the value of the first defined entry whose markId equals the argument, or ""
		// when there is none or the JSON cannot be parsed.
		String value = "";
		FormDefinedMaterialCase materialCase = getMaterialCase(caseId);
		if(markId != null && materialCase != null){
			try {
				JSONArray mDefinedValues = new JSONArray(materialCase.getDefined());
				int size = mDefinedValues.length();
				for(int i=0;i<size;i++){
					JSONObject item = mDefinedValues.getJSONObject(i);
					if(markId.equals(item.optString("markId"))){
						value = item.optString("value");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * Copies every stored column except _ID into the form.
	 */
	private void setForm(Cursor cur, FormDefinedMaterialCase item){
		if (cur == null || item==null) {return;}
		item.setCaseId(cur.getInt(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_ID)));
		item.setChannelIds(cur.getString(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_CHANNELIDS)));
		item.setFranchiserIds(cur.getString(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_FRANCHISERIDS)));
		item.setTotalPoint(cur.getInt(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_TOTALPOINT)));
		item.setLeavePoint(cur.getInt(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_LEAVE_POINT)));
		item.setDefined(cur.getString(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_DEFINED)));
		item.setFlag(cur.getInt(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_FLAG)));
		item.setPutMode(cur.getInt(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_PUT_MODE)));
		item.setApproveMode(cur.getInt(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_APPROVE_MODE)));
		item.setPutPoint(cur.getInt(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_PUT_POINT)));
		item.setState(cur.getInt(cur.getColumnIndex(AckDefinedMaterialCaseColumns.TABLE_STATE)));
	}
	
	/**
	 * Column names for the table. _ID comes from BaseColumns.
	 */
	public static interface AckDefinedMaterialCaseColumns extends BaseColumns
	{
		public static final String TABLE_ID = "id";
		public static final String TABLE_CHANNELIDS = "channelIds";
		public static final String TABLE_FRANCHISERIDS = "franchiserIds";
		public static final String TABLE_TOTALPOINT = "totalpoint";
		public static final String TABLE_LEAVE_POINT = "leave_point";
		public static final String TABLE_PUT_POINT = "put_point";
		public static final String TABLE_DEFINED = "defined";
		public static final String TABLE_FLAG = "flag";
		public static final String TABLE_PUT_MODE = "putMode";//发放方式
		public static final String TABLE_APPROVE_MODE = "approve_mode";//审核方式
		public static final String TABLE_STATE = "state";//档期状态
	}
}

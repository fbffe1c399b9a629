/*
 * Keeps a local SQLite table of franchisers and answers lookups on it through one shared instance.
 * Each read runs a query on the inherited mSQLiteDatabase, walks the cursor, copies columns into
 * FormFranchiser objects and closes the cursor before returning. The column names in
 * AckFranchiserColumns are used both by the CREATE statement and by every read, so schema and
 * mapping change together. isCanOrder combines a system code, the shop record and this table: when
 * the code enables franchisers, a shop may order only if at least one franchiser id listed on the
 * shop is present here.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FranchiserDB extends DBTableManager {
	
	/**
	 * Shared instance, built lazily by getInstance; every caller gets this same object until
	 * clearInstance drops it.
	 */
	private static FranchiserDB mInstance = null;
	
	public static FranchiserDB getInstance() {
		if (mInstance == null) {
			mInstance = new FranchiserDB();
		}
		return mInstance;
	}
	
	/**
	 * Only nulls the static reference, so the next getInstance call builds a fresh FranchiserDB.
	 */
	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}
	
	public interface AckFranchiserColumns extends BaseColumns{
		public static final String TABLE_ID="id"; 
		public static final String TABLE_NAME="name";
		public static final String TABLE_PHONE="phone";
		public static final String TABLE_AREAID="areaId";
		public static final String TABLE_CHANNELID="channelId";
		public static final String TABLE_LINKMAN = "linkman";
		public static final String TABLE_LINKMOBILE = "linkmobile";
		public static final String TABLE_ADDRESS = "address";
		public static final String TABLE_X="x";
		public static final String TABLE_Y="y";
	}
	
	//经销商表
	public static final String TABLE_BASIC_FRANCHISER =
		"table_basic_franchiser";
	
	/**
	 * IF NOT EXISTS lets this run on every start without failing on an existing table. Rows carry
	 * both a local _ID and the id column; every lookup in this class goes by id, never by _ID.
	 */
	public static final String 	CREATE_TABLE_BASIC_FRANCHISER = 
		"CREATE TABLE " +
	     " IF NOT EXISTS " + 
		TABLE_BASIC_FRANCHISER + " (" + 
		AckFranchiserColumns._ID + " INTEGER PRIMARY KEY," + //主键,自增
		AckFranchiserColumns.TABLE_ID + " INTEGER," + //id
		AckFranchiserColumns.TABLE_NAME + " TEXT," + //name
		AckFranchiserColumns.TABLE_PHONE + " TEXT," + 
		AckFranchiserColumns.TABLE_AREAID + " INTEGER,"+
		AckFranchiserColumns.TABLE_LINKMAN + " TEXT,"+
		AckFranchiserColumns.TABLE_LINKMOBILE + " TEXT,"+
		AckFranchiserColumns.TABLE_ADDRESS + " TEXT,"+
		AckFranchiserColumns.TABLE_X + " INTEGER,"+
		AckFranchiserColumns.TABLE_Y + " INTEGER,"+
		AckFranchiserColumns.TABLE_CHANNELID + " INTEGER)";
	
	//从表中取出所有经销商
	public ArrayList<FormFranchiser> getFranshier() {
		// Reads every row in table order, with no sort, and fills all ten fields of each form. If
		// the query throws, the exception is swallowed, cursor stays null and an empty list is
		// returned, so callers cannot tell a failed query from an empty table.
		ArrayList<FormFranchiser> FormFranshier = new ArrayList<FormFranchiser>();
		Cursor cursor = null;
		
		try {
			cursor = mSQLiteDatabase.query(false,TABLE_BASIC_FRANCHISER,
					null,null,null,null,null,null,null);
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if(cursor != null && cursor.getCount() > 0){
			// The do-while reads the current row before moving, so the cursor must start on row
			// one; getCount() > 0 above guarantees that row exists.
			cursor.moveToFirst();
			do{
				FormFranchiser form = new FormFranchiser();
				form.setId(cursor.getInt(cursor.getColumnIndex(
						             		AckFranchiserColumns.TABLE_ID)));
				form.setName(cursor.getString(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_NAME)));
				form.setPhone(cursor.getString(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_PHONE)));
				form.setChannelId(cursor.getInt(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_CHANNELID)));
				form.setAreaId(cursor.getInt(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_AREAID)));
				form.setLinkMan(cursor.getString(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_LINKMAN)));
				form.setLinkMobile(cursor.getString(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_LINKMOBILE)));
				form.setAddress(cursor.getString(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_ADDRESS)));
				form.setX(cursor.getInt(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_X)));
				form.setY(cursor.getInt(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_Y)));
				FormFranshier.add(form);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return FormFranshier;
	}
	
	/**
	 * Returns true whenever the HasDeliver system code is anything but 1. When it is 1, the shop's
	 * franchiser text must be longer than two characters, so null or "[]" returns false at once.
	 * Example: "[5,9]" with only id 9 in the table: i=0 misses, i=1 hits and breaks, giving true;
	 * with neither present the loop ends at i=2 and gives false.
	 */
	public boolean isCanOrder(int mShopId) {
		
		boolean bIsCanOrder = true;
		
		String strHasDeliver = SystemCodeDB.getInstance().getSystemCode("HasDeliver");
    	int nHasDeliver = GpsUtils.strToInt(strHasDeliver);//是否启用经销商
    	//如果启用经销商，就要判断销售的订单未超出可经销范围。  		
		if (1 == nHasDeliver) {
			FormShop formShopDetails=ShopDB.getInstance().getShopDetailInfo(mShopId);
			String strFranchiser = formShopDetails.getFranchiser();
			
			if (strFranchiser != null && strFranchiser.length() > 2) {
				ArrayList<Integer> narrFranchiser = new ArrayList<Integer>();
				// If parsing fails part way, ids read before the bad element stay in the list and
				// are still checked.
				try {
					JSONArray jsonArray = new JSONArray(strFranchiser);
					for(int i = 0; i < jsonArray.length(); i++){
						narrFranchiser.add(jsonArray.getInt(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int i;
				for (i = 0;i < narrFranchiser.size(); i++) {
					int nFranchiserId = narrFranchiser.get(i);
					if (isFranchiserIdExist(nFranchiserId)) {
						bIsCanOrder =true;
						break;
					}
				}
				// Reaching the end means no listed id matched, which also covers text that parses
				// to no ids, such as "[ ]".
				if (i>= narrFranchiser.size()) {
					bIsCanOrder = false;
				}
			} else {
				return false;
			}
		}
		
		return bIsCanOrder;
	}
	
	/**
	 * Like getFranshier, but sorted by id and filling only id and name.
	 */
	public ArrayList<FormFranchiser> getAllFranchiser() {
		
		ArrayList<FormFranchiser> FormFranshier = new ArrayList<FormFranchiser>();
		Cursor cursor = null;
		
		try {
			cursor = mSQLiteDatabase.query(false,TABLE_BASIC_FRANCHISER,
					null,null,null,null,null,AckFranchiserColumns.TABLE_ID,null);
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			do{
				FormFranchiser form = new FormFranchiser();
				form.setId(cursor.getInt(cursor.getColumnIndex(
						             		AckFranchiserColumns.TABLE_ID)));
				form.setName(cursor.getString(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_NAME)));
				FormFranshier.add(form);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null) {
			cursor.close();
		}
		
		return FormFranshier;
	}
	
	//根据经销商名称取得经销商ID
	public int getFranchiserId(String nFranchiserName) {
		// The name is bound as a query argument rather than concatenated into the SQL.
		String strSql = "select "+AckFranchiserColumns.TABLE_ID+" from "+TABLE_BASIC_FRANCHISER
		+ " where "+AckFranchiserColumns.TABLE_NAME + " = ?";
		
		// Stays 0 when no row matches; when several rows share the name the loop keeps
		// overwriting, so the last row returned wins.
		int nFranchiserId = 0;
		
		Cursor cursor = mSQLiteDatabase.rawQuery(strSql, new String[]{String.valueOf(nFranchiserName)});
		if(cursor != null && cursor.moveToFirst()){
			do{
				nFranchiserId = cursor.getInt(cursor.getColumnIndex(
						AckFranchiserColumns.TABLE_ID));
			}while(cursor.moveToNext());
			
		}
		if(cursor != null){
			cursor.close();
		}
		return nFranchiserId;
	}
	
	//根据经销商ID取得经销商名称
    public String getFranchiserName(int nFranchiserId) {
    	
    	// An empty string, not null, comes back when no row has this id; with several matches only
    	// the first is read.
    	String strFranchiserName = "";
    	Cursor cursor = null;
    	
    	try{
    		cursor = mSQLiteDatabase.query(false, TABLE_BASIC_FRANCHISER,null,
    			AckFranchiserColumns.TABLE_ID + "=?", new String[] { Integer.toString(nFranchiserId) }, null,
    		null,null,null);
	    		
	    }
	    catch (Exception e){
	    	if(null != cursor){
	    		cursor.close();
	    	}
	    }
	    		
		if(cursor != null && cursor.getCount() > 0){
		    
	    	cursor.moveToFirst();
	    	strFranchiserName = cursor.getString(cursor.getColumnIndex(AckFranchiserColumns.TABLE_NAME));	    	
		}
		    	
	    if(null != cursor){
	    	cursor.close();
	    }
	    
	    return strFranchiserName;  
	}
    
  //根据经销商ID取得经销商具体信息
    public FormFranchiser getFranchiserDetail(int nFranchiserId){
    	
    	// Stays null when no row matches or the query throws, so callers must check before use.
    	FormFranchiser form = null;
    	Cursor cursor = null;
    	try {
			cursor = mSQLiteDatabase.query(false, // distinct
					TABLE_BASIC_FRANCHISER, // table name
					null, // columns
					AckFranchiserColumns.TABLE_ID + "=?", // selection
					new String[] { Integer.toString(nFranchiserId) }, // selection arguments
					null, // group by
					null, // having
					null, // order by
					null); // limit
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			form = setForm(cursor);
		}
		if(cursor != null){
			cursor.close();	
		}
		return form;  	
    } 
    
	/**
	 * Reads only the cursor's current row, so the caller must have moved to a valid row first; it
	 * fills the same ten fields as getFranshier.
	 */
	private static FormFranchiser setForm(Cursor cursor) {
		FormFranchiser Form = null;
		if (null == cursor) {
			return null;
		}
		
		Form = new FormFranchiser();
		Form.setName(cursor.getString(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_NAME)));
		Form.setPhone(cursor.getString(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_PHONE)));
		Form.setId(cursor.getInt(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_ID)));
		Form.setAreaId(cursor.getInt(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_AREAID)));
		Form.setChannelId(cursor.getInt(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_CHANNELID)));
		Form.setLinkMan(cursor.getString(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_LINKMAN)));
		Form.setLinkMobile(cursor.getString(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_LINKMOBILE)));
		Form.setAddress(cursor.getString(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_ADDRESS)));
		Form.setX(cursor.getInt(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_X)));
		Form.setY(cursor.getInt(cursor.getColumnIndex(
				AckFranchiserColumns.TABLE_Y)));
		return Form;
	}
    
    
	/**
	 * Any matching row makes the result true; distinct does not change that test.
	 */
	public boolean isFranchiserIdExist(int nFranchiserId){
		
		boolean bExist = false;
		
		Cursor cursor = mSQLiteDatabase.query(
				true,
				//table name
				TABLE_BASIC_FRANCHISER,
				//colume
				null,
				//selection
				AckFranchiserColumns.TABLE_ID + "=?",
				//selection arguments
				new String[]{Integer.toString(nFranchiserId)},
				//group by
				null,
				//having
				null,
				//order by
				null,
				//limit
				null
				);
		
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			bExist = true;
			cursor.close();
		}else{
			if(cursor != null){
				cursor.close();
			}
			
			bExist = false;
		}
		
		return bExist;  
	}	
	
	
}

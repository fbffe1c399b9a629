/*
 * Stores shop records in one SQLite table through a lazily created shared instance, reading with
 * the inherited mSQLiteDatabase and writing through DBUtils helpers. Single-shop reads take one
 * int key and pick the column by its sign: positive values match the id column, zero or negative
 * ones match the tempid column. Detail and list reads copy each row into a FormShop through
 * setShopItemFromCur. saveShopsToDateBase applies a batch in which items flagged 3 are deleted and
 * all others are updated or inserted, keyed on the id column. The CREATE_TABLE_WORK_TEMPSHOP
 * string and AckShopColumns supply the column names that every query and write relies on.
 */
package com.zenvotec.crm.shopmanage;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopTempDB extends DBTableManager {
	
	/**
	 * Held only by getInstance and clearInstance; it is not synchronized, so the first creation
	 * assumes callers do not race.
	 */
	private static ShopTempDB mInstance;
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls, until
	 * clearInstance drops it.
	 */
	public static ShopTempDB getInstance() {
		if (mInstance == null) {
			mInstance = new ShopTempDB();
		}
		return mInstance;
	}

	/**
	 * Drops only the cached reference, so the next getInstance builds a new ShopTempDB; callers
	 * that kept the old object still use it.
	 */
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}
	/**
	 * 获取指定ID终端数据
	 */
	public FormShop getShopDetailInfo(int shopId) {
		// Never returns null: when no row matches, the caller gets a FormShop with whatever
		// defaults its constructor sets.
		FormShop formShopItem = new FormShop();
		Cursor cur = null;
		// The sign chooses the key column: 12 is matched as id = "12", while 0 or -5 is matched as
		// tempid = "0" or tempid = "-5".
		if(shopId>0){
			cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, AckShopColumns.TABLE_ID
					+ "= ?", new String[] { Integer.toString(shopId) }, null, null, null, null);
		}else{
			cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, AckShopColumns.TABLE_TEMPID
					+ "= ?", new String[] { Integer.toString(shopId) }, null, null, null, null);
		}
		// Only the first row is used, and the query has no ORDER BY, so which row wins among
		// several matches is not fixed; the cursor is closed whether or not a row was found.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			setShopItemFromCur (cur,formShopItem);
		}
		if (cur != null) {
			cur.close();
		}
		return formShopItem;
	}
	
	
	/**
	 * 根据Temp中的id获取新ShopID
	 */
	public int getNewShopIdByTempId(int shopId) {
		// Positive ids come back unchanged without a query. For 0 or less, the row whose tempid
		// equals the input supplies its id column, for example tempid -3 stored with id 120 gives
		// 120; with no match the input is returned.
		int newshopid=shopId;
		if(shopId<=0){
			Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, AckShopColumns.TABLE_TEMPID
					+ "= ?", new String[] { Integer.toString(shopId) }, null, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				newshopid=cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_ID));
			}
			if (cur != null) {
				cur.close();
			}
		}
		shopId=newshopid;
		return shopId;
	}
	
	/**
	 * 获取所有终端数据
	 */
	public ArrayList<FormShop> getAllShopInfo() {
		// Starts empty so an empty table yields an empty list rather than null.
		ArrayList<FormShop> formShopItems = new ArrayList<FormShop>();
		Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, null, null, null, null, null, null);
		
		if (cur != null && cur.getCount() > 0) {
			// Replaced with a list presized to the row count so adding every row needs no growth.
			formShopItems = new ArrayList<FormShop>(cur.getCount());
			cur.moveToFirst();

			// A do-while is correct here because count > 0 and moveToFirst has already placed the
			// cursor on a row; each row gets its own FormShop.
			do {
				FormShop formShopItem = new FormShop();
				setShopItemFromCur(cur,formShopItem);
				
				formShopItems.add(formShopItem);
			} while (cur.moveToNext());
		}

		if (cur != null) {
			cur.close();
		}

		return formShopItems;
	}
	
	
	/**
	 * The caller's selection is raw SQL with ? placeholders bound from selectionArgs; a null
	 * selection matches every row, so the result is then true whenever the table has any row.
	 */
	public boolean isHasShopFitCondition(String selection, String[] selectionArgs){
		boolean isHasShop = true;
		Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, selection, selectionArgs, null, null, null, null);
		// The empty branch is deliberate: the result starts as true and only the no-rows case sets
		// it to false.
		if(cur!=null&&cur.getCount()>0){	
		}
		else{
			isHasShop = false;
		}
		if(cur!=null){
			cur.close();
		}
		return isHasShop;
	}
	
	
	/**
	 * 获取符合条件的终端信息
	 */
	public ArrayList<FormShop> getShopFitCondition(String selection, String[] selectionArgs) {
		// Works like getAllShopInfo but keeps only rows matching the caller's selection; with no
		// match it returns an empty list, not null.
		ArrayList<FormShop> formShopItems = new ArrayList<FormShop>();
		Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, selection, selectionArgs, null, null, null, null);
		
		if (cur != null && cur.getCount() > 0) {
			formShopItems = new ArrayList<FormShop>(cur.getCount());
			cur.moveToFirst();

			do {
				FormShop formShopItem = new FormShop();
				setShopItemFromCur(cur,formShopItem);
				
				formShopItems.add(formShopItem);
			} while (cur.moveToNext());
		}

		if (cur != null) {
			cur.close();
		}

		return formShopItems;
	}
	
	
	public String getShopName(int shopId) {
		// Returns "" when no row matches; a matching row whose name column is NULL yields null
		// from getString instead.
		String shopName = "";
		
		Cursor cur = null;
		// Uses the same sign rule as getShopDetailInfo, positive ids on id and the rest on tempid.
		if(shopId>0){
			cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, AckShopColumns.TABLE_ID
					+ "=?", new String[] { Integer.toString(shopId) }, null, null, null, null);
		}
		else{
			cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, AckShopColumns.TABLE_TEMPID
					+ "=?", new String[] { Integer.toString(shopId) }, null, null, null, null);
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			shopName= cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_CUSTOMERNAME));
		}
		
		if (cur != null) {
			cur.close();
		}
		
		return shopName;		
	}

	public String getShopAddress(int shopId) {
		// Same lookup and empty-string default as getShopName, reading the address column instead.
		String shopAddress="";
		
		Cursor cur = null;
		if(shopId>0){
			cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, AckShopColumns.TABLE_ID
					+ "=?", new String[] { Integer.toString(shopId) }, null, null, null, null);
		}
		else{
			cur = mSQLiteDatabase.query(true, TABLE_WORK_TEMPSHOP, null, AckShopColumns.TABLE_TEMPID
					+ "=?", new String[] { Integer.toString(shopId) }, null, null, null, null);
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			shopAddress= cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_CUSTOMERADDRESS));			
		}
		
		if (cur != null) {
			cur.close();
		}
		
		return shopAddress;		
	}
	
	//从一行记录取出一个shopItem信息
	private void setShopItemFromCur(Cursor cur,FormShop formShopItem){
		// Columns are found by name, so their order in the table does not matter; the flag column
		// is written by saveShopsToDateBase but is not copied back here.
		if(cur!=null&&formShopItem!=null){
			formShopItem.setCustomerAddress(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_CUSTOMERADDRESS)));
			formShopItem.setPosition(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_POSITION)));
			formShopItem.setCustomerName(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_CUSTOMERNAME)));
			formShopItem.setChannelId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_CHANNELID)));
			formShopItem.setFranchiser(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_FRANCHISER)));
			formShopItem.setLinkMobile(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_LINKMOBILE)));
			formShopItem.setPostCode(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_POSTCODE)));
			formShopItem.setPolicyId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_POLICYID)));
			formShopItem.setS(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_S)));
			formShopItem.setId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_ID)));
			formShopItem.setStreet(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_STREET)));
			formShopItem.setIsMainMan(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_ISMAINMAN)));
			formShopItem.setX(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_X)));
			formShopItem.setY(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_Y)));
			formShopItem.setDefined(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_DEFINED)));
			formShopItem.setLinkMan(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_LINKMAN)));
			formShopItem.setCountyId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_COUNTYID)));
			formShopItem.setKaId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_KAID)));
			formShopItem.setAdscriptionManName(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_ADSCRIPTIONMANNAME)));
			formShopItem.setOneselfLinkman(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_ONESELFLINKMAN)));
			formShopItem.setPhotoId(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_PHOTOID)));		
			formShopItem.setSaleCommodity(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_SALECOMMODITY)));
			formShopItem.setCommodityCreateTime(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_COMMODITY_CREATE_TIME)));
			formShopItem.setTempId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_TEMPID)));
			formShopItem.setUpTime(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_UPTIME)));
			formShopItem.setAdscriptionManId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_ADSCRIPTIONMANID)));
			formShopItem.setOtherStaffList(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_OTHERSTAFFLIST)));
		}
	}
	
	
	//保存客户信息到临时表
	public void saveShopsToDateBase(List<FormShop> shopList) {
		// A null or empty list writes nothing.
		if (shopList != null && shopList.size() != 0) {
			int num = shopList.size();
			for (int i = 0; i < num; i++) {
				FormShop form = shopList.get(i);
				//flag 为 3 时删除记录，否则新增或更新
				int flag = form.getFlag();
				// Deletion matches on the id column only, so every row carrying that id is
				// removed.
				if(flag == 3){
					DBUtils.getInstance().DeleteDataByCondition(TABLE_WORK_TEMPSHOP, AckShopColumns.TABLE_ID, form.getId());
				}else{
					// Every other flag builds a full row, and the flag value itself is stored as
					// well.
					ContentValues cv = new ContentValues();
					cv.put(AckShopColumns.TABLE_FLAG, flag);
					cv.put(AckShopColumns.TABLE_CHANNELID,form.getChannelId());
					cv.put(AckShopColumns.TABLE_CUSTOMERNAME,form.getCustomerName());
					cv.put(AckShopColumns.TABLE_ID,form.getId());
					// tempid gets the same value as id, so rows saved here can be found by either
					// column.
					cv.put(AckShopColumns.TABLE_TEMPID,form.getId());
					cv.put(AckShopColumns.TABLE_POLICYID,form.getPolicyId());
					cv.put(AckShopColumns.TABLE_LINKMAN,form.getLinkMan());
					cv.put(AckShopColumns.TABLE_LINKMOBILE,form.getLinkMobile());
					cv.put(AckShopColumns.TABLE_POSTCODE,form.getPostCode());
					cv.put(AckShopColumns.TABLE_CUSTOMERADDRESS,form.getCustomerAddress());
					cv.put(AckShopColumns.TABLE_POSITION,form.getPosition());
					cv.put(AckShopColumns.TABLE_FRANCHISER,form.getFranchiser());
					cv.put(AckShopColumns.TABLE_SALECOMMODITY,form.getSaleCommodity());
					cv.put(AckShopColumns.TABLE_COMMODITY_CREATE_TIME,form.getCommodityCreateTime());
					cv.put(AckShopColumns.TABLE_COUNTYID,form.getCountyId());
					cv.put(AckShopColumns.TABLE_S,form.getS());
					cv.put(AckShopColumns.TABLE_X,form.getX());
					cv.put(AckShopColumns.TABLE_Y,form.getY());
					cv.put(AckShopColumns.TABLE_STREET,form.getStreet());
					cv.put(AckShopColumns.TABLE_DEFINED,form.getDefined());
					cv.put(AckShopColumns.TABLE_ADSCRIPTIONMANNAME,form.getAdscriptionManName());
					cv.put(AckShopColumns.TABLE_ONESELFLINKMAN,form.getOneselfLinkman());
					cv.put(AckShopColumns.TABLE_KAID,form.getKaId());
					cv.put(AckShopColumns.TABLE_PHOTOID,form.getPhotoId());
					cv.put(AckShopColumns.TABLE_ADSCRIPTIONMANID,form.getAdscriptionManId());
					cv.put(AckShopColumns.TABLE_OTHERSTAFFLIST,form.getOtherStaffList());
					cv.put(AckShopColumns.TABLE_ISMAINMAN,form.getIsMainMan());
					cv.put(AckShopColumns.TABLE_UPTIME,form.getUpTime());

					// The table's only key is _ID, and nothing in the schema makes id unique, so
					// existence is checked first to update rather than add a second row; if one
					// list holds the same id twice, the later item's values are what remain.
					boolean isExisted = DBUtils.getInstance().isExistbyId(TABLE_WORK_TEMPSHOP, AckShopColumns.TABLE_ID, form.getId());
					if(isExisted) {
						//更新已有记录
						DBUtils.getInstance().updateTable(TABLE_WORK_TEMPSHOP, cv, AckShopColumns.TABLE_ID, form.getId());
					}else{
						DBUtils.getInstance().AddData(cv, TABLE_WORK_TEMPSHOP);
					}
				}
			}
		}
	}
	
	
	/**
	 * 修改临时表中的终端信息
	 * @param shopInfo 
	 */
	public void updateShopInfo(FormShop shopInfo){
		// shopInfo must not be null; only s, x, y and position are written, and every other column
		// keeps its stored value.
		ContentValues cv = new ContentValues();
		cv.put(AckShopColumns.TABLE_S,shopInfo.getS());
		cv.put(AckShopColumns.TABLE_X,shopInfo.getX());
		cv.put(AckShopColumns.TABLE_Y,shopInfo.getY());
		cv.put(AckShopColumns.TABLE_POSITION,shopInfo.getPosition());
		
		boolean isExisted = DBUtils.getInstance().isExistbyId(TABLE_WORK_TEMPSHOP, AckShopColumns.TABLE_ID, shopInfo.getId());
		// A shop with no row under this id is silently ignored; nothing is inserted.
		if(isExisted) {
			DBUtils.getInstance().updateTable(TABLE_WORK_TEMPSHOP, cv, AckShopColumns.TABLE_ID, shopInfo.getId());
		}
	}


	/**
	 * 修改捆绑商品
	 * @param shopId
	 * @param commoditys
	 */
	public void updateTempShopCommodity(int shopId,ArrayList<Integer> commoditys){
		// A null list leaves the row untouched, while an empty list stores "[]".
		if(commoditys!=null){
			// Builds a bracketed comma list: [4, 7, 9] becomes "[4,7," then "[4,7" after the trim
			// and "[4,7,9]" at the end.
			String curCommodity = "[";
			for(int i=0;i<commoditys.size();i++){
				curCommodity+=commoditys.get(i);
				curCommodity+=',';
			}
			// Only trims when at least one item was added; with no items the string is just "["
			// and it must not be cut.
			if(curCommodity.length()>1)
				curCommodity = curCommodity.substring(0, curCommodity.length()-1);
			curCommodity+=']';
			ContentValues cv = new ContentValues();
			cv.put(AckShopColumns.TABLE_SALECOMMODITY,curCommodity);

			// As in updateShopInfo, the write happens only when a row with this id already exists.
			boolean isExisted = DBUtils.getInstance().isExistbyId(TABLE_WORK_TEMPSHOP, AckShopColumns.TABLE_ID, shopId);
			if(isExisted) {
				DBUtils.getInstance().updateTable(TABLE_WORK_TEMPSHOP, cv, AckShopColumns.TABLE_ID, shopId);
			}
		}
	}
	
	
	public static final String TABLE_WORK_TEMPSHOP = "table_work_tempshop";
	/**
	 * _ID from BaseColumns is the integer primary key and is separate from the id column. Because
	 * of IF NOT EXISTS, running this again on a device that already has the table changes nothing,
	 * so a column added here does not reach an existing table.
	 */
	public static final String CREATE_TABLE_WORK_TEMPSHOP = "CREATE TABLE  IF NOT EXISTS "+
		TABLE_WORK_TEMPSHOP+
	" (" + AckShopColumns._ID + " INTEGER PRIMARY KEY,"+
	AckShopColumns.TABLE_ID +" INTEGER," +
	AckShopColumns.TABLE_CUSTOMERNAME +" TEXT," +
	AckShopColumns.TABLE_LINKMAN +" TEXT," +
	AckShopColumns.TABLE_LINKMOBILE +" TEXT," +	
	AckShopColumns.TABLE_POSTCODE +" TEXT," +	
	AckShopColumns.TABLE_COUNTYID +" INTEGER," +	
	AckShopColumns.TABLE_STREET +" TEXT," +
	AckShopColumns.TABLE_CUSTOMERADDRESS +" TEXT," +
	AckShopColumns.TABLE_POSITION +" TEXT," +					
	AckShopColumns.TABLE_POLICYID +" INTEGER," +
	AckShopColumns.TABLE_KAID +" INTEGER," +	
	AckShopColumns.TABLE_CHANNELID +" INTEGER," +	
	AckShopColumns.TABLE_ADSCRIPTIONMANNAME +" TEXT," +
	AckShopColumns.TABLE_ONESELFLINKMAN +" TEXT," +		
	AckShopColumns.TABLE_FRANCHISER +" TEXT," +
	AckShopColumns.TABLE_SALECOMMODITY +" TEXT," +
	AckShopColumns.TABLE_COMMODITY_CREATE_TIME +" TEXT," +
	AckShopColumns.TABLE_S +" INTEGER," +
	AckShopColumns.TABLE_X +" INTEGER," +
	AckShopColumns.TABLE_Y +" INTEGER," +
	AckShopColumns.TABLE_DEFINED +" TEXT," +
	AckShopColumns.TABLE_TEMPID +" INTEGER," +
	AckShopColumns.TABLE_PHOTOID +" INTEGER," +
	AckShopColumns.TABLE_ISMAINMAN +" INTEGER," +
	AckShopColumns.TABLE_UPTIME +" TEXT," +
	AckShopColumns.TABLE_ADSCRIPTIONMANID +" INTEGER," +
	AckShopColumns.TABLE_OTHERSTAFFLIST +" TEXT," +
	AckShopColumns.TABLE_FLAG +" INTEGER)";
			
	/**
	 * The schema, the queries, setShopItemFromCur and the writes all refer to columns through
	 * these names, so renaming one changes the SQL name used everywhere except in tables already
	 * created.
	 */
	public static interface AckShopColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_CUSTOMERNAME = "customerName";
		public static final String TABLE_LINKMAN = "linkMan";
		public static final String TABLE_LINKMOBILE = "linkMobile";
		public static final String TABLE_POSTCODE = "postcode";
		public static final String TABLE_COUNTYID = "countyId";
		public static final String TABLE_STREET = "street";
		public static final String TABLE_CUSTOMERADDRESS = "customerAddress";
		public static final String TABLE_POSITION = "position";
		public static final String TABLE_POLICYID = "policyId";
		public static final String TABLE_KAID = "kaId";
		public static final String TABLE_CHANNELID = "channelId";
		public static final String TABLE_ADSCRIPTIONMANNAME = "adscriptionManName";
		public static final String TABLE_ONESELFLINKMAN = "oneselfLinkman";
		public static final String TABLE_FRANCHISER = "franchiser";
		public static final String TABLE_SALECOMMODITY = "saleCommodity";
		public static final String TABLE_COMMODITY_CREATE_TIME = "commodityCreateTime";
		public static final String TABLE_S = "s";
		public static final String TABLE_X = "x";
		public static final String TABLE_Y = "y";
		public static final String TABLE_DEFINED = "defined";
		public static final String TABLE_TEMPID = "tempid";  // 标记非服务器上的ID
		public static final String TABLE_PHOTOID = "photoid";
		public static final String TABLE_ISMAINMAN = "ismainman";
		public static final String TABLE_UPTIME = "uptime";
		public static final String TABLE_ADSCRIPTIONMANID = "adscriptionmanid";
		public static final String TABLE_OTHERSTAFFLIST = "otherstafflist";
		/**
		 * Items whose flag is 3 are deleted rather than saved, so saveShopsToDateBase never stores
		 * the value 3 here.
		 */
		public static final String TABLE_FLAG = "flag";  
	}
}

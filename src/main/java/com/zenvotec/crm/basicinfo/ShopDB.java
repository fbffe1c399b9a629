/*
 * Keeps the local copy of shop records in table_basic_shop, with one row per shop keyed by the id
 * column. Lookups by a positive number match id, and lookups by zero or a negative number match
 * tempid. That second path lets a shop created locally under a temporary serial still be found
 * after the server assigns its real id. Every read runs a query, turns each row into a FormShop
 * through setShopItemFromCur and closes the cursor before returning. saveShopInfo writes or
 * deletes a row from a server record. The smaller update methods each change a single column of a
 * row located by id. getShopDetailInfo falls back to ShopTempDB when this table has no match.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/***************************************************************************
 * Description: 门店基本信息数据库
 **************************************************************************/

public class ShopDB extends DBTableManager {

	/**
	 * Shared instance, created lazily by getInstance and reset to null by clearInstance.
	 */
	private static ShopDB mInstance;
	
	public static final String TABLE_BASIC_SHOP = "table_basic_shop"; //门店基本信息表
	
	/**
	 * In this table id is the primary key and _ID is a plain integer column. flag is written by
	 * saveShopInfo but setShopItemFromCur does not read it back.
	 */
	public static final String CREATE_TABLE_BASIC_SHOP = "CREATE TABLE  IF NOT EXISTS " +
	TABLE_BASIC_SHOP + 
	" (" + BaseColumns._ID + " INTEGER,"
	+ AckShopColumns.TABLE_ID + " INTEGER PRIMARY KEY,"
	+ AckShopColumns.TABLE_CUSTOMERNAME + " TEXT,"
	+ AckShopColumns.TABLE_CUSTOMERCODE+ " TEXT,"
	+ AckShopColumns.TABLE_LINKMAN + " TEXT,"
	+ AckShopColumns.TABLE_LINKMOBILE + " TEXT,"
	+ AckShopColumns.TABLE_POSTCODE + " TEXT,"
	+ AckShopColumns.TABLE_COUNTYID + " INTEGER,"
	+ AckShopColumns.TABLE_STREET + " TEXT,"
	+ AckShopColumns.TABLE_CUSTOMERADDRESS + " TEXT,"
	+ AckShopColumns.TABLE_POSITION + " TEXT,"
	
	+ AckShopColumns.TABLE_POLICYID + " INTEGER,"
	+ AckShopColumns.TABLE_KAID + " INTEGER,"
	+ AckShopColumns.TABLE_CHANNELID + " INTEGER,"
	+ AckShopColumns.TABLE_ADSCRIPTIONMANNAME + " TEXT,"
	+ AckShopColumns.TABLE_ONESELFLINKMAN + " TEXT,"
	+ AckShopColumns.TABLE_FRANCHISER + " TEXT,"
	+ AckShopColumns.TABLE_SALECOMMODITY + " TEXT,"
	+ AckShopColumns.TABLE_COMMODITY_CREATE_TIME + " TEXT,"
	
	+ AckShopColumns.TABLE_HAVE_REGISTER_POLICY + " INTEGER,"
	+ AckShopColumns.TABLE_HAVE_SIGN + " INTEGER,"
	+ AckShopColumns.TABLE_S + " INTEGER,"
	+ AckShopColumns.TABLE_X + " INTEGER,"
	+ AckShopColumns.TABLE_Y + " INTEGER,"
	+ AckShopColumns.TABLE_DEFINED + " TEXT,"
	+ AckShopColumns.TABLE_TEMPID + " INTEGER,"
	+ AckShopColumns.TABLE_PHOTOID + " INTEGER,"

	+ AckShopColumns.TABLE_ISMAINMAN + " INTEGER,"
	+ AckShopColumns.TABLE_UPTIME + " TEXT,"
	+ AckShopColumns.TABLE_RENAME_FLAG + " INTEGER,"
	+ AckShopColumns.TABLE_STATUS + " INTEGER,"

	+ AckShopColumns.TABLE_ADSCRIPTIONMANID + " INTEGER,"
	+ AckShopColumns.TABLE_OTHERSTAFFLIST + " TEXT,"

	+ AckShopColumns.TABLE_LAST_VISITTIME + " TEXT,"
	
	+ AckShopColumns.TABLE_FLAG + " INTEGER)";



	/* Db实例获取 */
	public static ShopDB getInstance() {
		if (null == mInstance) {
			mInstance = new ShopDB();
		}
		return mInstance;
	}

	/**
	 * Nulls only the static field, so the next getInstance builds a new object; the object this is
	 * called on stays usable.
	 */
	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	/**
	 * 根据门店ID或tempid,取得门店信息
	 * 
	 * @param  id 门店ID(正式ID或则tempid流水号)
	 * @return 存在，返回门店信息; 不存在，从临时门店表中查询
	 */
	public FormShop getShopDetailInfo(int id) {
		Cursor cur = null;
		FormShop formShopItem = null;
		// A positive argument is a formal id and is matched against id; zero or a negative one is
		// matched against tempid, for example 25 queries id=25 and -3 queries tempid=-3.
		if (id > 0) {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					AckShopColumns.TABLE_ID + "= ?" , new String[] {Integer.toString(id)},
					null, null, null, null);
		}
		else {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					AckShopColumns.TABLE_TEMPID + "= ?" , new String[] {Integer.toString(id)},
					null, null, null, null);
		}
					
           if(null != cur){
			   if(cur.getCount() > 0){
			      cur.moveToFirst();
                  formShopItem = new FormShop();
                  // Only the first matching row is mapped.
                  setShopItemFromCur(cur, formShopItem);
			   }
           }
   		
		if (null != cur) {
			cur.close();
		}
		//数据库不存在,从临时流水号表中查询
		if (null == formShopItem) {
			// When this table has no match, the result comes entirely from ShopTempDB's lookup
			// with the same id.
			formShopItem = ShopTempDB.getInstance().getShopDetailInfo(id);
		}
		return formShopItem;
	}

	/**
	 * 根据tempid,取得正式门店ID
	 * 
	 * @param  id 门店ID(正式ID或则tempid流水号)
	 * @return 找到对应门店，返回其正式ID; 否则返回传入的id
	 */
	public int getNewShopIdByTempId(int id) {
		int newid = id;
		Cursor cur = null;
		// Only non-positive ids are looked up, and positive ids come back unchanged. With no match
		// the input is returned, so -5 stays -5. Rows written by saveShopInfo store the shop's
		// temporary serial in tempid, or its id when it has none.
		if (id <= 0) {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					AckShopColumns.TABLE_TEMPID + "= ?" , new String[] {Integer.toString(id)},
					null, null, null, null);
						
	           if(null != cur){
				   if(cur.getCount() > 0){
				      cur.moveToFirst();
				      newid = cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_ID));                 
				   }
	           }
	   		
			if (null != cur) {
				cur.close();
			}
		}
		return newid;
	}
	/**
	 * 取得所有门店信息
	 * 
	 * @return 存在，返回门店信息列表; 不存在，列表为空
	 */
	public ArrayList<FormShop> getAllShopInfo() {
		
		// Passing null as the ordering leaves row order to SQLite, and the null literal resolves
		// to the String overload because the int overload cannot take null.
		return getAllShopInfo(null);
	}
	
	/**
	 * 按排序条件取得所有门店信息
	 * 
	 * @return 存在，返回门店信息列表; 不存在，列表为空
	 *         
	 */
	public ArrayList<FormShop> getAllShopInfo(String name) {
		Cursor cur = null;
		ArrayList<FormShop> formShopItems = new ArrayList<FormShop>();
		// name is passed as the orderBy clause, so a value like customerName sorts by shop name;
		// it is placed into the SQL text as given.
		cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
				null, null,
				null, null, name, null);
	
          if(null != cur){
		     if(cur.getCount() > 0){
			     // The list is presized to the row count; an empty table leaves the initial empty
			     // list, so the result is never null.
			     formShopItems = new ArrayList<FormShop>(cur.getCount());
			     cur.moveToFirst();
		    	 do {
		    		FormShop formShopItem = new FormShop();
		    		setShopItemFromCur(cur, formShopItem);
		    		
		    		formShopItems.add(formShopItem);  
			   } while (cur.moveToNext());
		   }
	  } 
	  if (null != cur) {
		  cur.close();
	  }
	  return formShopItems;
	}
	
	
	/**
	 * 取得所有门店信息
	 *        display_type: 2 显示全部; 其他值按 haveRegisterPolicy 过滤
	 * @return 存在，返回门店信息列表; 不存在，列表为空
	 */
	public ArrayList<FormShop> getAllShopInfo(String name, int display_type) {
		Cursor cur = null;
		ArrayList<FormShop> formShopItems = new ArrayList<FormShop>();
		// Any value other than 2 keeps only rows whose haveRegisterPolicy equals it, for example 1
		// gives shops with a registered policy and 0 gives those without, while 2 returns every
		// row.
		if (display_type != 2) {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					            AckShopColumns.TABLE_HAVE_REGISTER_POLICY + "= ?", 
			                    new String[] {Integer.toString(display_type)},
				                   null, null, name, null);
		} else {  //全部显示
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					null, 
                    null,
			                   null, null, name, null);
		}
	           if(null != cur){
	    		     if(cur.getCount() > 0){
	    			     formShopItems = new ArrayList<FormShop>(cur.getCount());
	    			     cur.moveToFirst();
	    		    	 do {
	    		    		FormShop formShopItem = new FormShop();
	    		    		setShopItemFromCur(cur, formShopItem);
	    		    		
	    		    		formShopItems.add(formShopItem);  
	    			   } while (cur.moveToNext());
	    		   }
	    	  } 
	    	  if (null != cur) {
	    		  cur.close();
	    	  }
		  return formShopItems;
	}
	
	/**
	 * 取得关联指定经销商的所有门店信息
	 * 
	 * @return 存在，返回门店信息列表; 不存在，列表为空
	 */
	public ArrayList<FormShop> getAllShopInfo(int franchiserId) {
		Cursor cur = null;
		ArrayList<FormShop> formShopItems = new ArrayList<FormShop>();
		
		// Every shop is read and filtered in Java, because the franchiser column holds a JSON
		// array as text rather than a joinable value.
		cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
				null, null,
				null, null, null, null);
	
          if((null != cur) && (cur.getCount() > 0)){
			     cur.moveToFirst();
		    	 do {
		    		FormShop formShopItem = new FormShop();
		    		setShopItemFromCur(cur, formShopItem);
		    		
		    	    //遍历经销商
		    		String franchiser = formShopItem.getFranchiser();
	             	try {
	    				// A franchiser value such as [12,7] parses to two entries, so franchiserId
	    				// 7 matches and the shop is kept.
	    				JSONArray JsonOperations = new JSONArray(franchiser);
	    				for(int j = 0; j < JsonOperations.length(); j++) {
	    					// optInt yields 0 for an entry that is not a number, so such entries
	    					// compare as 0.
	    					int id = JsonOperations.optInt(j);
	    					if (id == franchiserId) {
	    						formShopItems.add(formShopItem);
	            	        	// Stopping at the first match adds each shop at most once, even if
	            	        	// its array repeats the id.
	            	        	break;	
	    					}
	    				}
	    			} catch (JSONException e) {
	    				// A shop whose franchiser text does not parse as a JSON array is left out,
	    				// and the loop goes on to the next row.
	    				e.printStackTrace();
	    			}					
			   } while (cur.moveToNext());
	  } 
	  if (null != cur) {
		  cur.close();
	  }
	  return formShopItems;
	}


	/**
	 * 是否存在满足条件的门店信息
	 *
	 * @return true:存在 false:不存在
	 */
	public boolean isHasShopFitCondition(String selection, String[] selectionArgs) {
		Cursor cur = null;
		boolean returnResult = true;
		// The caller's selection and arguments go straight into the query; a null selection
		// matches every row, so the result is then true whenever the table is not empty.
		cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
				        selection, selectionArgs,
				        null, null, null, null);
		
          if((null != cur ) && (cur.getCount() > 0)) {
        	 returnResult = true;
          } else {
        	 returnResult = false;
          }
              
		if (null != cur) {
			cur.close();
		}
		return returnResult;
	}

	
	
	/**
	 * 根据查询语句获取符合要求的门店
	 *
	 * @param 查询语句，查询参数
	 * @return 无返回空列表
	 */
	public ArrayList<FormShop> getShopFitCondition(String selection, String[] selectionArgs) {
		Cursor cur = null;
		ArrayList<FormShop> formShopItems = new ArrayList<FormShop>();
		// Same caller-supplied condition as isHasShopFitCondition, returning every matching row
		// mapped to FormShop, or an empty list when none match.
		cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
				        selection, selectionArgs,
				        null, null, null, null);
		
          if(null != cur){
			     if(cur.getCount() > 0){
				     formShopItems = new ArrayList<FormShop>(cur.getCount());
				     cur.moveToFirst();
			    	 do {
			    		FormShop formShopItem = new FormShop();
			    		setShopItemFromCur(cur, formShopItem);
			    		
			    		formShopItems.add(formShopItem);  
				   } while (cur.moveToNext());
			   }
		  } 
		  if (null != cur) {
			  cur.close();
		  }
		  return formShopItems;	
	}

	/**
	 * 根据门店id获得门店名称
	 *               
	 * @return 存在，对应的门店名称; 不存在，空字符串
	 */
	public String getShopName(int shopId) {
		Cursor cur = null;
		String customerName = "";
		
		// Uses the same id-or-tempid routing as getShopDetailInfo but with no ShopTempDB fallback,
		// so a shop that exists only in the temporary table gives "".
		if (shopId > 0) {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					AckShopColumns.TABLE_ID + "=?", new String[] { Integer.toString(shopId)},
			 			null, null, null, null);
		} else {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					AckShopColumns.TABLE_TEMPID + "=?", new String[] { Integer.toString(shopId)},
			 			null, null, null, null);
		}

       
    	if (null != cur) {
		     if (cur.getCount() > 0) {
		    	 cur.moveToFirst();
		    	 // A row whose customerName is NULL yields null here rather than "", since
		    	 // Cursor.getString returns null for a NULL column.
		    	 customerName = cur
						.getString(cur.getColumnIndex(AckShopColumns.TABLE_CUSTOMERNAME));
		    }
    	}
    	
    	if (null != cur) {
    		cur.close();
        }
    	return customerName;
	}
	
	
	/**
	 * 根据门店id获得门店地址
	 *               
	 * @return 存在，门店地址; 不存在，空字符串
	 */
	public String getShopAddress(int shopId) {
		Cursor cur = null;
		String customerAddress = "";
		
		if (shopId > 0) {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					AckShopColumns.TABLE_ID + "=?", new String[] { Integer.toString(shopId)},
			 			null, null, null, null);
		} else {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					AckShopColumns.TABLE_TEMPID + "=?", new String[] { Integer.toString(shopId)},
			 			null, null, null, null);
		}

       
    	if (null != cur) {
		     if (cur.getCount() > 0) {
		    	 cur.moveToFirst();
		    	 // A row whose customerAddress is NULL yields null here rather than "", since
		    	 // Cursor.getString returns null for a NULL column.
		    	 customerAddress = cur
						.getString(cur.getColumnIndex(AckShopColumns.TABLE_CUSTOMERADDRESS));
		    }
    	}
    	
    	if (null != cur) {
    		cur.close();
        }
    	return customerAddress;
	}
	

	/**
	 * 获取门店状态：0，正式门店  1，潜在门店
	 *       
	 * @return 门店状态值 
	 */
	public int getShopStatus(int shopId) {
		Cursor cur = null;
		// With no matching row the method returns 0, the same value as a shop stored with status
		// 0.
		int status = 0;
		
		if (shopId > 0) {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					AckShopColumns.TABLE_ID + "=?", new String[] { Integer.toString(shopId)},
			 			null, null, null, null);
		} else {
			cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOP, null,
					AckShopColumns.TABLE_TEMPID + "=?", new String[] { Integer.toString(shopId)},
			 			null, null, null, null); 
		}

       
    	if (null != cur) {
		     if (cur.getCount() > 0) {
		    	 cur.moveToFirst();
		    	 status = cur
						.getInt(cur.getColumnIndex(AckShopColumns.TABLE_STATUS));
		    }
    	}
    	
    	if (null != cur) {
    		cur.close();
        }
    	return status;
	}
	
	/**
	 * 将对应字段的值设置到shop中
	 * 
	 * @param cur
	 * @param formShopItem
	 */
	private void setShopItemFromCur(Cursor cur, FormShop formShopItem) {
		// The cursor must already be on a row, and getColumnIndex finds every column here only
		// because each caller queries with a null projection. The method fills formShopItem in
		// place and does nothing if either argument is null.
		if ((null != cur) && (null != formShopItem)){
			formShopItem.setId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_ID)));
			formShopItem.setCustomerName(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_CUSTOMERNAME)));
			formShopItem.setCustomerCode(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_CUSTOMERCODE)));
			formShopItem.setLinkMan(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_LINKMAN)));
			formShopItem.setLinkMobile(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_LINKMOBILE))) ;
			formShopItem.setPostCode(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_POSTCODE)));
	    	formShopItem.setCountyId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_COUNTYID)));
	    	formShopItem.setStreet(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_STREET)));
	    	formShopItem.setCustomerAddress(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_CUSTOMERADDRESS)));
			formShopItem.setPosition(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_POSITION)));
			
			formShopItem.setPolicyId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_POLICYID)));
			formShopItem.setKaId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_KAID)));
			formShopItem.setChannelId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_CHANNELID)));
			formShopItem.setAdscriptionManName(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_ADSCRIPTIONMANNAME)));
			formShopItem.setOneselfLinkman(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_ONESELFLINKMAN)));
			formShopItem.setFranchiser(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_FRANCHISER)));
			formShopItem.setSaleCommodity(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_SALECOMMODITY)));
			formShopItem.setCommodityCreateTime(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_COMMODITY_CREATE_TIME)));
			
			formShopItem.setHaveRegisterPolicy(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_HAVE_REGISTER_POLICY)));
			formShopItem.setHaveSign(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_HAVE_SIGN)));
			formShopItem.setS(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_S)));
			formShopItem.setX(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_X)));
			formShopItem.setY(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_Y)));
			formShopItem.setDefined(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_DEFINED)));
			formShopItem.setTempId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_TEMPID)));
			// photoid is declared INTEGER but is read as text; SQLite returns the stored integer
			// in its string form.
			formShopItem.setPhotoId(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_PHOTOID)));
			
			formShopItem.setIsMainMan(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_ISMAINMAN)));
			formShopItem.setUpTime(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_UPTIME)));
			formShopItem.setStatus(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_STATUS)));
			formShopItem.setRenameFlag(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_RENAME_FLAG)));
			
			formShopItem.setAdscriptionManId(cur.getInt(cur.getColumnIndex(AckShopColumns.TABLE_ADSCRIPTIONMANID)));
			formShopItem.setOtherStaffList(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_OTHERSTAFFLIST)));
			
			// last_visittime is loaded into startTime, which is the field saveShopInfo writes back
			// to this column, so the two must change together.
			formShopItem.setStartTime(cur.getString(cur.getColumnIndex(AckShopColumns.TABLE_LAST_VISITTIME))); 
		}

	}
	
	/**
	 * 将单独一封解析好的 Shop 数据存入数据库中
	 * 
	 * @param shopItem
	 */
	public void saveShopInfo(int ack, FormShop shopItem) {

		int flag = shopItem.getFlag();
		int status = shopItem.getStatus();
		// A record with flag 3 or status 1 removes the row with that id and writes nothing, for
		// example a stored shop that arrives with status 1 disappears from this table.
		if((flag == 3) || (status == 1)) {
			DBUtils.getInstance().DeleteDataByCondition(TABLE_BASIC_SHOP, AckShopColumns.TABLE_ID, shopItem.getId());
			return;
		}
			
		// Every column is filled except _ID.
		ContentValues cv = new ContentValues();
		cv.put(AckShopColumns.TABLE_ID, shopItem.getId());
		cv.put(AckShopColumns.TABLE_CUSTOMERNAME, shopItem.getCustomerName());
		cv.put(AckShopColumns.TABLE_CUSTOMERCODE, shopItem.getCustomerCode());
		cv.put(AckShopColumns.TABLE_LINKMAN, shopItem.getLinkMan());
		cv.put(AckShopColumns.TABLE_LINKMOBILE, shopItem.getLinkMobile());
		cv.put(AckShopColumns.TABLE_POSTCODE, shopItem.getPostCode()); 
		cv.put(AckShopColumns.TABLE_COUNTYID, shopItem.getCountyId());
		cv.put(AckShopColumns.TABLE_STREET, shopItem.getStreet());
		cv.put(AckShopColumns.TABLE_CUSTOMERADDRESS, shopItem.getCustomerAddress());
		cv.put(AckShopColumns.TABLE_POSITION, shopItem.getPosition());

		cv.put(AckShopColumns.TABLE_POLICYID, shopItem.getPolicyId());
		cv.put(AckShopColumns.TABLE_KAID, shopItem.getKaId());
		cv.put(AckShopColumns.TABLE_CHANNELID, shopItem.getChannelId());
		cv.put(AckShopColumns.TABLE_ADSCRIPTIONMANNAME, shopItem.getAdscriptionManName());        
        cv.put(AckShopColumns.TABLE_ONESELFLINKMAN, shopItem.getOneselfLinkman());
		cv.put(AckShopColumns.TABLE_FRANCHISER, shopItem.getFranchiser()); 
		cv.put(AckShopColumns.TABLE_SALECOMMODITY, shopItem.getSaleCommodity()); 
		cv.put(AckShopColumns.TABLE_COMMODITY_CREATE_TIME, shopItem.getCommodityCreateTime()); 

        cv.put(AckShopColumns.TABLE_HAVE_REGISTER_POLICY, shopItem.getHaveRegisterPolicy());
        cv.put(AckShopColumns.TABLE_HAVE_SIGN, shopItem.getHaveSign());
        cv.put(AckShopColumns.TABLE_S, shopItem.getS());  
        cv.put(AckShopColumns.TABLE_X, shopItem.getX());    
        cv.put(AckShopColumns.TABLE_Y, shopItem.getY());    
        cv.put(AckShopColumns.TABLE_DEFINED, shopItem.getDefined());  
        cv.put(AckShopColumns.TABLE_FLAG, flag);
        
	    // tempid is written from the shop's temporary serial, or as the id when it has none.
	    // getNewShopIdByTempId relies on this column.
	    cv.put(AckShopColumns.TABLE_TEMPID, shopItem.getTempId() < 0 ? shopItem.getTempId() : shopItem.getId());
	    cv.put(AckShopColumns.TABLE_ISMAINMAN, shopItem.getIsMainMan()); 
	    cv.put(AckShopColumns.TABLE_UPTIME, shopItem.getUpTime());
	    cv.put(AckShopColumns.TABLE_PHOTOID, shopItem.getPhotoId());
	    cv.put(AckShopColumns.TABLE_RENAME_FLAG, shopItem.getRenameFlag());
	    cv.put(AckShopColumns.TABLE_STATUS, shopItem.getStatus());
	    
	    cv.put(AckShopColumns.TABLE_ADSCRIPTIONMANID, shopItem.getAdscriptionManId());
	    cv.put(AckShopColumns.TABLE_OTHERSTAFFLIST, shopItem.getOtherStaffList());
	    
	    cv.put(AckShopColumns.TABLE_LAST_VISITTIME, shopItem.getStartTime());
		
		// Any other ack value upserts by id: the row with that id is updated if it exists,
		// otherwise a new row is inserted.
		if (ack == 3) {//不判断id是否相同，直接插入数据库
			DBUtils.getInstance().AddData(cv, TABLE_BASIC_SHOP);
		} else {
			if(DBUtils.getInstance().isExistbyId(TABLE_BASIC_SHOP, AckShopColumns.TABLE_ID, shopItem.getId())) {  
				DBUtils.getInstance().updateTable(TABLE_BASIC_SHOP, cv, AckShopColumns.TABLE_ID, shopItem.getId());
			} else {
				DBUtils.getInstance().AddData(cv, TABLE_BASIC_SHOP);  //添加门店信息数据
			}
		}
	}
		
	/**
	 * 修改经营产品信息
	 * 
	 * @param 门店ID，经营商品列表
	 */
	public void updateShopCommodity(int shopId, ArrayList<Integer> commoditys) {
		// A null list changes nothing.
		if (commoditys !=  null) {
			// Builds a JSON-style array by hand, for example [4,9] becomes "[4,9," then "[4,9"
			// then "[4,9]".
			String curCommodity = "[";
			for (int i = 0; i < commoditys.size(); i++) {
				//组装字符串
				curCommodity += commoditys.get(i);
				curCommodity += ",";
			}
			// For an empty list the string is just "[" with length 1, so nothing is trimmed and
			// the stored value is "[]".
			if(curCommodity.length() > 1) {
				curCommodity = curCommodity.substring(0, curCommodity.length() -1);
			}
			curCommodity += "]";
			
			ContentValues cv = new ContentValues();
			cv.put(AckShopColumns.TABLE_SALECOMMODITY, curCommodity);
			// Only an existing shop is updated; an unknown id causes no insert.
			if(DBUtils.getInstance().isExistbyId(TABLE_BASIC_SHOP, AckShopColumns.TABLE_ID, shopId)) {  
				DBUtils.getInstance().updateTable(TABLE_BASIC_SHOP, cv, AckShopColumns.TABLE_ID, shopId);
			}
		}
	}
	
	/**
	 * 更新门店注册政策状态
	 * 
	 */
	public void updateShopRegisterPolicyState(int shopId, int policyState) {
        // The statement uses literal table and column names that must stay equal to
        // TABLE_BASIC_SHOP, TABLE_HAVE_REGISTER_POLICY and TABLE_ID. It matches on id only, so a
        // tempid lookup is not applied here.
        String sql="update table_basic_shop" + " set haveRegisterPolicy = " + policyState + " where id = " + shopId; 
        mSQLiteDatabase.execSQL(sql); 
	}
	
	/**
	 * 更新门店签到状态
	 * 
	 */
	public void updateShopHaveSign(int shopId, int haveSignState) {
        // The statement uses literal names that must stay equal to TABLE_BASIC_SHOP,
        // TABLE_HAVE_SIGN and TABLE_ID, and it matches on id only.
        String sql="update table_basic_shop" + " set haveSign = " + haveSignState + " where id = " + shopId; 
        mSQLiteDatabase.execSQL(sql); 
	}
	
	/**
	 * 物理删除应答删除项
	 * 
	 */
	public void deleteShopData(int shopId) {
		  // Removes rows by id only, with no tempid lookup and no change to ShopTempDB.
		  DBUtils.getInstance().DeleteDataByCondition(TABLE_BASIC_SHOP, AckShopColumns.TABLE_ID, shopId);
	}

	/**
	 * 门店信息栏位
	 */
	public interface AckShopColumns extends BaseColumns {
		/**
		 * These values are the SQL column names used by the schema, the queries and
		 * setShopItemFromCur. The interface extends BaseColumns, so _ID is also available.
		 */
		public static final String TABLE_ID = "id"; // 门店ID
		public static final String TABLE_CUSTOMERNAME = "customerName"; // 门店单位名称
		public static final String TABLE_CUSTOMERCODE = "customerCode"; // 门店编号
		public static final String TABLE_LINKMAN = "linkMan"; // 联系人
		public static final String TABLE_LINKMOBILE = "linkMobile"; // 联系人电话
		public static final String TABLE_POSTCODE = "postcode"; // 邮政编码
		public static final String TABLE_COUNTYID = "countyId"; // 县ID
		public static final String TABLE_STREET = "street"; // 街区
		public static final String TABLE_CUSTOMERADDRESS = "customerAddress"; // 门店地址
		public static final String TABLE_POSITION = "position"; // 经纬度

		public static final String TABLE_POLICYID = "policyId"; // 门店政策ID
		public static final String TABLE_KAID = "kaId"; // KaID
		public static final String TABLE_CHANNELID = "channelId"; // 渠道ID
		public static final String TABLE_ADSCRIPTIONMANNAME = "adscriptionManName"; // 归属经理Name
		public static final String TABLE_ONESELFLINKMAN = "oneselfLinkman"; // 本人关系
		public static final String TABLE_FRANCHISER = "franchiser"; // 关联经销商列表json字符串
		public static final String TABLE_SALECOMMODITY = "saleCommodity"; // 关联分销商品ID列表json字符串
		public static final String TABLE_COMMODITY_CREATE_TIME = "commodityCreateTime"; // 商品创建时间
		
		public static final String TABLE_HAVE_REGISTER_POLICY = "haveRegisterPolicy"; //是否有注册政策 1: 有政策 0：无政策
        public static final String TABLE_HAVE_SIGN = "haveSign"; //是否有签到记录 1：有 0：无
        public static final String TABLE_S = "s"; 
        public static final String TABLE_X = "x"; 
        public static final String TABLE_Y = "y"; 
        public static final String TABLE_DEFINED = "defined"; 
        public static final String TABLE_FLAG = "flag"; 
        public static final String TABLE_TEMPID = "tempid"; 
        public static final String TABLE_PHOTOID = "photoid";   //照片
        public static final String TABLE_ISMAINMAN = "ismainman";  //是否主要联系人
        public static final String TABLE_UPTIME = "uptime";  //最后更新时间
        public static final String TABLE_RENAME_FLAG = "rename_flag";  //是否重命名
        public static final String TABLE_STATUS = "status";  //门店状态0：正式门店  1：潜在门店
    	
        public static final String TABLE_ADSCRIPTIONMANID = "adscriptionmanid";  //归属经理Id
    	public static final String TABLE_OTHERSTAFFLIST = "otherstafflist";    //其他关联人员列表
    	public static final String TABLE_LAST_VISITTIME = "last_visittime";  //门店最后一次访问时间
    	

	}
}

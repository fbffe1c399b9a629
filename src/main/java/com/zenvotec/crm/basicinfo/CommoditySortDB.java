/*
 * Keeps a tree of commodity categories in one SQLite table, where each row points to its parent
 * through pId and a pId of 0 marks a top-level category. Lookups walk this tree in both
 * directions: upward to the top-level ancestor, and downward to direct children or to every
 * descendant level by level. They also list leaf categories labelled with their parent's name.
 * updateIsLeafNode recomputes the is_leaf flag that the leaf listing filters on, and updateSortNo
 * rewrites the no column that most queries sort by. All access goes through one lazily created
 * shared instance and the database handle inherited from DBTableManager.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

public class CommoditySortDB extends DBTableManager{
	
	public static final String TABLE_BASIC_COMMODITYSORT = "table_basic_commoditysort";
    
	/**
	 * The id column is the primary key, while _ID is a plain integer column. Rows are looked up by
	 * id throughout.
	 */
	public static final String CREATE_TABLE_BASIC_COMMODITYSORT = "CREATE TABLE  IF NOT EXISTS "+
	TABLE_BASIC_COMMODITYSORT + " ("
	+ AckCommoditySortColumns._ID + " INTEGER,"
	+ AckCommoditySortColumns.TABLE_ID + " INTEGER PRIMARY KEY,"
	+ AckCommoditySortColumns.TABLE_PID + " INTEGER,"
	+ AckCommoditySortColumns.TABLE_NAME + " TEXT,"
	+ AckCommoditySortColumns.TABLE_IS_LEAF + " INTEGER,"
	+ AckCommoditySortColumns.TABLE_NO + " INTEGER,"
	+ AckCommoditySortColumns.TABLE_FLAG + " INTEGER"
	+ ")";
    
	private static CommoditySortDB mInstance = null;
	/**
	 * Creates the instance on first use without synchronisation. After clearInstance, the next
	 * call builds a new object.
	 */
	public static CommoditySortDB getInstance(){
		if(null == mInstance){
			mInstance = new CommoditySortDB();
		}
		return mInstance;
	}
	
	/**
	 * Drops only the static reference, so callers that already hold the old instance keep using
	 * it.
	 */
	public void clearInstance(){
		if(null != mInstance){
			mInstance = null;
		}
	}
		
	/**
	 * Follows pId upward, one query per level, until a row has pId 0 or no row exists, and returns
	 * the last id reached. Example: row 7 has pId 3 and row 3 has pId 0, so the first pass moves
	 * to 3, the second reads pId 0 and stops, and 3 is returned. An id with no row is returned
	 * unchanged.
	 */
	public int getFirstSortIdbySortId(int sortid) {
		
		int Psortid=0;
		Cursor localCursor = null;
		do
		{
			// Reset on each pass so that a missing row or a failed query ends the loop instead of
			// repeating the previous parent.
			Psortid = 0;
			localCursor = null;
			try {
				localCursor = this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,AckCommoditySortColumns.TABLE_ID+"=?",new String[]{Integer.toString(sortid)},null,null,AckCommoditySortColumns.TABLE_NO,null);
			} catch (Exception ex) {
				if(localCursor != null){
					localCursor.close();
				}
			}
		    if ((localCursor != null) && (localCursor.getCount() > 0))
		    {
		      localCursor.moveToFirst();
		      Psortid=localCursor.getInt(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_PID));
		      if(Psortid != 0){
		    	  sortid = Psortid;		    	  
		      }
		         
		     } 
		    if(localCursor != null){
		        localCursor.close();
		    }
		}while(Psortid != 0);
		
		return sortid;
		
	}
	
	/**
	 * Replaces the list's contents with the ids of top-level rows (pId 0) in no order. A null list
	 * is left alone, and a failed query leaves the list empty.
	 */
	public void getFirstBrandId( ArrayList<Integer> idArr  ) {
	    
		int Psortid=0;
		if (idArr != null) {
			idArr.clear();
			Cursor localCursor = null;
		    try {
		        localCursor =  this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,
		              AckCommoditySortColumns.TABLE_PID+"=?",new String[]{Integer.toString(0)},null,null,AckCommoditySortColumns.TABLE_NO,null);
		    } catch (Exception ex) {

		     }

		    if ((localCursor != null) && (localCursor.getCount() > 0)) {
		    	localCursor.moveToFirst();
		    	do{
		    		Psortid=localCursor.getInt(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_ID));
		    		idArr.add(Psortid);
		    	}while(localCursor.moveToNext());

		    }
		    if(localCursor != null){
		    	localCursor.close();
		    }

		}
 	}

	/**
	 * Unlike getFirstBrandId, this appends without clearing. Each name and id pair is added
	 * together, so the same index in both lists refers to the same row.
	 */
	public void getFirstBrand( ArrayList<Integer> idArr , ArrayList<String> nameStrArr ) {
	    
		if ((idArr != null) && (nameStrArr != null)) {
			Cursor localCursor = null;
		    try {
		        localCursor =  this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,
		              AckCommoditySortColumns.TABLE_PID+"=?",new String[]{Integer.toString(0)},null,null,AckCommoditySortColumns.TABLE_NO,null);
		    } catch (Exception ex) {

		     }

		    if ((localCursor != null) && (localCursor.getCount() > 0)) {
		    	localCursor.moveToFirst();
		    	do{
		    		nameStrArr.add(localCursor.getString(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_NAME)));
		    		idArr.add(localCursor.getInt(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_ID)));
		    	}while(localCursor.moveToNext());

		    }
		    if(localCursor != null){
		    	localCursor.close();
		    }

		}
 	}
	
	/**
	 * Collects sortid plus all of its descendants, breadth first. Each pass queries the children
	 * of the previous level through an IN clause. Example: if 1 has children 4 and 5 and 4 has
	 * child 9, passes use "1", then "4, 5", then "9", giving [1, 4, 5, 9]. Within one level,
	 * results follow the no column. sortid is included even when no such row exists.
	 */
	public ArrayList<Integer> getNextSortIdbySortId(int sortid) {
		
		Cursor localCursor = null;
		String condition = String.valueOf(sortid);
		ArrayList<Integer> sortIds = new ArrayList<Integer>();
		sortIds.add(sortid);
		do
		{
			try {
				localCursor = this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,AckCommoditySortColumns.TABLE_PID+" in ("+condition+")",null,null,null,
						AckCommoditySortColumns.TABLE_NO,null);
			} catch (Exception ex) {
				if(localCursor != null){
					localCursor.close();
				}
			}
			// Cleared before reading the cursor, so a level with no children leaves it empty and
			// ends the loop.
			condition = "";
			ArrayList<Integer>  sortidarray = new ArrayList<Integer>();
			if ((localCursor != null) && (localCursor.getCount() > 0)) {
				localCursor.moveToFirst();
				do {
					int id = localCursor.getInt(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_ID));
					sortidarray.add(id);
					sortIds.add(id);
				} while (localCursor.moveToNext());

			}
			if(localCursor != null){
				localCursor.close();
			}
			if(sortidarray.size()>0){
				// ArrayList.toString gives "[4, 5]", and stripping the brackets leaves "4, 5",
				// which is valid inside IN (...).
				condition=sortidarray.toString();
				condition = condition.substring(1, condition.length()-1);
			}
		} while (!condition.equals(""));

		return sortIds;
	}
	  

	/**
	 * Returns "" when no row matches, or the stored name, which may be null if the column is null.
	 */
	public String getSnamebySortId(int sortid) {
		
		String Sname="";
		Cursor localCursor = null;
	    try {
	    	localCursor = this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,AckCommoditySortColumns.TABLE_ID+"=?",new String[]{Integer.toString(sortid)},null,null,null,null);
	    } catch (Exception ex) {

	     }
	 	
	    if ((localCursor != null) && (localCursor.getCount() > 0))
	    {
	    	localCursor.moveToFirst();
	    	Sname=localCursor.getString(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_NAME));
	    }
	    if(localCursor != null){
	    	localCursor.close();
	    }
	    
	    return Sname;
	}
	  
	/**
	 * Returns only direct children, in no particular order because no ordering is requested.
	 */
	public ArrayList<Integer> getSortIdbySortId(int pId)
	{
		Cursor localCursor = null;
		try
		{
		   	localCursor =  this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,AckCommoditySortColumns.TABLE_PID+"=?",new String[]{String.valueOf(pId)},null,null,null,null);
		} catch (Exception ex) {
		
		}
		
		ArrayList<Integer> sortidarray = new ArrayList<Integer>();
		if ((localCursor != null) && (localCursor.getCount() > 0))
		{
			localCursor.moveToFirst();
			do
			{
				sortidarray.add(localCursor.getInt(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_ID)));
			} while (localCursor.moveToNext());
		}
		
		if(localCursor != null){
			localCursor.close();
		}
		
		return sortidarray;
	}
	
	/**
	 * Appends one entry per row flagged is_leaf = 1, ordered by no. Each label is
	 * "parentName-name", and the parent part is "" when no row has the parent id. It is only as
	 * current as the last updateIsLeafNode run.
	 */
	public void getLeafSortRouteMap(ArrayList<Integer> idAry,ArrayList<String> nameStrAry){
	    /*
	        从商品类别表里查出为子节点的所有商品类别
	     */
		if((idAry != null) && (nameStrAry != null)){
			Cursor localCursor = null;
		    try {
		        localCursor =  this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,
		              AckCommoditySortColumns.TABLE_IS_LEAF+"=?",new String[]{"1"},null,null,AckCommoditySortColumns.TABLE_NO,null);
		    } catch (Exception ex) {

		     }
		     if ((localCursor != null) && (localCursor.getCount() > 0)) {
		    	 localCursor.moveToFirst();
		    	 int sid;
		    	 int pid;
		    	 String sortname;
		    	 String pSortName;
		    	     
		    	 do{
		    		 sid =  localCursor.getInt(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_ID));
		    		 sortname = localCursor.getString(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_NAME));
		    		 pid      = localCursor.getInt(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_PID));
		    		 // Costs one extra query per leaf.
		    		 pSortName = getSnamebySortId(pid);

		    		 nameStrAry.add(pSortName + '-' + sortname);
		    		 idAry.add(sid);
		    	 }while(localCursor.moveToNext());
		     }
		     if(localCursor != null){
		    	 localCursor.close();
		     }
		     
		}

 
	}
	
	/**
	 * Example: with rows 1 (pId 0) and 2 (pId 1), both are first set to 0. Row 1 has a child so it
	 * stays 0, and row 2 has none so it becomes 1.
	 */
	public void updateIsLeafNode(){
		/*
		 所有is_leaf 置0,再把叶子节点的is_leaf 置1
		 */
		ContentValues cv = new ContentValues();
		cv.put(AckCommoditySortColumns.TABLE_IS_LEAF, 0);
		
		// Runs before the per-row checks so that rows which have gained children lose a stale flag
		// of 1.
		this.mSQLiteDatabase.update(TABLE_BASIC_COMMODITYSORT, cv, null, null);
 		
		Cursor localCursor = null;
		try{
		   	localCursor =  this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,
		   			null,null,null,null,null,null);
		}catch (Exception e){
			
		}
		
		cv.clear();
		cv.put(AckCommoditySortColumns.TABLE_IS_LEAF, 1);
		 
		if ((localCursor != null) && (localCursor.getCount() > 0))
		{
			localCursor.moveToFirst();
			do
			{
				int sortId = localCursor.getInt(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_ID));
				if(isLeafNode(sortId)){
					DBUtils.getInstance().updateTable(TABLE_BASIC_COMMODITYSORT, cv , AckCommoditySortColumns.TABLE_ID,sortId);
				}
				
			} while (localCursor.moveToNext());
		}
		
		if(localCursor != null){
			localCursor.close();
		}
	}
	
	/**
	 * Sets each category's no to the value CommodityDB.getMinNoBySort returns for it. Because most
	 * queries here sort by no, this decides category order. The begin and end transaction calls
	 * happen only when rows exist.
	 */
	public void updateSortNo(){
		Cursor localCursor = null;
		ContentValues cv = new ContentValues();
		try {
			localCursor = this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,null,null,null,null,null,null);
		} catch (Exception ex) {
			
		}
		if ((localCursor != null) && (localCursor.getCount() > 0)) {
			DBUtils.getInstance().beginTransaction();
			localCursor.moveToFirst();
			do{
				int sortId = localCursor.getInt(localCursor.getColumnIndex(AckCommoditySortColumns.TABLE_ID));
				cv.clear();
				cv.put(AckCommoditySortColumns.TABLE_NO, CommodityDB.getInstance().getMinNoBySort(sortId));
				DBUtils.getInstance().updateTable(TABLE_BASIC_COMMODITYSORT, cv, AckCommoditySortColumns.TABLE_ID, sortId);
			}while(localCursor.moveToNext());
			DBUtils.getInstance().endTransaction();
		}
		if(localCursor != null){
			localCursor.close();
		}
	}
	
	/**
	 * Returns true only when the child query succeeds and finds no rows whose pId equals sortId.
	 * If the query throws, the cursor stays null and false is returned.
	 */
	private boolean isLeafNode(int sortId){
		
		Cursor localCursor = null;
		try
		{
		   	localCursor =  this.mSQLiteDatabase.query(true,TABLE_BASIC_COMMODITYSORT,null,AckCommoditySortColumns.TABLE_PID+"=?",new String[]{Integer.toString(sortId)},null,null,null,null);
		}catch (Exception e){
			
		}
		finally {
			if (localCursor != null) {
				if(localCursor.getCount()==0){
					localCursor.close();
					return true;
				}
				localCursor.close();
			}
		}	
		return false;
	}
	
	/**
	 * Column names for the table. _ID comes from BaseColumns.
	 */
	public static interface AckCommoditySortColumns extends BaseColumns{
		
		public static final String TABLE_ID = "id";
		/** 父id  */
		public static final String TABLE_PID = "pId";
		/** 名字 */
		public static final String TABLE_NAME = "name";
		
		public static final String TABLE_IS_LEAF = "is_leaf";
		
		public static final String TABLE_NO = "no";
		
		public static final String TABLE_FLAG = "flag";
	}
}

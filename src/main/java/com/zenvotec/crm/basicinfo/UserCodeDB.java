/*
 * Reads coded lookup entries from one SQLite table, where each row has a type, a numeric id, a
 * display name, a sort number, an English code and a default flag. One shared instance is created
 * lazily by getInstance and queries through the mSQLiteDatabase handle inherited from
 * DBTableManager. Each list reader runs the same query: filter by type, order by the no column,
 * walk the cursor from first row to last, then close it. The two single-value lookups instead
 * match type plus id, or type plus name, and read only the first row. CREATE_TABLE_BASIC_USERCODE
 * holds the DDL for the table these queries read.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

public class UserCodeDB extends DBTableManager {
	
	/**
	 * Shared instance, built on the first getInstance call; once clearInstance resets it to null,
	 * the next getInstance builds a fresh one.
	 */
	private static UserCodeDB mInstance = null;
	
	public final static String TABLE_BASIC_USERCODE = "table_basic_usercode";
	
	/**
	 * _ID is the row key; the separate id column holds the code id that lookups return, and no is
	 * the sort key for every list query.
	 */
	public final static String CREATE_TABLE_BASIC_USERCODE = "CREATE TABLE  IF NOT EXISTS "
		+ TABLE_BASIC_USERCODE 
		+ " ("
		+ AckUserCodeColumns._ID + " INTEGER PRIMARY KEY,"
		+ AckUserCodeColumns.TABLE_ID + " INTEGER,"
		+ AckUserCodeColumns.TABLE_NAME + " TEXT,"
		+ AckUserCodeColumns.TABLE_NO + " INTEGER,"
		+ AckUserCodeColumns.TABLE_ENGCODE + " TEXT,"
		+ AckUserCodeColumns.TABLE_IS_DEFAULT + " INTEGER,"
		+ AckUserCodeColumns.TABLE_TYPE + " TEXT"
		+ ")";
	
	public static UserCodeDB getInstance(){
		if (mInstance == null) {
			mInstance = new UserCodeDB();
		}
		return mInstance;
	}

	/**
	 * An instance method that clears the static field, so calling it on any instance affects every
	 * later getInstance caller.
	 */
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}
	
	/**
	 * 获取用户代码
	 * 
	 * @param itemType 类型
	 * @param idArr 代码ID
	 * @param nameStrArr 名称
	 */
	public void getUserCode(String itemType, ArrayList<Integer> idArr, ArrayList<String> nameStrArr){
		// Null lists give nothing to fill, so the method returns before querying; otherwise both
		// are emptied so they end up index-aligned for this type alone, with idArr.get(k) pairing
		// with nameStrArr.get(k).
		if(idArr == null || nameStrArr == null){
			return;
		}
		else{
			idArr.clear();
			nameStrArr.clear();
		}
		
		// The leading true asks for DISTINCT, but with all columns selected and _ID a primary key
		// no two rows are identical, so every matching row comes back, sorted by no.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_USERCODE, null,
				AckUserCodeColumns.TABLE_TYPE + " = ?",
				new String[]{itemType}, null, null,
				AckUserCodeColumns.TABLE_NO, null);
		// getCount is checked before moveToFirst so the do-while body never reads from an empty
		// cursor.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				idArr.add(cur.getInt(cur.getColumnIndex(AckUserCodeColumns.TABLE_ID)));
				nameStrArr.add(cur.getString(cur.getColumnIndex(AckUserCodeColumns.TABLE_NAME)));
			} while (cur.moveToNext());
		}	
		// Closed outside the count check so an empty cursor is released too.
		if(cur != null) {
			cur.close();
		}
	}
	
	/**
	 * 获得用户代码
	 * 
	 * @param itemType 类型
	 * @return 代码列表
	 */
	public ArrayList<FormUserCode> getUserCode(String itemType){
		ArrayList<FormUserCode> arrays = new ArrayList<FormUserCode>();
		// A null or empty type returns the empty list without touching the database.
		if(itemType == null || itemType.length() == 0) {
			return arrays;
		}
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_USERCODE, null,
				AckUserCodeColumns.TABLE_TYPE + " = ?",
				new String[]{itemType}, null, null,
				AckUserCodeColumns.TABLE_NO, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				// Each row becomes one FormUserCode carrying every stored column except _ID.
				FormUserCode ackUserCode = new FormUserCode();
				ackUserCode.setId(cur.getInt(cur.getColumnIndex(AckUserCodeColumns.TABLE_ID)));
				ackUserCode.setName(cur.getString(cur.getColumnIndex(AckUserCodeColumns.TABLE_NAME)));
				ackUserCode.setType(cur.getString(cur.getColumnIndex(AckUserCodeColumns.TABLE_TYPE)));
				ackUserCode.setNo(cur.getInt(cur.getColumnIndex(AckUserCodeColumns.TABLE_NO)));
				ackUserCode.setEngCode(cur.getString(cur.getColumnIndex(AckUserCodeColumns.TABLE_ENGCODE)));
				ackUserCode.setIsDefault(cur.getInt(cur.getColumnIndex(AckUserCodeColumns.TABLE_IS_DEFAULT)));
				arrays.add(ackUserCode);
			} while (cur.moveToNext());
		}	
		if(cur != null) {
			cur.close();
		}
		return arrays;
	}
	
	/**
	 * 获得用户代码名称
	 * 
	 * @param itemType 类型
	 * @return 代码名称列表
	 */
	public String[] getUserCodeName(String itemType){
		// Starts as a zero-length array so a type with no rows yields an empty array rather than
		// null.
		String[] modelArr = {};

		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_USERCODE, null,
				AckUserCodeColumns.TABLE_TYPE + " = ?",
				new String[]{itemType}, null, null,
				AckUserCodeColumns.TABLE_NO, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			int i = 0;
			// Sized from getCount, and i advances once per row, so with 3 rows the loop fills
			// indexes 0, 1 and 2 exactly.
			modelArr = new String[cur.getCount()];
			do {
				modelArr[i] = cur.getString(cur.getColumnIndex(AckUserCodeColumns.TABLE_NAME));
				i++;
			} while (cur.moveToNext());			
		}	
		if(cur != null) {
			cur.close();
		}
		
		return modelArr;
	}
	
	/**
	 * 获得用户代码名称列表
	 * 
	 * @param itemType 类型
	 * @return 代码名称列表
	 */
	public ArrayList<String> getUserCodeNameList(String itemType){
		// Same rows and order as getUserCodeName, returned as a list that is empty when nothing
		// matches.
		ArrayList<String> listArr = new ArrayList<String>();

		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_USERCODE, null,
				AckUserCodeColumns.TABLE_TYPE + " = ?",
				new String[]{itemType}, null, null,
				AckUserCodeColumns.TABLE_NO, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				listArr.add(cur.getString(cur.getColumnIndex(AckUserCodeColumns.TABLE_NAME)));
			} while (cur.moveToNext());			
		}	
		if(cur != null) {
			cur.close();
		}
		return listArr;
	}
	
	/**
	 * 获取用户代码ID
	 * 
	 * @param itemType 类型
	 * @return 代码ID列表
	 */
	public int[] getUserCodeId(String itemType){
		int[] modelArr = {};

		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_USERCODE, null,
				AckUserCodeColumns.TABLE_TYPE + " = ?",
				new String[]{itemType}, null, null,
				AckUserCodeColumns.TABLE_NO, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			int i = 0;
			modelArr = new int[cur.getCount()];
			do {
				// Reads the id column, not _ID, so the values line up with getUserCodeName for the
				// same type.
				modelArr[i] = cur.getInt(cur.getColumnIndex(AckUserCodeColumns.TABLE_ID));
				i++;
			} while (cur.moveToNext());			
		}	
		if(cur != null) {
			cur.close();
		}
		
		return modelArr;
	}
	
	/**
	 * 获得用户代码名称带默认值
	 * 
	 * @param itemType 类型
	 * @param sDef 默认项
	 * @return 名称列表
	 */
	public String[] getUserCodeNameWithDefault(String itemType, String sDef){
		String[] modelArr = {};

		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_USERCODE, null,
				AckUserCodeColumns.TABLE_TYPE + " = ?",
				new String[]{itemType}, null, null,
				AckUserCodeColumns.TABLE_NO, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			int i = 0;
			// A non-empty sDef takes index 0 and shifts the names by one: sDef "All" with rows A,
			// B gives {"All", "A", "B"}; null or empty sDef gives {"A", "B"}. With no rows sDef is
			// not added and the result stays empty.
			if(TextUtils.isEmpty(sDef)) {
				modelArr = new String[cur.getCount()];
				i = 0;
			}
			else {
				modelArr = new String[cur.getCount() + 1];
				modelArr[i] = sDef;
				i++;
			}
			do {
				modelArr[i] = cur.getString(cur.getColumnIndex(AckUserCodeColumns.TABLE_NAME));
				i++;
			} while (cur.moveToNext());			
		}	
		if(cur != null) {
			cur.close();
		}
		
		return modelArr;
	}
		
	/**
	 * 设置 数据
	 * 
	 * @param itemType 类型
	 * @param expandDataList 类别集合
	 */
	public void setExpandData(String itemType, ArrayList<ContentValues> expandDataList){
		// Appends to expandDataList without clearing it first, so earlier entries stay in front.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_USERCODE, null,
				AckUserCodeColumns.TABLE_TYPE + " = ?",
				new String[]{itemType}, null, null,
				AckUserCodeColumns.TABLE_NO, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();			
			do {
				// Each entry carries only the name and id columns.
				ContentValues cv = new ContentValues();
				cv.put(AckUserCodeColumns.TABLE_NAME, cur.getString(cur.getColumnIndex(AckUserCodeColumns.TABLE_NAME)));
				cv.put(AckUserCodeColumns.TABLE_ID, cur.getInt(cur.getColumnIndex(AckUserCodeColumns.TABLE_ID)));
				expandDataList.add(cv);
			} while (cur.moveToNext());			
		}	
		if(cur != null) {
			cur.close();
		}
	}
	
	/**
	 * 获取用户代码名称
	 * 
	 * @param itemType 类型
	 * @param id id
	 * @return 对应的名称
	 */
	public String getUserCodeNameById(String itemType, int id) {
		// Stays empty, not null, when no row matches the type and id.
		String sName = "";

		// The id travels as a string argument; the INTEGER affinity of the id column converts it
		// before comparing, and with no ordering the first matching row is used.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_USERCODE, null,
				AckUserCodeColumns.TABLE_TYPE + " = ? and " + AckUserCodeColumns.TABLE_ID + "=?",
				new String[]{itemType, Integer.toString(id)}, null, null,
				null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			sName = cur.getString(cur.getColumnIndex(AckUserCodeColumns.TABLE_NAME));
		}	
		if(cur != null) {
			cur.close();
		}
		
		return sName;
	}
	
	/**
	 * 获取用户代码ID
	 * 
	 * @param itemType 类型
	 * @param itemName 类型名字
	 * @return 对应的ID
	 */
	public int getUserCodeIdByName(String itemType, String itemName) {
		// 0 is returned both when no row matches and when the stored id is 0.
		int id = 0;

		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_USERCODE, null,
				AckUserCodeColumns.TABLE_TYPE + " = ? and " + AckUserCodeColumns.TABLE_NAME + "=?",
				new String[]{itemType, itemName}, null, null,
				null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			id = cur.getInt(cur.getColumnIndex(AckUserCodeColumns.TABLE_ID));
		}	
		if(cur != null) {
			cur.close();
		}
		
		return id;
	}
	
	/**
	 * _ID comes from BaseColumns; the other names are the columns read into FormUserCode and
	 * ContentValues above.
	 */
	public interface AckUserCodeColumns extends BaseColumns{
		public final static String TABLE_ID = "id";
		public final static String TABLE_NAME = "name";
		public final static String TABLE_TYPE = "type";
		public final static String TABLE_NO = "no";
		public final static String TABLE_ENGCODE = "engCode";
		public final static String TABLE_IS_DEFAULT = "isDefault";
	}
	
}

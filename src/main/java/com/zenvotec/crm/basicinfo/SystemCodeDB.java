/*
 * Stores server-supplied settings as item/value text pairs in one SQLite table and reads them back
 * by item key. Every getter runs the same distinct query on the item column and reads the value of
 * the first row returned. It closes the cursor and falls back to a fixed default when no row
 * matches. A single shared instance is created lazily by getInstance and dropped by clearInstance.
 * Queries go through the inherited mSQLiteDatabase, so that handle must be usable before any
 * getter runs.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

//SsytemCode
public class SystemCodeDB extends DBTableManager
{
	public static final String TABLE_BASIC_SYSTEMCODE = "table_basic_systemcode";
	/**
	 * Item and value are both TEXT, so numeric settings are stored as text and converted when
	 * read; flag is the only integer data column besides the row id.
	 */
	public static final String CREATE_TABLE_BASIC_SYSTEMCODE = 
		"CREATE TABLE  IF NOT EXISTS " +
		TABLE_BASIC_SYSTEMCODE + 
		" (" +
		AckSystemCodeColumns._ID + 			" INTEGER PRIMARY KEY" + "," +
	    AckSystemCodeColumns.TABLE_FLAG +	" INTEGER"	+	","	+
	    AckSystemCodeColumns.TABLE_ITEM +	" TEXT"	+	","	+
	    AckSystemCodeColumns.TABLE_VALUE +	" TEXT"	+	
	    ")";
	
	/**
	 * Shared instance built on the first getInstance call; once clearInstance sets it back to
	 * null, the next getInstance builds a fresh object.
	 */
	private static SystemCodeDB mInstance = null;
	public interface AckSystemCodeColumns extends BaseColumns
	{
		public static final String TABLE_FLAG = "flag";
		public static final String TABLE_ITEM = "item";
		public static final String TABLE_VALUE = "value";
	}
	public static SystemCodeDB getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new SystemCodeDB();
		}
		return mInstance;
	}
	
	public void clearInstance()
	{
		if(mInstance != null)
		{
			mInstance = null;
		}
	}
	
	/**
	 * Returns "" when the item has no row, except GiftStyle, which falls back to "0". For example,
	 * an empty table gives "0" for GIFTSTYLE and "" for any other key. If several rows share the
	 * item, only the first row returned is read.
	 */
	public String getSystemCode(String itemName)
	{
		String value = "";
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_SYSTEMCODE,
				                              null, 
				                              SystemCodeDB.AckSystemCodeColumns.TABLE_ITEM + " = ?", 
				                              new String[]{itemName}, 
				                              null, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{	
			// The count check above guarantees moveToFirst lands on a row before getString is
			// called.
			cursor.moveToFirst();
			value = cursor.getString(cursor.getColumnIndex(AckSystemCodeColumns.TABLE_VALUE));
		}
		
		// The cursor is closed whether or not a row matched, before the GiftStyle fallback is
		// applied.
		if (cursor != null) 
        {
			cursor.close();
		}
		//修复字段
		if(itemName.equals(SystemCodeType.GIFTSTYLE) && value.equals(""))
			value = "0";
		return value;
	}
	
	/**
	 * Same lookup keyed by ShopTag; "门店" is returned when the table has no such row.
	 */
	public String getShopTag()
	{
		String shopTag = "门店";
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_SYSTEMCODE,
				                              null, 
				                              AckSystemCodeColumns.TABLE_ITEM + " = ?", 
				                              new String[]{SystemCodeType.SHOPTAG}, 
				                              null, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{	
			cursor.moveToFirst();
			shopTag = cursor.getString(cursor.getColumnIndex(AckSystemCodeColumns.TABLE_VALUE));
		}
		
		if (cursor != null) 
        {
			cursor.close();
		}
		
		return shopTag;
	}
	
	/**
	 * Same lookup keyed by VisitTag; "拜访" is returned when the table has no such row.
	 */
	public String getVisitTag()
	{
		String visitTag = "拜访";
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_SYSTEMCODE,
				                              null, 
				                              AckSystemCodeColumns.TABLE_ITEM + " = ?", 
				                              new String[]{SystemCodeType.VISITTAG}, 
				                              null, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{	
			cursor.moveToFirst();
			visitTag = cursor.getString(cursor.getColumnIndex(AckSystemCodeColumns.TABLE_VALUE));
		}
		
		if (cursor != null) 
        {
			cursor.close();
		}
		
		return visitTag;
	}
	
	/**
	 * The value column is TEXT but read with getInt, so SQLite converts the stored text to an
	 * integer; with no ShopPhotoCount row the result is 1.
	 */
	public int getShopPhotoCount()
	{
		int count = 1;
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_SYSTEMCODE,
				                              null, 
				                              AckSystemCodeColumns.TABLE_ITEM + " = ?", 
				                              new String[]{SystemCodeType.SHOPPHOTOCOUNT}, 
				                              null, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{	
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex(AckSystemCodeColumns.TABLE_VALUE));
		}
		
		if (cursor != null) 
        {
			cursor.close();
		}
		
		return count;
	}
	/**
	 * Returns 30 when no GpsInterval row exists, otherwise the stored text read as an int.
	 */
	public int getGpsInterval()
	{
		int count = 30;
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_SYSTEMCODE,
				                              null, 
				                              AckSystemCodeColumns.TABLE_ITEM + " = ?", 
				                              new String[]{SystemCodeType.GPSINTERVAL}, 
				                              null, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{	
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex(AckSystemCodeColumns.TABLE_VALUE));
		}
		
		if (cursor != null) 
        {
			cursor.close();
		}
		
		return count;
	}
	
	/**
	 * Returns 4 when no PhotoHasPOI row exists; in the key list's own comment, 4 is the level that
	 * shows the information.
	 */
	public int getPhotoHasPOI()
	{
		int count = 4;
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_SYSTEMCODE,
				                              null, 
				                              AckSystemCodeColumns.TABLE_ITEM + " = ?", 
				                              new String[]{SystemCodeType.PHOTOHASPOI}, 
				                              null, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{	
			cursor.moveToFirst();
			count = cursor.getInt(cursor.getColumnIndex(AckSystemCodeColumns.TABLE_VALUE));
		}
		
		if (cursor != null) 
        {
			cursor.close();
		}
		
		return count;
	}
}

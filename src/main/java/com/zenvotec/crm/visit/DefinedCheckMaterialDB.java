/*
 * Stores one free-text defined value per apply id and visit in a local SQLite table, reached
 * through a lazily created shared instance. saveDefinedCheckMaterial writes under the visit id
 * from PrefsSys, updating the existing row for that apply id and visit or inserting a new one.
 * getDefinedCheckMaterial reads the value back for a given visit and apply id.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;

public class DefinedCheckMaterialDB extends DBTableManager 
{
	/** 单例 */
	private static DefinedCheckMaterialDB mInstance;
	
	public static final String TABLE_WORK_DEFINEDCHECKMATERIAL = "table_work_definedcheckmaterial";
	
	/**
	 * There is no unique constraint beyond _ID; one row per apply id and visit comes only from the
	 * check-then-update in saveDefinedCheckMaterial.
	 */
	public static final String CREATE_TABLE_BASIC_DEFINEDCHECKMATERIAL = "CREATE TABLE  IF NOT EXISTS " + TABLE_WORK_DEFINEDCHECKMATERIAL + " ("
	+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
	+ AckDefinedCheckMaterialColumns.TABLE_VISITID
	+ " TEXT,"
	+ AckDefinedCheckMaterialColumns.TABLE_APPLYID 
	+ " INTEGER,"
	+ AckDefinedCheckMaterialColumns.TABLE_SHOPID
	+ " INTEGER,"
	+ AckDefinedCheckMaterialColumns.TABLE_CASEID
	+ " INTEGER,"
	+ AckDefinedCheckMaterialColumns.TABLE_DEFINED
	+ " TEXT" + ")";
	
	public interface AckDefinedCheckMaterialColumns extends BaseColumns 
	{
		String TABLE_VISITID = "visitid";
		String TABLE_APPLYID = "apply_id";
		String TABLE_SHOPID = "shopid";
		String TABLE_CASEID = "caseid";
		String TABLE_DEFINED = "defined";
	}

	/** 获取单例 */
	public static DefinedCheckMaterialDB getInstance() 
	{
		// Created on first use; clearInstance resets this so the next call builds a fresh
		// instance.
		if (mInstance == null) 
		{
			mInstance = new DefinedCheckMaterialDB();
		}
		return mInstance;
	}

	/** 释放单例 */
	public void clearInstance() 
	{
		if(mInstance != null)
		{
			// Drops the database reference held by the shared instance, so a cleared instance is
			// not reused with it.
			if(mInstance.mSQLiteDatabase != null)
			{
				mInstance.mSQLiteDatabase = null;
			}
			mInstance = null;
		}
	}
	

	public void saveDefinedCheckMaterial(int applyId, int shopId, int caseId , String defined) 
	{
		ContentValues values = new ContentValues();
		values.put(AckDefinedCheckMaterialColumns.TABLE_VISITID, PrefsSys.getVisitId());
		values.put(AckDefinedCheckMaterialColumns.TABLE_APPLYID, applyId);
		values.put(AckDefinedCheckMaterialColumns.TABLE_SHOPID, shopId);
		values.put(AckDefinedCheckMaterialColumns.TABLE_CASEID, caseId);
		values.put(AckDefinedCheckMaterialColumns.TABLE_DEFINED, defined);
		
		// Lookup and update both key on apply id plus the current visit id, so the same apply id
		// in another visit gets its own row.
		if (DBUtils.getInstance().isExistbyIdAndStr(TABLE_WORK_DEFINEDCHECKMATERIAL, AckDefinedCheckMaterialColumns.TABLE_APPLYID, applyId, AckDefinedCheckMaterialColumns.TABLE_VISITID, PrefsSys.getVisitId())) 
		{
			DBUtils.getInstance().updateTable(TABLE_WORK_DEFINEDCHECKMATERIAL, values, AckDefinedCheckMaterialColumns.TABLE_APPLYID, applyId, AckDefinedCheckMaterialColumns.TABLE_VISITID, PrefsSys.getVisitId());
		} 
		else 
		{
			DBUtils.getInstance().AddData(values, TABLE_WORK_DEFINEDCHECKMATERIAL);
		}
	}
	
	public String getDefinedCheckMaterial(String visitId,int applyId) 
	{
		String defined = null;
		Cursor cursor = null;
		boolean isClose = false;
		try 
		{
			// Distinct query with all columns; if the query throws, cursor stays null and the
			// method returns null.
			cursor = mSQLiteDatabase.query(true, TABLE_WORK_DEFINEDCHECKMATERIAL, null, AckDefinedCheckMaterialColumns.TABLE_VISITID + "=? and " + AckDefinedCheckMaterialColumns.TABLE_APPLYID + "=?" , new String[]{visitId,String.valueOf(applyId)}, null, null, null, null);
		}catch(Exception e)
		{
			if(isClose)
			{
				cursor.close();
			}
		}
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			// If several rows match, each one overwrites defined, so the last row wins; with no
			// rows the result is null.
			do
			{
				defined = cursor.getString(cursor.getColumnIndex(AckDefinedCheckMaterialColumns.TABLE_DEFINED));
			}while(cursor.moveToNext());
		}
		if(cursor != null )
		{
			cursor.close();
		}
		return defined;
	}


}

/*
 * Stores user settings as key/value text rows in table_user_setting, inside the database that
 * RunRecordDatabase opens. getSetting and saveUserSetting each open that database on every call.
 * When it is null or closed, getSetting returns "" and saveUserSetting does nothing.
 * saveUserSetting looks for an existing row with the key before writing, so a key normally maps to
 * one row that later saves overwrite.
 */
package com.zenvotec.crm.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenvotec.crm.db.RunRecordDatabase;

public class UserSettingDB
{
	public static final String TABLE_USER_SETTING			= "table_user_setting";
	/**
	 * Schema of the settings table; _ID comes from BaseColumns, and the methods below read and
	 * write only KEY and VALUE.
	 */
	public static final String CREATE_TABLE_USER_SETTING	= "CREATE TABLE  IF NOT EXISTS " +
																TABLE_USER_SETTING +
																" (" +
																UserSettingColumns._ID + " INTEGER PRIMARY KEY," +
																UserSettingColumns.KEY + " TEXT," +
																UserSettingColumns.VALUE + " TEXT," +
																UserSettingColumns.TYPE + " INTEGER" +
																")";

	private static UserSettingDB mInstance;						// 单实例

	public static UserSettingDB getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new UserSettingDB();
		}
		return mInstance;
	}

	/**
	 * Drops the shared instance so the next getInstance call builds a new one; calling it on any
	 * instance clears the static field.
	 */
	public void clearInstance()
	{
		if(mInstance != null)
		{
			mInstance = null;
		}
	}

	private interface UserSettingColumns extends BaseColumns
	{
		/**
		 * 键值
		 */
		public static final String KEY		= "keyStr";
		/**
		 * 键值的内容
		 */
		public static final String VALUE	= "valueStr";
		/**
		 * 类型
		 */
		public static final String TYPE		= "type";
	}

	public static final String KEY_USER_ID = "UserID";
	public static final String KEY_SESSION_ID = "SessionID";
	/**
	 * 判断今日是否已登录
	 */
	public static final String KEY_IS_TODAY_LOGIN = "IsTodayLogin";
	/**
	 * 判断图片是否自动保存
	 */
	public static final String KEY_IS_SAVE_PIC = "IsSavePic";
	/**
	 * 是否自动清除图片
	 */
	public static final String KEY_IS_AUTO_CLEAR_PIC = "IsAutoClearPic";
	public static final String KEY_ZENVOTEC_CAMERA = "ZenvotecCamera";

	/**
	 * 获取用户设置
	 * @param key
	 * @return
	 */
	public String getSetting(String key)
	{
		// An empty string is returned for a null key, an unavailable database or a key with no
		// row, so callers cannot tell these cases apart from a stored empty value.
		String result = "";
		SQLiteDatabase sqLiteDatabase = RunRecordDatabase.getInstance().openSQLiteDatabase();
		if(key == null || sqLiteDatabase == null || !sqLiteDatabase.isOpen())
			return result;

		Cursor cursor = sqLiteDatabase.query(TABLE_USER_SETTING, null, UserSettingColumns.KEY + "=?", new String[]{key}, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();

			// The loop reads every matching row and overwrites result each time, so if the same
			// key exists in more than one row, the last row the cursor returns wins.
			do
			{
				result = cursor.getString(cursor.getColumnIndex(UserSettingColumns.VALUE));
			}
			while(cursor.moveToNext());
		}

		if(cursor != null)
		{
			cursor.close();
		}

		return result;
	}

	/**
	 * 保存用户设置
	 * @param key - 键值
	 * @param value - 键值的内容
	 */
	public void saveUserSetting(String key, String value)
	{
		// A null key or value is ignored rather than stored, so this method cannot set a setting
		// to null.
		if(key == null || value == null)
			return;

		SQLiteDatabase sqLiteDatabase = RunRecordDatabase.getInstance().openSQLiteDatabase();
		if(sqLiteDatabase == null || !sqLiteDatabase.isOpen())
			return;

		ContentValues value2Db = new ContentValues();
		value2Db.put(UserSettingColumns.KEY, key);
		value2Db.put(UserSettingColumns.VALUE, value);
		String selection = UserSettingColumns.KEY + " = ? ";
		String[] selectionArgs = new String[]{key};
		Cursor cursor = sqLiteDatabase.query(TABLE_USER_SETTING, null, selection, selectionArgs, null, null, null);
		// An existing key is updated in place, and every row with that key gets the new value;
		// otherwise one row is inserted, so repeated saves of one key do not grow the table.
		if(cursor != null && cursor.getCount() > 0)
		{
			// 数据库中存在
			sqLiteDatabase.update(TABLE_USER_SETTING, value2Db, selection, selectionArgs);
		}
		else
		{
			// 数据库中不存在
			sqLiteDatabase.insert(TABLE_USER_SETTING, null, value2Db);
		}

		if(null != cursor)
		{
			cursor.close();
		}
	}

}

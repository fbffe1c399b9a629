/*
 * Holds the people of the organisation in a local table and serves the contact and person-picker
 * queries built on it. Most reads share one pattern: build an optional selection, query sorted by
 * the alpha column, walk the cursor and copy each row through setFormItem into a FormGroupPerson.
 * The logged-in user's id comes from PrefsSys; several list methods first load that user's own row
 * with getPersonById to learn the group to filter on, then drop that user's row in Java. Two
 * update methods write only photo fields back by person id, and getAllPersons and
 * getTotalPersonIds fill lists supplied by the caller.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

public class GroupPersonDB extends DBTableManager {
	
	/**
	 * Shared instance, built lazily by getInstance; clearInstance drops it so the next call builds
	 * a new one.
	 */
	private static GroupPersonDB mInstance = null;
	
	public static GroupPersonDB getInstance() {
		if (mInstance == null) {
			mInstance = new GroupPersonDB();
		}
		return mInstance;
	}
	
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	
	/**
	 * Names used by the CREATE statement and by setFormItem; the mixed-case Table_PHOTOURL is
	 * referenced under that exact spelling everywhere.
	 */
	public interface AckGroupPersonColumns extends BaseColumns{
		public static final String TABLE_ID="id";
		public static final String TABLE_FLAG="flag";
		public static final String TABLE_NAME="name";
		public static final String TABLE_POST_LEVEL="postLevel";
		public static final String TABLE_GROUP_ID="group_id";
		public static final String TABLE_POST_NAME="post_name";
		public static final String TABLE_PHONE="phone";
		public static final String TABLE_PRIVATE_PHONE="privatePhone";
		public static final String TABLE_ALPHA = "alpha";
		public static final String TABLE_PHOTOID="photo_id";
		public static final String Table_PHOTOURL="photo_url";
		public static final String TABLE_POST_TYPE="post_type";
	}
	
	//组织结构人员表
	public static final String TABLE_BASIC_GROUP_PERSON =
		"table_basic_groupperson";

	/**
	 * Here the id column is the primary key and _ID is an ordinary integer, unlike the franchiser
	 * and group tables, so each person id appears at most once.
	 */
	public static final String CREATE_TABLE_BASIC_GROUPPERSON = 
		"CREATE TABLE " +
		" IF NOT EXISTS " + 
		TABLE_BASIC_GROUP_PERSON + " (" + 
		AckGroupPersonColumns._ID + " INTEGER," +
		AckGroupPersonColumns.TABLE_FLAG + " INTEGER," +
		AckGroupPersonColumns.TABLE_ID + " INTEGER PRIMARY KEY," +//主键
		AckGroupPersonColumns.TABLE_NAME + " TEXT," +//人员名称
		AckGroupPersonColumns.TABLE_POST_LEVEL + " INTEGER," +
		AckGroupPersonColumns.TABLE_GROUP_ID + " INTEGER," +
		AckGroupPersonColumns.TABLE_POST_NAME + " TEXT,"+
		AckGroupPersonColumns.TABLE_PHONE + " TEXT,"+
		AckGroupPersonColumns.TABLE_PRIVATE_PHONE + " TEXT,"+
		AckGroupPersonColumns.TABLE_ALPHA + " TEXT,"+
		AckGroupPersonColumns.TABLE_PHOTOID + " TEXT,"+
		AckGroupPersonColumns.Table_PHOTOURL + " TEXT,"+ 
		AckGroupPersonColumns.TABLE_POST_TYPE + " TEXT)";
	
	/**
	 * 获取管理人员信息列表
	 */
	public ArrayList<FormGroupPerson> getManagePersonList() {
		
		ArrayList<FormGroupPerson> formPersonList = new ArrayList<FormGroupPerson>();
	
		// Selects people whose group_id appears anywhere in the group table, minus the logged-in
		// user, sorted by alpha. The user id is written into the SQL as a quoted literal; SQLite
		// compares it numerically against the INTEGER id column.
		int userId = PrefsSys.getUserId();
		//查询管理人员(即是管理部门的人员，也就是部门领导)
		String strSelection = AckGroupPersonColumns.TABLE_GROUP_ID + " in( SELECT " 
						+ GroupInfoDB.GroupInfoColumns.TABLE_GROUPID 
						+ " FROM " + GroupInfoDB.TABLE_BASIC_GROUPINFO + " )"
						+ " and " + AckGroupPersonColumns.TABLE_ID + " != '" +userId+"'";
		
		Cursor cursor=mSQLiteDatabase.query(TABLE_BASIC_GROUP_PERSON, null,
				strSelection, null, null, null, AckGroupPersonColumns.TABLE_ALPHA);
		
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			do{
				FormGroupPerson formPerson = new FormGroupPerson();
				setFormItem(cursor, formPerson);
				formPersonList.add(formPerson);
			}while(cursor.moveToNext());
		}
		if(null != cursor) {
			cursor.close();
		}

		return formPersonList;
		
	}
	
	
	
	/**
	 * 
	 * @param nIsSelectCurGroup 为1时只取登陆人员所在部门的人员
	 * @return
	 * @description:取得人员列表(不含登陆人员本人)
	 */
	public ArrayList<FormGroupPerson> getGroupPersonList(int nIsSelectCurGroup) {
		
		ArrayList<FormGroupPerson> formPersonList = new ArrayList<FormGroupPerson>();
		String strSelection = null;
		String[] arrStrSelection = null;
		/**
		 * 获取登陆人员所在的部分
		 */
		int nLoginGropId = getPersonById(PrefsSys.getUserId()).getGroupId();
		
		// Any value other than 1 leaves the selection null, so every person is read.
		if(nIsSelectCurGroup == 1){
			strSelection = AckGroupPersonColumns.TABLE_GROUP_ID + 
							" =? ";

			arrStrSelection = new String[]{String.valueOf(nLoginGropId)};
		}
		
		Cursor cursor=mSQLiteDatabase.query(TABLE_BASIC_GROUP_PERSON, null,
				strSelection, arrStrSelection, null, null, AckGroupPersonColumns.TABLE_ALPHA);
		int mUserId = PrefsSys.getUserId();;
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			do{
				FormGroupPerson formPerson = new FormGroupPerson();
				
				int nId=cursor.getInt(cursor
						.getColumnIndex(AckGroupPersonColumns.TABLE_ID));
				
				// The logged-in user is skipped here in Java rather than in SQL, so that row is
				// still returned by the cursor but not added.
				if(mUserId != nId )
				{
					setFormItem(cursor, formPerson);
					formPersonList.add(formPerson);
				}
			}while(cursor.moveToNext());
		}
		if(null != cursor) {
			cursor.close();
		}

		return formPersonList;
	}

	/**
	 * Same as the one-argument form, except that isIncludeMyself true keeps the logged-in user's
	 * row in the result.
	 */
	public ArrayList<FormGroupPerson> getGroupPersonList(int nIsSelectCurGroup,
			boolean isIncludeMyself) {
		ArrayList<FormGroupPerson> formPersonList = new ArrayList<FormGroupPerson>();
		String strSelection = null;
		String[] arrStrSelection = null;
		/**
		 * 获取登陆人员所在的部分
		 */
		int nLoginGropId = getPersonById(PrefsSys.getUserId()).getGroupId();
		
		if(nIsSelectCurGroup == 1){
			strSelection = AckGroupPersonColumns.TABLE_GROUP_ID + 
							" =? ";

			arrStrSelection = new String[]{String.valueOf(nLoginGropId)};
		}
		Cursor cursor=mSQLiteDatabase.query(TABLE_BASIC_GROUP_PERSON, null,
				strSelection, arrStrSelection, null, null, AckGroupPersonColumns.TABLE_ALPHA);
		int mUserId = PrefsSys.getUserId();;
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			do{
				FormGroupPerson formPerson = new FormGroupPerson();
				
				int nId=cursor.getInt(cursor
						.getColumnIndex(AckGroupPersonColumns.TABLE_ID));
				if(mUserId != nId || isIncludeMyself)
				{
					setFormItem(cursor, formPerson);
					formPersonList.add(formPerson);
				}
			}while(cursor.moveToNext());
		}
		if(null != cursor) {
			cursor.close();
		}

		return formPersonList;
	}
	
	/**
	 * 
	 * @param nIsSelectCurGroup 为1时只取登陆人员所在部门的人员
	 * @param key 姓名关键字
	 * @return
	 * @description:按姓名关键字取得人员列表(不含登陆人员本人)
	 */
	public ArrayList<FormGroupPerson> getGroupPersonList(int nIsSelectCurGroup,
			String key) {
		
		// key must not be null, since length() is called on it in both branches; an empty key adds
		// no name filter.
		ArrayList<FormGroupPerson> formPersonList = new ArrayList<FormGroupPerson>();
		
		String strSelection = null;
		String[] arrStrSelection = null;
		/**
		 * 获取登陆人员所在的部分
		 */
		int nLoginGropId = getPersonById(PrefsSys.getUserId()).getGroupId();
		
		if(nIsSelectCurGroup==1){
			strSelection = AckGroupPersonColumns.TABLE_GROUP_ID + 
							" =? ";

			arrStrSelection = new String[]{String.valueOf(nLoginGropId)};
			
			if (key.length() > 0) {
				// Example: nIsSelectCurGroup 1, group 7, key "Li" gives "group_id =? and name like
				// ?" with arguments "7" and "%Li%". A % or _ inside key acts as a LIKE wildcard
				// because it is not escaped.
				strSelection += " and " + AckGroupPersonColumns.TABLE_NAME + " like ? ";
				arrStrSelection = new String[]{String.valueOf(nLoginGropId),
						"%" + key + "%"};
			}
		} else {
			if (key.length() > 0) {
				strSelection = AckGroupPersonColumns.TABLE_NAME + " like ? ";
				arrStrSelection = new String[]{"%" + key + "%"};
			}
		}
		
		Cursor cursor=mSQLiteDatabase.query(TABLE_BASIC_GROUP_PERSON, null,
				strSelection, arrStrSelection, null, null, AckGroupPersonColumns.TABLE_ALPHA);
		int mUserId = PrefsSys.getUserId();;
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			do{
				FormGroupPerson formPerson = new FormGroupPerson();
				
				int nId=cursor.getInt(cursor
						.getColumnIndex(AckGroupPersonColumns.TABLE_ID));
				
				if(mUserId != nId )
				{
					setFormItem(cursor, formPerson);
					formPersonList.add(formPerson);
				}
			}while(cursor.moveToNext());
		}
		if(null != cursor) {
			cursor.close();
		}

		return formPersonList;
	}
	
	/**
	 * 
	 * @param nIsSelectCurGroup 为1时只取登陆人员所在部门的人员
	 * @return
	 * @description:取得人员姓名列表(不含登陆人员本人)
	 */
	public ArrayList<String> getGroupPersonNames(int nIsSelectCurGroup) {
		
		// Returns only the names, in alpha order, with the logged-in user skipped.
		ArrayList<String> formPersonNameList = new ArrayList<String>();
		
		String strSelection = null;
		String[] arrStrSelection = null;
		/**
		 * 获取登陆人员所在的部分
		 */
		int nLoginGropId = getPersonById(PrefsSys.getUserId()).getGroupId();
		
		
		if(nIsSelectCurGroup==1){
			strSelection = AckGroupPersonColumns.TABLE_GROUP_ID + 
							" =? ";

			arrStrSelection = new String[]{String.valueOf(nLoginGropId)};
		}
		
		Cursor cursor=mSQLiteDatabase.query(TABLE_BASIC_GROUP_PERSON, null,
				strSelection, arrStrSelection, null, null, AckGroupPersonColumns.TABLE_ALPHA);
		
		int mUserId = PrefsSys.getUserId();;
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			do{
				
				int nId=cursor.getInt(cursor
						.getColumnIndex(AckGroupPersonColumns.TABLE_ID));
				
				if(mUserId != nId )
				{
					
					formPersonNameList.add(cursor.getString(
							cursor.getColumnIndex(AckGroupPersonColumns.TABLE_NAME)));
				}
			}while(cursor.moveToNext());
		}
		if(null != cursor) {
			cursor.close();
		}
			
		return formPersonNameList;
	}
	/**
	 * 
	 * @param id 人员id
	 * @return
	 * @description:根据人员id取得人员信息
	 */
	public FormGroupPerson getPersonById(int id) {
		// Never null: with no matching row the fresh, unfilled form is returned, so the list
		// methods above then filter on whatever group id an unfilled form holds.
		FormGroupPerson formPerson = new FormGroupPerson();
		Cursor cursor;
		
		cursor=mSQLiteDatabase.query(TABLE_BASIC_GROUP_PERSON, null,
				AckGroupPersonColumns.TABLE_ID + " =? ",
				new String[]{String.valueOf(id)}, null, null,null);		
		
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			setFormItem(cursor, formPerson);
		}
		if(null != cursor) {
			cursor.close();
		}
		return formPerson;
	}
	/*
	 * 根据部门id得到一些列成员
	 * */
	
	public ArrayList<FormGroupPerson> getGroupPersonListByGroupId(int nGroupId) {
		
		// Unlike getGroupPersonList, this keeps the logged-in user if that person is in the group.
		ArrayList<FormGroupPerson> formPersonList = new ArrayList<FormGroupPerson>();
		Cursor cursor;
		String selection = AckGroupPersonColumns.TABLE_GROUP_ID + " =? ";
		String[] strSelection = new String[]{String.valueOf(nGroupId)};
		
		cursor=mSQLiteDatabase.query(TABLE_BASIC_GROUP_PERSON, null,
				selection, strSelection, null, null, AckGroupPersonColumns.TABLE_ALPHA);	
		
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			do{
				FormGroupPerson formPerson = new FormGroupPerson();
				setFormItem(cursor, formPerson);
				formPersonList.add(formPerson);
			}while(cursor.moveToNext());
		}
		if(null != cursor) {
			cursor.close();
		}

		return formPersonList;
	}
	
	/**
	 * 
	 * @description:取得所有人员
	 * @param allPersons 返回得到的人员表
	 */
	public void getAllPersons(ArrayList<FormGroupPerson> allPersons){
		
		// Clears the caller's list first, so its old contents are gone even when the query returns
		// no rows. The query has no sort, so rows come in table order.
		allPersons.clear();
		
		FormGroupPerson formPerson = null;
		Cursor cursor = mSQLiteDatabase.query(
				true, 		                //distinct
				TABLE_BASIC_GROUP_PERSON, 	//table name
				null, 		                //colume
				null, 						//selection
				null,		                //selection arguments
				null, 		                //group by
				null, 		                //having
				null,		                //order by
				null); 			            //limit
		if(null != cursor && cursor.getCount() > 0){
			cursor.moveToFirst();
			do{
				formPerson = new FormGroupPerson();
				setFormItem(cursor, formPerson);
				allPersons.add(formPerson);
			}while(cursor.moveToNext());
		}
		if(null != cursor) {
			cursor.close();
		}
		
	}
	
	
	/**
	 * Copies the cursor's current row, so the caller must position it first; does nothing when
	 * either argument is null.
	 */
	private void setFormItem(Cursor cursor,FormGroupPerson formPerson){
		
		if((null == cursor)||(null == formPerson)){
			return;
		}

		formPerson.setId(cursor.getInt(cursor
				.getColumnIndex(AckGroupPersonColumns.TABLE_ID)));
		formPerson.setFlag(cursor.getInt(cursor
				.getColumnIndex(AckGroupPersonColumns.TABLE_FLAG)));
		formPerson.setName(cursor.getString(cursor
				.getColumnIndex(AckGroupPersonColumns.TABLE_NAME)));
		formPerson.setPostLevel(cursor.getInt(cursor
				.getColumnIndex(AckGroupPersonColumns.TABLE_POST_LEVEL)));
		formPerson.setGroupId(cursor.getInt(cursor
				.getColumnIndex(AckGroupPersonColumns.TABLE_GROUP_ID)));
		formPerson.setPostName(cursor.getString(cursor
				.getColumnIndex(AckGroupPersonColumns.TABLE_POST_NAME)));
		formPerson.setPhone(cursor.getString(cursor
				.getColumnIndex(AckGroupPersonColumns.TABLE_PHONE)));
		formPerson.setPrivatePhone(cursor.getString(cursor
				.getColumnIndex(AckGroupPersonColumns.TABLE_PRIVATE_PHONE)));
		formPerson.setAlpha(cursor.getString(cursor.
				getColumnIndex(AckGroupPersonColumns.TABLE_ALPHA)));	
		formPerson.setPhotoId(cursor.getString(cursor.
				getColumnIndex(AckGroupPersonColumns.TABLE_PHOTOID)));
		formPerson.setPhotoUrl(cursor.getString(
				cursor.getColumnIndex(AckGroupPersonColumns.Table_PHOTOURL)));
		formPerson.setPostType(cursor.getInt(cursor
				.getColumnIndex(AckGroupPersonColumns.TABLE_POST_TYPE)));

	}
	
	public void updatePersonList(ArrayList<FormGroupPerson> personList) {
		for (FormGroupPerson person : personList) {
			// Persons with a null or empty photo url are skipped, so this method never clears a
			// stored url. Only photo_url is written, one update per person, matched on id.
			if (TextUtils.isEmpty(person.getPhotoUrl())) {
				continue;
			}
			
			ContentValues values = new ContentValues();
			
			values.put(AckGroupPersonColumns.Table_PHOTOURL, person.getPhotoUrl());
			
			String[] param = new String[]{String.valueOf(person.getId())};
			
			mSQLiteDatabase.update(TABLE_BASIC_GROUP_PERSON, 
					values, AckGroupPersonColumns.TABLE_ID + "=?", param);
		}
	}
	
	public void updatePersonIcon(FormGroupPerson person) {
		// Both photo fields are written exactly as the form holds them, so a null value in the
		// form sets that column to NULL.
		ContentValues values = new ContentValues();
		
		values.put(AckGroupPersonColumns.TABLE_PHOTOID, person.getPhotoId());
		values.put(AckGroupPersonColumns.Table_PHOTOURL, person.getPhotoUrl());
		
		String[] param = new String[]{String.valueOf(person.getId())};
		
		mSQLiteDatabase.update(TABLE_BASIC_GROUP_PERSON, values, AckGroupPersonColumns.TABLE_ID + "=?", param);
	}
	
	/**
	 *@description 得到所有人员id,存入传入的列表
	 **/
	public void getTotalPersonIds(ArrayList<Integer> totolPersonIds){
		
		// A null list is ignored. Ids are appended in ascending order without clearing the list,
		// so existing entries stay.
		if (totolPersonIds != null) {
			String[] column = new String[]{AckGroupPersonColumns.TABLE_ID};
			Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_GROUP_PERSON, 
					column, null, null, null, null, AckGroupPersonColumns.TABLE_ID, null);
			if(null != cursor && cursor.getCount() > 0){
				cursor.moveToFirst();
				// The column index is the same for every row, so it is looked up once outside the
				// loop.
				int idColumnIndex = cursor.getColumnIndex(AckGroupPersonColumns.TABLE_ID);
				do{
					totolPersonIds.add(Integer.valueOf(cursor.getInt(idColumnIndex)));
				}while(cursor.moveToNext());
			}
			if(null != cursor) {
				cursor.close();
			}
		}
		
	}
	
}

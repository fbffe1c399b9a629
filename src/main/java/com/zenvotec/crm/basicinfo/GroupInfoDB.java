/*
 * Stores an organisation tree of groups, each row giving its own groupid and its parentgroupid,
 * and reads it back as FormGroupInfo objects. Two tables share one schema: the main group table,
 * used by the by-id and by-parent lookups, and a second delivery table that only
 * getAllGroupInfoList and getTopGroups reach through their table-name argument. getTopGroups
 * builds on getAllGroupInfoList, marking in memory each group whose parent is also present and
 * returning the rest as roots.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

public class GroupInfoDB extends DBTableManager {
	
/**
 * Shared instance, built lazily on the first getInstance call; clearInstance drops it so the next
 * call builds a new one.
 */
private static GroupInfoDB mInstance = null;
	
	public static GroupInfoDB getInstance() {
		if (mInstance == null) {
			mInstance = new GroupInfoDB();
		}
		return mInstance;
	}
	
	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}
	
	/**
	 * Column names shared by both CREATE statements and all reads, which is what lets the read
	 * code map rows from either table.
	 */
	public interface GroupInfoColumns extends BaseColumns{
		public static final String TABLE_GROUPNAME="groupname";
		public static final String TABLE_GROUPID="groupid";
		public static final String TABLE_PARENTGROUPID="parentgroupid";
		public static final String TABLE_FLAG="flag";
	}
	
	//组织结构表
	public static final String TABLE_BASIC_GROUPINFO = "table_basic_groupinfo";
	
	public static final String CREATE_TABLE_BASIC_GROUPINFO = 
		"CREATE TABLE " +
		" IF NOT EXISTS " + 
		TABLE_BASIC_GROUPINFO + " (" + 
		GroupInfoColumns._ID + " INTEGER PRIMARY KEY," +//主键,自增
		GroupInfoColumns.TABLE_GROUPNAME + " TEXT," +//部门名称
		GroupInfoColumns.TABLE_GROUPID + " INTEGER," +//部门代码
		GroupInfoColumns.TABLE_PARENTGROUPID + " INTEGER,"+//父部门代码
		GroupInfoColumns.TABLE_FLAG + " INTEGER)";
	
	public static final String TABLE_BASIC_GROUPINFO_FOR_DELIVER = 
		"table_basic_groupinfo_for_deliver";
	
	/**
	 * Same columns as the main table, so rows from either table are mapped by the same code.
	 */
	public static final String CREATE_TABLE_BASIC_GROUPINFO_FOR_DELIVER =
		"CREATE TABLE " +
		" IF NOT EXISTS " + 
		TABLE_BASIC_GROUPINFO_FOR_DELIVER + " (" + 
		GroupInfoColumns._ID + " INTEGER PRIMARY KEY," + //主键,自增
		GroupInfoColumns.TABLE_GROUPNAME + " TEXT," +
		GroupInfoColumns.TABLE_GROUPID + " INTEGER," +
		GroupInfoColumns.TABLE_PARENTGROUPID + " INTEGER,"+
		GroupInfoColumns.TABLE_FLAG + " INTEGER)";

	//根据父部门号得到相关所有信息
	public ArrayList<FormGroupInfo> getGroupInfoList(int nParentGroupId) {
		
		ArrayList<FormGroupInfo> formGroupInfoList = new ArrayList<FormGroupInfo>();
		Cursor cursor;
		
		// Returns direct children only, in table order; an id with no children yields an empty
		// list.
		cursor = mSQLiteDatabase.query(true, TABLE_BASIC_GROUPINFO,
				null, GroupInfoColumns.TABLE_PARENTGROUPID + " =? ",
				//selection arguments
				new String[]{Integer.toString(nParentGroupId)},
				null, null,
				null, null);
		
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			do{
				FormGroupInfo form = new FormGroupInfo();
				form.setParentGroupId(cursor.getInt(cursor.getColumnIndex
						(GroupInfoColumns.TABLE_PARENTGROUPID)));
				form.setGroupId(cursor.getInt(cursor.getColumnIndex
						(GroupInfoColumns.TABLE_GROUPID)));
				form.setGroupName(cursor.getString(cursor.getColumnIndex
						(GroupInfoColumns.TABLE_GROUPNAME)));
				form.setFlag(cursor.getInt(cursor.getColumnIndex
						(GroupInfoColumns.TABLE_FLAG)));
				formGroupInfoList.add(form);
			}while(cursor.moveToNext());
		}
		
		if(null != cursor){
			cursor.close();
		}
		
		return formGroupInfoList;
	}
	
	
	public FormGroupInfo getGroupInfo(int nGroupId) {
		
		// Created before the query, so a missing group returns an empty FormGroupInfo rather than
		// null; when several rows share the id only the first is used.
		FormGroupInfo form = new FormGroupInfo();
		Cursor cursor;
		
		
		cursor = mSQLiteDatabase.query(true, TABLE_BASIC_GROUPINFO,
				null, GroupInfoColumns.TABLE_GROUPID + " =? ",
				//selection arguments
				new String[]{Integer.toString(nGroupId)},
				null, null,
				null, null);
				
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();			
				form.setParentGroupId(cursor.getInt(cursor.getColumnIndex	(GroupInfoDB.GroupInfoColumns.TABLE_PARENTGROUPID)));
				form.setGroupId(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPID)));
				form.setGroupName(cursor.getString(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPNAME)));
				form.setFlag(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_FLAG)));
			}
		
		if(null != cursor){
			cursor.close();
		}
		
		return form;
	}

	public String getGroupName(int nGroupId) {
		
		// Stays empty when no row has this group id.
		String strGroupName = "";
		Cursor cursor;
		
		
		cursor = mSQLiteDatabase.query(true, TABLE_BASIC_GROUPINFO,
				null, GroupInfoColumns.TABLE_GROUPID + " =? ",
				//selection arguments
				new String[]{Integer.toString(nGroupId)},
				null, null,
				null, null);
				
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();			
				strGroupName = cursor.getString(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPNAME));
			}
		
		if(null != cursor){
			cursor.close();
		}
		
		return strGroupName;
	}
	
	//得到所有信息
	public ArrayList<FormGroupInfo> getAllGroupInfoList(String strTable) {
		
		ArrayList<FormGroupInfo> formGroupInfoList = new ArrayList<FormGroupInfo>();
		// strTable is placed in the SQL as the table name, not bound as an argument; any table
		// holding these four columns can be read.
		Cursor cursor = mSQLiteDatabase.query(true, strTable,
				null, null,
				//selection arguments
				null,
				null, null,
				null, null);
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			do{
				FormGroupInfo form = new FormGroupInfo();
				form.setParentGroupId(cursor.getInt(cursor.getColumnIndex
						(GroupInfoColumns.TABLE_PARENTGROUPID)));
				form.setGroupId(cursor.getInt(cursor.getColumnIndex
						(GroupInfoColumns.TABLE_GROUPID)));
				form.setGroupName(cursor.getString(cursor.getColumnIndex
						(GroupInfoColumns.TABLE_GROUPNAME)));
				form.setFlag(cursor.getInt(cursor.getColumnIndex
						(GroupInfoColumns.TABLE_FLAG)));
				formGroupInfoList.add(form);
			}while(cursor.moveToNext());
		}
		
		if(null != cursor){
			cursor.close();
		}
		
		return formGroupInfoList;
	}
	
	/*
	 * 找出顶级部门：
	 * 将表中有父部门的部门标志置为3，
	 * 标志不为3的部门id加入topgroups
	 * **/
	public void getTopGroups(ArrayList<Integer> topgroups,String strTable){
		
		// Flags change only on these in-memory forms and are never written back. A row whose
		// stored flag is already 3 is also left out of topgroups.
		ArrayList<FormGroupInfo> groups = getAllGroupInfoList(strTable);
		int length = groups.size();
		FormGroupInfo formGroup1 = null;
		FormGroupInfo formGroup2 = null;
		
		// Each pair with i <= j is tested in both directions, so a parent is found whether it
		// comes before or after its child. Example: A(id 1, parent 0), B(id 2, parent 1): at i=0,
		// j=1 A's id equals B's parent, B gets flag 3, and only 1 is added. The i == j case flags
		// a group naming itself as parent.
		for(int i = 0; i < length - 1; i++) {
			
			formGroup1 = groups.get(i);
			for(int j=i; j < length; j++) {
				formGroup2 = groups.get(j);
				if(formGroup1.getGroupId() == formGroup2.getParentGroupId())
					formGroup2.setFlag(3);
				if (formGroup1.getParentGroupId() == formGroup2.getGroupId())
					formGroup1.setFlag(3);			
			}
		}
		// Ids are appended; topgroups is not cleared, so anything already in it stays.
		for (FormGroupInfo formGroup : groups) {
			if (formGroup.getFlag() != 3)
				topgroups.add(formGroup.getGroupId());
		}
		
	}	
}

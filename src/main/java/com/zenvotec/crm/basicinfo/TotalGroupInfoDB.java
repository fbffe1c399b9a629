/*
 * Keeps an organisation tree in one SQLite table, where each row holds a group id, a name, a flag
 * and the id of its parent group. Direct children come from a query on the parent column and
 * single groups from a query on the group id. Whole subtrees are built in memory by loading every
 * row once and following parent links recursively. getParentGroup and getTopGroupName climb the
 * tree with one database lookup per level. A lazily created shared instance serves callers, and
 * queries run through the inherited mSQLiteDatabase.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

//TotalGroup
public class TotalGroupInfoDB extends DBTableManager
{
	public static final String TABLE_BASIC_TOTALGROUPINFO = "table_basic_totalgroupinfo";
	public static final String CREATE_TABLE_BASIC_TOTALGROUPINFO = 
		"CREATE TABLE  IF NOT EXISTS " + 
		TABLE_BASIC_TOTALGROUPINFO + 
		" (" + 
		GroupInfoColumns._ID  +	" INTEGER PRIMARY KEY"	+ ","	+
		GroupInfoColumns.TABLE_GROUPNAME   +  " TEXT"   +  ","   +
		GroupInfoColumns.TABLE_GROUPID     +  " INTEGER" +  ","   +
		GroupInfoColumns.TABLE_PARENTGROUPID	+  " INTEGER" +  ","    +
		GroupInfoColumns.TABLE_FLAG        +  " INTEGER"   +
		")";
		
    /**
     * groupid is the key that parentgroupid values point at; _ID is only the table's own row key
     * and is never read back.
     */
    public interface GroupInfoColumns extends BaseColumns
    {
    	public static final String TABLE_GROUPNAME     = "groupname";
    	public static final String TABLE_GROUPID       = "groupid";
    	public static final String TABLE_PARENTGROUPID = "parentgroupid";
    	public static final String TABLE_FLAG          = "flag";
    }
	/**
	 * Created on the first getInstance call and replaced by a fresh object after clearInstance
	 * sets it to null.
	 */
	private static TotalGroupInfoDB mInstance = null;
	public static TotalGroupInfoDB getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new TotalGroupInfoDB();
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
	 * Returns only the direct children of pid, one FormGroupInfo per row, and an empty list when
	 * none match; deeper descendants need getAllChildGroupInfo.
	 */
	public ArrayList<FormGroupInfo> getTotalGroupList(int pid)
	{
		ArrayList<FormGroupInfo> groupInfo = new ArrayList<FormGroupInfo>();
		
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_TOTALGROUPINFO,
				                              null, 
				                              GroupInfoColumns.TABLE_PARENTGROUPID + " =? ", 
				                              new String[]{Integer.toString(pid)}, 
				                              null, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			// A do-while fits here because the count check guarantees moveToFirst is on a row
			// before the first read.
			do
			{
				FormGroupInfo item = new FormGroupInfo();
				item.setParentGroupId(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_PARENTGROUPID)));
				item.setGroupId(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPID)));
				item.setGroupName(cursor.getString(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPNAME)));
				item.setFlag(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_FLAG)));
				groupInfo.add(item);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null) 
        {
			cursor.close();
		}
		
		return groupInfo;
	}
	
	/**
	 * Loads the whole table once, then collects pid's own row and all its descendants from memory,
	 * so only one query runs however deep the tree is.
	 */
	public ArrayList<FormGroupInfo> getAllChildGroupInfo(int pid)
	{
		ArrayList<FormGroupInfo> list = getAllTotalGroupInfoList();
		ArrayList<FormGroupInfo> groupInfo = new ArrayList<FormGroupInfo>();
		getChildGroupInfo(list, groupInfo, pid);
		return groupInfo;
	}
	
	/**
	 * Returns null when no row has this group id; if several rows share it, the first one returned
	 * is used.
	 */
	public FormGroupInfo getGroupInfoById(int id)
	{
		FormGroupInfo item = null;
		String where = GroupInfoColumns.TABLE_GROUPID+"=?";
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_TOTALGROUPINFO,
	                              null, 
	                              where, 
	                              new String[]{String.valueOf(id)}, 
	                              null, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			item = new FormGroupInfo();
			item.setParentGroupId(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_PARENTGROUPID)));
			item.setGroupId(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPID)));
			item.setGroupName(cursor.getString(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPNAME)));
			item.setFlag(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_FLAG)));
		}
		
		if (cursor != null) 
        {
			cursor.close();
		}
		
		return item;
	}
	
	/**
	 * Returns "" for an unknown id rather than null.
	 */
	public String getGroupName(int id)
	{
		String name = "";
		
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_TOTALGROUPINFO,
                null, 
                GroupInfoColumns.TABLE_GROUPID + " =? ", 
                new String[]{Integer.toString(id)}, 
                null, null, null, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			name = cursor.getString(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPNAME));
		}
		
		if (cursor != null) 
        {
			cursor.close();
		}
		
		return name;
	}
	
	/**
	 * Depth-first pass over the full list: a row whose id equals pid is added, and a row whose
	 * parent equals pid starts a recursion on that row's id. With rows 1 (parent 0), 2 (parent 1)
	 * and 3 (parent 2), pid 1 adds 1, recurses on 2, which adds 2 and recurses on 3, which adds 3,
	 * giving [1, 2, 3]. A pid with no row of its own still yields its descendants.
	 */
	private void getChildGroupInfo(ArrayList<FormGroupInfo> list, ArrayList<FormGroupInfo> ret, int pid)
	{
		for(FormGroupInfo item : list)
		{
			if(item.getGroupId() == pid)
			{
				ret.add(item);
			}
			else if(item.getParentGroupId() == pid)
			{
				getChildGroupInfo(list, ret, item.getGroupId());
			}
		}
	}
	
	/**
	 * Unfiltered query over every row, mapped the same way as getTotalGroupList.
	 */
	public ArrayList<FormGroupInfo> getAllTotalGroupInfoList()
	{
		ArrayList<FormGroupInfo> groupInfo = new ArrayList<FormGroupInfo>();
		
		Cursor cursor = mSQLiteDatabase.query(true, TABLE_BASIC_TOTALGROUPINFO,
				                              null, 
				                              null, 
				                              null, 
				                              null, null, null, null);
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				FormGroupInfo item = new FormGroupInfo();
				item.setParentGroupId(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_PARENTGROUPID)));
				item.setGroupId(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPID)));
				item.setGroupName(cursor.getString(cursor.getColumnIndex(GroupInfoColumns.TABLE_GROUPNAME)));
				item.setFlag(cursor.getInt(cursor.getColumnIndex(GroupInfoColumns.TABLE_FLAG)));
				groupInfo.add(item);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null) 
        {
			cursor.close();
		}
		
		return groupInfo;
	}
	
	/**
	 * Two lookups, one for the group and one for its parent id; the result is null when either row
	 * is missing, such as for a top group whose parent id has no row.
	 */
	public FormGroupInfo getParentGroup(int id)
	{
		FormGroupInfo item = null;
		//判断当前组织结构
		FormGroupInfo curGroup = getGroupInfoById(id);
		if(curGroup == null )
			return null;
		else
			item = getGroupInfoById(curGroup.getParentGroupId());
		return item;
	}
	/**
	 * 获取地区名称
	 * @param id
	 */
	public String getTopGroupName(int id)
	{
		// Stays "" when no group on the path upward has a qualifying name.
		String groupName = ""; //仅仅显示区域 国内SA 国外SI 显示事业部 支持产品是PSP 其他产品 非销售部门 显示空 有另外的字段显示专门的 
		int parentId = id;
		// The walk ends when the parent id is 0 or below, or when a lookup finds no row. For
		// example, if group 7's parent is 3 and group 3's name ends with 事业部, the call for 7
		// returns group 3's name.
		while(parentId > 0)
		{
			FormGroupInfo groupInfo = getGroupInfoById(parentId);
			if(groupInfo == null)
				return groupName;

			parentId = groupInfo.getParentGroupId();
			String name = groupInfo.getGroupName();
			// The starting group is tested first, so a group whose own name ends with 事业部 returns
			// its own name.
			if(name.endsWith("事业部"))
			{
				groupName = groupInfo.getGroupName();
				return groupName;
			}
		}
		
		return groupName;
	}
}

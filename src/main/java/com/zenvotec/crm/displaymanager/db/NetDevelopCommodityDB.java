/*
 * Keeps a local SQLite table of channel id and commodity text pairs. saveDisplayCommodity writes
 * them, and they are read back as NetDevelopCommodityBean objects one channel at a time or all
 * together, each row mapped by setItemData. Queries run on the mSQLiteDatabase inherited from
 * DBTableManager, and getInstance hands out one shared object until clearInstance drops it.
 */
package com.zenvotec.crm.displaymanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.displaymanager.bean.NetDevelopCommodityBean;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class NetDevelopCommodityDB extends DBTableManager {
	public static final String TABLE_DISPLAY_COMMODITY = "table_display_commodity";
	public static final String CREATE_TABLE_DISPLAY_COMMODITY = "CREATE TABLE IF NOT EXISTS " + TABLE_DISPLAY_COMMODITY + " ("
			+ DisplayCommodityColumns._ID + " INTEGER PRIMARY KEY,"
			+ DisplayCommodityColumns.TABLE_CHANNEL_ID + " INTEGER,"
			+ DisplayCommodityColumns.TABLE_COMMODITY + " TEXT"
			+ ")";
	private static NetDevelopCommodityDB mInstance = null;
	public static NetDevelopCommodityDB getInstance(){
		if(mInstance == null){
			mInstance = new NetDevelopCommodityDB();
		}
		return mInstance;
	}
	
	public void clearInstance(){
		if(mInstance != null){
			mInstance = null;
		}
	}
		
	/**
	 * 保存渠道对应的商品数据
	 * @param list
	 */
	public void saveDisplayCommodity(List<NetDevelopCommodityBean> list){
		// A null or empty list returns without touching the database.
		if(list == null || list.size() == 0){
			return;
		}
		int len = list.size();
		NetDevelopCommodityBean item = new NetDevelopCommodityBean();
		// There is no duplicate check here, so saving the same channel twice stores two rows.
		for (int i = 0; i < len; i++) {
			item = list.get(i);
			ContentValues cv = new ContentValues();
			cv.put(DisplayCommodityColumns.TABLE_CHANNEL_ID, item.getChannelId());
			cv.put(DisplayCommodityColumns.TABLE_COMMODITY, item.getCommodity());
			DBUtils.getInstance().AddData(cv, TABLE_DISPLAY_COMMODITY);
		}
	}
	
	/**
	 * 根据渠道id获取对应商品
	 * @param Id
	 * @return
	 */
	public NetDevelopCommodityBean getSingleDisplayCommodity(int Id){
		NetDevelopCommodityBean item = null;
		// The id is concatenated into the SQL; for Id 7 this gives "select * from
		// table_display_commodity where channelId = 7".
		String sql = "select * from "  + TABLE_DISPLAY_COMMODITY 
				+ " where " + DisplayCommodityColumns.TABLE_CHANNEL_ID 
				+ " = " + Id;
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		//读取第一条数据
		if(cur != null && cur.moveToFirst()){ 			
			item = new NetDevelopCommodityBean();
			setItemData( cur, item );                
		}
		if (cur != null) {
			cur.close();
		}
		return item;
	}
	
	/**
	 * 获取全部的数据
	 * @return
	 */
	public List<NetDevelopCommodityBean> getAllDisplayCommodity(){
		List<NetDevelopCommodityBean> dataList = new ArrayList<NetDevelopCommodityBean>();
		// Rows come back with the highest channelId first; with no rows an empty list, not null,
		// is returned.
		String sql = "select * from "  + TABLE_DISPLAY_COMMODITY + " order by " 
					+ DisplayCommodityColumns.TABLE_CHANNEL_ID + " desc";
		Cursor cur = mSQLiteDatabase.rawQuery(sql, null);
		//读取数据，存储到数组中
		if(cur != null && cur.moveToFirst()){ 			
			do{
				NetDevelopCommodityBean item = new NetDevelopCommodityBean();
				setItemData( cur, item );                
				dataList.add(item);
			}while(cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return dataList;
	}
	
	/**
	 * Columns are looked up by name, so this works with the full "select *" rows of both queries.
	 */
	private void setItemData( Cursor cur, NetDevelopCommodityBean item ){
		item.setChannelId(cur.getInt(cur.getColumnIndex(DisplayCommodityColumns.TABLE_CHANNEL_ID)));
		item.setCommodity(cur.getString(cur.getColumnIndex(DisplayCommodityColumns.TABLE_COMMODITY)));
	}
	
	public interface DisplayCommodityColumns extends BaseColumns {
		final String TABLE_CHANNEL_ID = "channelId";
		final String TABLE_COMMODITY = "commodity";
	}
	
	//清空表数据
	public void clearTableData(){
		// Deletes every row but keeps the table.
		String sql = "delete from " + TABLE_DISPLAY_COMMODITY;
		mSQLiteDatabase.execSQL(sql);
	}
}

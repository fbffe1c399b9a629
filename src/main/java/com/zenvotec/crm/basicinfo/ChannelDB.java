/*
 * Reads channel names and parents from the channel table, fills the channel drop-down and counts
 * how often each leaf channel is chosen. Lookups by id pass isLeaf explicitly because one id can
 * have both a parent row and a leaf row. Name lookups fall back to the other kind when the first
 * is missing.
 */
package com.zenvotec.crm.basicinfo;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

//渠道表：同一个id可以既是上级渠道(isLeaf=0)又是末级渠道(isLeaf=1)
public class ChannelDB extends DBTableManager {

	private static ChannelDB mInstance = null;

	public static final String TABLE_BASIC_CHANNEL = "table_basic_channel";

	//渠道下拉框最多直接列出的渠道数，超过时最后一项为"全部渠道"
	private static final int MAX_SHOW_CHANNEL = 6;

	public interface AckChannelColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_PID = "pId";
		public static final String TABLE_ISLEAF = "isLeaf";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_CHOOSETIME = "choosttime";
		public static final String TABLE_FLAG = "flag";
	}

	public static ChannelDB getInstance() {
		if (null == mInstance) {
			mInstance = new ChannelDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//末级渠道名称，没有末级渠道时取同id的渠道
	public String getChannelName(int id) {
		// getName returns "" when there is no row, so the length test triggers the fallback.
		String name = getName(id, 1);
		if (name.length() == 0) {
			name = getName(id, 0);
		}
		return name;
	}

	//上级渠道名称
	public String getParentChannelName(int id) {
		String name = getName(id, 0);
		if (name.length() == 0) {
			name = getName(id, 1);
		}
		return name;
	}

	//末级渠道的上级渠道ID，找不到返回0
	public int getChannelParentId(int id) {
		// Only the leaf row is read, so an id that exists only as a parent gives 0.
		int pId = 0;
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_CHANNEL, null,
				AckChannelColumns.TABLE_ID + "=? and " + AckChannelColumns.TABLE_ISLEAF + "=1",
				new String[] {Integer.toString(id)}, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			pId = cur.getInt(cur.getColumnIndex(AckChannelColumns.TABLE_PID));
		}
		if (cur != null) {
			cur.close();
		}
		return pId;
	}

	/**
	 * 填充渠道下拉框：末级渠道按选择次数排列。渠道超过6个时只列出前6个，
	 * 最后加一项"全部渠道"(id为0)，由调用方打开渠道选择界面
	 */
	public void setChannelName(Context context, ArrayList<String> nameList, ArrayList<Integer> idList) {
		nameList.clear();
		idList.clear();
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_CHANNEL, null,
				AckChannelColumns.TABLE_ISLEAF + "=1", null, null, null,
				"ifnull(" + AckChannelColumns.TABLE_CHOOSETIME + ",0) desc," + AckChannelColumns.TABLE_ID, null);
		int count = 0;
		if (cur != null && cur.getCount() > 0) {
			count = cur.getCount();
			cur.moveToFirst();
			do {
				// Example: 9 leaf channels give the first 6 plus the all-channels item, 7 in all;
				// with exactly 6, all are listed and no extra item is added.
				if (count > MAX_SHOW_CHANNEL && nameList.size() >= MAX_SHOW_CHANNEL) {
					break;
				}
				nameList.add(cur.getString(cur.getColumnIndex(AckChannelColumns.TABLE_NAME)));
				idList.add(cur.getInt(cur.getColumnIndex(AckChannelColumns.TABLE_ID)));
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		// count is the total number of leaf rows, not the number listed.
		if (count > MAX_SHOW_CHANNEL) {
			nameList.add(context.getResources().getString(R.string.all_channels));
			idList.add(0);
		}
	}

	//记录渠道被选择的次数
	public void addChooseTime(int id, int times) {
		// ifnull lets a channel that was never counted start from 0; only the leaf row with that
		// id is changed.
		mSQLiteDatabase.execSQL("update " + TABLE_BASIC_CHANNEL + " set " + AckChannelColumns.TABLE_CHOOSETIME
				+ "=ifnull(" + AckChannelColumns.TABLE_CHOOSETIME + ",0)+? where " + AckChannelColumns.TABLE_ID
				+ "=? and " + AckChannelColumns.TABLE_ISLEAF + "=1", new Object[] {times, id});
	}

	private String getName(int id, int isLeaf) {
		String name = "";
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_CHANNEL, null,
				AckChannelColumns.TABLE_ID + "=? and " + AckChannelColumns.TABLE_ISLEAF + "=?",
				new String[] {Integer.toString(id), Integer.toString(isLeaf)}, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			name = cur.getString(cur.getColumnIndex(AckChannelColumns.TABLE_NAME));
		}
		if (cur != null) {
			cur.close();
		}
		// A null name in the table also comes back as "".
		return name == null ? "" : name;
	}
}

/*
 * Reads a locally stored area hierarchy of provinces, cities and counties, where each row has an
 * id, a name, a type level and a parent id. Lookups go three ways: from an id to names, from a
 * type and parent to a list of children, and from a chain of three names to a county id, where
 * each step feeds the next parent id. The guarded paths turn query failures and misses into empty
 * strings, empty lists or 0 instead of exceptions.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DistrictDB extends DBTableManager {
	/** 区域存储表 */
	public static final String TABLE_BASIC_DISTRICT = "table_basic_district";
	/**
	 * Here id is the primary key and _ID is a plain column.
	 */
	public final static String CREATE_TABLE_BASIC_DISTRICT = "CREATE TABLE  IF NOT EXISTS "
			+ TABLE_BASIC_DISTRICT
			+ " ("
			+ AckDistrictColumns._ID
			+ " INTEGER,"
			+ AckDistrictColumns.TABLE_ID
			+ " INTEGER PRIMARY KEY,"
			+ AckDistrictColumns.TABLE_NAME
			+ " TEXT," 
			+ AckDistrictColumns.TABLE_TYPE
			+ " INTEGER,"
			+ AckDistrictColumns.TABLE_PID + " INTEGER)";

	/** 区域表字段 */
	public interface AckDistrictColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_TYPE = "type";
		public static final String TABLE_PID = "pid";
	}
	private static DistrictDB mInstance;
	/**
	 * Keys for the maps built in getAreasListByType: "id" holds the Integer area id and "str"
	 * holds its name.
	 */
	private final String[] mColumnNames = { "id", "str" };
	public ArrayList<Map<String, Object>> mProvinceLists = new ArrayList<Map<String, Object>>();
	public ArrayList<Map<String, Object>> mCityLists = new ArrayList<Map<String, Object>>();
	public ArrayList<Map<String, Object>> mCountyLists = new ArrayList<Map<String, Object>>();

	public static DistrictDB getInstance() {
		if (null == mInstance) {
			mInstance = new DistrictDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			if (mInstance.mSQLiteDatabase != null) {
				mInstance.mSQLiteDatabase = null;
			}
			mInstance = null;
		}
	}

	/**
	 * Concatenates names from the top level down, with no separator, and a missing name adds "".
	 * Example: for id 0x01020300 the third byte is nonzero, so the names of 0x01000000, 0x01020000
	 * and 0x01020300 are joined. An id with only the lowest byte set matches no branch and yields
	 * "".
	 */
	public String getAreaFullNameByID(int id) {
		String areaName = "";
		if (id != 0) {
			StringBuffer buffer = new StringBuffer();
			// 按编码中非零的字节层级拼接省、市、区县名称
			if ((id & 0x0000FF00) != 0) {
				int areaId = id & 0xFF000000;
				buffer.append(getAreaNameById(areaId));

				areaId = id & 0xFFFF0000;
				buffer.append(getAreaNameById(areaId));

				areaId = id;
				buffer.append(getAreaNameById(areaId));
			} else if ((id & 0x00FF0000) != 0) {
				int areaId = id & 0xFF000000;
				buffer.append(getAreaNameById(areaId));

				areaId = id;
				buffer.append(getAreaNameById(areaId));
			} else if ((id & 0xFF000000) != 0) {
				buffer.append(getAreaNameById(id));
			}
			if (buffer.length()>0) {
				areaName = buffer.toString();
			}
		}
		return areaName;
	}

	/**
	 * A query exception returns an empty list. Only types 1, 2 and 3 add entries, so any other
	 * type returns an empty list even when rows match.
	 */
	public ArrayList<Map<String, Object>> getAreasListByType(int type, int pId) {
		Cursor cur = null;
		boolean isCaughtEx = false;
		ArrayList<Map<String, Object>> array = new ArrayList<Map<String, Object>>();
		try {
			cur = mSQLiteDatabase
					.query(false,
							TABLE_BASIC_DISTRICT, // 表名
							null,// 所有列
							AckDistrictColumns.TABLE_TYPE
									+ "=? and "
									+ AckDistrictColumns.TABLE_PID
									+ "=?",
							new String[] { Integer.toString(type),
									Integer.toString(pId) }, null, null, null,
							null);
		} catch (Exception e) {
			isCaughtEx = true;
		}
		if (isCaughtEx) {
			if (null != cur) {
				cur.close();
			}
			return array;
		}
		if (null != cur) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				do {
					Map<String, Object> map = new HashMap<String, Object>();
					int areaId = cur.getInt(cur
							.getColumnIndex(AckDistrictColumns.TABLE_ID));
					String areaName = cur.getString(cur
							.getColumnIndex(AckDistrictColumns.TABLE_NAME));
					if (type == 1) {//省份
						map.put(mColumnNames[0], areaId);
						map.put(mColumnNames[1], areaName);
						array.add(map);
					}else if(type == 2){//城市
						map.put(mColumnNames[0], areaId);
						map.put(mColumnNames[1], areaName);
						array.add(map);
					}else if(type == 3){//区县
						map.put(mColumnNames[0], areaId);
						map.put(mColumnNames[1], areaName);
						array.add(map);
					}
				} while ((cur.moveToNext()));

			}
		}
		if (null != cur) {
			cur.close();
		}

		return array;
	}

	/**
	 * Returns the first matching row's name, or "" when there is no row or the query throws.
	 */
	public String getAreaNameById(int areaId) {
		String areaName = "";
		Cursor cur = null;
		boolean isCaughtEx = false;
		try {
			cur = mSQLiteDatabase.query(false,
					TABLE_BASIC_DISTRICT, // 表名
					null,// 所有列
					AckDistrictColumns.TABLE_ID + "=?",
					new String[] { Integer.toString(areaId) }, null, null,
					null, null);
		} catch (Exception e) {
			isCaughtEx = true;
		}
		if (isCaughtEx) {
			if (null != cur) {
				cur.close();
			}
			return areaName;
		}
		if (null != cur) {
			if (cur.getCount()>0) {
				cur.moveToFirst();
				areaName = cur.getString(cur
						.getColumnIndex(AckDistrictColumns.TABLE_NAME));
			}
		}
		if (null != cur) {
			cur.close();
		}

		return areaName;
	}

	/**
	 * True when element 2 of the array from GpsUtils.intToByteArray(id) is 0. Id 0 is never a
	 * city.
	 */
	public boolean isCityByID(int id) {
		boolean isCity = false;
		if (id != 0) {
			int level = 0;
			level = GpsUtils.intToByteArray(id)[2];
			
			if (level == 0) {
				isCity = true;
			}
		}
		return isCity;
	}

	/**
	 * Resolves the id in three dependent queries, each using the previous result as the parent id.
	 * Any empty name returns 0 without querying. A province miss leaves proviceId at 0, so the
	 * city is then searched under parent 0. Only the province query is wrapped in try.
	 */
	public int getAreaIdByName(String provinceName, String cityName,
			String localName) {
		int areaId = 0;
		int proviceId = 0;
		int cityId = 0;
		Cursor cur = null;
		if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)
				&& !TextUtils.isEmpty(localName)) {
			try {
				cur = mSQLiteDatabase.query(false,
						TABLE_BASIC_DISTRICT, // 表名
						null,// 所有列
						AckDistrictColumns.TABLE_NAME + "=? and "+ 
								AckDistrictColumns.TABLE_TYPE + "=?",
						new String[] { provinceName, "1" }, null, null, null, null);
			} catch (Exception e) {
				// 查询省份失败时按省份id为0继续查询
			}
			if (null != cur) {
				if (cur.getCount()>0) {
					cur.moveToFirst();
					proviceId = cur.getInt(cur.getColumnIndex(AckDistrictColumns.TABLE_ID));
				}
			}
			if (null != cur) {
				cur.close();
			}
			// Searches for the city under the province found above, or under 0 if the province was
			// not found.
			cur = mSQLiteDatabase.query(false,
					TABLE_BASIC_DISTRICT, null,
					AckDistrictColumns.TABLE_NAME + "=? and " + AckDistrictColumns.TABLE_PID  
							+ "=?", new String[] { cityName, String.valueOf(proviceId)}, 
							null, null, null, null);
			if (null != cur) {
				if (cur.getCount()>0) {
					cur.moveToFirst();
					cityId = cur.getInt(cur.getColumnIndex(AckDistrictColumns.TABLE_ID));
				}
			}
			if (null != cur) {
				cur.close();
			}
			// areaId changes from 0 only when the locality is found under the resolved city.
			cur = mSQLiteDatabase.query(false,
					TABLE_BASIC_DISTRICT, null,
					AckDistrictColumns.TABLE_NAME + "=? and " + AckDistrictColumns.TABLE_PID  
							+ "=?", new String[] { localName, String.valueOf(cityId)}, 
							null, null, null, null);
			if (null != cur) {
				if (cur.getCount()>0) {
					cur.moveToFirst();
					areaId = cur.getInt(cur.getColumnIndex(AckDistrictColumns.TABLE_ID));
				}
			}
			if (null != cur) {
				cur.close();
			}
		}
		return areaId;
	}

}

/*
 * Keeps the local copy of shop promoters in table_basic_shopsaler. getInfo reads one shop's rows
 * into FormShopSaler objects through the inherited mSQLiteDatabase. saveShopSalerToDatabase merges
 * a server list into the table, deleting, updating or inserting each entry by id through DBUtils.
 * Both are reached through a lazily created singleton.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

//门店促销员或导购员
public class ShopSalerDB extends DBTableManager {

	private static ShopSalerDB mInstance = null;

	public static final String TABLE_BASIC_SHOPSALER = "table_basic_shopsaler";

	public interface AckShopSalerColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_SHOPID = "shopId";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_TYPE = "type";
		public static final String TABLE_SEX = "sex";
		public static final String TABLE_MOBILE = "mobile";
		public static final String TABLE_REMARK = "remark";
		public static final String TABLE_WORKTIME = "workTime";
		public static final String TABLE_FLAG = "flag";
	}

	/**
	 * Lazy singleton with no locking; clearInstance resets it so the next call creates a fresh
	 * object.
	 */
	public static ShopSalerDB getInstance() {
		if (null == mInstance) {
			mInstance = new ShopSalerDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//门店的促销员
	public ArrayList<FormShopSaler> getInfo(int shopId) {
		ArrayList<FormShopSaler> list = new ArrayList<FormShopSaler>();
		// Distinct rows for this shop, ordered by id; a null or empty cursor leaves the returned
		// list empty.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_SHOPSALER, null,
				AckShopSalerColumns.TABLE_SHOPID + "=?", new String[] {Integer.toString(shopId)},
				null, null, AckShopSalerColumns.TABLE_ID, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				FormShopSaler form = new FormShopSaler();
				form.setId(cur.getInt(cur.getColumnIndex(AckShopSalerColumns.TABLE_ID)));
				form.setShopId(shopId);
				form.setName(cur.getString(cur.getColumnIndex(AckShopSalerColumns.TABLE_NAME)));
				// type is read as an int, while sex, mobile, remark and workTime stay plain
				// strings.
				form.setType(cur.getInt(cur.getColumnIndex(AckShopSalerColumns.TABLE_TYPE)));
				form.setSex(cur.getString(cur.getColumnIndex(AckShopSalerColumns.TABLE_SEX)));
				form.setMobile(cur.getString(cur.getColumnIndex(AckShopSalerColumns.TABLE_MOBILE)));
				form.setRemark(cur.getString(cur.getColumnIndex(AckShopSalerColumns.TABLE_REMARK)));
				form.setWorkTime(cur.getString(cur.getColumnIndex(AckShopSalerColumns.TABLE_WORKTIME)));
				form.setFlag(cur.getInt(cur.getColumnIndex(AckShopSalerColumns.TABLE_FLAG)));
				list.add(form);
			} while (cur.moveToNext());
		}
		// Closed on every path, including when no rows matched.
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	//保存从服务器查询到的促销员，flag为3的删除
	public void saveShopSalerToDatabase(List<FormShopSaler> list) {
		// The list must not be null. Entries are applied in list order, so when an id appears
		// twice the later entry decides the result: flag 1 then flag 3 for id 7 inserts the row
		// and then deletes it.
		for (int i = 0; i < list.size(); i++) {
			FormShopSaler form = list.get(i);
			// Flag 3 removes the row with this id and writes nothing back.
			if (form.getFlag() == 3) {
				DBUtils.getInstance().DeleteDataByCondition(TABLE_BASIC_SHOPSALER, AckShopSalerColumns.TABLE_ID, form.getId());
				continue;
			}
			ContentValues cv = new ContentValues();
			// The server's id is written as the row id, and the existence check below looks rows
			// up by that value.
			cv.put(AckShopSalerColumns.TABLE_ID, form.getId());
			cv.put(AckShopSalerColumns.TABLE_SHOPID, form.getShopId());
			cv.put(AckShopSalerColumns.TABLE_NAME, form.getName());
			cv.put(AckShopSalerColumns.TABLE_TYPE, form.getType());
			cv.put(AckShopSalerColumns.TABLE_SEX, form.getSex());
			cv.put(AckShopSalerColumns.TABLE_MOBILE, form.getMobile());
			cv.put(AckShopSalerColumns.TABLE_REMARK, form.getRemark());
			cv.put(AckShopSalerColumns.TABLE_WORKTIME, form.getWorkTime());
			// Any other flag, such as 1 or 2, is stored in the row as it came.
			cv.put(AckShopSalerColumns.TABLE_FLAG, form.getFlag());
			// Upsert by id: an existing row gets every column overwritten, otherwise a row is
			// added. A flag 2 for an unknown id therefore still inserts.
			if (DBUtils.getInstance().isExistbyId(TABLE_BASIC_SHOPSALER, AckShopSalerColumns.TABLE_ID, form.getId())) {
				DBUtils.getInstance().updateTable(TABLE_BASIC_SHOPSALER, cv, AckShopSalerColumns.TABLE_ID, form.getId());
			}
			else {
				DBUtils.getInstance().AddData(cv, TABLE_BASIC_SHOPSALER);
			}
		}
	}
}

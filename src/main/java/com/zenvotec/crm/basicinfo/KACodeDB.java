/*
 * Reads KA codes from a local table: one method lists every row ordered by ID as FormKACode beans,
 * the other returns a single name by ID. Both query through the inherited mSQLiteDatabase and
 * close their cursor before returning. getInstance builds one shared object lazily and
 * clearInstance drops it.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

//KA代码表
public class KACodeDB extends DBTableManager {

	private static KACodeDB mInstance = null;

	public static final String TABLE_BASIC_KACODE = "table_basic_kacode";

	public interface AckKACodeColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_NAME = "name";
	}

	public static KACodeDB getInstance() {
		if (null == mInstance) {
			mInstance = new KACodeDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//取得所有KA代码，按ID排列
	public ArrayList<FormKACode> getKACodes() {
		ArrayList<FormKACode> list = new ArrayList<FormKACode>();
		// Passing null columns selects every column, so both the ID and name indexes exist; an
		// empty table gives an empty list, never null.
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_KACODE, null, null, null,
				null, null, AckKACodeColumns.TABLE_ID, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				FormKACode form = new FormKACode();
				form.setId(cur.getInt(cur.getColumnIndex(AckKACodeColumns.TABLE_ID)));
				form.setName(cur.getString(cur.getColumnIndex(AckKACodeColumns.TABLE_NAME)));
				list.add(form);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	//根据ID取得KA名称，不存在返回""
	public String getKACodeNameById(int id) {
		String name = "";
		Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_KACODE, null,
				AckKACodeColumns.TABLE_ID + "=?", new String[] {Integer.toString(id)},
				null, null, null, null);
		// If several rows share the ID, the first row the cursor returns supplies the name.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			name = cur.getString(cur.getColumnIndex(AckKACodeColumns.TABLE_NAME));
		}
		if (cur != null) {
			cur.close();
		}
		return name;
	}
}

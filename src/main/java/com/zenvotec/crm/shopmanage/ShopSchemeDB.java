/*
 * Stores the store scheme: the field definitions that drive the add and edit store pages. Each
 * definition is keyed by markid, saved with an upsert, and read back sorted by display number.
 * Lookup helpers answer whether a field exists, whether it may be modified, and what it is called.
 * The static helper parses a shop's custom-field JSON into an array.
 */
package com.zenvotec.crm.shopmanage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 门店方案(新增/修改门店的字段定义)数据库
 */
public class ShopSchemeDB extends DBTableManager {
	private static ShopSchemeDB mInstance;
	public static final String TABLE_BASIC_SHOPSCHEME = "table_basic_shopscheme";

	public static ShopSchemeDB getInstance() {
		if (null == mInstance) {
			mInstance = new ShopSchemeDB();
		}
		return mInstance;
	}

	/**
	 * 保存一个字段定义，同一markid已存在时更新
	 */
	public void saveShopModuleData(ShopSchemeDefineInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("markid", info.getMarkId());
		cv.put("name", info.getName());
		cv.put("type", info.getType());
		cv.put("args", info.getArgs());
		cv.put("ismust", info.getIsMust());
		cv.put("canmodify", info.getCanModify());
		cv.put("showno", info.getShowNo());
		cv.put("isdefine", info.getIsDefined());
		// Upsert by markid: an existing row is updated in place, so a markid never has two rows
		// through this method.
		if (DBUtils.getInstance().isExistByStr(TABLE_BASIC_SHOPSCHEME, "markid", info.getMarkId())) {
			DBUtils.getInstance().updateTable(TABLE_BASIC_SHOPSCHEME, cv, "markid", info.getMarkId());
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_BASIC_SHOPSCHEME);
		}
	}

	/**
	 * 按显示顺序取得所有字段定义
	 */
	public ArrayList<ShopSchemeDefineInfo> getShopModuleData() {
		ArrayList<ShopSchemeDefineInfo> list = new ArrayList<ShopSchemeDefineInfo>();
		// Sorted by showno, with _id breaking ties between equal display numbers.
		Cursor cur = mSQLiteDatabase.query(TABLE_BASIC_SHOPSCHEME, null, null, null, null, null, "showno, _id");
		if (cur != null) {
			while (cur.moveToNext()) {
				list.add(getInfoFromCur(cur));
			}
			cur.close();
		}
		return list;
	}

	/**
	 * Maps the current cursor row to a definition; the caller must already have moved the cursor
	 * to a valid row.
	 */
	private ShopSchemeDefineInfo getInfoFromCur(Cursor cur) {
		ShopSchemeDefineInfo info = new ShopSchemeDefineInfo();
		info.setMarkId(cur.getString(cur.getColumnIndex("markid")));
		info.setName(cur.getString(cur.getColumnIndex("name")));
		info.setType(cur.getString(cur.getColumnIndex("type")));
		info.setArgs(cur.getString(cur.getColumnIndex("args")));
		info.setIsMust(cur.getInt(cur.getColumnIndex("ismust")));
		info.setCanModify(cur.getInt(cur.getColumnIndex("canmodify")));
		info.setShowNo(cur.getInt(cur.getColumnIndex("showno")));
		info.setIsDefined(cur.getInt(cur.getColumnIndex("isdefine")));
		return info;
	}

	/**
	 * Returns the first row with that markid, or null if none exists.
	 */
	private ShopSchemeDefineInfo getInfoByMarkId(String markId) {
		ShopSchemeDefineInfo info = null;
		Cursor cur = mSQLiteDatabase.query(TABLE_BASIC_SHOPSCHEME, null, "markid=?", new String[] { markId },
				null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				info = getInfoFromCur(cur);
			}
			cur.close();
		}
		return info;
	}

	/**
	 * True when the scheme has a row for the own-contact field; the sales-commodity check below
	 * works the same way.
	 */
	public boolean isShopSchemeHasLinkman() {
		return getInfoByMarkId(ShopCtrlType.PRO_ONESELFLINKMAN_TYPE) != null;
	}

	public boolean isShopSchemeHasSales() {
		return getInfoByMarkId(ShopCtrlType.PRO_SALECOMMODITY_TYPE) != null;
	}

	/**
	 * A field absent from the scheme counts as not modifiable.
	 */
	public boolean isShopLinkManCanModify() {
		ShopSchemeDefineInfo info = getInfoByMarkId(ShopCtrlType.PRO_ONESELFLINKMAN_TYPE);
		return info != null && info.getCanModify() == 1;
	}

	public boolean isShopSalesCommodifyCanModify() {
		ShopSchemeDefineInfo info = getInfoByMarkId(ShopCtrlType.PRO_SALECOMMODITY_TYPE);
		return info != null && info.getCanModify() == 1;
	}

	/**
	 * 字段名称，未定义的字段返回空串
	 */
	public String getCtrlNameByMarkId(String markId) {
		ShopSchemeDefineInfo info = getInfoByMarkId(markId);
		// Returns "" both for an unknown markid and for a row whose name is null.
		return (info != null && info.getName() != null) ? info.getName() : "";
	}

	/**
	 * 门店defined字段([{markId, value, type}])解析成数组，空或格式错误时返回空数组
	 */
	public static JSONArray getSelfDefinedDataArray(String defined) {
		// Starts as an empty array, so null, empty or malformed input all return an empty array
		// rather than null.
		JSONArray array = new JSONArray();
		if (defined != null && defined.length() > 0) {
			try {
				array = new JSONArray(defined);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}
}

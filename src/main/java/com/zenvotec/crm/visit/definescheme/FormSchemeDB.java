/*
 * Reads form schemes and stores the values filled into them. A scheme row in
 * table_basic_formscheme, found by right code, links by schemeid to its field rows in
 * table_basic_schemefield. Field rows are returned in _id order, and DefineSchemeActivity builds
 * its controls and ids in that order. Filled values go to table_work_schemedata, one row per visit
 * id and mark id, and are read back as a JSON array in _id order for upload.
 */
package com.zenvotec.crm.visit.definescheme;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义表单方案（table_basic_formscheme、table_basic_schemefield）及填写的表单数据（table_work_schemedata）
 */
public class FormSchemeDB extends DBTableManager {
	private static FormSchemeDB mInstance;

	public static final String TABLE_BASIC_FORMSCHEME = "table_basic_formscheme";
	public static final String TABLE_BASIC_SCHEMEFIELD = "table_basic_schemefield";
	public static final String TABLE_WORK_SCHEMEDATA = "table_work_schemedata";

	public interface FormSchemeColumns extends BaseColumns {
		String TABLE_SCHEMEID = "schemeid";
		String TABLE_RIGHTCODE = "rightcode";
		String TABLE_NEEDSHOP = "needshop";
		String TABLE_NAME = "name";
		String TABLE_SHOPRANGE = "shoprange";
		String TABLE_SHOPSOURCE = "shopsource";
		String TABLE_EVENT = "event";
		String TABLE_LAYOUT = "layout";
	}

	public interface SchemeFieldColumns extends BaseColumns {
		String TABLE_SCHEMEID = "schemeid";
		String TABLE_MARKID = "markid";
		String TABLE_ISMUST = "ismust";
		String TABLE_NAME = "name";
		String TABLE_TYPE = "type";
		String TABLE_ARGS = "args";
		String TABLE_EVENT = "event";
		String TABLE_IDENTIFIER = "identifier";
	}

	public interface SchemeDataColumns extends BaseColumns {
		String TABLE_VISITID = "visitid";
		String TABLE_MARKID = "markid";
		String TABLE_TYPE = "type";
		String TABLE_VALUE = "value";
	}

	public static FormSchemeDB getInstance() {
		if (mInstance == null) {
			mInstance = new FormSchemeDB();
		}
		return mInstance;
	}

	/**
	 * Drops the shared instance; the next getInstance creates a new one.
	 */
	public void clearInstance() {
		mInstance = null;
	}

	/**
	 * 按功能权限取表单方案及其字段（按下发顺序），没有时为null
	 */
	public FormSchemeInfo getDefineSchemeDataByRightCode(String rightCode) {
		// A null or empty right code returns null without running a query.
		if (rightCode == null || rightCode.length() == 0) {
			return null;
		}
		FormSchemeInfo info = null;
		Cursor cur = mSQLiteDatabase.query(TABLE_BASIC_FORMSCHEME, null, FormSchemeColumns.TABLE_RIGHTCODE + "=?",
				new String[] { rightCode }, null, null, null);
		// If several schemes share the right code, only the first row the cursor returns is used.
		if (cur != null && cur.moveToFirst()) {
			info = new FormSchemeInfo();
			info.setSchemeId(cur.getInt(cur.getColumnIndex(FormSchemeColumns.TABLE_SCHEMEID)));
			info.setRightCode(cur.getString(cur.getColumnIndex(FormSchemeColumns.TABLE_RIGHTCODE)));
			info.setNeedShop(cur.getInt(cur.getColumnIndex(FormSchemeColumns.TABLE_NEEDSHOP)));
			info.setName(cur.getString(cur.getColumnIndex(FormSchemeColumns.TABLE_NAME)));
			info.setShopRange(cur.getInt(cur.getColumnIndex(FormSchemeColumns.TABLE_SHOPRANGE)));
			info.setShopSource(cur.getInt(cur.getColumnIndex(FormSchemeColumns.TABLE_SHOPSOURCE)));
			info.setEventCode(cur.getString(cur.getColumnIndex(FormSchemeColumns.TABLE_EVENT)));
			info.setLayout(cur.getString(cur.getColumnIndex(FormSchemeColumns.TABLE_LAYOUT)));
			info.setFields(getSchemeFields(info.getSchemeId()));
		}
		if (cur != null) {
			cur.close();
		}
		return info;
	}

	private ArrayList<SchemeFieldInfo> getSchemeFields(int schemeId) {
		ArrayList<SchemeFieldInfo> list = new ArrayList<SchemeFieldInfo>();
		// Sorting by _id keeps the fields in insert order, which sets their order on screen and
		// their control ids.
		Cursor cur = mSQLiteDatabase.query(TABLE_BASIC_SCHEMEFIELD, null, SchemeFieldColumns.TABLE_SCHEMEID + "=?",
				new String[] { String.valueOf(schemeId) }, null, null, SchemeFieldColumns._ID);
		if (cur != null && cur.moveToFirst()) {
			do {
				SchemeFieldInfo field = new SchemeFieldInfo();
				field.setMarkId(cur.getString(cur.getColumnIndex(SchemeFieldColumns.TABLE_MARKID)));
				field.setIsMust(cur.getInt(cur.getColumnIndex(SchemeFieldColumns.TABLE_ISMUST)));
				field.setName(cur.getString(cur.getColumnIndex(SchemeFieldColumns.TABLE_NAME)));
				field.setType(cur.getString(cur.getColumnIndex(SchemeFieldColumns.TABLE_TYPE)));
				field.setArgs(cur.getString(cur.getColumnIndex(SchemeFieldColumns.TABLE_ARGS)));
				field.setEventCode(cur.getString(cur.getColumnIndex(SchemeFieldColumns.TABLE_EVENT)));
				field.setIdentifier(cur.getString(cur.getColumnIndex(SchemeFieldColumns.TABLE_IDENTIFIER)));
				list.add(field);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	/**
	 * 保存一次表单填写的一个字段值，同一visitid、字段的已有值被覆盖
	 */
	public void saveSchemeData(String visitId, String markId, String type, String value) {
		ContentValues cv = new ContentValues();
		cv.put(SchemeDataColumns.TABLE_VISITID, visitId);
		cv.put(SchemeDataColumns.TABLE_MARKID, markId);
		cv.put(SchemeDataColumns.TABLE_TYPE, type);
		cv.put(SchemeDataColumns.TABLE_VALUE, value);
		// Update if a row exists, insert if not: saving the same visit id and mark id twice leaves
		// one row holding the latest value.
		if (DBUtils.getInstance().isExistby2Str(TABLE_WORK_SCHEMEDATA, SchemeDataColumns.TABLE_VISITID, visitId,
				SchemeDataColumns.TABLE_MARKID, markId)) {
			DBUtils.getInstance().updateTable(TABLE_WORK_SCHEMEDATA, cv, SchemeDataColumns.TABLE_VISITID, visitId,
					SchemeDataColumns.TABLE_MARKID, markId);
		} else {
			DBUtils.getInstance().AddData(cv, TABLE_WORK_SCHEMEDATA);
		}
	}

	/**
	 * 一次表单填写的所有字段值，JSON数组[{markId,type,value},...]
	 */
	public JSONArray getSchemeDataArray(String visitId) {
		JSONArray array = new JSONArray();
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_SCHEMEDATA, null, SchemeDataColumns.TABLE_VISITID + "=?",
				new String[] { visitId }, null, null, SchemeDataColumns._ID);
		if (cur != null && cur.moveToFirst()) {
			do {
				JSONObject obj = new JSONObject();
				try {
					obj.put("markId", cur.getString(cur.getColumnIndex(SchemeDataColumns.TABLE_MARKID)));
					obj.put("type", cur.getString(cur.getColumnIndex(SchemeDataColumns.TABLE_TYPE)));
					obj.put("value", cur.getString(cur.getColumnIndex(SchemeDataColumns.TABLE_VALUE)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(obj);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return array;
	}
}

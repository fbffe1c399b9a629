/*
 * Stores return records (type 1) and exchange records (type 0) per shop and visit in
 * table_work_backchangecommodity, and turns them into UpBackChangeProtocol objects for upload.
 * Records go in through saveRecord and come out through getRecords as ContentValues, with every
 * column as a string. The two upload methods walk those rows to build a JSON form array plus
 * summary fields. The singleton is created lazily and clearInstance drops it.
 */
package com.zenvotec.crm.gm.backcommodityquery;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店撤柜退货(type 1)与换货(type 0)记录
 */
public class BackChangeCommodityDB extends DBTableManager {
	public static final String TABLE_WORK_BACKCHANGECOMMODITY = "table_work_backchangecommodity";
	private static BackChangeCommodityDB mInstance;

	public static BackChangeCommodityDB getInstance() {
		if (mInstance == null) {
			mInstance = new BackChangeCommodityDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	/** 保存一条退货或换货记录 */
	public void saveRecord(ContentValues cv) {
		// Always inserts without any lookup, so saving the same content twice yields two records.
		DBUtils.getInstance().AddData(cv, TABLE_WORK_BACKCHANGECOMMODITY);
	}

	/** 删除一条记录 */
	public void deleteRecord(int rowId) {
		// _id is the row key that the group activity reads back from getRecords.
		mSQLiteDatabase.delete(TABLE_WORK_BACKCHANGECOMMODITY, "_id=?", new String[] { String.valueOf(rowId) });
	}

	/** 该拜访某门店某类型的记录 */
	public ArrayList<ContentValues> getRecords(int shopId, int type, String visitId) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		// A null visitId is matched as the empty string. Rows are ordered by _id, so the earliest
		// saved row comes first, which the "first record" rules in the upload methods depend on.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_BACKCHANGECOMMODITY, null, "shopid=? and type=? and visitid=?",
				new String[] { String.valueOf(shopId), String.valueOf(type), visitId == null ? "" : visitId }, null,
				null, "_id");
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					// Every column is copied as a string, so callers parse numbers themselves, as
					// refresh does with strToInt on "id".
					cv.put(cur.getColumnName(i), cur.getString(i));
				}
				list.add(cv);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return list;
	}

	private JSONObject toJson(ContentValues cv, String[] keys) throws JSONException {
		JSONObject obj = new JSONObject();
		for (String key : keys) {
			// A missing or null key becomes "", so every listed key is present in each JSON
			// object.
			obj.put(key, cv.getAsString(key) == null ? "" : cv.getAsString(key));
		}
		return obj;
	}

	/** 退货上传内容：单号与整单照片取第一条，金额为各条合计 */
	public UpBackChangeProtocol setBackCommodityUploadData(int shopId, int orderId, String visitId, PicSumInfo picSum) {
		UpBackChangeProtocol info = new UpBackChangeProtocol();
		JSONArray form = new JSONArray();
		long total = 0;
		try {
			for (ContentValues cv : getRecords(shopId, 1, visitId)) {
				// The bill code starts as "", so only the first row's code is taken and later rows
				// do not overwrite it.
				if (info.getBackBillCode().length() == 0) {
					info.setBackBillCode(cv.getAsString("backbillcode"));
				}
				// Amounts are summed as long values through priceStrToLong and turned back into
				// text with longToPriceStr once the loop ends.
				total += GpsUtils.priceStrToLong(cv.getAsString("totalmoney"));
				form.put(toJson(cv, new String[] { "id", "productdate", "backdate", "bignum", "smallnum", "bigprice",
						"smallprice", "totalmoney", "remark" }));
			}
		} catch (JSONException e) {
			// On a JSON error the loop stops, but the total and form gathered so far are still set
			// below.
			e.printStackTrace();
		}
		info.setTotalMoney(GpsUtils.longToPriceStr(total));
		// Photo ids matched to picSum are joined with ";".
		info.setPhotoIds(GpsUtils.arrayToString(PhotoMsgDB.getInstance().getMatchPhotoIds(picSum), ";"));
		info.setForm(form.toString());
		return info;
	}

	/** 换货上传内容：换货日期取第一条 */
	public UpBackChangeProtocol setChangeCommodityUploadData(int shopId, int orderId, String visitId) {
		UpBackChangeProtocol info = new UpBackChangeProtocol();
		JSONArray form = new JSONArray();
		try {
			for (ContentValues cv : getRecords(shopId, 0, visitId)) {
				// Same first-row rule as the bill code: the date is taken from the first row only.
				if (info.getChangeDate().length() == 0) {
					info.setChangeDate(cv.getAsString("changedate"));
				}
				form.put(toJson(cv, new String[] { "id", "productdate", "targetid", "targetproductdate", "bignum",
						"smallnum", "targetbignum", "targetsmallnum", "remark" }));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The exchange upload sets only the change date and the form; bill code, total and photo
		// ids keep their "" defaults.
		info.setForm(form.toString());
		return info;
	}
}

/*
 * Caches the shops returned by the latest online query in a local table. saveShopInfo writes one
 * row per FormShop, and getAllShopInfo rebuilds FormShop objects from those rows in insertion
 * order. clearAllData empties the table; saving only appends, so clearing first is the way to drop
 * an earlier result.
 */
package com.zenvotec.crm.shopmanage;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近一次在线查询到的门店(table_work_recent_query_shop)
 */
public class ShopRecentQueryDB extends DBTableManager {
	private static ShopRecentQueryDB mInstance;
	/**
	 * Table name shared with DBUtils for the clear and insert calls.
	 */
	public static final String TABLE_WORK_RECENT_QUERY_SHOP = "table_work_recent_query_shop";

	public static ShopRecentQueryDB getInstance() {
		if (null == mInstance) {
			mInstance = new ShopRecentQueryDB();
		}
		return mInstance;
	}

	public void clearAllData() {
		DBUtils.getInstance().clearTable(TABLE_WORK_RECENT_QUERY_SHOP);
	}

	/**
	 * Inserts each shop as a new row with no duplicate check, so saving the same list twice stores
	 * it twice. An empty list writes nothing.
	 */
	public void saveShopInfo(List<FormShop> shopList) {
		for (int i = 0; i < shopList.size(); i++) {
			FormShop form = shopList.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id", form.getId());
			cv.put("customerName", form.getCustomerName());
			cv.put("linkMan", form.getLinkMan());
			cv.put("linkMobile", form.getLinkMobile());
			cv.put("postcode", form.getPostCode());
			cv.put("countyId", form.getCountyId());
			cv.put("street", form.getStreet());
			cv.put("customerAddress", form.getCustomerAddress());
			cv.put("policyId", form.getPolicyId());
			cv.put("kaId", form.getKaId());
			cv.put("channelId", form.getChannelId());
			cv.put("oneselfLinkman", form.getOneselfLinkman());
			cv.put("franchiser", form.getFranchiser());
			cv.put("saleCommodity", form.getSaleCommodity());
			cv.put("s", form.getS());
			cv.put("x", form.getX());
			cv.put("y", form.getY());
			cv.put("defined", form.getDefined());
			// The tempid column is filled from getId, so rows read back carry the shop id as their
			// temp id.
			cv.put("tempid", form.getId());
			cv.put("photoid", form.getPhotoId());
			cv.put("ismainman", form.getIsMainMan());
			cv.put("uptime", form.getUpTime());
			cv.put("flag", form.getFlag());
			DBUtils.getInstance().AddData(cv, TABLE_WORK_RECENT_QUERY_SHOP);
		}
	}

	public ArrayList<FormShop> getAllShopInfo() {
		ArrayList<FormShop> list = new ArrayList<FormShop>();
		// Sorting by _id returns shops in the order they were saved.
		Cursor cur = mSQLiteDatabase.query(TABLE_WORK_RECENT_QUERY_SHOP, null, null, null, null, null, "_id");
		if (cur != null) {
			while (cur.moveToNext()) {
				FormShop form = new FormShop();
				form.setId(cur.getInt(cur.getColumnIndex("id")));
				form.setCustomerName(cur.getString(cur.getColumnIndex("customerName")));
				form.setLinkMan(cur.getString(cur.getColumnIndex("linkMan")));
				form.setLinkMobile(cur.getString(cur.getColumnIndex("linkMobile")));
				form.setPostCode(cur.getString(cur.getColumnIndex("postcode")));
				form.setCountyId(cur.getInt(cur.getColumnIndex("countyId")));
				form.setStreet(cur.getString(cur.getColumnIndex("street")));
				form.setCustomerAddress(cur.getString(cur.getColumnIndex("customerAddress")));
				form.setPolicyId(cur.getInt(cur.getColumnIndex("policyId")));
				form.setKaId(cur.getInt(cur.getColumnIndex("kaId")));
				form.setChannelId(cur.getInt(cur.getColumnIndex("channelId")));
				form.setOneselfLinkman(cur.getString(cur.getColumnIndex("oneselfLinkman")));
				form.setFranchiser(cur.getString(cur.getColumnIndex("franchiser")));
				form.setSaleCommodity(cur.getString(cur.getColumnIndex("saleCommodity")));
				form.setS(cur.getInt(cur.getColumnIndex("s")));
				form.setX(cur.getInt(cur.getColumnIndex("x")));
				form.setY(cur.getInt(cur.getColumnIndex("y")));
				form.setDefined(cur.getString(cur.getColumnIndex("defined")));
				// Column reads must match the names used in saveShopInfo; getColumnIndex returns
				// -1 for a missing column.
				form.setTempId(cur.getInt(cur.getColumnIndex("tempid")));
				form.setPhotoId(cur.getString(cur.getColumnIndex("photoid")));
				form.setIsMainMan(cur.getInt(cur.getColumnIndex("ismainman")));
				form.setUpTime(cur.getString(cur.getColumnIndex("uptime")));
				form.setFlag(cur.getInt(cur.getColumnIndex("flag")));
				list.add(form);
			}
			cur.close();
		}
		return list;
	}
}

/*
 * Looks up franchiser-specific commodity prices and decides which of a customer's franchisers
 * supplies a commodity. Price lookups turn a JSON array of franchiser IDs into a comma-joined
 * string and pass it, with this table's name and a sale-or-return flag, to
 * ChannelCommodityDB.getCommodityInfo. Supplier lookups read the customer's franchiser array
 * through ShopDB and then probe this table in array order. getInstance builds one shared object
 * lazily.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

//经销商特价商品表，cId为经销商ID
public class FranchiserCommodityDB extends DBTableManager {

	private static FranchiserCommodityDB mInstance = null;

	public static final String TABLE_BASIC_FRANCHISERCOMMODITY = "table_basic_franchisercommodity";

	public static FranchiserCommodityDB getInstance() {
		if (null == mInstance) {
			mInstance = new FranchiserCommodityDB();
		}
		return mInstance;
	}

	/**
	 * Only nulls the static reference; the next getInstance call builds a fresh object.
	 */
	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	/**
	 * 经销商的商品销售价格
	 * @param franchiser 客户的经销商，JSON数组如"[3,7]"，按先后优先
	 * @return 不存在返回null
	 */
	public FormChannelFranchiserCommodity getFranchiserCommodityInfo(String franchiser, int commodityId) {
		return ChannelCommodityDB.getCommodityInfo(TABLE_BASIC_FRANCHISERCOMMODITY, toIds(franchiser), commodityId, false);
	}

	//经销商的商品退货价格(放在价格字段中)，不存在返回null
	public FormChannelFranchiserCommodity getFranchiserReturnCommodityInfo(String franchiser, int commodityId) {
		return ChannelCommodityDB.getCommodityInfo(TABLE_BASIC_FRANCHISERCOMMODITY, toIds(franchiser), commodityId, true);
	}

	/**
	 * 客户的某商品由哪个经销商供货：客户的经销商中第一个有该商品的，
	 * 都没有时取客户的第一个经销商，客户没有经销商时为0
	 */
	public int getShopCommodityFranchiserId(int shopId, int commodityId) {
		// Example: with franchisers [3,7] and commodity 12 present only under cId 7, the result is
		// 7; if it is present under neither, 3; a customer with no franchisers gives 0.
		ArrayList<Integer> franchisers = getShopFranchisers(shopId);
		for (int i = 0; i < franchisers.size(); i++) {
			Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_FRANCHISERCOMMODITY, null,
					"id=? and cId=?", new String[] {Integer.toString(commodityId), Integer.toString(franchisers.get(i))},
					null, null, null, null);
			// The cursor is closed before any return, so each probe releases it even when it ends
			// the loop.
			boolean isExist = cur != null && cur.getCount() > 0;
			if (cur != null) {
				cur.close();
			}
			if (isExist) {
				return franchisers.get(i);
			}
		}
		return franchisers.size() > 0 ? franchisers.get(0) : 0;
	}

	//按商品名称取供货经销商，名称不是商品时按客户的第一个经销商
	public int getShopCommodityFranchiserId(int shopId, String commodityName) {
		int commodityId = 0;
		// If several commodities share the name, the first row of this unordered query is used; an
		// unknown name leaves commodityId at 0.
		Cursor cur = mSQLiteDatabase.query(true, CommodityDB.TABLE_BASIC_COMMODITY, new String[] {"id"},
				"name=?", new String[] {commodityName}, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			commodityId = cur.getInt(0);
		}
		if (cur != null) {
			cur.close();
		}
		return getShopCommodityFranchiserId(shopId, commodityId);
	}

	private ArrayList<Integer> getShopFranchisers(int shopId) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		FormShop shop = ShopDB.getInstance().getShopDetailInfo(shopId);
		// A length over 2 skips null, empty and "[]"; malformed JSON is logged, and whatever was
		// added before the failure is kept.
		if (shop != null && shop.getFranchiser() != null && shop.getFranchiser().length() > 2) {
			try {
				JSONArray array = new JSONArray(shop.getFranchiser());
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Turns "[3,7]" into "3,7", keeping the array order; null or "[]" gives an empty string.
	 */
	private String toIds(String franchiser) {
		StringBuilder ids = new StringBuilder();
		if (franchiser != null && franchiser.length() > 2) {
			try {
				JSONArray array = new JSONArray(franchiser);
				for (int i = 0; i < array.length(); i++) {
					if (i > 0) {
						ids.append(',');
					}
					ids.append(array.getInt(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ids.toString();
	}
}

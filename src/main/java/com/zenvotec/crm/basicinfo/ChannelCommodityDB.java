/*
 * Reads special prices of a commodity for a channel from the channel special price table. Both
 * public lookups go through the static getCommodityInfo, which tries each cId in turn and fills a
 * FormChannelFranchiserCommodity from the first matching row. The same helper can be given another
 * table name. For returns, the return prices are copied into the normal price fields, so callers
 * read one set of fields.
 */
package com.zenvotec.crm.basicinfo;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

//渠道特价商品表
public class ChannelCommodityDB extends DBTableManager {

	private static ChannelCommodityDB mInstance = null;

	public static final String TABLE_BASIC_CHANNELCOMMODITY = "table_basic_channelcommodity";

	public interface AckChannelCommodityColumns extends BaseColumns {
		public static final String TABLE_ID = "id";
		public static final String TABLE_CID = "cId";
		public static final String TABLE_PRICEMODE = "pircemode";
		public static final String TABLE_BIGPRICE = "bigprice";
		public static final String TABLE_SMALLPRICE = "smallprice";
		public static final String TABLE_BIGLIMITPRICE = "biglimitprice";
		public static final String TABLE_SMALLLIMITPRICE = "smalllimitprice";
		public static final String TABLE_BIGRETURNPRICE = "big_returnprice";
		public static final String TABLE_SMALLRETURNPRICE = "small_returnprice";
		public static final String TABLE_BIGLIMITRETURNPRICE = "biglimit_returnprice";
		public static final String TABLE_SMALLLIMITRETURNPRICE = "smalllimit_returnprice";
	}

	public static ChannelCommodityDB getInstance() {
		if (null == mInstance) {
			mInstance = new ChannelCommodityDB();
		}
		return mInstance;
	}

	public void clearInstance() {
		if (null != mInstance) {
			mInstance = null;
		}
	}

	//渠道的商品销售价格，不存在返回null
	public FormChannelFranchiserCommodity getChannelCommodityInfo(int channelId, int commodityId) {
		// The channel id becomes a single cId, so only one row is tried.
		return getCommodityInfo(TABLE_BASIC_CHANNELCOMMODITY, Integer.toString(channelId), commodityId, false);
	}

	//渠道的商品退货价格(放在价格字段中)，不存在返回null
	public FormChannelFranchiserCommodity getChannelReturnCommodityInfo(int channelId, int commodityId) {
		return getCommodityInfo(TABLE_BASIC_CHANNELCOMMODITY, Integer.toString(channelId), commodityId, true);
	}

	/**
	 * 从渠道或经销商特价表中取价格
	 * @param cIds cId条件，多个用逗号分隔，按先后优先
	 * @param isReturn true时把退货价放在价格字段中
	 */
	static FormChannelFranchiserCommodity getCommodityInfo(String table, String cIds, int commodityId, boolean isReturn) {
		FormChannelFranchiserCommodity form = null;
		// Example: cIds "5,0" and commodity 12 first looks for id 12 with cId 5, and only if none
		// is found tries cId 0; spaces around ids are trimmed.
		String[] ids = cIds.split(",");
		for (int i = 0; i < ids.length && form == null; i++) {
			// The query always uses this class's database handle, whatever table is named, so the
			// table must live in the same database.
			Cursor cur = getInstance().mSQLiteDatabase.query(true, table, null,
					AckChannelCommodityColumns.TABLE_ID + "=? and " + AckChannelCommodityColumns.TABLE_CID + "=?",
					new String[] {Integer.toString(commodityId), ids[i].trim()}, null, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				form = new FormChannelFranchiserCommodity();
				// The id column holds the commodity id; cId is read back from the row found.
				form.setId(commodityId);
				form.setCId(cur.getInt(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_CID)));
				form.setPriceMode(cur.getInt(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_PRICEMODE)));
				form.setBigReturnPrice(cur.getString(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_BIGRETURNPRICE)));
				form.setSmallReturnPrice(cur.getString(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_SMALLRETURNPRICE)));
				form.setBigLimitReturnPrice(cur.getString(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_BIGLIMITRETURNPRICE)));
				form.setSmallLimitReturnPrice(cur.getString(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_SMALLLIMITRETURNPRICE)));
				// With isReturn, the form carries the return prices twice, in both the return and
				// the normal price fields.
				if (isReturn) {
					form.setBigPrice(form.getBigReturnPrice());
					form.setSmallPrice(form.getSmallReturnPrice());
					form.setBigLimitPrice(form.getBigLimitReturnPrice());
					form.setSmallLimitPrice(form.getSmallLimitReturnPrice());
				}
				else {
					form.setBigPrice(cur.getString(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_BIGPRICE)));
					form.setSmallPrice(cur.getString(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_SMALLPRICE)));
					form.setBigLimitPrice(cur.getString(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_BIGLIMITPRICE)));
					form.setSmallLimitPrice(cur.getString(cur.getColumnIndex(AckChannelCommodityColumns.TABLE_SMALLLIMITPRICE)));
				}
			}
			if (cur != null) {
				cur.close();
			}
		}
		// Null when no cId matched.
		return form;
	}
}

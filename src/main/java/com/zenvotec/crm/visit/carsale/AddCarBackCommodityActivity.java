/*
 * Entry screen for car-sale returns: each save overlays the typed quantities and prices on the
 * shop's stored return row for the commodity, then deletes or saves that row and recomputes the
 * return total.
 */
package com.zenvotec.crm.visit.carsale;

import android.content.ContentValues;

import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.visit.BackCommodityDB;
import com.zenvotec.crm.visit.CommonThreeListChooseCommodityActivity;

/**
 * 车销退货录入：按商品录入退货数量与价格，存入退货表并重算退货金额
 */
public class AddCarBackCommodityActivity extends CommonThreeListChooseCommodityActivity {

	@Override
	public ContentValues readInputData(int commodityId) {
		ContentValues cv = new ContentValues();
		BackCommodityDB.getInstance().getCheckStoreData(commodityId, mShopId, cv);
		return cv;
	}

	@Override
	public boolean saveInputData(int commodityId, ContentValues input) {
		// Reads the stored row first, so columns other than the four below keep their stored
		// values.
		ContentValues cv = readInputData(commodityId);
		cv.put("bignum", input.getAsString("bignum"));
		cv.put("smallnum", input.getAsString("smallnum"));
		cv.put("bigprice", input.getAsString("bigprice"));
		cv.put("smallprice", input.getAsString("smallprice"));
		// The row is removed only when both quantities are empty strings; for example, bignum ""
		// and smallnum "3" still save. A null quantity would throw here.
		if (input.getAsString("bignum").length() == 0 && input.getAsString("smallnum").length() == 0) {
			BackCommodityDB.getInstance().deleteCheckStoreData(cv);
		} else {
			BackCommodityDB.getInstance().saveCheckStoreData(cv, 0);
		}
		// The total is recomputed after both a delete and a save. The method always reports
		// success.
		BackCommodityDB.getInstance().refreshTotalMoney();
		return true;
	}

	/** 已签字时返回true，回到页面时刷新列表 */
	public boolean mIsetStatus() {
		return isSigned(PhotoType.SIGN_BACKCOMMODITY.ordinal());
	}

	@Override
	public void setModifyChild() {
		super.setModifyChild();
	}
}

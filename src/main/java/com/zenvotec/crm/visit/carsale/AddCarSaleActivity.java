/*
 * Entry screen for car-sale sales: reading and saving go through the shared order helpers with
 * order table type 1, and the signed check uses the order signature photo type.
 */
package com.zenvotec.crm.visit.carsale;

import android.content.ContentValues;

import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.visit.CommonThreeListChooseCommodityActivity;

/**
 * 车销销售录入：按商品录入销售数量与价格(订单表类型1)
 */
public class AddCarSaleActivity extends CommonThreeListChooseCommodityActivity {
	/**
	 * Type 1 matches the summary screens' Type 1, and its confirmed money string gets the extra
	 * fields that CarCollectVerticalActivity adds for sales.
	 */
	private static final int ORDER_TYPE = 1;

	@Override
	public ContentValues readInputData(int commodityId) {
		return readOrderInput(commodityId, ORDER_TYPE);
	}

	@Override
	public boolean saveInputData(int commodityId, ContentValues cv) {
		return saveOrderInput(commodityId, cv, ORDER_TYPE);
	}

	/** 已签字时返回true，回到页面时刷新列表 */
	public boolean mIsetStatus() {
		return isSigned(PhotoType.SIGN_ORDER.ordinal());
	}

	@Override
	public void setModifyChild() {
		super.setModifyChild();
	}
}

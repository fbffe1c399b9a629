/*
 * Holds one commodity's counts for a visit. Save in OutAndTargetGroupActivity fills every field
 * and hands the object to OutAndTargetDb, and onCreate reads back the commodity id, out and target
 * to pre-fill the boxes.
 */
package com.zenvotec.crm.memomanage;

/**
 * 门店单品的本月流出数与库存数
 */
public class OutAndTargetInfo {
	private String mVisitId;
	private int mShopId;
	/**
	 * Taken from the commodity's getSId.
	 */
	private int mSortId;
	private int mCommodityId;
	private int mOut;
	/**
	 * Filled from the box hinted 本月库存数.
	 */
	private int mTarget;

	public String getVisitId() {
		return mVisitId;
	}

	public void setVisitId(String visitId) {
		this.mVisitId = visitId;
	}

	public int getShopId() {
		return mShopId;
	}

	public void setShopId(int shopId) {
		this.mShopId = shopId;
	}

	public int getSortId() {
		return mSortId;
	}

	public void setSortId(int sortId) {
		this.mSortId = sortId;
	}

	public int getCommodityId() {
		return mCommodityId;
	}

	public void setCommodityId(int commodityId) {
		this.mCommodityId = commodityId;
	}

	public int getOut() {
		return mOut;
	}

	public void setOut(int out) {
		this.mOut = out;
	}

	public int getTarget() {
		return mTarget;
	}

	public void setTarget(int target) {
		this.mTarget = target;
	}
}

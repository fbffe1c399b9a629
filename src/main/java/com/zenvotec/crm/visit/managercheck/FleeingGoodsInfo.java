/*
 * Plain mutable record of one fleeing-goods check, mirroring a row of table_work_fleeinggoods.
 * Getters return exactly what was set, or 0 or null by default.
 */
package com.zenvotec.crm.visit.managercheck;

/**
 * 一条窜货检查记录
 */
public class FleeingGoodsInfo {
	private String mVisitId;
	private int mShopId;
	private String mBarcode;
	private int mFranchiserId;
	/**
	 * 1 marks the goods as fleeing. FleeingGoodsActivity writes only 0 or 1 and shows any value
	 * other than 1 as normal.
	 */
	private int mIsFleeing;
	private String mRemark;
	/**
	 * Photo ids are held as one ';'-separated string, as written by FleeingGoodsActivity.
	 */
	private String mPhotoIds;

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

	public String getBarcode() {
		return mBarcode;
	}

	public void setBarcode(String barcode) {
		this.mBarcode = barcode;
	}

	public int getFranchiserId() {
		return mFranchiserId;
	}

	public void setFranchiserId(int franchiserId) {
		this.mFranchiserId = franchiserId;
	}

	public int getIsFleeing() {
		return mIsFleeing;
	}

	public void setIsFleeing(int isFleeing) {
		this.mIsFleeing = isFleeing;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public String getPhotoIds() {
		return mPhotoIds;
	}

	public void setPhotoIds(String photoIds) {
		this.mPhotoIds = photoIds;
	}
}

/*
 * A serializable row for quick ordering. It holds a commodity's id and name, big- and small-unit
 * quantities, gift quantities and prices, plus franchiser, commodity type and a selection flag,
 * exposed through plain accessors.
 */
package com.zenvotec.crm.visit;

import java.io.Serializable;

/**
 * 简易下单中的一行商品：数量、赠品数量与价格
 */
public class AdviceOrderInfo implements Serializable {
	/**
	 * Fixed so that serialized forms stay compatible as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;
	private int mCommodityid;
	private String mCommodityName;
	/**
	 * Quantities and prices are kept as the text entered, so a blank field stays distinguishable
	 * from zero.
	 */
	private String mBignum;
	private String mSmallnum;
	private String mBigGiftNum;
	private String mSmallGiftNum;
	private String mBigprice;
	private String mSmallprice;
	/**
	 * Stored and returned as an int with no further handling in this class.
	 */
	private int mFranchiser;
	private int mCommodityType;
	/**
	 * Selection state for the row, read through isbSelect and written through setbSelect.
	 */
	private boolean bSelect;

	public int getCommodityid() {
		return mCommodityid;
	}

	public void setCommodityid(int commodityid) {
		this.mCommodityid = commodityid;
	}

	public String getCommodityName() {
		return mCommodityName;
	}

	public void setCommodityName(String commodityName) {
		this.mCommodityName = commodityName;
	}

	public String getBignum() {
		return mBignum;
	}

	public void setBignum(String bignum) {
		this.mBignum = bignum;
	}

	public String getSmallnum() {
		return mSmallnum;
	}

	public void setSmallnum(String smallnum) {
		this.mSmallnum = smallnum;
	}

	public String getBigGiftNum() {
		return mBigGiftNum;
	}

	public void setBigGiftNum(String bigGiftNum) {
		this.mBigGiftNum = bigGiftNum;
	}

	public String getSmallGiftNum() {
		return mSmallGiftNum;
	}

	public void setSmallGiftNum(String smallGiftNum) {
		this.mSmallGiftNum = smallGiftNum;
	}

	public String getBigprice() {
		return mBigprice;
	}

	public void setBigprice(String bigprice) {
		this.mBigprice = bigprice;
	}

	public String getSmallprice() {
		return mSmallprice;
	}

	public void setSmallprice(String smallprice) {
		this.mSmallprice = smallprice;
	}

	public int getFranchiser() {
		return mFranchiser;
	}

	public void setFranchiser(int franchiser) {
		this.mFranchiser = franchiser;
	}

	public int getCommodityType() {
		return mCommodityType;
	}

	public void setCommodityType(int commodityType) {
		this.mCommodityType = commodityType;
	}

	public boolean isbSelect() {
		return bSelect;
	}

	public void setbSelect(boolean bSelect) {
		this.bSelect = bSelect;
	}
}

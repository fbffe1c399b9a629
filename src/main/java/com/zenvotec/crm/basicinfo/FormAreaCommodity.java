/*
 * Carries an area special-price entry for one commodity: a primary flag, a price mode, and eight
 * prices split by big and small unit that cover sale, limit, return and return-limit values. It
 * has no logic, and its accessors only store and return fields.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//区域特价商品
public class FormAreaCommodity implements AppType {
	private int mId;	//商品ID
	private int mIsPrimary;	//是否主打商品 1是
	private int mPriceMode;	//价格模式
	/**
	 * Prices are kept as strings starting at "", so a price that was never set reads as empty text
	 * rather than null or zero, unless a setter is given null.
	 */
	private String mBigPrice = "";	//大单位价格
	private String mSmallPrice = "";	//小单位价格
	private String mBigLimitPrice = "";	//大单位限价
	private String mSmallLimitPrice = "";	//小单位限价
	private String mBigReturnPrice = "";	//大单位退货价
	private String mSmallReturnPrice = "";	//小单位退货价
	private String mBigLimitReturnPrice = "";	//大单位退货限价
	private String mSmallLimitReturnPrice = "";	//小单位退货限价

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	/**
	 * Per the field note 1 marks a primary item; the class stores any value unchanged.
	 */
	public int getIsPrimary() {
		return mIsPrimary;
	}

	public void setIsPrimary(int isPrimary) {
		this.mIsPrimary = isPrimary;
	}

	public int getPriceMode() {
		return mPriceMode;
	}

	public void setPriceMode(int priceMode) {
		this.mPriceMode = priceMode;
	}

	public String getBigPrice() {
		return mBigPrice;
	}

	public void setBigPrice(String bigPrice) {
		this.mBigPrice = bigPrice;
	}

	public String getSmallPrice() {
		return mSmallPrice;
	}

	public void setSmallPrice(String smallPrice) {
		this.mSmallPrice = smallPrice;
	}

	public String getBigLimitPrice() {
		return mBigLimitPrice;
	}

	public void setBigLimitPrice(String bigLimitPrice) {
		this.mBigLimitPrice = bigLimitPrice;
	}

	public String getSmallLimitPrice() {
		return mSmallLimitPrice;
	}

	public void setSmallLimitPrice(String smallLimitPrice) {
		this.mSmallLimitPrice = smallLimitPrice;
	}

	public String getBigReturnPrice() {
		return mBigReturnPrice;
	}

	public void setBigReturnPrice(String bigReturnPrice) {
		this.mBigReturnPrice = bigReturnPrice;
	}

	public String getSmallReturnPrice() {
		return mSmallReturnPrice;
	}

	public void setSmallReturnPrice(String smallReturnPrice) {
		this.mSmallReturnPrice = smallReturnPrice;
	}

	public String getBigLimitReturnPrice() {
		return mBigLimitReturnPrice;
	}

	public void setBigLimitReturnPrice(String bigLimitReturnPrice) {
		this.mBigLimitReturnPrice = bigLimitReturnPrice;
	}

	public String getSmallLimitReturnPrice() {
		return mSmallLimitReturnPrice;
	}

	public void setSmallLimitReturnPrice(String smallLimitReturnPrice) {
		this.mSmallLimitReturnPrice = smallLimitReturnPrice;
	}
}

/*
 * Plain bean for a material placed at a store: store ID, item, quantity, specification, state,
 * rate, money and money returned, a date range and a change flag. Counts and rate are ints, while
 * money values are strings.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//门店物料
public class FormShopMaterial implements AppType {
	private int mId;	//ID
	private int mShopId;	//门店ID
	private String mItem = "";	//物料
	private int mQuantity;	//数量
	private String mScale = "";	//规格
	private int mState;	//状态
	/**
	 * An int with default 0; nothing in this class computes mBackMoney from it and mMoney.
	 */
	private int mRate;	//比例
	/**
	 * Both money fields are strings, so they are not parsed or compared here; a caller doing
	 * arithmetic must convert them first.
	 */
	private String mMoney = "";	//金额
	private String mBackMoney = "";	//返还金额
	/**
	 * Dates are plain strings with no order check.
	 */
	private String mBeginDate = "";	//开始日期
	private String mEndDate = "";	//结束日期
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getShopId() {
		return mShopId;
	}

	public void setShopId(int shopId) {
		this.mShopId = shopId;
	}

	public String getItem() {
		return mItem;
	}

	public void setItem(String item) {
		this.mItem = item;
	}

	public int getQuantity() {
		return mQuantity;
	}

	public void setQuantity(int quantity) {
		this.mQuantity = quantity;
	}

	public String getScale() {
		return mScale;
	}

	public void setScale(String scale) {
		this.mScale = scale;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public int getRate() {
		return mRate;
	}

	public void setRate(int rate) {
		this.mRate = rate;
	}

	public String getMoney() {
		return mMoney;
	}

	public void setMoney(String money) {
		this.mMoney = money;
	}

	public String getBackMoney() {
		return mBackMoney;
	}

	public void setBackMoney(String backMoney) {
		this.mBackMoney = backMoney;
	}

	public String getBeginDate() {
		return mBeginDate;
	}

	public void setBeginDate(String beginDate) {
		this.mBeginDate = beginDate;
	}

	public String getEndDate() {
		return mEndDate;
	}

	public void setEndDate(String endDate) {
		this.mEndDate = endDate;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

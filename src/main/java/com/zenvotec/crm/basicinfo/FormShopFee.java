/*
 * Plain bean for one fee record attached to a store: store ID, fee type, name, amount, a date
 * range, requirement text and a change flag.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//门店费用
public class FormShopFee implements AppType {
	private int mId;	//ID
	private int mShopId;	//门店ID
	/**
	 * The fee type is a string here, unlike the int types used by several sibling beans.
	 */
	private String mType = "";	//费用类型
	private String mName = "";	//名称
	/**
	 * The amount is kept as a string, so no rounding or parsing happens in this class; callers
	 * must convert it before doing arithmetic.
	 */
	private String mMoney = "";	//金额
	private String mBeginDate = "";	//开始日期
	private String mEndDate = "";	//结束日期
	private String mDemand = "";	//要求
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

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getMoney() {
		return mMoney;
	}

	public void setMoney(String money) {
		this.mMoney = money;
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

	public String getDemand() {
		return mDemand;
	}

	public void setDemand(String demand) {
		this.mDemand = demand;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

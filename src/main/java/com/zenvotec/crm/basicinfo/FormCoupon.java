/*
 * Carries a redeemed coupon for one visit; CouponDB.saveCoupon writes its code, visit id, state,
 * check date, validity and reward string into the coupon table.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

//兑换券
public class FormCoupon implements AppType, Serializable {
	private static final long serialVersionUID = 1L;
	private String mVisitId = "";	//拜访ID
	private String mCoupon = "";	//兑换码
	private String mState = "";	//状态
	private String mCheckDate = "";	//兑换时间
	private String mValid = "";	//有效期
	/**
	 * The reward items form one string, with entries separated by semicolons and their fields by
	 * commas; this class stores the string unparsed.
	 */
	private String mCommoditys = "";	//奖励品项：商品ID,数量,单位;...

	public String getVisitId() {
		return mVisitId;
	}

	public void setVisitId(String visitId) {
		this.mVisitId = visitId;
	}

	public String getCoupon() {
		return mCoupon;
	}

	public void setCoupon(String coupon) {
		this.mCoupon = coupon;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		this.mState = state;
	}

	public String getCheckDate() {
		return mCheckDate;
	}

	public void setCheckDate(String checkDate) {
		this.mCheckDate = checkDate;
	}

	public String getValid() {
		return mValid;
	}

	public void setValid(String valid) {
		this.mValid = valid;
	}

	public String getCommoditys() {
		return mCommoditys;
	}

	public void setCommoditys(String commoditys) {
		this.mCommoditys = commoditys;
	}
}

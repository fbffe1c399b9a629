/*
 * Serializable value object for one shop row of the activity inspection: an int id plus name,
 * address, contact and phone strings, sent between screens as an Intent extra and read back by
 * PolicyCheckShopDetailActivity.
 */
package com.zenvotec.crm.policycheck;

import java.io.Serializable;

/**
 * 登记了活动方案的门店（活动巡查的门店行）
 */
public class GroupPolicyRegisterQueryForm implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Left at 0 when the detail screen builds an empty form for a missing extra, and that screen
	 * never displays it.
	 */
	private int shopId;	//门店id
	private String shopName;	//门店名称
	private String shopAddress;	//门店地址
	private String linkMan;	//联系人
	private String linkTel;	//联系电话

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkTel() {
		return linkTel;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}
}

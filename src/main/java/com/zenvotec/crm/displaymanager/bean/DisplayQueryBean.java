/*
 * One activity row from a display query: the activity id, type and name, its placing requirement,
 * the target shop's name and address, and the issue date. It implements AppType and Serializable
 * with serialVersionUID 1 and holds values without checking them.
 */
package com.zenvotec.crm.displaymanager.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 陈列（活动）查询结果行
 */
public class DisplayQueryBean implements AppType, Serializable {

	private static final long serialVersionUID = 1L;

	private int displayId;	//活动id
	/**
	 * displayType is a raw int; its codes are not mapped here.
	 */
	private int displayType;	//活动类型
	private String displayName;	//活动名称
	private String putRequire;	//投放要求
	private String shopName;	//门店名称
	private String shopAddress;	//门店地址
	/**
	 * putDate is a string in whatever format the reply carries.
	 */
	private String putDate;	//下发日期

	public int getDisplayId() {
		return displayId;
	}

	public void setDisplayId(int displayId) {
		this.displayId = displayId;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPutRequire() {
		return putRequire;
	}

	public void setPutRequire(String putRequire) {
		this.putRequire = putRequire;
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

	public String getPutDate() {
		return putDate;
	}

	public void setPutDate(String putDate) {
		this.putDate = putDate;
	}
}

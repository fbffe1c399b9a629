/*
 * Holds one shop row of a work-status reply as two strings, filled by fastjson from the reply
 * array. serialVersionUID is fixed at 1 for its serialized form.
 */
package com.zenvotec.crm.declaresign;

import java.io.Serializable;

/**
 * 业务员工作状况中的一条：门店名称及该店的工作状态
 */
public class SalesWorkStatusQueryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shopName; // 门店名称
	private String workStatus; // 工作状态

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(String workStatus) {
		this.workStatus = workStatus;
	}

	@Override
	public String toString() {
		return "SalesWorkStatusQueryInfo [shopName=" + shopName + ", workStatus=" + workStatus + "]";
	}
}

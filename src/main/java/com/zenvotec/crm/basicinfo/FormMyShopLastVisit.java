/*
 * Records one shop's most recent visit: the shop ID, the visit time as a string, the visiting
 * person's ID and the department name, each reached through a plain getter and setter. Unlike the
 * serializable forms in this package, it does not implement Serializable.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

public class FormMyShopLastVisit implements AppType {

	private int mShopId;	// 网点ID 
	private String mVisitTime = "";	// 最后一次拜访时间 
	private int visitPersonId;	//拜访人员id
	private String departName = "";		//部门名
	
	public int getShopId() {
		return mShopId;
	}

	public void setShopId(int shopId) {
		this.mShopId = shopId;
	}

	public String getVisitTime() {
		return mVisitTime;
	}

	public void setVisitTime(String visitTime) {
		this.mVisitTime = visitTime;
	}

	public int getVisitPersonId() {
		return visitPersonId;
	}

	public void setVisitPersonId(int visitPersonId) {
		this.visitPersonId = visitPersonId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}
	
}

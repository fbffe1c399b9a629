/*
 * Plain data holder for one attendance area: id, name, two alert settings, district, radius, a
 * boundary string and a change flag.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//考勤区域
public class WorkAreaBoundInfo implements AppType {
	private int mId;	//区域ID
	/**
	 * String fields default to empty strings, so getters return non-null values until a setter
	 * passes null.
	 */
	private String mName = "";	//名称
	private int mSignAlert;	//签到提醒
	private int mWorkAlert;	//上班提醒
	private String mDistrictId = "";	//行政区域
	/**
	 * A whole number of metres, so fractional distances cannot be held.
	 */
	private int mRadius;	//半径(米)
	/**
	 * Boundary points are kept as one unparsed string, and no format is checked here.
	 */
	private String mBounds = "";	//边界点
	/**
	 * Uses the same convention ShopSalerDB acts on, where flag 3 causes the matching row to be
	 * deleted.
	 */
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getSignAlert() {
		return mSignAlert;
	}

	public void setSignAlert(int signAlert) {
		this.mSignAlert = signAlert;
	}

	public int getWorkAlert() {
		return mWorkAlert;
	}

	public void setWorkAlert(int workAlert) {
		this.mWorkAlert = workAlert;
	}

	public String getDistrictId() {
		return mDistrictId;
	}

	public void setDistrictId(String districtId) {
		this.mDistrictId = districtId;
	}

	public int getRadius() {
		return mRadius;
	}

	public void setRadius(int radius) {
		this.mRadius = radius;
	}

	public String getBounds() {
		return mBounds;
	}

	public void setBounds(String bounds) {
		this.mBounds = bounds;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

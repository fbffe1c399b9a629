/*
 * Plain bean for an administrative district: ID, name and a change flag, each read and written
 * through its own getter and setter.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//行政区域
public class FormDistrict implements AppType {
	private int mId;	//区域ID
	/**
	 * Starts empty rather than null.
	 */
	private String mName = "";	//区域名称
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

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

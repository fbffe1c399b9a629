/*
 * Plain bean for a temporary agency office: ID, name, address, the area it sits in and a change
 * flag.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//临时代办处
public class FormProxy implements AppType {
	private int mId;	//ID
	private String mName = "";	//名称
	private String mAddress = "";	//地址
	/**
	 * An int area ID with default 0; no check against a district table is done here.
	 */
	private int mAreaId;	//区域ID
	/**
	 * Default 0 until set.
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

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public int getAreaId() {
		return mAreaId;
	}

	public void setAreaId(int areaId) {
		this.mAreaId = areaId;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

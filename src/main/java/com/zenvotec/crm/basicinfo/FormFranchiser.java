/*
 * Plain bean for a franchiser record: identity, contact details, the area and channel it belongs
 * to, a position as two scaled ints, and a change flag. Every field has a plain getter and setter,
 * and the string fields start as empty strings rather than null.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//经销商
public class FormFranchiser implements AppType {
	private int mId;	//经销商ID
	private String mName = "";	//名称
	private String mPhone = "";	//电话
	/**
	 * A plain ID; nothing here checks that the area exists.
	 */
	private int mAreaId;	//区域ID
	private int mChannelId;	//渠道ID
	private String mLinkMan = "";	//联系人
	private String mLinkMobile = "";	//联系人电话
	private String mAddress = "";	//地址
	/**
	 * Stored as an int scaled by a million, so 116.397128 degrees would be held as 116397128; the
	 * int range is far wider than any valid coordinate.
	 */
	private int mX;	//经度(1e6)
	private int mY;	//纬度(1e6)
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

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public int getAreaId() {
		return mAreaId;
	}

	public void setAreaId(int areaId) {
		this.mAreaId = areaId;
	}

	public int getChannelId() {
		return mChannelId;
	}

	public void setChannelId(int channelId) {
		this.mChannelId = channelId;
	}

	public String getLinkMan() {
		return mLinkMan;
	}

	public void setLinkMan(String linkMan) {
		this.mLinkMan = linkMan;
	}

	public String getLinkMobile() {
		return mLinkMobile;
	}

	public void setLinkMobile(String linkMobile) {
		this.mLinkMobile = linkMobile;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public int getX() {
		return mX;
	}

	public void setX(int x) {
		this.mX = x;
	}

	public int getY() {
		return mY;
	}

	public void setY(int y) {
		this.mY = y;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

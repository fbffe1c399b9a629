/*
 * Plain bean for a promoter or shopping guide at a store, holding store ID, name, type, sex,
 * mobile, remark, work time and a change flag. Unlike its sibling beans it is also Serializable,
 * so it can be passed through Java serialization, for example as an Android Intent extra.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

//门店促销员或导购员
public class FormShopSaler implements AppType, Serializable {
	/**
	 * Declared explicitly, so the serialization stream ID does not shift when the class is
	 * recompiled with other members.
	 */
	private static final long serialVersionUID = 1L;
	private int mId;	//ID
	private int mShopId;	//门店ID
	private String mName = "";	//姓名
	private int mType;	//类型
	private String mSex = "";	//性别
	private String mMobile = "";	//手机
	private String mRemark = "";	//备注
	private String mWorkTime = "";	//工作时间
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

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getSex() {
		return mSex;
	}

	public void setSex(String sex) {
		this.mSex = sex;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public String getWorkTime() {
		return mWorkTime;
	}

	public void setWorkTime(String workTime) {
		this.mWorkTime = workTime;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

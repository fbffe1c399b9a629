/*
 * Plain bean for one check item of a display registration: it links to the registration by ID and
 * carries a type, item text, months, a required photo count and a change flag.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//陈列申报检查项目
public class FormDisplayCheckItem implements AppType {
	private int mId;	//项目ID
	private int mRegisterId;	//登记ID
	private int mType;	//类型
	private String mItem = "";	//项目
	/**
	 * Kept as free text; no format for listing months is enforced here.
	 */
	private String mMonths = "";	//月份
	/**
	 * An int with default 0 until set; nothing here checks that it is positive.
	 */
	private int mPhotoNum;	//拍照张数
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getRegisterId() {
		return mRegisterId;
	}

	public void setRegisterId(int registerId) {
		this.mRegisterId = registerId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getItem() {
		return mItem;
	}

	public void setItem(String item) {
		this.mItem = item;
	}

	public String getMonths() {
		return mMonths;
	}

	public void setMonths(String months) {
		this.mMonths = months;
	}

	public int getPhotoNum() {
		return mPhotoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.mPhotoNum = photoNum;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

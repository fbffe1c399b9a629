/*
 * Plain bean for one entry in a store category tree, pairing a first-level category ID and name
 * with a second-level ID and name, plus a type and a change flag.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//门店品类树
public class FormShopISP implements AppType {
	private int mId;	//一级品类ID
	private String mCategory = "";	//一级品类
	/**
	 * Both levels live in this one object; nothing here links it to other entries with the same
	 * first-level ID.
	 */
	private int mSubId;	//二级品类ID
	private String mSubCategory = "";	//二级品类
	private int mType;	//类型
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}

	public int getSubId() {
		return mSubId;
	}

	public void setSubId(int subId) {
		this.mSubId = subId;
	}

	public String getSubCategory() {
		return mSubCategory;
	}

	public void setSubCategory(String subCategory) {
		this.mSubCategory = subCategory;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

/*
 * Plain bean for one food-safety check item: its ID, item text and a change flag, with one getter
 * and setter apiece.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//食品安全检查项
public class FormFoodSafe implements AppType {
	private int mId;	//项目ID
	private String mItem = "";	//项目
	/**
	 * The default of 0 matches no listed code.
	 */
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getItem() {
		return mItem;
	}

	public void setItem(String item) {
		this.mItem = item;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

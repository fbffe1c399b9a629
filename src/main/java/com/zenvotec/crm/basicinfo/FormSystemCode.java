/*
 * Plain bean for one system code: an item key and its value as strings, plus a change flag; unlike
 * most sibling beans it has no numeric ID.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//系统代码
public class FormSystemCode implements AppType {
	private String mItem = "";	//代码项
	private String mValue = "";	//值
	private int mFlag;	//1新增 2修改 3删除

	public String getItem() {
		return mItem;
	}

	public void setItem(String item) {
		this.mItem = item;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		this.mValue = value;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

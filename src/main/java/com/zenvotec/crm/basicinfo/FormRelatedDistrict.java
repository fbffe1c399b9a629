/*
 * Minimal bean wrapping a single related district ID, with its getter and setter.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//关联地区
public class FormRelatedDistrict implements AppType {
	private int mId;	//区域ID

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}
}

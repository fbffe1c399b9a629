/*
 * One control in a custom layout row: a field identifier and the width weight it takes.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//自定义布局中一行的一个控件
public class FormLayoutRow implements AppType {
	private String mIdentifier = "";	//字段标识
	/**
	 * An int with default 0 until setWeight is called.
	 */
	private int mWeight;	//所占宽度权重

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}

	public int getWeight() {
		return mWeight;
	}

	public void setWeight(int weight) {
		this.mWeight = weight;
	}
}

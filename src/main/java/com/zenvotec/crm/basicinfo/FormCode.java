/*
 * Pairs an event type with the script function to run for it on a custom control; it has only
 * plain accessors, and both fields start as "".
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//自定义控件的事件代码：事件类型与脚本函数
public class FormCode implements AppType {
	private String mType = "";	//事件类型，如onClick
	private String mFun = "";	//脚本函数

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getFun() {
		return mFun;
	}

	public void setFun(String fun) {
		this.mFun = fun;
	}
}

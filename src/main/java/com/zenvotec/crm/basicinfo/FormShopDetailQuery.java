/*
 * Wraps a single field identifier naming a customer attribute to show or query.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//客户属性展示/查询字段
public class FormShopDetailQuery implements AppType {
	private String mMarkId = "";	//字段标识

	public String getMarkId() {
		return mMarkId;
	}

	public void setMarkId(String markId) {
		this.mMarkId = markId;
	}
}

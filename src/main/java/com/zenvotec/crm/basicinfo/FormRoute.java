/*
 * Plain bean for a sales route: ID, code, name, its customers as one semicolon-separated string,
 * and a change flag; RouteDB builds these from table rows.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//线路
public class FormRoute implements AppType {
	private int mId;	//线路ID
	private String mCode = "";	//线路编码
	private String mName = "";	//线路名称
	/**
	 * Held as one string such as "12;15;31", so callers must split it themselves; an empty string
	 * means no customers.
	 */
	private String mShopIds = "";	//线路客户，分号分隔
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getShopIds() {
		return mShopIds;
	}

	public void setShopIds(String shopIds) {
		this.mShopIds = shopIds;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

/*
 * Bean linking to one related customer by ID, with an int marking whether this is the main
 * salesman.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//关联客户
public class FormRelatedShop implements AppType {
	private int mId;	//客户ID
	private int mIsMainMan;	//是否主责业务员 1是

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getIsMainMan() {
		return mIsMainMan;
	}

	public void setIsMainMan(int isMainMan) {
		this.mIsMainMan = isMainMan;
	}
}

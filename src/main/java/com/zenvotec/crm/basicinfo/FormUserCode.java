/*
 * Plain bean for one drop-down list code: ID, name, the code category it belongs to, a sequence
 * number, an English code and a default marker. It has no change flag, unlike most sibling beans.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//下拉列表代码
public class FormUserCode implements AppType {
	private int mId;	//代码ID
	private String mName = "";	//名称
	private String mType = "";	//代码类别
	/**
	 * Default 0 until set; nothing here sorts by it.
	 */
	private int mNo;	//序号
	private String mEngCode = "";	//英文代码
	private int mIsDefault;	//是否默认

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public int getNo() {
		return mNo;
	}

	public void setNo(int no) {
		this.mNo = no;
	}

	public String getEngCode() {
		return mEngCode;
	}

	public void setEngCode(String engCode) {
		this.mEngCode = engCode;
	}

	public int getIsDefault() {
		return mIsDefault;
	}

	public void setIsDefault(int isDefault) {
		this.mIsDefault = isDefault;
	}
}

/*
 * Plain bean for one item of a work scheme, keyed by a function code string rather than an int ID,
 * with a name, a must-do marker, a target and a change flag.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//工作方案
public class FormWorkScheme implements AppType {
	private String mRightCode = "";	//功能代码
	private String mName = "";	//名称
	private int mIsMust;	//是否必做
	/**
	 * An int target with default 0; nothing here checks it against progress.
	 */
	private int mTarget;	//目标
	private int mFlag;	//1新增 2修改 3删除

	public String getRightCode() {
		return mRightCode;
	}

	public void setRightCode(String rightCode) {
		this.mRightCode = rightCode;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getIsMust() {
		return mIsMust;
	}

	public void setIsMust(int isMust) {
		this.mIsMust = isMust;
	}

	public int getTarget() {
		return mTarget;
	}

	public void setTarget(int target) {
		this.mTarget = target;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

/*
 * Describes one sales-channel node in a tree through its id, parent id, a leaf marker, name and
 * change flag, and has only plain accessors.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//渠道
public class FormChannel implements AppType {
	private int mId;	//渠道ID
	/**
	 * Only the parent link is kept and there is no child list, so walking the tree is left to
	 * callers.
	 */
	private int mPId;	//上级渠道ID
	private int mIsLeaf;	//是否叶子节点
	private String mName = "";	//渠道名称
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getPId() {
		return mPId;
	}

	public void setPId(int pId) {
		this.mPId = pId;
	}

	public int getIsLeaf() {
		return mIsLeaf;
	}

	public void setIsLeaf(int isLeaf) {
		this.mIsLeaf = isLeaf;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

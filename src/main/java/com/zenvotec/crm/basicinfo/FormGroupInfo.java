/*
 * Plain bean for a node in the sales-organisation group tree: each group points to its parent by
 * ID, so following mParentGroupId upward gives the chain of enclosing groups.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//营销组织分组
public class FormGroupInfo implements AppType {
	private int mGroupId;	//分组ID
	/**
	 * Defaults to 0; no parent lookup happens in this class.
	 */
	private int mParentGroupId;	//上级分组ID
	private String mGroupName = "";	//分组名称
	private int mFlag;	//1新增 2修改 3删除

	public int getGroupId() {
		return mGroupId;
	}

	public void setGroupId(int groupId) {
		this.mGroupId = groupId;
	}

	public int getParentGroupId() {
		return mParentGroupId;
	}

	public void setParentGroupId(int parentGroupId) {
		this.mParentGroupId = parentGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

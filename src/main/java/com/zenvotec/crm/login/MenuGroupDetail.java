/*
 * One menu group from the login reply, filled by fastjson through its setter.
 */
package com.zenvotec.crm.login;

/**
 * 登录返回的一个菜单分组(主界面的一个标签页)
 */
public class MenuGroupDetail {
	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}

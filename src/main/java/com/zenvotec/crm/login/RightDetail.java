/*
 * A single function right, decoded by fastjson from the right list of the login reply. Its
 * groupName is the only link to a MenuGroupDetail, and nothing here enforces that a matching group
 * exists.
 */
package com.zenvotec.crm.login;

/**
 * 登录返回的一项功能权限
 */
public class RightDetail {
	private String code;		// 权限码，见Constant.CrmRight
	private String tag;			// 显示名称
	private String groupName;	// 所属菜单分组

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}

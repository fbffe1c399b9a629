/*
 * Holds the login-check reply that the LoginCheckProtocol parser fills from the JSON body with
 * fastjson. Each field is set through its setter, so the JSON keys must match these property
 * names. The parser also passes ack on as the request's ack type, so the values 1 and 2 also serve
 * as outcome codes for callers.
 */
package com.zenvotec.crm.login;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 登录检查应答：终端是否注册、登录地址及新版本信息
 */
public class DnLoginCheckAckProtocol implements AppType, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This value becomes the ack type the parser reports. A reply that fails to parse also reports
	 * 2, so a caller cannot tell that case apart from an unregistered terminal.
	 */
	private int ack;					// 1 通过，2 终端未注册
	private String urlLogin;			// 登录地址
	private int newVersionNodeNum;		// 新版本节点个数，0 表示没有新版本
	private String programVersion;		// 最新程序版本
	private int isMust;					// 1 必须更新
	private String updateUrl;			// 新版本下载地址
	private String updateInfo;			// 新版本说明

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public String getUrlLogin() {
		return urlLogin;
	}

	public void setUrlLogin(String urlLogin) {
		this.urlLogin = urlLogin;
	}

	public int getNewVersionNodeNum() {
		return newVersionNodeNum;
	}

	public void setNewVersionNodeNum(int newVersionNodeNum) {
		this.newVersionNodeNum = newVersionNodeNum;
	}

	public String getProgramVersion() {
		return programVersion;
	}

	public void setProgramVersion(String programVersion) {
		this.programVersion = programVersion;
	}

	public int getIsMust() {
		return isMust;
	}

	public void setIsMust(int isMust) {
		this.isMust = isMust;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
}

/*
 * Carries the login reply that the LoginProtocol parser builds from the JSON body with fastjson.
 * Each private field is filled through its setter, so renaming a setter silently drops that key.
 * It reports who logged in, the organisation, the attendance window, the base-data stamp, and the
 * rights and menu groups behind the main screen. Unlike the check reply, ack here is not forwarded
 * as the ack type: the parser sets 1 whenever this object exists, and callers must read ack
 * themselves.
 */
package com.zenvotec.crm.login;

import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录应答：用户、组织、考勤时间、权限与菜单分组
 */
public class DnLoginProtocol implements AppType {
	/**
	 * The run log uploaded with the login counts as accepted (LoginProtocol.isRunLogSuccess) only
	 * when ack is 1.
	 */
	private int ack;				// 1 成功，2 用户名或密码错误，3 非工作时间
	private int userId;
	private int groupId;
	private int orgId;
	private String orgName;
	private String orgNo;			// 企业编号
	private String personName;
	/**
	 * The value stays as text in the stated format, and nothing in this class parses it.
	 */
	private String currentTime;		// 服务器时间 yyyy-MM-dd HH:mm:ss
	private String[] card;			// 打卡类型
	private String beginTime;		// 工作开始时间
	private String endTime;			// 工作结束时间
	private int useCache;
	private int encrypt;
	private String dataStamp;		// 基础数据时间戳
	private int interFaceStyle;		// 界面风格 1、2
	private int signPhoto;			// 签到是否拍照
	/**
	 * Starts as an empty list, so getRight is non-null when the JSON has no right key. menuGroup
	 * has no such default and stays null when its key is absent.
	 */
	private List<RightDetail> right = new ArrayList<RightDetail>();
	private List<MenuGroupDetail> menuGroup;

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String[] getCard() {
		return card;
	}

	public void setCard(String[] card) {
		this.card = card;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getUseCache() {
		return useCache;
	}

	public void setUseCache(int useCache) {
		this.useCache = useCache;
	}

	public int getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	public String getDataStamp() {
		return dataStamp;
	}

	public void setDataStamp(String dataStamp) {
		this.dataStamp = dataStamp;
	}

	public int getInterFaceStyle() {
		return interFaceStyle;
	}

	public void setInterFaceStyle(int interFaceStyle) {
		this.interFaceStyle = interFaceStyle;
	}

	public int getSignPhoto() {
		return signPhoto;
	}

	public void setSignPhoto(int signPhoto) {
		this.signPhoto = signPhoto;
	}

	public List<RightDetail> getRight() {
		return right;
	}

	public void setRight(List<RightDetail> right) {
		this.right = right;
	}

	public List<MenuGroupDetail> getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(List<MenuGroupDetail> menuGroup) {
		this.menuGroup = menuGroup;
	}
}

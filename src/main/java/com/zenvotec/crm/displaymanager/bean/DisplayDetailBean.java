/*
 * Carries one row of summary figures: a group name, a person's id and name, and counters for
 * terminals awaiting placement, newly added stores, executed and unexecuted terminals, and
 * executed, unexecuted and cancelled order sheets. Each field is a plain mutable property with a
 * getter and setter. No method reads or checks another field, so any totals or consistency between
 * the counters are left to the code that fills the bean. It implements AppType and Serializable.
 */
package com.zenvotec.crm.displaymanager.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class DisplayDetailBean implements AppType, Serializable {

	/**
	 * Fixed serial version. Changing it makes instances serialized under the current value fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -2848662167540661552L;
	/**
	 * Starts false. It is exposed as the bean property "extend" through isExtend and setExtend,
	 * not as "isExtend".
	 */
	private boolean isExtend;
	//基本信息
	private String groupName; //组织架构
	private String personName;//普通或片区经理
	//网点投放
	private int personId;//导购id
	private int terminalPutNums;//多少个网点待投放	    
	//进店信息
	private int hadAddNums;//已新增进店数量
	//订货单信息
	private int hadExcuteNums;//已执行终端个数
	/**
	 * Counters are independent ints that start at 0 and are never checked. For example,
	 * notExcuteNums 5 with hadExcuteNums 0 is stored exactly as given.
	 */
	private int notExcuteNums;//未执行终端个数
	private int hadPutNums;//已执行订货单数量
	private int notPutNums;//未执行订货单数量
	private int cancelPutNums;//取消订货单数量
	
	public int getPersonId() {
		return personId;
	}
	
	public void setPersonId(int personId) {
		this.personId = personId;
	}
	
	public int getTerminalPutNums() {
		return terminalPutNums;
	}
	public void setTerminalPutNums(int terminalPutNums) {
		this.terminalPutNums = terminalPutNums;
	}
	public int getHadAddNums() {
		return hadAddNums;
	}
	public void setHadAddNums(int hadAddNums) {
		this.hadAddNums = hadAddNums;
	}
	public int getCancelPutNums() {
		return cancelPutNums;
	}
	public void setCancelPutNums(int cancelPutNums) {
		this.cancelPutNums = cancelPutNums;
	}
	public int getHadExcuteNums() {
		return hadExcuteNums;
	}
	public void setHadExcuteNums(int hadExcuteNums) {
		this.hadExcuteNums = hadExcuteNums;
	}
	public int getNotExcuteNums() {
		return notExcuteNums;
	}
	public void setNotExcuteNums(int notExcuteNums) {
		this.notExcuteNums = notExcuteNums;
	}
	public int getHadPutNums() {
		return hadPutNums;
	}
	public void setHadPutNums(int hadPutNums) {
		this.hadPutNums = hadPutNums;
	}
	public int getNotPutNums() {
		return notPutNums;
	}
	public void setNotPutNums(int notPutNums) {
		this.notPutNums = notPutNums;
	}
	public boolean isExtend() {
		return isExtend;
	}
	public void setExtend(boolean isExtend) {
		this.isExtend = isExtend;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	
}

/*
 * Holds one display entry keyed by a fee-application detail id: the guide's name, display
 * position, terminal name and display time, all as plain properties. It implements AppType and
 * Serializable. It does no parsing, so displayTime keeps whatever text format the caller sets.
 */
package com.zenvotec.crm.displaymanager.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class DisplayShopInfoBean implements AppType,Serializable{

	/**
	 * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 6999192966415654560L;
	
	private int detailId;       //费用申请明细标识
	private String booker;      //导购姓名
	private String displayAddr; //陈列位置
	private String terminalName; //终端名称
	private String displayTime;    //陈列时间
	
	public String getDisplayTime() {
		return displayTime;
	}
	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}
	public String getTerminalName() {
		return terminalName;
	}
	public void setTerminalName(String terminalName) {
		this.terminalName = terminalName;
	}
	
	public String getDisplayAddr() {
		return displayAddr;
	}
	public void setDisplayAddr(String displayAddr) {
		this.displayAddr = displayAddr;
	}
	public String getBooker() {
		return booker;
	}
	public void setBooker(String booker) {
		this.booker = booker;
	}
	public int getDetailId() {
		return detailId;
	}
	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}
}

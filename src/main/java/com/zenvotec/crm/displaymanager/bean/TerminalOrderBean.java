/*
 * One terminal display registration detail from a query reply, with its display type, award kind,
 * date range and gift data. It implements AppType and Serializable with serialVersionUID 1.
 */
package com.zenvotec.crm.displaymanager.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 终端展示登记单（UpTerminalDisplayQuery 的应答行）
 */
public class TerminalOrderBean implements AppType, Serializable {

	private static final long serialVersionUID = 1L;

	private int detailId;	//明细id
	private int displayType;	//展示类型（流程类型表id）
	private int awardType;	//奖励类型，1现金，2赠品
	private String startDate;	//开始日期
	private String endDate;	//截止日期
	/**
	 * Holds pairs of id and count joined by semicolons, for example 12,3;15,1 for two gifts;
	 * callers do the parsing.
	 */
	private String gift;	//赠品，id,数量;...
	/**
	 * Only 1 is documented as signed; 0 is the default when unset.
	 */
	private int isSendGift;	//赠品是否已签收，1已签收

	public int getDetailId() {
		return detailId;
	}

	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public int getAwardType() {
		return awardType;
	}

	public void setAwardType(int awardType) {
		this.awardType = awardType;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public int getIsSendGift() {
		return isSendGift;
	}

	public void setIsSendGift(int isSendGift) {
		this.isSendGift = isSendGift;
	}
}

/*
 * Pairs one flow-type base-data row (show type, flow, fee type) with what the user enters while
 * placing a display: selection, dates, cycle, award type, and a cash amount or a gift list. All
 * are plain fields, so clearing an earlier entry means setting each one back by hand.
 */
package com.zenvotec.crm.displaymanager.bean;

import android.content.ContentValues;

import java.util.List;

/**
 * 流程类型（基础数据），投放时另带本次投放填写的内容
 */
public class DisplayFlowTypeBean {

	private int id;
	private String showType;	//表现形式
	private int flowType;	//流程类型
	private String flowName;	//流程名称
	private int feeTypeId;	//费用类型id
	private String feeType;	//费用类型
	/**
	 * isCheck and isNotSetData start false; getIsCheck and getIsNotSetData return them with a get
	 * prefix rather than is.
	 */
	private boolean isCheck;	//是否选中
	private boolean isNotSetData;	//是否未填写
	private String startDate;	//开始日期
	private String endDate;	//截止日期
	private String putCycle;	//投放周期
	/**
	 * awardType selects between cash and giftList, but both can be set at once; this class never
	 * clears the other.
	 */
	private int awardType;	//奖励类型，1现金，2赠品
	private String cash;	//奖励金额
	/**
	 * Each gift is one ContentValues row; the list is stored by reference and starts null.
	 */
	private List<ContentValues> giftList;	//赠品

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public int getFlowType() {
		return flowType;
	}

	public void setFlowType(int flowType) {
		this.flowType = flowType;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public int getFeeTypeId() {
		return feeTypeId;
	}

	public void setFeeTypeId(int feeTypeId) {
		this.feeTypeId = feeTypeId;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public boolean getIsNotSetData() {
		return isNotSetData;
	}

	public void setIsNotSetData(boolean isNotSetData) {
		this.isNotSetData = isNotSetData;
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

	public String getPutCycle() {
		return putCycle;
	}

	public void setPutCycle(String putCycle) {
		this.putCycle = putCycle;
	}

	public int getAwardType() {
		return awardType;
	}

	public void setAwardType(int awardType) {
		this.awardType = awardType;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public List<ContentValues> getGiftList() {
		return giftList;
	}

	public void setGiftList(List<ContentValues> giftList) {
		this.giftList = giftList;
	}
}

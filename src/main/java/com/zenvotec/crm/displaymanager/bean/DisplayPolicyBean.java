/*
 * Holds one display policy (activity) with its project, flow and fee identifiers, date range,
 * display days, state and trade parties. It implements AppType and Serializable with
 * serialVersionUID fixed at 1, and validates nothing.
 */
package com.zenvotec.crm.displaymanager.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 陈列政策（活动），字段与 DisplayPolicyDB 的列同名
 */
public class DisplayPolicyBean implements AppType, Serializable {

	private static final long serialVersionUID = 1L;

	private int policyId;	//政策id
	private String name;	//名称
	private String projectName;	//项目名称
	private String projectNo;	//项目编号
	private int flowType;	//流程类型
	private int feeTypeId;	//费用类型id
	/**
	 * Any list of show types stays in this one string; nothing here splits it.
	 */
	private String showTypeAry;	//表现形式
	private String flowNo;	//流程编号
	/**
	 * startDate and endDate are strings and displayDays is an int; this class never checks that
	 * the days fit the range.
	 */
	private String startDate;	//开始日期
	private String endDate;	//截止日期
	private int displayDays;	//陈列天数
	/**
	 * Codes 1 to 4 are documented. 0 remains when no state is set, and other values are kept
	 * unchanged.
	 */
	private int state;	//状态，1待核销，2核销中，3核销完毕，4已取消
	private String content;	//内容
	/**
	 * franchiser, market and brand are free text, stored without any lookup.
	 */
	private String franchiser;	//经销商
	private String market;	//营销人
	private String brand;	//品牌

	public int getPolicyId() {
		return policyId;
	}

	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectNo() {
		return projectNo;
	}

	public void setProjectNo(String projectNo) {
		this.projectNo = projectNo;
	}

	public int getFlowType() {
		return flowType;
	}

	public void setFlowType(int flowType) {
		this.flowType = flowType;
	}

	public int getFeeTypeId() {
		return feeTypeId;
	}

	public void setFeeTypeId(int feeTypeId) {
		this.feeTypeId = feeTypeId;
	}

	public String getShowTypeAry() {
		return showTypeAry;
	}

	public void setShowTypeAry(String showTypeAry) {
		this.showTypeAry = showTypeAry;
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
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

	public int getDisplayDays() {
		return displayDays;
	}

	public void setDisplayDays(int displayDays) {
		this.displayDays = displayDays;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFranchiser() {
		return franchiser;
	}

	public void setFranchiser(String franchiser) {
		this.franchiser = franchiser;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
}

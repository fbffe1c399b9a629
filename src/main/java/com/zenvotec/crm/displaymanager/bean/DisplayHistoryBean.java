/*
 * One past registration row for a shop: number, business type, name, fee type, the run dates and a
 * state code. Every field except state is a string, so dates keep whatever format the query
 * returns.
 */
package com.zenvotec.crm.displaymanager.bean;

/**
 * 门店历史登记（M_ShopHistoryRegisterQuery 的结果行）
 */
public class DisplayHistoryBean {

	private String registerNo;	//登记单号
	private String flowType;	//业务类型
	private String name;	//名称
	private String feeType;	//费用类型
	private String startDate;	//上刊日期
	private String endDate;	//下刊日期
	/**
	 * state is 0 when unset; its codes are not interpreted in this class.
	 */
	private int state;	//状态

	public String getRegisterNo() {
		return registerNo;
	}

	public void setRegisterNo(String registerNo) {
		this.registerNo = registerNo;
	}

	public String getFlowType() {
		return flowType;
	}

	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFeeType() {
		return feeType;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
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

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}

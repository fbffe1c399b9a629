/*
 * Holds one fee-application detail line. It covers commodity and fee-type ids, an amount,
 * placement type, application type, approval state with approver and time, and a gift state. All
 * are plain properties. States are raw ints with no check against the listed codes, and the amount
 * and approval time are strings, so no arithmetic or date handling happens here.
 */
package com.zenvotec.crm.displaymanager.bean;

import java.io.Serializable;

public class MarketFeeDetailBean implements Serializable{

	/**
	 * Fixed serial version; changing it breaks deserialization of earlier instances.
	 */
	private static final long serialVersionUID = 4357277221471132157L;
	private int detailId;       //费用申请明细标识
	private int commodityId;    //商品标识
	private int feeTypeId;      //费用类型Id
	/**
	 * Held as text; summing fees across details requires parsing by callers.
	 */
	private String money;       //费用金额
	private int    putType;     //投放类型	1 为市场费用，2 为鉴定费用(投放终端的数据才有)
	private int    putState;    //申请类型	0 为免费，1 为现返，2 为兑实物
	/**
	 * Nothing enforces transitions, so a detail can be set from 2 straight back to 0.
	 */
	private int    approveState;//审批状态，0为待通过，1为通过，2为取消通过
	private String  approvePerson; //审批人
	private String  approveTime; //审批时间
	/**
	 * Raw int with no listed codes; stored and returned unchanged.
	 */
	private int    giftState;
        
    public int getGiftState() {
		return giftState;
	}
	public void setGiftState(int giftState) {
		this.giftState = giftState;
	}
	public int getDetailId() {
		return detailId;
	}
	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}
	public int getCommodityId() {
		return commodityId;
	}
	public void setCommodityId(int commodityId) {
		this.commodityId = commodityId;
	}
	public int getFeeTypeId() {
		return feeTypeId;
	}
	public void setFeeTypeId(int feeTypeId) {
		this.feeTypeId = feeTypeId;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public int getPutType() {
		return putType;
	}
	public void setPutType(int putType) {
		this.putType = putType;
	}
	public int getPutState() {
		return putState;
	}
	public void setPutState(int putState) {
		this.putState = putState;
	}
	
	public int getApproveState() {
		return approveState;
	}
	public void setApproveState(int approveState) {
		this.approveState = approveState;
	}
	public String getApprovePerson() {
		return approvePerson;
	}
	public void setApprovePerson(String approvePerson) {
		this.approvePerson = approvePerson;
	}
	public String getApproveTime() {
		return approveTime;
	}
	public void setApproveTime(String approveTime) {
		this.approveTime = approveTime;
	}
}

/*
 * Holds a fee-application detail id with its placement detail text, fee-type id and a put state,
 * as plain serializable properties with no validation.
 */
package com.zenvotec.crm.displaymanager.bean;

import java.io.Serializable;

public class ShopGiftDetailBean implements Serializable{

	private static final long serialVersionUID = 3197136570114884266L;

	private int detailId;       //费用申请明细标识
	private String detail;   //投放详情
	private int feeTypeId;      //费用类型Id
	/**
	 * Raw int with no listed codes; stored and returned unchanged.
	 */
	private int putState;
    
	
	public int getDetailId() {
		return detailId;
	}
	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}
	
	public int getFeeTypeId() {
		return feeTypeId;
	}
	public void setFeeTypeId(int feeTypeId) {
		this.feeTypeId = feeTypeId;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public int getPutState() {
		return putState;
	}
	public void setPutState(int putState) {
		this.putState = putState;
	}
}

/*
 * Holds one fee-application detail row of an ad registration reply, with its acceptance state,
 * person and time. It implements AppType and Serializable, with serialVersionUID fixed at 1, and
 * checks none of its values.
 */
package com.zenvotec.crm.displaymanager.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 终端广告登记明细（UpADRegisterDetailQuery 的应答行）
 */
public class ADRegisterDetailBean implements AppType, Serializable {

	private static final long serialVersionUID = 1L;

	private int detailId;	//费用申请明细标识
	private int feeTypeId;	//费用类型Id
	private int count;	//数量
	/**
	 * Money is kept as the reply's string; nothing here parses or rounds it.
	 */
	private String money;	//金额
	private int approveState;	//验收状态，0为未验收
	private String approvePerson;	//验收人
	/**
	 * The acceptance time is a plain string; no format is checked here.
	 */
	private String approveTime;	//验收时间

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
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

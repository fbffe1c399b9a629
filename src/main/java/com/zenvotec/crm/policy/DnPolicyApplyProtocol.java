/*
 * Carries an ack code, case and shop numbers, an apply id and a message as plain fields with
 * getters and setters. It implements AppType, the type Informer callbacks receive as their result
 * object.
 */
package com.zenvotec.crm.policy;

import com.zenvotec.framework.common.AppType;

public class DnPolicyApplyProtocol implements AppType {
	private int ack;
	private int caseId;
	private int shopId;
	private String applyId;
	private String msg;
	

	
	public int getAck() {
		return ack;
	}
	public void setAck(int ack) {
		this.ack = ack;
	}
	public int getCaseId() {
		return caseId;
	}
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}
	public int getShopId() {
		return shopId;
	}
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	public String getApplyId() {
		return applyId;
	}
	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * Lists every field in one line, as used in log output.
	 */
	public String toString() {
		return "DnPolicyApplyProtocol [ack=" + ack + ", caseId=" + caseId
				+ ", shopId=" + shopId + ", applyId=" + applyId + ", msg="
				+ msg + "]";
	}
	
	
}

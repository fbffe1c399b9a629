/*
 * Serializable value object for one scheme registered to a shop, holding a register id and nine
 * strings. PolicyCheckShemeDetailActivity reads it from its Intent extra and shows every string
 * field, while registerId is carried but not displayed there.
 */
package com.zenvotec.crm.policycheck;

import java.io.Serializable;

/**
 * 门店登记的活动方案（P_ShopPolicyRegister_Query_M 的结果行）
 */
public class ShopShemeDetailQueryForm implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, so a form built without setting it reports 0.
	 */
	private int registerId;	//登记id
	private String policyName;	//方案名称
	private String projectCode;	//项目编码
	private String projectName;	//项目名称
	private String applyNo;	//申请流程号
	private String type;	//类型
	/**
	 * Both times are kept as plain strings with no parsing or ordering check, and the detail
	 * screen joins them as begin~end.
	 */
	private String beginTime;	//投放开始时间
	private String endTime;	//投放结束时间
	private String personName;	//登记人
	/**
	 * The content is shown as the only row of its own section on the detail screen.
	 */
	private String content;	//方案内容

	public int getRegisterId() {
		return registerId;
	}

	public void setRegisterId(int registerId) {
		this.registerId = registerId;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getApplyNo() {
		return applyNo;
	}

	public void setApplyNo(String applyNo) {
		this.applyNo = applyNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

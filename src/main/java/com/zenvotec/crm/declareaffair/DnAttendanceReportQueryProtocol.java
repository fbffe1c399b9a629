/*
 * One row of the declared-record list, filled from JSON by fastjson and passed to the detail page
 * as a Serializable extra. Strings default to empty so fields missing from the JSON show blank,
 * while reason and state default to 0, which the list page shows as an empty name and the
 * not-verified text.
 */
package com.zenvotec.crm.declareaffair;

import java.io.Serializable;

/**
 * 一条已申报的事由：起止时间、事由(用户代码"Thing"的ID)、说明及审批状态(1未审核，2已审核，3已驳回)
 */
public class DnAttendanceReportQueryProtocol implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * An explicit null in the JSON still overwrites this default through the setter.
	 */
	private String beginTime = ""; // 开始时间
	private String endTime = ""; // 结束时间
	private String upTime = ""; // 申报时间
	private int reason; // 事由
	private String remark = ""; // 事项说明
	private int state; // 审批状态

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

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "DnAttendanceReportQueryProtocol [beginTime=" + beginTime + ", endTime=" + endTime
				+ ", upTime=" + upTime + ", reason=" + reason + ", remark=" + remark + ", state=" + state + "]";
	}
}

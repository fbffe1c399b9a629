/*
 * Holds the pending-approval count and the creation time of the newest pending record, decoded
 * from JSON by ApproveProtocol; amount defaults to 0 and the time to empty when absent.
 */
package com.zenvotec.crm.declareapprove;

import com.zenvotec.framework.common.AppType;

/**
 * 待审批考勤申报数量的查询结果
 */
public class DnGroupAttendanceReportNumQueryProtocol implements AppType {
	private int amount; // 待审批条数
	private String latestCreateTime = ""; // 最新一条的创建时间

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getLatestCreateTime() {
		return latestCreateTime;
	}

	public void setLatestCreateTime(String latestCreateTime) {
		this.latestCreateTime = latestCreateTime;
	}

	@Override
	public String toString() {
		return "DnGroupAttendanceReportNumQueryProtocol [amount=" + amount
				+ ", latestCreateTime=" + latestCreateTime + "]";
	}
}

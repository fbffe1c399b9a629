/*
 * Reply body decoded from JSON by UpAttendanceReportAddProtocol; AffairActivity treats ack 1 as
 * accepted and any other value, including a missing 0, as a time overlap.
 */
package com.zenvotec.crm.declareaffair;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 服务器通用应答：结果（1 成功）
 */
public class DnAck implements AppType, Serializable {
	private static final long serialVersionUID = 1L;
	private int ack;

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	@Override
	public String toString() {
		return "DnAck [ack=" + ack + "]";
	}
}

/*
 * Reply body of both calendar-check requests, filled by fastjson; setIds maps null to "", so
 * getIds never returns null.
 */
package com.zenvotec.crm.routeplan;

import com.zenvotec.framework.common.AppType;

//线路计划调整审批结果查询应答
public class CalendarCheckAck implements AppType {
	private int ack;	//1 成功
	private String ids = "";	//有新审批结果的调整申请ID，逗号分隔

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids == null ? "" : ids;
	}
}

/*
 * Holds the server's answer to UpNeedLogProtocol, which fastjson fills from the DnNeedLog data.
 * WorklogService can then upload the log of the given day.
 */
package com.zenvotec.crm.worklog;

import com.zenvotec.framework.common.AppType;

/**
 * 服务器要求上传日志的应答：isUpLog 为 1 时上传 date（yyyy-MM-dd）那天的日志
 */
public class DnNeedLogProtocol implements AppType {
	private int isUpLog;
	private String date;

	public int getIsUpLog() {
		return isUpLog;
	}

	public void setIsUpLog(int isUpLog) {
		this.isUpLog = isUpLog;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}

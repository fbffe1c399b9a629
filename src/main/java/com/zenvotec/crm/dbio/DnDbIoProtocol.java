/*
 * Plain holder for a DbIo reply; BaseDbIoInformer reads ack and result only when its informer
 * message is 1.
 */
package com.zenvotec.crm.dbio;

import com.zenvotec.framework.common.AppType;

/**
 * DbIo 应答：ack 为 1 时 result 是结果集数组的 JSON 文本 [[{行},...],[...]]
 */
public class DnDbIoProtocol implements AppType {
	private int ack;
	private String result;

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}

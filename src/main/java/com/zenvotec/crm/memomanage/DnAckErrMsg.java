/*
 * Generic server reply holding a result code and an error text. Nothing in this class ties errMsg
 * to a particular ack value.
 */
package com.zenvotec.crm.memomanage;

import com.zenvotec.framework.common.AppType;

/**
 * 服务器应答：结果与错误信息
 */
public class DnAckErrMsg implements AppType {

	private int ack;	//1成功
	private String errMsg;	//错误信息

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}

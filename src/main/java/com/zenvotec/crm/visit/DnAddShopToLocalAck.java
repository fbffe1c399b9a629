/*
 * Plain reply holder with an ack code and an error message, read and written only through its
 * getters and setters.
 */
package com.zenvotec.crm.visit;

import com.zenvotec.framework.common.AppType;

/**
 * 门店添加到本地的应答：ack为1表示添加成功，否则errMsg为失败原因
 */
public class DnAddShopToLocalAck implements AppType {
	private int ack;
	private String errMsg;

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

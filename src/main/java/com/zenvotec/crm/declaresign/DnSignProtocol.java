/*
 * Single-field reply body; ack stays 0 when the JSON omits it, which is not the received value 1.
 */
package com.zenvotec.crm.declaresign;

import com.zenvotec.framework.common.AppType;

/**
 * 签到签退上传的应答，ack为1表示服务器已接收
 */
public class DnSignProtocol implements AppType {
	private int ack;

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	@Override
	public String toString() {
		return "DnSignProtocol [ack=" + ack + "]";
	}
}

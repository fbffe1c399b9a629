/*
 * Holds the server's reply to a position upload; LinkProtocol treats ack 1 as success.
 */
package com.zenvotec.crm.link;

import com.zenvotec.framework.common.AppType;

//位置上报应答
public class DnLAProtocol implements AppType {
	private int ack;	//1 成功

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}
}

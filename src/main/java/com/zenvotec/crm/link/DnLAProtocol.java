package com.zenvotec.crm.link;

import com.zenvotec.framework.common.AppType;

//位置上报应答：服务器收到的位置点数
public class DnLAProtocol implements AppType {
	private int ack;	//1 成功
	private int count;	//收到的位置点数

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

/*
 * Plain holder for the server's reply to shop add, change and delete requests, filled from JSON
 * through its setters and printed by toString.
 */
package com.zenvotec.crm.shopmanage;

import com.zenvotec.framework.common.AppType;

/**
 * 新增、修改、删除门店的应答：ack 1成功，3重名，4中心待审核，5跟踪状态待审批，6见msg
 */
public class DnDefinedShopProtocol implements AppType {
	private int mAck;
	private int mId;		// 门店正式id
	private String mMsg;

	public int getAck() {
		return mAck;
	}

	public void setAck(int ack) {
		this.mAck = ack;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		this.mMsg = msg;
	}

	@Override
	public String toString() {
		return "DnDefinedShopProtocol [ack=" + mAck + ", id=" + mId + ", msg=" + mMsg + "]";
	}
}

/*
 * Holds the reply code of a coupon check, where 1 means success.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//兑换券校验结果
public class FormCouponState implements AppType {
	private int mAck;	//1成功

	public int getAck() {
		return mAck;
	}

	public void setAck(int ack) {
		this.mAck = ack;
	}
}

/*
 * One gift line, filled by fastjson and serialized with its DnOrderQueryProtocol; id identifies
 * the commodity, and the two counts use the same big and small units as OrderDetail.
 */
package com.zenvotec.crm.ordermanager;

import java.io.Serializable;

/**
 * 订单赠品: a gift commodity of a DnOrderQuery order, counted in big and small units, without
 * prices.
 */
public class OrderGift implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int bigNum;
	private int smallNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBigNum() {
		return bigNum;
	}

	public void setBigNum(int bigNum) {
		this.bigNum = bigNum;
	}

	public int getSmallNum() {
		return smallNum;
	}

	public void setSmallNum(int smallNum) {
		this.smallNum = smallNum;
	}
}

/*
 * Holds one ordered commodity line of a DnOrderQueryProtocol, filled by fastjson and serialized
 * with its order. Counts are kept separately for big and small units. The two prices stay strings
 * exactly as the reply gives them, and nothing here parses them.
 */
package com.zenvotec.crm.ordermanager;

import java.io.Serializable;

/**
 * 订单商品明细: one ordered commodity of a DnOrderQuery order (商品ID, 大/小单位数量与单价).
 */
public class OrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int bigNum;
	private int smallNum;
	private String bigPrice;
	private String smallPrice;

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

	public String getBigPrice() {
		return bigPrice;
	}

	public void setBigPrice(String bigPrice) {
		this.bigPrice = bigPrice;
	}

	public String getSmallPrice() {
		return smallPrice;
	}

	public void setSmallPrice(String smallPrice) {
		this.smallPrice = smallPrice;
	}
}

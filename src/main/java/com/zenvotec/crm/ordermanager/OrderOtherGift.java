/*
 * Holds one free-form gift line of an order, filled by fastjson and serialized with its
 * DnOrderQueryProtocol; it carries no commodity id.
 */
package com.zenvotec.crm.ordermanager;

import java.io.Serializable;

/**
 * 订单其它赠品: a gift outside the commodity list, known only by its name and count.
 */
public class OrderOtherGift implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}

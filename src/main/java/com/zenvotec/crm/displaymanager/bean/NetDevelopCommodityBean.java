/*
 * One channel commodity row, also reused as an order or gift line. It holds a channel id, a
 * commodity id string, a product id, a bottle count, a unit price and a selection flag. It
 * implements AppType and Serializable with serialVersionUID 1.
 */
package com.zenvotec.crm.displaymanager.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 渠道商品（UpDisplayCommodityQuery 的应答行、基础数据），也用作订单与赠品明细的一行
 */
public class NetDevelopCommodityBean implements AppType, Serializable {

	private static final long serialVersionUID = 1L;

	private int channelId;	//渠道id
	/**
	 * commodity can hold several comma-joined ids, while position holds a single product id.
	 */
	private String commodity;	//商品，id,id,...
	private int position;	//商品id
	private int bottles;	//瓶数
	/**
	 * price is a double, so sums of prices can carry binary rounding.
	 */
	private double price;	//单价
	private boolean isSelect;	//是否选中

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getCommodity() {
		return commodity;
	}

	public void setCommodity(String commodity) {
		this.commodity = commodity;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getBottles() {
		return bottles;
	}

	public void setBottles(int bottles) {
		this.bottles = bottles;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}

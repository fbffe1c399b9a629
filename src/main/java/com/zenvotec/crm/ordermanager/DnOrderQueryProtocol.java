/*
 * Holds one order that fastjson parses from the DnOrderQuery reply, with bean fields named after
 * its JSON keys. It is Serializable together with its line lists, so a whole order can travel in
 * an Intent extra. When the reply leaves out the detail, gift or otherGift list, that field stays
 * null rather than becoming an empty list.
 */
package com.zenvotec.crm.ordermanager;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;
import java.util.List;

/**
 * 订单查询结果 DnOrderQuery: one order with its shop, date, state (1 未配送, 2 已配送, 3 已取消,
 * 4 配送中, 5 已退货), type (1 终端拜访, 2 电话订单, 3 中心订单) and its commodity and gift lines.
 */
public class DnOrderQueryProtocol implements AppType, Serializable {
	/**
	 * Fixed, so that a serialized order matches this class when it is read back.
	 */
	private static final long serialVersionUID = 1L;

	private int orderId;
	private int shopId;
	private String shopName;
	private String phone;
	private String date;
	private int state;
	private int type;
	private String remark;
	private String reason;
	/**
	 * Ordered commodities with their quantities and prices; gift and otherGift hold the free
	 * items.
	 */
	private List<OrderDetail> detail;
	private List<OrderGift> gift;
	private List<OrderOtherGift> otherGift;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public List<OrderDetail> getDetail() {
		return detail;
	}

	public void setDetail(List<OrderDetail> detail) {
		this.detail = detail;
	}

	public List<OrderGift> getGift() {
		return gift;
	}

	public void setGift(List<OrderGift> gift) {
		this.gift = gift;
	}

	public List<OrderOtherGift> getOtherGift() {
		return otherGift;
	}

	public void setOtherGift(List<OrderOtherGift> otherGift) {
		this.otherGift = otherGift;
	}
}

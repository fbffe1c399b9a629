/*
 * Holds the query conditions that OrderQueryProtocol.startOrderQuery copies key by key into its
 * JSON request; the string conditions start as empty strings, and state and shopId start at 0
 * until they are set.
 */
package com.zenvotec.crm.ordermanager;

/**
 * 订单查询条件 UpOrderQuery: the date range, shop name key, order state (0 = all) and shop id that
 * OrderQueryProtocol sends.
 */
public class UpOrderQueryProtocol {
	private String beginDate = "";
	private String endDate = "";
	private String shop = "";
	private int state;
	/**
	 * Sent as shopId together with the shop name key; both go into every request.
	 */
	private int shopId;

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
}

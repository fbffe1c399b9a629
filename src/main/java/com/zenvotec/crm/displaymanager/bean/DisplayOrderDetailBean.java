/*
 * One product line of an activity order. Only productID is numeric. Quantity, unit price and
 * amount are strings, so total is whatever the caller sets and is never computed from num and
 * price here.
 */
package com.zenvotec.crm.displaymanager.bean;

/**
 * 活动订单明细的一行
 */
public class DisplayOrderDetailBean {

	private int productID;	//商品id
	private String category;	//类别
	private String name;	//名称
	private String num;	//数量
	private String price;	//单价
	private String total;	//金额

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}

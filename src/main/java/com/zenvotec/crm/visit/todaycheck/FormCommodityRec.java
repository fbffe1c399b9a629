/*
 * Holds one commodity line of a visit, as an AppType so it can pass through the framework's
 * AppType callbacks. It keys the line by visit, shop and commodity ids and stores quantities,
 * prices, order type, commodity type, cover type and check value. It has no logic of its own;
 * getters return exactly what the setters stored, and unset String fields stay null.
 */
package com.zenvotec.crm.visit.todaycheck;

import com.zenvotec.framework.common.AppType;

/**
 * 已拜访的商品记录（开单、查库存回显）
 */
public class FormCommodityRec implements AppType {
	private String visitId; // 拜访ID
	private int shopId; // 门店ID
	private int id; // 商品ID
	private String no; // 厂商代码
	private String date; // 生产日期
	/**
	 * Quantities and prices are kept as String, so callers must parse them before doing arithmetic
	 * and handle null when a field was never set.
	 */
	private String bigNum; // 大单位数量
	private String smallNum; // 小单位数量
	private String bigPrice; // 大单位价格
	private String smallPrice; // 小单位价格
	private int type; // 订单类型
	private int commodityType; // 商品类型：0商品，2赠品
	private int coverType; // 销售返意方式
	/**
	 * Stored as a String rather than a flag, so any check on it must compare text.
	 */
	private String managerCheck; // 审核

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBigNum() {
		return bigNum;
	}

	public void setBigNum(String bigNum) {
		this.bigNum = bigNum;
	}

	public String getSmallNum() {
		return smallNum;
	}

	public void setSmallNum(String smallNum) {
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCommodityType() {
		return commodityType;
	}

	public void setCommodityType(int commodityType) {
		this.commodityType = commodityType;
	}

	public int getCoverType() {
		return coverType;
	}

	public void setCoverType(int coverType) {
		this.coverType = coverType;
	}

	public String getManagerCheck() {
		return managerCheck;
	}

	public void setManagerCheck(String managerCheck) {
		this.managerCheck = managerCheck;
	}
}

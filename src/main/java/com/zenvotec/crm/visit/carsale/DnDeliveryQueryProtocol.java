/*
 * A bean for one delivery or debt order as fastjson parses it from the query reply; its property
 * names must match the JSON keys. Amounts, quantities and dates are kept as text and are never
 * calculated on here. Each order carries its DeliveryDetail items, which
 * CarDeliveryContentDB.saveDeliveryContent copies into item rows under this order's id. Both
 * classes are Serializable, so every field must be serializable as well.
 */
package com.zenvotec.crm.visit.carsale;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一张送货单(或欠款单)：单号、日期、金额及商品明细
 */
public class DnDeliveryQueryProtocol implements AppType, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Links the order to its item rows through their orderid column.
	 */
	private int orderId;
	private String orderNo;
	private int shopId;
	private String date;
	private int type;
	/**
	 * Kept as text exactly as received, with no parsing or rounding.
	 */
	private String totalMoney;
	private String currentPaid;
	private String currentDiscount;
	/**
	 * Starts as an empty list, so an order whose JSON has no detail key saves no item rows.
	 */
	private List<DeliveryDetail> detail = new ArrayList<DeliveryDetail>();

	/**
	 * 单据中的一个商品
	 */
	public static class DeliveryDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		private int commodityId;
		private String commodityName;
		private String batch;
		private String productDate;
		/**
		 * Stored as both the ordered and the delivered box quantity. When it is null or empty,
		 * getContentText leaves this unit out.
		 */
		private String bigNum;
		private String smallNum;
		private String bigPrice;
		private String smallPrice;
		private String bigUnit;
		private String smallUnit;

		public int getCommodityId() {
			return commodityId;
		}

		public void setCommodityId(int commodityId) {
			this.commodityId = commodityId;
		}

		public String getCommodityName() {
			return commodityName;
		}

		public void setCommodityName(String commodityName) {
			this.commodityName = commodityName;
		}

		public String getBatch() {
			return batch;
		}

		public void setBatch(String batch) {
			this.batch = batch;
		}

		public String getProductDate() {
			return productDate;
		}

		public void setProductDate(String productDate) {
			this.productDate = productDate;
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

		public String getBigUnit() {
			return bigUnit;
		}

		public void setBigUnit(String bigUnit) {
			this.bigUnit = bigUnit;
		}

		public String getSmallUnit() {
			return smallUnit;
		}

		public void setSmallUnit(String smallUnit) {
			this.smallUnit = smallUnit;
		}
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getCurrentPaid() {
		return currentPaid;
	}

	public void setCurrentPaid(String currentPaid) {
		this.currentPaid = currentPaid;
	}

	public String getCurrentDiscount() {
		return currentDiscount;
	}

	public void setCurrentDiscount(String currentDiscount) {
		this.currentDiscount = currentDiscount;
	}

	public List<DeliveryDetail> getDetail() {
		return detail;
	}

	public void setDetail(List<DeliveryDetail> detail) {
		this.detail = detail;
	}
}

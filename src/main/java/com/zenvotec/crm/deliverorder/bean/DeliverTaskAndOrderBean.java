/*
 * Holds one row of the delivery list as a single flat Serializable record that can describe either
 * a delivery task or an order. The type field says which kind it is, and only the matching group
 * of fields is filled. DeliverTaskAndOrderDB builds these beans from server JSON, writes them to
 * its local table and reads them back. The state field is shared by both kinds, so its meaning
 * depends on type.
 */
package com.zenvotec.crm.deliverorder.bean;

import java.io.Serializable;

public class DeliverTaskAndOrderBean implements Serializable{
	
	private static final long serialVersionUID = -3589787655682302219L;
	/**
	 * Values for state on task rows, from 0 to 3. STATE_TASK_ALL is 0, which is also the value an
	 * int field holds before anything sets it.
	 */
	public static final int STATE_TASK_ALL = 0;
	public static final int STATE_TASK_RELEASED = 1;
	public static final int STATE_TASK_EXCUTING = 2;
	public static final int STATE_TASK_FINISHED = 3;
	/**
	 * Values for state on order rows. They overlap the task values: 2 means executing for a task
	 * but finished for an order, so check type before reading state.
	 */
	public static final int STATE_ORDER_NOT_DO = 1;
	public static final int STATE_ORDER_FINISHED = 2;
	public static final int STATE_ORDER_CANCEL = 3;
	public static final int STATE_ORDER_EXCUTING = 4;
	public static final int STATE_ORDER_RETURNED = 5;
	/**
	 * Values for type. DeliverTaskAndOrderDB filters with the literals 1 and 2 in its SQL instead
	 * of these constants, so changing them here would make its queries miss rows.
	 */
	public static final int STATE_IS_TASK = 1;
	public static final int STATE_IS_ORDER = 2;
	
	//任务
	private String taskNo;
	/**
	 * Filled from the server's state for both kinds. On order rows it can later be rewritten
	 * locally by upDateOrderState or upDateTaskAllOrderState.
	 */
	private int state;
	private String deliverDate;
	private String vehicleNo;
	private String deliverName;
	/**
	 * Task-level counters copied from the server; order rows leave them at 0.
	 */
	private int orderCount;
	private int finishCount;
	
	//订单
	private int orderId;
	/**
	 * On task beans built by the parser, every order field stays at its default: orderId 0 and
	 * strings null.
	 */
	private String orderNo;
	private String franchiserName;
	private String date;
	private String detail;
	private String giftDetail;
	/**
	 * Delivered details are rewritten locally by upDateOrderSign, while detail and giftDetail stay
	 * as received from the server.
	 */
	private String deliveredDetail;
	private String deliveredGiftDetail;
	private int shopId;
	private String shopName;
	private String shopBoss;
	private String shopTel;
	private String saleman;
	private String tel;
	private String address;
	/**
	 * Parsed with optDouble, so a missing coordinate arrives as NaN rather than 0.
	 */
	private double lon;
	private double lat;
	/**
	 * The price and signed-quantity fields are not written to or read from the table by
	 * DeliverTaskAndOrderDB, so on beans loaded from it they stay at 0.
	 */
	private double singleBoxesPrice;
	private double singleBottlePrice;
	private double signBoxesPrice;
	private double signBottlePrice;
	private int signBoxesNum;
	private int signBottleNum;
	
	//列表用
	private int type;
	/**
	 * parserDeliverTaskAndOrder returns the total as its result instead of setting it here.
	 */
	private int totalCount;
	
	public String getFranchiserName() {
		return franchiserName;
	}
	public void setFranchiserName(String franchiserName) {
		this.franchiserName = franchiserName;
	}
	public String getDeliveredDetail() {
		return deliveredDetail;
	}
	public void setDeliveredDetail(String deliveredDetail) {
		this.deliveredDetail = deliveredDetail;
	}
	public String getDeliveredGiftDetail() {
		return deliveredGiftDetail;
	}
	public void setDeliveredGiftDetail(String deliveredGiftDetail) {
		this.deliveredGiftDetail = deliveredGiftDetail;
	}
	public double getSingleBoxesPrice() {
		return singleBoxesPrice;
	}
	public void setSingleBoxesPrice(double singleBoxesPrice) {
		this.singleBoxesPrice = singleBoxesPrice;
	}
	public double getSingleBottlePrice() {
		return singleBottlePrice;
	}
	public void setSingleBottlePrice(double singleBottlePrice) {
		this.singleBottlePrice = singleBottlePrice;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public double getSignBoxesPrice() {
		return signBoxesPrice;
	}
	public void setSignBoxesPrice(double signBoxesPrice) {
		this.signBoxesPrice = signBoxesPrice;
	}
	public double getSignBottlePrice() {
		return signBottlePrice;
	}
	public void setSignBottlePrice(double signBottlePrice) {
		this.signBottlePrice = signBottlePrice;
	}
	public int getSignBoxesNum() {
		return signBoxesNum;
	}
	public void setSignBoxesNum(int signBoxesNum) {
		this.signBoxesNum = signBoxesNum;
	}
	public int getSignBottleNum() {
		return signBottleNum;
	}
	public void setSignBottleNum(int signBottleNum) {
		this.signBottleNum = signBottleNum;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTaskNo() {
		return taskNo;
	}
	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getDeliverDate() {
		return deliverDate;
	}
	public void setDeliverDate(String deliverDate) {
		this.deliverDate = deliverDate;
	}
	public String getVehicleNo() {
		return vehicleNo;
	}
	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}
	public String getDeliverName() {
		return deliverName;
	}
	public void setDeliverName(String deliverName) {
		this.deliverName = deliverName;
	}
	public int getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}
	public int getFinishCount() {
		return finishCount;
	}
	public void setFinishCount(int finishCount) {
		this.finishCount = finishCount;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getGiftDetail() {
		return giftDetail;
	}
	public void setGiftDetail(String giftDetail) {
		this.giftDetail = giftDetail;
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
	public String getShopBoss() {
		return shopBoss;
	}
	public void setShopBoss(String shopBoss) {
		this.shopBoss = shopBoss;
	}
	public String getShopTel() {
		return shopTel;
	}
	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}
	public String getSaleman() {
		return saleman;
	}
	public void setSaleman(String saleman) {
		this.saleman = saleman;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
}

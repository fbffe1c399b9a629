/*
 * A serializable bean of eleven string fields describing one person's target statistics: the shop
 * target, the shop development plan, total and detail, the display plan, total and detail, the
 * consumer detail, and the event target plan, total and detail. Each field has a plain getter and
 * setter with no checks or defaults, so any field that was never set reads back as null. toString
 * prints all eleven fields in declaration order. The class also implements AppType, the type that
 * the Informer callback elsewhere in this package receives.
 */
package com.zenvotec.crm.visitstatistics;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 个人指标统计信息查询 DnPersonTargetStatQuery.
 *
 */
public class DnPersonTargetStatQueryProtocol implements AppType, Serializable{

	/**
	 * A fixed version id for Java serialization. Changing it, or changing field types, makes
	 * streams written by earlier builds fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/* 店铺指标 StoreTarget。*/
	private String shopTarget;
	/* 店铺开发计划ShopDevPlan。*/
	private String shopDevelopPlan;
	/* 店铺开发完成情况ShopDevStat。*/
	private String shopDevelopTotal;
	/* 店铺开发明细ShopDevDetail。*/
	private String shopDevelopDetail;
	/* 陈列计划DailyDis*/
	private String displayPlan;
	/*陈列完成情况DailyDisStat*/
	private String displayTotal;
	/*陈列明细DailyDisDetail*/
	private String displayDetail;
	/*消费者档案DailyConsume*/
	private String consumerDetail;
	/*事件目标DailyEvent*/
	private String eventTargetPlan;
	/*事件情况DailyEventStat*/
	private String eventTargetTotal;
	/*事件明细DailyEventDetail*/
	private String eventTargetDetail;
	
	
	/**
	 * Getters return the stored reference unchanged. Setters accept null and empty strings alike,
	 * because no field is validated anywhere in this class.
	 */
	public String getShopTarget() {
		return shopTarget;
	}
	public void setShopTarget(String shopTarget) {
		this.shopTarget = shopTarget;
	}
	public String getShopDevelopPlan() {
		return shopDevelopPlan;
	}
	public void setShopDevelopPlan(String shopDevelopPlan) {
		this.shopDevelopPlan = shopDevelopPlan;
	}
	public String getShopDevelopTotal() {
		return shopDevelopTotal;
	}
	public void setShopDevelopTotal(String shopDevelopTotal) {
		this.shopDevelopTotal = shopDevelopTotal;
	}
	public String getShopDevelopDetail() {
		return shopDevelopDetail;
	}
	public void setShopDevelopDetail(String shopDevelopDetail) {
		this.shopDevelopDetail = shopDevelopDetail;
	}
	public String getDisplayPlan() {
		return displayPlan;
	}
	public void setDisplayPlan(String displayPlan) {
		this.displayPlan = displayPlan;
	}
	public String getDisplayTotal() {
		return displayTotal;
	}
	public void setDisplayTotal(String displayTotal) {
		this.displayTotal = displayTotal;
	}
	public String getDisplayDetail() {
		return displayDetail;
	}
	public void setDisplayDetail(String displayDetail) {
		this.displayDetail = displayDetail;
	}
	public String getConsumerDetail() {
		return consumerDetail;
	}
	public void setConsumerDetail(String consumerDetail) {
		this.consumerDetail = consumerDetail;
	}
	public String getEventTargetPlan() {
		return eventTargetPlan;
	}
	public void setEventTargetPlan(String eventTargetPlan) {
		this.eventTargetPlan = eventTargetPlan;
	}
	public String getEventTargetTotal() {
		return eventTargetTotal;
	}
	public void setEventTargetTotal(String eventTargetTotal) {
		this.eventTargetTotal = eventTargetTotal;
	}
	public String getEventTargetDetail() {
		return eventTargetDetail;
	}
	public void setEventTargetDetail(String eventTargetDetail) {
		this.eventTargetDetail = eventTargetDetail;
	}
	@Override
	public String toString() {
		// Plain string concatenation is used, so a null field appears as the text "null" and does
		// not throw.
		return "DnPersonTargetStatQueryProtocol [shopTarget=" + shopTarget
				+ ", shopDevelopPlan=" + shopDevelopPlan
				+ ", shopDevelopTotal=" + shopDevelopTotal
				+ ", shopDevelopDetail=" + shopDevelopDetail + ", displayPlan="
				+ displayPlan + ", displayTotal=" + displayTotal
				+ ", displayDetail=" + displayDetail + ", consumerDetail="
				+ consumerDetail + ", eventTargetPlan=" + eventTargetPlan
				+ ", eventTargetTotal=" + eventTargetTotal
				+ ", eventTargetDetail=" + eventTargetDetail + "]";
	}
	

	
}

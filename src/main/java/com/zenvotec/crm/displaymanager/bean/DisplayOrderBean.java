/*
 * Holds one order sheet: store, order and guide ids, the guide's name, creation time, detail and
 * gift text, delivery mode and deliverer id, a state code, and signature and photo ids. It has the
 * same properties as NetDevelopOrderBean. Here, though, every String field starts as "" rather
 * than null, so a fresh instance returns empty strings until a caller sets null explicitly. It
 * implements only Serializable, not AppType.
 */
package com.zenvotec.crm.displaymanager.bean;

import java.io.Serializable;

public class DisplayOrderBean implements Serializable{

	/**
	 * Serial version 1. Changing it breaks deserialization of instances serialized with this
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	private int registerId;//门店id
	private int orderId;//订货单id
	private int personId;//导购id
	/**
	 * The empty default keeps getPersonName non-null unless a caller passes null to the setter.
	 */
	private String personName = "";//导购名字
	private String createTime = "";//时间
	private String detail = "";//详情
	private String orderGift = "";
	private int deliverMode;       //交付方式 ，0为即时交付，1为现场交付
	private int deliverId;  	   //交付人ID
	/**
	 * Raw int with no range check; its codes are interpreted by callers.
	 */
	private int state;             //状态
	private String signPhoto = "";      //签名	
	private String photoId = "";        //照片ID
	
	public int getRegisterId() {
		return registerId;
	}
	public void setRegisterId(int registerId) {
		this.registerId = registerId;
	}
	
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public int getPersonId() {
		return personId;
	}
	public void setPersonId(int personId) {
		this.personId = personId;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getOrderGift() {
		return orderGift;
	}
	public void setOrderGift(String orderGift) {
		this.orderGift = orderGift;
	}
	public int getDeliverMode() {
		return deliverMode;
	}
	public void setDeliverMode(int deliverMode) {
		this.deliverMode = deliverMode;
	}
	public int getDeliverId() {
		return deliverId;
	}
	public void setDeliverId(int deliverId) {
		this.deliverId = deliverId;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}

	public String getSignPhoto() {
		return signPhoto;
	}
	public void setSignPhoto(String signPhoto) {
		this.signPhoto = signPhoto;
	}

	public String getPhotoId() {
		return photoId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
}

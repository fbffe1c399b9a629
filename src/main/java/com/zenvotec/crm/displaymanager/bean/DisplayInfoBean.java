/*
 * Holds display details for one outlet as plain properties: name, address, type, the registering
 * guide and time, photo ids, recent order content, delivery mode and deliverer id, and a
 * signature. Nothing is validated or derived. Times and photo ids are kept as strings exactly as
 * set, and deliverMode is a raw int with no check that it is 0 or 1. It implements AppType and
 * Serializable.
 */
package com.zenvotec.crm.displaymanager.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class DisplayInfoBean implements AppType,Serializable{

	/**
	 * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 1664277828593621876L;
	private String name;		  //网点名称
	private String address; 	  //网点地址
	private String type;          //类型
	private String registerPerson;//导购姓名
	private String registerTime;  //最近登记时间
	/**
	 * Held as one string; any splitting into separate ids happens in callers.
	 */
	private String photoIds; 	  //照片id
	private String orderDeatil;   //最近订货内容(***,***,)
	private int deliverMode; //交付方式 ，0为即时交付，1为现场交付
	private int deliverId; //交付人ID
	private String sign; //签名

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRegisterPerson() {
		return registerPerson;
	}
	public void setRegisterPerson(String registerPerson) {
		this.registerPerson = registerPerson;
	}
	public String getRegisterTime() {
		return registerTime;
	}
	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}
	public String getPhotoIds() {
		return photoIds;
	}
	public void setPhotoIds(String photoIds) {
		this.photoIds = photoIds;
	}
	public String getOrderDeatil() {
		return orderDeatil;
	}
	public void setOrderDeatil(String orderDeatil) {
		this.orderDeatil = orderDeatil;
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
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	
}

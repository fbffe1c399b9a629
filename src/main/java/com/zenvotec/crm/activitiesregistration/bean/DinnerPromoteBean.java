/*
 * Carries one dinner promotion registration as plain fields with getters and setters and no logic
 * of its own. It implements AppType so it can be passed where that type is expected, such as
 * Informer callbacks. It implements Serializable so it can be written to a stream or put in a
 * Bundle.
 */
package com.zenvotec.crm.activitiesregistration.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 宴席推广登记（UpDinnerPromoteQuery 的应答行）
 */
public class DinnerPromoteBean implements AppType, Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Number fields default to 0 and text fields to null until set, so a 0 id may mean the value
	 * was never filled.
	 */
	private int detailId;	//登记id
	private int policyId;	//活动id
	private int dinnerTypeId;	//宴席类型
	private String time;	//举办时间
	private String customerName;	//宴席主人
	private String address;	//宴席地址
	private int tableNum;	//桌数
	private String tel;	//联系电话
	private String position;	//位置
	private String introducer;	//介绍人
	private String introducerTel;	//介绍人电话
	/**
	 * order, gift and introducerGift are kept as free text; this class does not parse them.
	 */
	private String order;	//订单
	private String gift;	//赠品
	private String introducerGift;	//介绍人赠品
	private int deliverMode;	//配送方式
	private int deliverId;	//配送商
	/**
	 * The three photo fields are stored as strings exactly as given; nothing here checks or
	 * resolves them.
	 */
	private String photo;	//现场照片
	private String giftPhoto;	//赠品照片
	private String introducerPhoto;	//介绍人照片

	public int getDetailId() {
		return detailId;
	}

	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}

	public int getPolicyId() {
		return policyId;
	}

	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}

	public int getDinnerTypeId() {
		return dinnerTypeId;
	}

	public void setDinnerTypeId(int dinnerTypeId) {
		this.dinnerTypeId = dinnerTypeId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getTableNum() {
		return tableNum;
	}

	public void setTableNum(int tableNum) {
		this.tableNum = tableNum;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getIntroducer() {
		return introducer;
	}

	public void setIntroducer(String introducer) {
		this.introducer = introducer;
	}

	public String getIntroducerTel() {
		return introducerTel;
	}

	public void setIntroducerTel(String introducerTel) {
		this.introducerTel = introducerTel;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public String getIntroducerGift() {
		return introducerGift;
	}

	public void setIntroducerGift(String introducerGift) {
		this.introducerGift = introducerGift;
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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getGiftPhoto() {
		return giftPhoto;
	}

	public void setGiftPhoto(String giftPhoto) {
		this.giftPhoto = giftPhoto;
	}

	public String getIntroducerPhoto() {
		return introducerPhoto;
	}

	public void setIntroducerPhoto(String introducerPhoto) {
		this.introducerPhoto = introducerPhoto;
	}
}

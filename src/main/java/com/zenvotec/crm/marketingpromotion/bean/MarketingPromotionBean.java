/*
 * Plain value holder for one marketing promotion registration row. It has no logic: every field
 * goes in and out only through its getter and setter pair. Codes such as promoteType and state
 * stay raw ints, so any interpretation of them lives with the callers.
 */
package com.zenvotec.crm.marketingpromotion.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 营销推广登记记录（UpMarketPromoteQuery 的应答行）
 */
public class MarketingPromotionBean implements AppType, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until set. The class does not check that it is unique or non-zero.
	 */
	private int recId;	//记录id
	private int promoteType;	//推广类型，1团购直销，2宴席推广，3深度培育
	private int subtype;	//子类型
	/**
	 * Only the value 2 has a documented meaning. The class stores any int without checking it.
	 */
	private int state;	//状态，2为已作废
	private String upTime;	//登记时间
	private String name;	//名称
	private String responser;	//负责人
	private String tel;	//电话
	private String address;	//地址
	/**
	 * Whether this counts tables or people follows from the promotion type. The class keeps a
	 * single int for both cases.
	 */
	private int num;	//桌数/人数
	private String remark;	//备注
	/**
	 * Order and gift details are each kept as one whole string, and no structure is parsed or
	 * validated here.
	 */
	private String detail;	//订单
	private String gift;	//赠品
	private int deliverMode;	//配送方式
	/**
	 * An int reference to the delivery party, which stays 0 when never set.
	 */
	private int deliverId;	//配送商
	private String photoId;	//照片

	public int getRecId() {
		return recId;
	}

	public void setRecId(int recId) {
		this.recId = recId;
	}

	public int getPromoteType() {
		return promoteType;
	}

	public void setPromoteType(int promoteType) {
		this.promoteType = promoteType;
	}

	public int getSubtype() {
		return subtype;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResponser() {
		return responser;
	}

	public void setResponser(String responser) {
		this.responser = responser;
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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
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

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
}

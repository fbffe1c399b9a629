/*
 * Carries one shop from a nearby-shop search, one field per attribute with matching getters and
 * setters and no other logic. It is Serializable so that a list of these can be put into an Intent
 * extra. NearByShopMapActivity reads such a list from "TrackInfo". It places a marker for each
 * shop from x and y, labels it with customerName and opens the shop's detail by id. Fields that
 * are never set keep Java defaults: 0 for ints and null for Strings.
 */
package com.zenvotec.crm.visit;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 周边门店查询结果中的一个门店（可随Intent传给地图界面）
 */
public class DnNearbyShopQuery implements AppType, Serializable {
	/**
	 * Fixed version number that Java serialization checks when a serialized instance is read back;
	 * changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The map screen sends this as the ShopId extra and looks it up in the local shop table; an id
	 * missing there makes the shop count as online.
	 */
	private int id; // 门店ID
	/**
	 * Drawn as the red text label at the shop's marker, and skipped when null or empty.
	 */
	private String customerName; // 客户名称
	private String customerAddress; // 客户地址
	/**
	 * Stored as an integer in units of 1/3600000 degree, so 116.4 degrees east is 419040000; the
	 * map screen divides by 3600000.0 and treats 1 or less as having no position.
	 */
	private int x; // X坐标(经度×3600000)
	/**
	 * Same scale as x: 39.9 degrees north is 143640000, and the map passes latitude first when
	 * converting. Even 180 degrees is only 648000000, so both coordinates fit in an int.
	 */
	private int y; // Y坐标(纬度×3600000)
	private int distance; // 距离(米)
	private int visitPersonId; // 最近拜访人员ID
	private String startTime; // 最近一次拜访时间
	private String departName; // 最近一次拜访人员部门名称
	private int haveRegisterPolicy; // 是否有陈列
	private int haveSign; // 是否已签到
	private String linkMan; // 联系人
	private String linkMobile; // 联系电话
	private int channelId; // 渠道ID
	private String franchiser; // 经销商
	private String customerCode; // 客户编码
	private int countyId; // 区县ID
	private String street; // 街道
	private String postcode; // 邮编
	private String position; // 位置
	private int policyId; // 政策ID
	private int kaId; // KA ID
	private String photoId; // 照片ID
	private int s; // 定位状态(0未定位，1 GPS定位，2基站定位)
	private int status; // 门店状态
	private String defined; // 自定义字段
	private int flag; // 标志
	private String saleCommodity; // 销售商品

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getVisitPersonId() {
		return visitPersonId;
	}

	public void setVisitPersonId(int visitPersonId) {
		this.visitPersonId = visitPersonId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public int getHaveRegisterPolicy() {
		return haveRegisterPolicy;
	}

	public void setHaveRegisterPolicy(int haveRegisterPolicy) {
		this.haveRegisterPolicy = haveRegisterPolicy;
	}

	public int getHaveSign() {
		return haveSign;
	}

	public void setHaveSign(int haveSign) {
		this.haveSign = haveSign;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLinkMobile() {
		return linkMobile;
	}

	public void setLinkMobile(String linkMobile) {
		this.linkMobile = linkMobile;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getFranchiser() {
		return franchiser;
	}

	public void setFranchiser(String franchiser) {
		this.franchiser = franchiser;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public int getCountyId() {
		return countyId;
	}

	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getPolicyId() {
		return policyId;
	}

	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}

	public int getKaId() {
		return kaId;
	}

	public void setKaId(int kaId) {
		this.kaId = kaId;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public int getS() {
		return s;
	}

	public void setS(int s) {
		this.s = s;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDefined() {
		return defined;
	}

	public void setDefined(String defined) {
		this.defined = defined;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSaleCommodity() {
		return saleCommodity;
	}

	public void setSaleCommodity(String saleCommodity) {
		this.saleCommodity = saleCommodity;
	}
}

/*
 * Holds one shop's visit and inspection values as a serializable bean, each field reached only
 * through its getter and setter. TodayInspectCheckActivity pairs forms with visit records by shop
 * id and visit id, labels rows by check type and trims the start time for display. toString prints
 * the shop, person, time, scheme, position and visit fields, and leaves out the sale, policy,
 * bj-prefixed and belonging fields.
 */
package com.zenvotec.crm.visit.todaycheck;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class VisitShopQueryForm implements AppType ,Serializable{
	/**
	 * Kept fixed so that serialized instances stay readable across compatible class changes;
	 * changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -5727741891074583956L;
	
	/**
	 * Together with visitId, this is the key the check list uses to pair a form with a
	 * checked-visit record.
	 */
	private int shopId;
	private int visitPersonId;
	private String shopName;
	private int distance;
	/**
	 * Held as text; the check list shows it only when it is longer than 15 characters, and then
	 * without its last three.
	 */
	private String startTime;
	private String endTime;
	private int schemeId;
	private int lon;
	private int lat;
	/**
	 * Compared in the check list with a visit record's related visit id.
	 */
	private int visitId;
	private String shopAddress;
	private String saleCommodity;
	private int policyState;
	 
	/**
	 * The bj-prefixed fields form a second set of person, time, scheme and visit values; in this
	 * document they are used only through their accessors.
	 */
	private int bjVisitPersonId;
	private String bjStartTime;
	private String bjEndTime;
	private int bjSchemeId;
	private int bjVisitId;
	 
	/**
	 * The check list maps 0 to 3 to a type label and shows no label for any other value.
	 */
	private int checkType;
	private int isFinish;   //设置是否真实拜访
	 
	private int isBelongBJJ;
	private int isBelongBJ;
	
	public String getSaleCommodity() {
		return saleCommodity;
	}
	public void setSaleCommodity(String saleCommodity) {
		this.saleCommodity = saleCommodity;
	}
	public int getPolicyState() {
		return policyState;
	}
	public void setPolicyState(int policyState) {
		this.policyState = policyState;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getDistance() {
		return distance;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setLat(int lat) {
		this.lat = lat;
	}
	public int getLat() {
		return lat;
	}
	public void setLon(int lon) {
		this.lon = lon;
	}
	public int getLon() {
		return lon;
	}
	public void setShopId(int mShopId) {
		this.shopId = mShopId;
	}
	public int getShopId() {
		return shopId;
	}
	public void setShopName(String mShopName) {
		this.shopName = mShopName;
	}
	public String getShopName() {
		return shopName;
	}
	public void setSchemeId(int schemeId) {
		this.schemeId = schemeId;
	}
	public int getSchemeId() {
		return schemeId;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setVisitId(int visitId) {
		this.visitId = visitId;
	}
	public int getVisitId() {
		return visitId;
	}
	public void setVisitPersonId(int visitPersonId) {
		this.visitPersonId = visitPersonId;
	}
	public int getVisitPersonId() {
		return visitPersonId;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
	public String getShopAddress() {
		return shopAddress;
	}
	public int getBjVisitPersonId() {
		return bjVisitPersonId;
	}
	public void setBjVisitPersonId(int bjVisitPersonId) {
		this.bjVisitPersonId = bjVisitPersonId;
	}
	public String getBjStartTime() {
		return bjStartTime;
	}
	public void setBjStartTime(String bjStartTime) {
		this.bjStartTime = bjStartTime;
	}
	public String getBjEndTime() {
		return bjEndTime;
	}
	public void setBjEndTime(String bjEndTime) {
		this.bjEndTime = bjEndTime;
	}
	public int getBjSchemeId() {
		return bjSchemeId;
	}
	public void setBjSchemeId(int bjSchemeId) {
		this.bjSchemeId = bjSchemeId;
	}
	public int getBjVisitId() {
		return bjVisitId;
	}
	public void setBjVisitId(int bjVisitId) {
		this.bjVisitId = bjVisitId;
	}
	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}
	public int getCheckType() {
		return checkType;
	}
	public int getIsFinish() {
		return isFinish;
	}
	public void setIsFinish(int isFinish) {
		this.isFinish = isFinish;
	}
	public int getIsBelongBJJ() {
		return isBelongBJJ;
	}
	public void setIsBelongBJJ(int isBelongBJJ) {
		this.isBelongBJJ = isBelongBJJ;
	}
	public int getIsBelongBJ() {
		return isBelongBJ;
	}
	public void setIsBelongBJ(int isBelongBJ) {
		this.isBelongBJ = isBelongBJ;
	}
	/**
	 * Unset string fields print as null, and unset int fields print as 0.
	 */
	@Override
	public String toString() {
		return "VisitShopQueryForm [shopId=" + shopId + ", shopName=" + shopName
				+",distance=" + distance
				+",visitPersonId=" + visitPersonId
				+",startTime=" + startTime
				+",endTime=" + endTime
				+",schemeId=" + schemeId + ",lon=" + lon + ",lat=" + lat
				+",visitId=" + visitId + ", shopAddress=" + shopAddress
				+ "]";
	}
}

/*
 * Serializable record of one visit: personId, the shop id and name, start and end times, scheme
 * and visit ids, a memo, an isCanceled value and a related visit id. It holds no logic beyond
 * plain getters and setters and a toString that lists the fields from personId to isCanceled.
 */
package com.zenvotec.crm.visitrecord;

import java.io.Serializable;

public class VisitRecordForm implements Serializable{
	/**
	 * Kept fixed so that Java serialization accepts stored or sent instances while the class's
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 7672979610514079196L;
	private int  personId;
	private int  shopId;
	private String  shopName;
	private String  startTime;
	private String  endTime;
	private int  schemeId;
	private int  visitId;
	private String  visitMemo;
	private int  isCanceled;
	private int relatedVisitId; //相关拜访id
	
	public int getIsCanceled() {
		return isCanceled;
	}
	public void setIsCanceled(int isCanceled) {
		this.isCanceled = isCanceled;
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
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getSchemeId() {
		return schemeId;
	}
	public void setSchemeId(int schemeId) {
		this.schemeId = schemeId;
	}
	public int getVisitId() {
		return visitId;
	}
	public void setVisitId(int visitId) {
		this.visitId = visitId;
	}
	public String getVisitMemo() {
		return visitMemo;
	}
	public void setVisitMemo(String visitMemo) {
		this.visitMemo = visitMemo;
	}
	public int getPersonId() {
		return personId;
	}
	public void setPersonId(int personId) {
		this.personId = personId;
	}
	public int getRelatedVisitId() {
		return relatedVisitId;
	}
	public void setRelatedVisitId(int relatedVisitId) {
		this.relatedVisitId = relatedVisitId;
	}
	@Override
	public String toString() {
		return "VisitRecordForm [personId=" + personId + ", shopId=" + shopId
				+ ", shopName=" + shopName + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", schemeId=" + schemeId
				+ ", visitId=" + visitId + ", visitMemo=" + visitMemo
				+ ", isCanceled=" + isCanceled +  "]";
	}
	
	
}

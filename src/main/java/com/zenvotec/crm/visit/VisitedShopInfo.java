/*
 * Serializable record of one shop visit, filled and read through plain getters and setters. String
 * fields start as empty strings, not null, and int fields start at 0. VisitService reads this
 * record to choose the upload protocol by visit type. It skips visits whose shop id is negative,
 * and it deletes local visit data after upload when the calendar id is 0.
 */
package com.zenvotec.crm.visit;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class VisitedShopInfo implements AppType, Serializable {
	/**
	 * Holds a Config.VisitType ordinal; VisitService.onSend compares it against the order-form and
	 * custom-form ordinals.
	 */
	private int mVisitType;
	/**
	 * Key used by VisitService to mark the visit uploaded, find its unsent photos and delete it;
	 * it defaults to "" rather than null.
	 */
	private String mVisitId = "";
	private int mIsUpload;
	private int mIsAddVisit; //是不是新增拜访;
	private int mHasOrder; //订单状态 0 未下单 1已下单;
	private int mSchemeId;
	/**
	 * A negative value makes VisitService drop the visit from its send queue without uploading it.
	 */
	private int mShopId;
	private String mShopName = "";
	/**
	 * Time and position texts are kept exactly as set; VisitService puts the in-time into the
	 * worklog entry it writes when a send starts.
	 */
	private String mInTime = "";
	private String mInPos = "";
	private String mOutTime = "";
	private String mOutPos = "";
	private int mIsPass;
	private String mPassReason="";
	/**
	 * Zero makes VisitService delete the local visit data once the server accepts the upload.
	 */
	private int mCalendarId; //日历Id;
	private String mLeapPhoto="";//攀比抓拍;
	private String mDefined="";
    private String mProc="";
    private int mIsTempVisit; //是不是临时新增拜访
    private int mIsRouteVisit;//是不是路线拜访还是路线外拜访,0是路线外拜访,1是路线内拜访
    private int mIsSave;//是否是保存暂不发送的拜访表单;
    private int isCheckVisit;//是否看过此拜访;
    private String mRightCode="";//是否重新进过该拜访标志;
    private int mRelatedVisitId;

	public String getShopName() {
		return mShopName;
	}

	public void setShopName(String shopName) {
		this.mShopName = shopName;
	}

	public int getIsAddVisit() {
		return mIsAddVisit;
	}

	public void setIsAddVisit(int isAddVisit) {
		this.mIsAddVisit = isAddVisit;
	}

	public int getIsTempVisit() {
		return mIsTempVisit;
	}

	public void setIsTempVisit(int isTempVisit) {
		this.mIsTempVisit = isTempVisit;
	}

	public int getVisitType() {
		return mVisitType;
	}

	public void setVisitType(int mVisitType) {
		this.mVisitType = mVisitType;
	}

	public String getVisitId() {
		return mVisitId;
	}

	public void setVisitId(String mVisitId) {
		this.mVisitId = mVisitId;
	}

	public int getIsUpload() {
		return mIsUpload;
	}

	public void setIsUpload(int mIsUpload) {
		this.mIsUpload = mIsUpload;
	}

	public int getHasOrder() {
		return mHasOrder;
	}

	public void setHasOrder(int mHasOrder) {
		this.mHasOrder = mHasOrder;
	}

	public int getSchemeId() {
		return mSchemeId;
	}

	public void setSchemeId(int mSchemeId) {
		this.mSchemeId = mSchemeId;
	}

	public int getShopId() {
		return mShopId;
	}

	public void setShopId(int mShopId) {
		this.mShopId = mShopId;
	}

	public String getInTime() {
		return mInTime;
	}

	public void setInTime(String mInTime) {
		this.mInTime = mInTime;
	}

	public String getInPos() {
		return mInPos;
	}

	public void setInPos(String mInPos) {
		this.mInPos = mInPos;
	}

	public String getOutTime() {
		return mOutTime;
	}

	public void setOutTime(String mOutTime) {
		this.mOutTime = mOutTime;
	}

	public String getOutPos() {
		return mOutPos;
	}

	public void setOutPos(String mOutPos) {
		this.mOutPos = mOutPos;
	}

	public int getIsPass() {
		return mIsPass;
	}

	public void setIsPass(int mIsPass) {
		this.mIsPass = mIsPass;
	}

	public String getPassReason() {
		return mPassReason;
	}

	public void setPassReason(String mPassReason) {
		this.mPassReason = mPassReason;
	}
	
	public String getDefined() {
		return mDefined;
	}

	public void setDefined(String mDefined) {
		this.mDefined = mDefined;
	}
	
	public String getProc() {
		return mProc;
	}

	public void setProc(String proc) {
		this.mProc = proc;
	}

	public int getIsRouteVisit() {
		return mIsRouteVisit;
	}

	public void setIsRouteVisit(int mIsRouteVisit) {
		this.mIsRouteVisit = mIsRouteVisit;
	}

	public int getCalendarId() {
		return mCalendarId;
	}

	public void setCalendarId(int mCalendarId) {
		this.mCalendarId = mCalendarId;
	}
	
	public int getIsSave() {
		return mIsSave;
	}

	public void setIsSave(int mIsSave) {
		this.mIsSave = mIsSave;
	}
	
	public String getRightCode() {
		return mRightCode;
	}

	public void setRightCode(String mRightCode) {
		this.mRightCode = mRightCode;
	}

	public String getLeapPhoto() {
		return mLeapPhoto;
	}

	public void setLeapPhoto(String leapPhoto) {
		this.mLeapPhoto = leapPhoto;
	}

	public int getRelatedVisitId() {
		return mRelatedVisitId;
	}

	public void setRelatedVisitId(int relatedVisitId) {
		this.mRelatedVisitId = relatedVisitId;
	}
	
	public int getIsCheckVisit() {
		return isCheckVisit;
	}

	public void setIsCheckVisit(int isCheckVisit) {
		this.isCheckVisit = isCheckVisit;
	}
}

/*
 * Plain data holder for one photo record, with a getter and setter per field and no logic. Unset
 * int fields read as 0 and unset String fields as null.
 */
package com.zenvotec.crm.photomanage;

public class PhotoMsgDBInfo {
	
	private String mVisitId;
	private String mUploadId;
	private String mPhotoName;
	private String mTime;
	private int mIndex;
	private String mRemark;
	private String mPos;
	/**
	 * mIsFinish and mIsUpload are ints, not booleans, and the class places no limit on their
	 * values.
	 */
	private int mIsFinish;
	private int mVisitType;
	private int mPicType;
	private int mObjId;
	private int mStepId;
	private int mEventFlag;
	private String mOtherItem;
	private int mIsUpload;
	private String url;
	private int isOldPic;
	private int mSubtype;
	
	/**
	 * The no-argument constructor leaves every field at its default, so callers fill the record
	 * through the setters.
	 */
	public PhotoMsgDBInfo(){
	}
	
	public String getVisitId() {
		return mVisitId;
	}

	public void setVisitId(String mVisitId) {
		this.mVisitId = mVisitId;
	}	

	public String getUploadId() {
		return mUploadId;
	}

	public void setUploadId(String mUploadId) {
		this.mUploadId = mUploadId;
	}

	public String getPhotoName() {
		return mPhotoName;
	}

	public void setPhotoName(String mPhotoName) {
		this.mPhotoName = mPhotoName;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int mIndex) {
		this.mIndex = mIndex;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String mRemark) {
		this.mRemark = mRemark;
	}

	public String getPos() {
		return mPos;
	}

	public void setPos(String mPos) {
		this.mPos = mPos;
	}

	public int getVisitType() {
		return mVisitType;
	}

	public void setVisitType(int mVisitType) {
		this.mVisitType = mVisitType;
	}

	public int getPicType() {
		return mPicType;
	}

	public void setPicType(int mPicType) {
		this.mPicType = mPicType;
	}
	public int getObjId() {
		return mObjId;
	}

	public void setObjId(int mObjId) {
		this.mObjId = mObjId;
	}

	public int getStepId() {
		return mStepId;
	}

	/**
	 * The parameter is named mOtherId, but the value is stored in mStepId and read back by
	 * getStepId.
	 */
	public void setStepId(int mOtherId) {
		this.mStepId = mOtherId;
	}

	public int getEventFlag() {
		return mEventFlag;
	}

	public void setEventFlag(int mEventFlag) {
		this.mEventFlag = mEventFlag;
	}

	public String getOtherItem() {
		return mOtherItem;
	}

	public void setOtherItem(String mOtherItem) {
		this.mOtherItem = mOtherItem;
	}

	public int getIsFinish() {
		return mIsFinish;
	}

	public void setIsFinish(int mIsFinish) {
		this.mIsFinish = mIsFinish;
	}

	public int getIsUpload() {
		return mIsUpload;
	}

	public void setIsUpload(int mIsUpload) {
		this.mIsUpload = mIsUpload;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsOldPic() {
		return isOldPic;
	}

	public void setIsOldPic(int isOldPic) {
		this.isOldPic = isOldPic;
	}

	/**
	 * These accessors keep the m in their names, getmSubtype and setmSubtype, so JavaBeans
	 * introspection derives the property name mSubtype from them.
	 */
	public int getmSubtype() {
		return mSubtype;
	}

	public void setmSubtype(int mSubtype) {
		this.mSubtype = mSubtype;
	}

	
}

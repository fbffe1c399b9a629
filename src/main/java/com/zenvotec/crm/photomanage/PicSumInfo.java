/*
 * Serializable key that groups photos by business type, visit id, item id, step id, business flag
 * and an extra item; it is passed between the photo screens so they can find their photos.
 */
package com.zenvotec.crm.photomanage;

import java.io.Serializable;

/**
 * 一组照片的归属：拍照业务类型(PhotoType序号)、拜访编号、事项编号、步骤编号、业务标志和其他项，
 * 拍照、预览和上传界面按它在PhotoMsgDB中查找照片
 */
public class PicSumInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mPicType;
	private String mVisitId = "";
	private int mObjId;
	private int mStepId;
	private int mEventFlag;
	private String mOtherItem = "";

	public int getPicType() {
		return mPicType;
	}

	public void setPicType(int picType) {
		mPicType = picType;
	}

	public String getVisitId() {
		return mVisitId;
	}

	public void setVisitId(String visitId) {
		// Null is stored as an empty string, so getVisitId never returns null; setOtherItem does
		// the same.
		mVisitId = visitId == null ? "" : visitId;
	}

	public int getObjId() {
		return mObjId;
	}

	public void setObjId(int objId) {
		mObjId = objId;
	}

	public int getStepId() {
		return mStepId;
	}

	public void setStepId(int stepId) {
		mStepId = stepId;
	}

	public int getEventFlag() {
		return mEventFlag;
	}

	public void setEventFlag(int eventFlag) {
		mEventFlag = eventFlag;
	}

	public String getOtherItem() {
		return mOtherItem;
	}

	public void setOtherItem(String otherItem) {
		mOtherItem = otherItem == null ? "" : otherItem;
	}
}

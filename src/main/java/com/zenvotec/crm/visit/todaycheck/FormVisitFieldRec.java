/*
 * Holds one recorded field of a visit form as plain get/set pairs for visit id, step id, mark id,
 * type, value type, value and old-pic. It is serializable so it can be passed as a whole.
 */
package com.zenvotec.crm.visit.todaycheck;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class FormVisitFieldRec implements AppType, Serializable{
	/**
	 * Strings start as empty rather than null, so getters return non-null until a setter is given
	 * null.
	 */
	private String mVisitId = "", mMarkId = "", mType = "", mValue = "";
	private int    mStepId, mValueType;
	private int mOldPic;
	
	public FormVisitFieldRec()
	{
	}
	
	public String getVisitId() {
		return mVisitId;
	}
	public void setVisitId(String visitId) {
		mVisitId = visitId;
	}
	public int getStepId() {
		return mStepId;
	}
	public void setStepId(int stepId) {
		mStepId = stepId;
	}
	public String getMarkId() {
		return mMarkId;
	}
	public void setMarkId(String markID) {
		mMarkId = markID;
	}
	public String getType() {
		return mType;
	}
	public void setType(String type) {
		mType = type;
	}
	public int getValueType() {
		return mValueType;
	}
	public void setValueType(int valueType) {
		mValueType = valueType;
	}
	public String getValue() {
		return mValue;
	}
	public void setValue(String value) {
		mValue = value;
	}
	public int getOldPic() {
		return mOldPic;
	}
	public void setOldPic(int mOldPic) {
		this.mOldPic = mOldPic;
	}
}

/*
 * Carries the settings of one field within a visit step as a serializable bean of strings and
 * ints, with plain getters and setters that do no checking. It ties the field to its step and
 * scheme by id and holds its type, name, arguments, event code, row, weight and a must flag that
 * is stored as an int rather than a boolean.
 */
package com.zenvotec.crm.visit;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class VisitFieldInfo implements AppType, Serializable{
	
	private String mMarkId;
	private String mIdentifier;
	private String mType;
	private String mName;
	private String mArgs;
	private int mStepId;
	private int mSchemeId;
    private String mEventCode;
	private int mRow;
	private int mWeight;
	private int mIsMust;
	
	public String getMarkId() {
		return mMarkId;
	}
	public void setMarkId(String mMarkId) {
		this.mMarkId = mMarkId;
	}
	public String getType() {
		return mType;
	}
	public String getIdentifier() {
		return mIdentifier;
	}
	public void setIdentifier(String mIdentifier) {
		this.mIdentifier = mIdentifier;
	}
	public void setType(String mType) {
		this.mType = mType;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getArgs() {
		return mArgs;
	}
	public void setArgs(String mArgs) {
		this.mArgs = mArgs;
	}
	public int getStepId() {
		return mStepId;
	}
	public void setStepId(int mStepID) {
		this.mStepId = mStepID;
	}
	public int getSchemeId() {
		return mSchemeId;
	}
	public void setSchemeId(int mSchemeID) {
		this.mSchemeId = mSchemeID;
	}
	public int getRow() {
		return mRow;
	}
	public void setRow(int mRow) {
		this.mRow = mRow;
	}
	public int getWeight() {
		return mWeight;
	}
	public void setWeight(int mWeight) {
		this.mWeight = mWeight;
	}
	public int getIsMust() {
		return mIsMust;
	}
	public void setIsMust(int mIsMust) {
		this.mIsMust = mIsMust;
	}
	public String getEventCode() {
		return mEventCode;
	}
	public void setEventCode(String mEventCode) {
		this.mEventCode = mEventCode;
	}
	/**
	 * Prints only the mark id, identifier, type, name, row, weight and must flag; the args, step
	 * id, scheme id and event code are left out of the text.
	 */
	@Override
	public String toString() {
		return "VisitFieldInfo [mMarkId=" + mMarkId + ", mIdentifier="
				+ mIdentifier + ", mType=" + mType + ", mName=" + mName
				+ ", mRow=" + mRow + ", mWeight=" + mWeight + ", mIsMust="
				+ mIsMust + "]";
	}
	
}

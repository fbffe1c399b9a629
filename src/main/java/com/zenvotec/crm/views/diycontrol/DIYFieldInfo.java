/*
 * Plain holder for one field definition that a form row is built from: an identifier, a label, a
 * type string, argument text, scheme and step numbers, and a disabled flag.
 */
package com.zenvotec.crm.views.diycontrol;

/**
 * 创建一个自定义控件所需的字段定义
 */
public class DIYFieldInfo {
	private String mMarkID;
	private String mName;
	/**
	 * DIYRelativeLayout.createCtrl calls equals on this value, so it must be set before a row is
	 * built from this object.
	 */
	private String mType;
	/**
	 * JSON text that createCtrl reads for list fields, holding an "item" array and an optional
	 * "gravity".
	 */
	private String mArgs;
	private int mSchemeID;
	private int mStepID;
	private boolean mDisabled;

	public String getMarkID() {
		return mMarkID;
	}

	public void setMarkID(String markID) {
		this.mMarkID = markID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getArgs() {
		return mArgs;
	}

	public void setArgs(String args) {
		this.mArgs = args;
	}

	public int getSchemeID() {
		return mSchemeID;
	}

	public void setSchemeID(int schemeID) {
		this.mSchemeID = schemeID;
	}

	public int getStepID() {
		return mStepID;
	}

	public void setStepID(int stepID) {
		this.mStepID = stepID;
	}

	public boolean getDisabled() {
		return mDisabled;
	}

	public void setDisabled(boolean disabled) {
		this.mDisabled = disabled;
	}
}

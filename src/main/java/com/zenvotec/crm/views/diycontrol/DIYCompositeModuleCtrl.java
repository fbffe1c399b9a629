/*
 * Plain holder for one custom field. It stores string descriptors, the integer ids of the field's
 * row layout, its control and the first id for extra controls, the DIYCtrlData built for it, and a
 * list of ContentValues. There is no logic: every field stays null or 0 until its setter is
 * called, and each getter returns what was stored.
 */
package com.zenvotec.crm.views.diycontrol;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * 一个自定义字段的控件信息：行布局id、控件id、附属控件起始id，以及创建出的控件
 */
public class DIYCompositeModuleCtrl {
	private String mMarkID;
	private String mType;
	private String mArg;
	private String mIdentifier;
	private String mEventCode;
	/**
	 * The three int ids stay 0 until their setters are called.
	 */
	private int mLayoutID;
	private int mItemID;
	private int mOtherCtrlID;
	private DIYCtrlData mObj;
	/**
	 * The list reference is stored as given, so later changes made through the caller's reference
	 * are seen here too.
	 */
	private ArrayList<ContentValues> mCVList;

	public String getMarkID() {
		return mMarkID;
	}

	public void setMarkID(String markID) {
		this.mMarkID = markID;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getArg() {
		return mArg;
	}

	public void setArg(String arg) {
		this.mArg = arg;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}

	public String getEventCode() {
		return mEventCode;
	}

	public void setEventCode(String eventCode) {
		this.mEventCode = eventCode;
	}

	public int getLayoutID() {
		return mLayoutID;
	}

	public void setLayoutID(int layoutID) {
		this.mLayoutID = layoutID;
	}

	public int getItemID() {
		return mItemID;
	}

	public void setItemID(int itemID) {
		this.mItemID = itemID;
	}

	public int getOtherCtrlID() {
		return mOtherCtrlID;
	}

	public void setOtherCtrlID(int otherCtrlID) {
		this.mOtherCtrlID = otherCtrlID;
	}

	public DIYCtrlData getObj() {
		return mObj;
	}

	public void setObj(DIYCtrlData obj) {
		this.mObj = obj;
	}

	public ArrayList<ContentValues> getCVList() {
		return mCVList;
	}

	public void setCVList(ArrayList<ContentValues> cvList) {
		this.mCVList = cvList;
	}
}

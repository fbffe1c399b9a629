/*
 * Plain data holder for one step of a visit scheme: ids, event code, name, alias, layout, a hide
 * flag and a list of tabs. Getters and setters store and return values as given, with no
 * validation or defaults.
 */
package com.zenvotec.crm.visit;

import com.zenvotec.framework.common.AppType;

import java.util.List;

public class VisitStepInfo implements AppType {
	private int mId;
	private int mPId;
	private int mSchemeId;
	private String mEventCode;
	private int mExecClaim;
	private String mName;
	private String stepAlias;
	private String mLayout;
	private List<VisitTabInfo> mTabs;  
	private int isHide;	
	
	public String getStepAlias() {
		return stepAlias;
	}

	public void setStepAlias(String stepAlias) {
		this.stepAlias = stepAlias;
	}

	public int getId() {
		return mId;
	}

	public void setId(int stepID) {
		this.mId = stepID;
	}

	public int getPId() {
		return mPId;
	}

	public void setPId(int pId) {
		this.mPId = pId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getEventCode() {
		return mEventCode;
	}

	public void setEventCode(String event) {
		this.mEventCode = event;
	}

	public int getExecClaim() {
		return mExecClaim;
	}

	public void setExecClaim(int execClaim) {
		this.mExecClaim = execClaim;
	}

	public String getLayout() {
		return mLayout;
	}

	public void setLayout(String layout) {
		this.mLayout = layout;
	}

	public int getSchemeId() {
		return mSchemeId;
	}

	public void setSchemeId(int schemeID) {
		this.mSchemeId = schemeID;
	}

	public int getIsHide() {
		return isHide;
	}

	public void setIsHide(int isHide) {
		this.isHide = isHide;
	}

	public List<VisitTabInfo> getTabs() {
		return mTabs;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getTabs.
	 */
	public void setTabs(List<VisitTabInfo> fields){
		this.mTabs = fields;
	}	
}

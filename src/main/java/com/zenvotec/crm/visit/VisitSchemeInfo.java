/*
 * Plain holder for one visit scheme: its id, name, rightcode, a set of int settings, a channel id,
 * a JsCode string and its steps. Each value has a getter and setter pair with no checks. Int
 * settings are 0, and strings and steps are null, until they are set.
 */
package com.zenvotec.crm.visit;

import com.zenvotec.framework.common.AppType;

import java.util.List;

/**
 * 拜访方案：基础数据下发的方案及其步骤
 */
public class VisitSchemeInfo implements AppType {
	private int mSchemeId;
	private String mName;
	private String mRightCode;
	private int mCanRepeat;
	private int mIsStepSeq;
	private int mCanTempVisit;
	private int mCanTempRoute;
	private int mCanLeap;
	private int mCanRandomVisit;
	private int mShopSource;
	private int mShopRange;
	private int mIsRouteVisit;
	private String mChannelId;
	private String mJsCode;
	/**
	 * Held by reference: setSteps stores the given list and getSteps returns that same list, so
	 * changes made through either show in both.
	 */
	private List<VisitStepInfo> mSteps;

	public int getSchemeId() {
		return mSchemeId;
	}

	public void setSchemeId(int schemeId) {
		this.mSchemeId = schemeId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getRightCode() {
		return mRightCode;
	}

	public void setRightCode(String rightCode) {
		this.mRightCode = rightCode;
	}

	public int getCanRepeat() {
		return mCanRepeat;
	}

	public void setCanRepeat(int canRepeat) {
		this.mCanRepeat = canRepeat;
	}

	public int getIsStepSeq() {
		return mIsStepSeq;
	}

	public void setIsStepSeq(int isStepSeq) {
		this.mIsStepSeq = isStepSeq;
	}

	public int getCanTempVisit() {
		return mCanTempVisit;
	}

	public void setCanTempVisit(int canTempVisit) {
		this.mCanTempVisit = canTempVisit;
	}

	public int getCanTempRoute() {
		return mCanTempRoute;
	}

	public void setCanTempRoute(int canTempRoute) {
		this.mCanTempRoute = canTempRoute;
	}

	public int getCanLeap() {
		return mCanLeap;
	}

	public void setCanLeap(int canLeap) {
		this.mCanLeap = canLeap;
	}

	public int getCanRandomVisit() {
		return mCanRandomVisit;
	}

	public void setCanRandomVisit(int canRandomVisit) {
		this.mCanRandomVisit = canRandomVisit;
	}

	public int getShopSource() {
		return mShopSource;
	}

	public void setShopSource(int shopSource) {
		this.mShopSource = shopSource;
	}

	public int getShopRange() {
		return mShopRange;
	}

	public void setShopRange(int shopRange) {
		this.mShopRange = shopRange;
	}

	public int getIsRouteVisit() {
		return mIsRouteVisit;
	}

	public void setIsRouteVisit(int isRouteVisit) {
		this.mIsRouteVisit = isRouteVisit;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		this.mChannelId = channelId;
	}

	public String getJsCode() {
		return mJsCode;
	}

	public void setJsCode(String jsCode) {
		this.mJsCode = jsCode;
	}

	public List<VisitStepInfo> getSteps() {
		return mSteps;
	}

	public void setSteps(List<VisitStepInfo> steps) {
		this.mSteps = steps;
	}
}

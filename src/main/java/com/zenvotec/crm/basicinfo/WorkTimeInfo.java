/*
 * Plain data holder for one work-time setting: a working-day switch, begin and end times for
 * morning, afternoon and night, and a change flag.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//上下班时间
public class WorkTimeInfo implements AppType {
	/**
	 * An int rather than a boolean, and its values are not checked here.
	 */
	private int mIsWork;	//是否工作日
	/**
	 * Times are strings defaulting to empty, so an unset period reads as an empty string rather
	 * than null. No time format is parsed or checked here.
	 */
	private String mAmBegin = "";	//上午上班
	private String mAmEnd = "";	//上午下班
	private String mPmBegin = "";	//下午上班
	private String mPmEnd = "";	//下午下班
	private String mNightBegin = "";	//晚上上班
	private String mNightEnd = "";	//晚上下班
	/**
	 * Same 1 add, 2 modify, 3 delete values as WorkAreaBoundInfo.
	 */
	private int mFlag;	//1新增 2修改 3删除

	public int getIsWork() {
		return mIsWork;
	}

	public void setIsWork(int isWork) {
		this.mIsWork = isWork;
	}

	public String getAmBegin() {
		return mAmBegin;
	}

	public void setAmBegin(String amBegin) {
		this.mAmBegin = amBegin;
	}

	public String getAmEnd() {
		return mAmEnd;
	}

	public void setAmEnd(String amEnd) {
		this.mAmEnd = amEnd;
	}

	public String getPmBegin() {
		return mPmBegin;
	}

	public void setPmBegin(String pmBegin) {
		this.mPmBegin = pmBegin;
	}

	public String getPmEnd() {
		return mPmEnd;
	}

	public void setPmEnd(String pmEnd) {
		this.mPmEnd = pmEnd;
	}

	public String getNightBegin() {
		return mNightBegin;
	}

	public void setNightBegin(String nightBegin) {
		this.mNightBegin = nightBegin;
	}

	public String getNightEnd() {
		return mNightEnd;
	}

	public void setNightEnd(String nightEnd) {
		this.mNightEnd = nightEnd;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

/*
 * Records which route is planned for a given date, together with a flag for whether the entry was
 * added, changed or deleted, and has only plain accessors.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//拜访日历：某天走的线路
public class FormCalendar implements AppType {
	private int mId;	//线路ID
	private String mDate = "";	//日期 yyyy-MM-dd
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

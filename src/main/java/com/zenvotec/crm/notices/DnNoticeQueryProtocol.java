/*
 * Plain holder for one notice, filled by fastjson from the DnNoticeQuery reply and by
 * NoticeDB.loadData from cursor rows.
 */
package com.zenvotec.crm.notices;

/**
 * 一条通知：编号、日期、标题、内容、阅读状态(0 未阅，1 已阅)和附件名
 */
public class DnNoticeQueryProtocol {
	private int mID;
	/**
	 * The String fields start non-null, but the setters store whatever they are given, including
	 * null values read from a cursor.
	 */
	private String mDate = "";
	private String mTitle = "";
	private String mContent = "";
	private int mReadState;
	private String mFile = "";

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public int getReadState() {
		return mReadState;
	}

	public void setReadState(int readState) {
		mReadState = readState;
	}

	public String getFile() {
		return mFile;
	}

	public void setFile(String file) {
		mFile = file;
	}
}

/*
 * Holds the answer to an unread-notice query: the total count, the unread count and a
 * last-modified string, with plain accessors and a readable toString.
 */
package com.zenvotec.crm.notices;

import com.zenvotec.framework.common.AppType;

/**
 * 查询未读通知返回结果
 */
public class DnNoticeNumQueryProtocol implements AppType {
	
	private int mAmount;          // 条数   
    private int mUnreadAmount;    // 未读数量
    private String mLastModified; // 最后修改时间

	/**
	 * Amount starts at 0 and last-modified at an empty string; the unread count keeps its int
	 * default of 0.
	 */
	public DnNoticeNumQueryProtocol() {
		super();
		mAmount = 0;
		mLastModified = "";
	}

	
	public int getAmount() {
		return mAmount;
	}

	public void setAmount(int amount) {
		this.mAmount = amount;
	}

	public int getUnreadAmount() {
		return mUnreadAmount;
	}

	public void setUnreadAmount(int unreadAmount) {
		mUnreadAmount = unreadAmount;
	}


	public String getLastModified() {
		return mLastModified;
	}


	public void setLastModified(String lastModified) {
		this.mLastModified = lastModified;
	}


	@Override
	public String toString() {
		return "DnNoticeNumQueryProtocol [mAmount=" + mAmount
				+ ", mUnreadAmount=" + mUnreadAmount + ", mLastModified="
				+ mLastModified + "]";
	}
}

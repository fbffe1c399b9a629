/*
 * Tracks a 1-based window of mPageSize rows for paged queries; nextPage slides it forward, while
 * toStart and setPageSize reset it to the first page and clear the end flag.
 */
package com.zenvotec.framework.utils;

/**
 * 分页：记录当前页的起止行号（从1开始）及是否已到最后一页
 */
public class PageUtil {
	private int mPageSize = 20;
	private int mStart = 1;
	private int mEnd = 20;
	private boolean mIsEnd = false;

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
		toStart();
	}

	public int getPageSize() {
		return mPageSize;
	}

	/** 回到第一页 */
	public void toStart() {
		mStart = 1;
		mEnd = mPageSize;
		mIsEnd = false;
	}

	/** 下一页 */
	public void nextPage() {
		// With page size 20, rows 1–20 become 21–40, then 41–60.
		mStart = mEnd + 1;
		mEnd = mStart + mPageSize - 1;
	}

	/**
	 * 已到最后一页：total 为本次得到的最后一行的序号或行数
	 */
	public void toEnd(int total) {
		mIsEnd = true;
	}

	public boolean getIsEnd() {
		return mIsEnd;
	}

	public int getStart() {
		return mStart;
	}

	public void setStart(int start) {
		mStart = start;
	}

	public int getEnd() {
		return mEnd;
	}

	public void setEnd(int end) {
		mEnd = end;
	}
}

/*
 * Holds one customer-attribute display scheme: the list of fields to show, plus two int switches
 * for showing the last visit and the last memo.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;
import java.util.List;

//客户属性展示方案
public class ShopDetailObj implements AppType {
	/**
	 * Starts as an empty list, so getDetail is non-null until setDetail passes null; setDetail
	 * stores the given list itself, not a copy.
	 */
	private List<FormShopDetailQuery> mDetail = new ArrayList<FormShopDetailQuery>();	//展示的字段
	private int mLastOrder;	//是否展示上次拜访 1是
	private int mLastMemo;	//是否展示上次备忘 1是

	public List<FormShopDetailQuery> getDetail() {
		return mDetail;
	}

	public void setDetail(List<FormShopDetailQuery> detail) {
		this.mDetail = detail;
	}

	public int getLastOrder() {
		return mLastOrder;
	}

	public void setLastOrder(int lastOrder) {
		this.mLastOrder = lastOrder;
	}

	public int getLastMemo() {
		return mLastMemo;
	}

	public void setLastMemo(int lastMemo) {
		this.mLastMemo = lastMemo;
	}
}

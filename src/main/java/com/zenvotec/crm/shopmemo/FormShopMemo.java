/*
 * Holds one store memo: its text, the shop it belongs to, the visit that last changed it, its
 * timestamps, a status and a change flag. ShopMemoDB uses the creation time as the memo's key.
 */
package com.zenvotec.crm.shopmemo;

import com.zenvotec.framework.common.AppType;

//客户备忘录
public class FormShopMemo implements AppType {
	private String mVisitId = "";	//修改该备忘的拜访ID
	/**
	 * Used by ShopMemoDB to tell memos apart on save and delete, so it must be unique per memo.
	 */
	private String mCreateTime = "";	//创建时间
	private String mModifyTime = "";	//修改时间
	private int mShopId;	//客户ID
	private String mMemo = "";	//备忘内容
	private int mStatus;	//0未处理 1已处理
	/**
	 * Stored as-is by ShopMemoDB; no method in it filters on this value.
	 */
	private int mFlag;	//1新增 2修改 3删除

	public String getVisitId() {
		return mVisitId;
	}

	public void setVisitId(String visitId) {
		this.mVisitId = visitId;
	}

	public String getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(String createTime) {
		this.mCreateTime = createTime;
	}

	public String getModifyTime() {
		return mModifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.mModifyTime = modifyTime;
	}

	public int getShopId() {
		return mShopId;
	}

	public void setShopId(int shopId) {
		this.mShopId = shopId;
	}

	public String getMemo() {
		return mMemo;
	}

	public void setMemo(String memo) {
		this.mMemo = memo;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

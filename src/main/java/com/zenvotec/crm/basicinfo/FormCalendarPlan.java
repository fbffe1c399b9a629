/*
 * Holds one calendar plan: its date range, dealer, the shop ids for visits, salons and other
 * calls, work text, remark, approval state, completion and change flag. It has no logic; each
 * accessor only stores or returns its field, and string fields start as the empty string.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//日历计划
public class FormCalendarPlan implements AppType {
	private int mId;	//计划ID
	/**
	 * Yes/no fields are ints, and the class does not limit their values.
	 */
	private int mIsTemp;	//是否临时计划
	/**
	 * Dates are plain strings; no format is enforced and no check is made that the begin date
	 * comes before the end date.
	 */
	private String mBeginDate = "";	//开始时间
	private String mEndDate = "";	//结束时间
	private int mFranchiserId;	//经销商ID
	/**
	 * The three shop-id fields are kept as plain strings, and this class does no parsing or format
	 * checking on them.
	 */
	private String mVisitShopIds = "";	//拜访客户
	private String mSalonShopIds = "";	//沙龙客户
	private String mOtherShopIds = "";	//其他客户
	private String mWork = "";	//工作内容
	private String mRemark = "";	//备注
	private int mState;	//审批状态
	private int mIsFinish;	//是否完成
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getIsTemp() {
		return mIsTemp;
	}

	public void setIsTemp(int isTemp) {
		this.mIsTemp = isTemp;
	}

	public String getBeginDate() {
		return mBeginDate;
	}

	public void setBeginDate(String beginDate) {
		this.mBeginDate = beginDate;
	}

	public String getEndDate() {
		return mEndDate;
	}

	public void setEndDate(String endDate) {
		this.mEndDate = endDate;
	}

	public int getFranchiserId() {
		return mFranchiserId;
	}

	public void setFranchiserId(int franchiserId) {
		this.mFranchiserId = franchiserId;
	}

	public String getVisitShopIds() {
		return mVisitShopIds;
	}

	public void setVisitShopIds(String visitShopIds) {
		this.mVisitShopIds = visitShopIds;
	}

	public String getSalonShopIds() {
		return mSalonShopIds;
	}

	public void setSalonShopIds(String salonShopIds) {
		this.mSalonShopIds = salonShopIds;
	}

	public String getOtherShopIds() {
		return mOtherShopIds;
	}

	public void setOtherShopIds(String otherShopIds) {
		this.mOtherShopIds = otherShopIds;
	}

	public String getWork() {
		return mWork;
	}

	public void setWork(String work) {
		this.mWork = work;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		this.mState = state;
	}

	public int getIsFinish() {
		return mIsFinish;
	}

	public void setIsFinish(int isFinish) {
		this.mIsFinish = isFinish;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

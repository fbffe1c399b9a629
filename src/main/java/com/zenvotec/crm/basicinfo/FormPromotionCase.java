/*
 * Plain bean for a promotion case: title, date range, content, the franchisers and channels it
 * covers, a mode, and three groups of fields suffixed 1, 2 and 3 for buy-and-gift, combination and
 * tiered promotions, plus a change flag. Every value except ID, mode and flag is a string, so any
 * numbers or lists inside them are left for callers to parse.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//促销案例
public class FormPromotionCase implements AppType {
	private int mId;	//案例ID
	private String mTitle = "";	//标题
	/**
	 * Both dates are plain strings; nothing checks that the begin date comes before the end date.
	 */
	private String mBeginDate = "";	//开始日期
	private String mEndDate = "";	//结束日期
	private String mContent = "";	//内容
	/**
	 * Free-form strings; the list format inside them is not parsed in this class.
	 */
	private String mFranchisers = "";	//经销商
	private String mChannels = "";	//渠道
	/**
	 * The suffixed groups below carry data for different modes, but this class does not tie mMode
	 * to which group is filled; all of them can be set at once.
	 */
	private int mMode;	//促销方式
	private String mCommodity1 = "";	//买赠商品
	private String mGift1 = "";	//赠品
	private String mCommodity2 = "";	//组合商品
	private String mGift2 = "";	//组合赠品
	/**
	 * A string even though it holds a count, so it is not parsed or range-checked here.
	 */
	private String mQuantity2 = "";	//组合数量
	private String mGrades3 = "";	//档次
	private String mGift3 = "";	//档次赠品
	private String mUnfixedGift3 = "";	//不固定赠品
	private String mOtherGift3 = "";	//其他赠品
	/**
	 * Left at 0 unless set, which matches none of the listed codes.
	 */
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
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

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public String getFranchisers() {
		return mFranchisers;
	}

	public void setFranchisers(String franchisers) {
		this.mFranchisers = franchisers;
	}

	public String getChannels() {
		return mChannels;
	}

	public void setChannels(String channels) {
		this.mChannels = channels;
	}

	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
		this.mMode = mode;
	}

	public String getCommodity1() {
		return mCommodity1;
	}

	public void setCommodity1(String commodity1) {
		this.mCommodity1 = commodity1;
	}

	public String getGift1() {
		return mGift1;
	}

	public void setGift1(String gift1) {
		this.mGift1 = gift1;
	}

	public String getCommodity2() {
		return mCommodity2;
	}

	public void setCommodity2(String commodity2) {
		this.mCommodity2 = commodity2;
	}

	public String getGift2() {
		return mGift2;
	}

	public void setGift2(String gift2) {
		this.mGift2 = gift2;
	}

	public String getQuantity2() {
		return mQuantity2;
	}

	public void setQuantity2(String quantity2) {
		this.mQuantity2 = quantity2;
	}

	public String getGrades3() {
		return mGrades3;
	}

	public void setGrades3(String grades3) {
		this.mGrades3 = grades3;
	}

	public String getGift3() {
		return mGift3;
	}

	public void setGift3(String gift3) {
		this.mGift3 = gift3;
	}

	public String getUnfixedGift3() {
		return mUnfixedGift3;
	}

	public void setUnfixedGift3(String unfixedGift3) {
		this.mUnfixedGift3 = unfixedGift3;
	}

	public String getOtherGift3() {
		return mOtherGift3;
	}

	public void setOtherGift3(String otherGift3) {
		this.mOtherGift3 = otherGift3;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

/*
 * Holds the data from a shop's last route visit: order, stock, memo, last check, pass result,
 * evaluation, monthly sales, order details, stock count, visitor ID and department. Getters and
 * setters store and return values unchanged, with no checks. Only departName has an initializer.
 * Every other string getter therefore returns null until it is set, while the int fields read 0.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

public class FormRouteLastVisit implements AppType {

	private String  mOrder;//(Need)进货
	private String mStock;//(Need)存货
	private String mMemo;//(Need)备忘
	private String  mLastControl;//(Need)上次检查
	/**
	 * A new instance reads 0 here, which by the listed codes means a new entry, so a caller
	 * editing an existing record must set 1 explicitly.
	 */
	private int mFlag;//(Need)0/1，0表示录入，1表示修改
	private String   mVisitTime;
	private int mShopId;
	/**
	 * Defaults to 0 when never set, so an unset record cannot be told apart from one explicitly
	 * given 0.
	 */
	private int mIsPass;//是否通过
	private String mEvaluation; // 巡店评价
	/**
	 * Monthly sales and stock count are kept as strings, not numbers; any numeric check or
	 * conversion falls to the caller.
	 */
	private String mMonthSaled;//月销量
	private String mOrderMemo;
	private String mOrderType;
	private String mStockCount;
	private int visitPersonId;	//拜访人员id
	/**
	 * The only string field here with an initializer, so getDepartName returns "" rather than null
	 * on a new instance.
	 */
	private String departName = "";		//部门名称
	


	public int getShopId() {
		return mShopId;
	}

	public void setShopId(int shopId) {
		this.mShopId = shopId;
	}

	public String getVisitTime() {
		return mVisitTime;
	}

	public void setVisitTime(String visitTime) {
		this.mVisitTime = visitTime;
	}

	public String getOrder() {
		return mOrder;
	}

	public void setOrder(String order) {
		this.mOrder = order;
	}

	public String getStock() {
		return mStock;
	}

	public void setStock(String stock) {
		this.mStock = stock;
	}

	public String getMemo() {
		return mMemo;
	}

	public void setMemo(String memo) {
		this.mMemo = memo;
	}

	public String getLastControl() {
		return mLastControl;
	}

	public void setLastControl(String lastControl) {
		this.mLastControl = lastControl;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}

	public int getIsPass() {
		return mIsPass;
	}

	public void setIsPass(int isPass) {
		this.mIsPass = isPass;
	}

	public String getEvaluation() {
		return mEvaluation;
	}

	public void setEvaluation(String evaluation) {
		this.mEvaluation = evaluation;
	}
	
	public String getMonthSaled() {
		return mMonthSaled;
	}

	public void setMonthSaled(String monthSaled) {
		this.mMonthSaled = monthSaled;
	}

	public String getOrderMemo() {
		return mOrderMemo;
	}

	public void setOrderMemo(String orderMemo) {
		this.mOrderMemo = orderMemo;
	}

	public String getOrderType() {
		return mOrderType;
	}

	public void setOrderType(String orderType) {
		this.mOrderType = orderType;
	}
	
	public String getStockCount() {
		return mStockCount;
	}

	public void setStockCount(String stockCount) {
		this.mStockCount = stockCount;
	}

	public int getVisitPersonId() {
		return visitPersonId;
	}

	public void setVisitPersonId(int visitPersonId) {
		this.visitPersonId = visitPersonId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}
	
	
}

/*
 * Holds one display placement record. It covers amounts, placement type and state, shop counts,
 * term, workflow number and type, project and fee-type identifiers, presentation form, status
 * codes, and content, franchiser, marketer and brand. It also holds store, policy and shop ids, a
 * date range, gift text and an award total. Each member is a plain field with a getter and setter,
 * and nothing converts, validates or cross-checks them. Amounts and dates therefore stay strings
 * in whatever format the caller supplied, and each code is a raw int. It implements only
 * Serializable.
 */
package com.zenvotec.crm.displaymanager.bean;

import java.io.Serializable;

public class DisplayRegisterBean implements Serializable{

	/**
	 * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 9011964090322358096L;
	/**
	 * Kept as text, so no rounding or arithmetic happens here; comparing or summing amounts
	 * requires parsing by the caller.
	 */
	private String putMoney;    //鉴定金额
	private int    putType;     //投放类型	1 为市场费用，2 为鉴定费用(投放终端的数据才有)
	/**
	 * Separate from putStatus. Neither setter touches the other field, so code changing a
	 * placement's state must update whichever field it relies on.
	 */
	private int putState; //投放状态
	/**
	 * No check ties this to totalShopNum. For example, leaveShopNum 3 with totalShopNum 2 is
	 * stored as given.
	 */
	private int    leaveShopNum;//已经离开门店的数量
	private int    totalShopNum;//单个门店总数	
	/**
	 * Plain int with no lower bound. Only 0 carries the meaning noted beside it, and negative
	 * values are accepted.
	 */
	private int    executeTime; //投放期限，0表示长期
	private String flowNo;      //流程leaf值
	private int    flowType;    //流程类型，1为费用申请与投放，2为费用撤销与销毁
	private String name;	    //名字
	private String projectName; //项目名称
	private String projectNo;   //项目编号
	private int    feeTypeId;   //费用类型 对应AppType（1眼镜 定义名称为：市场费用，2手机充值 定义名称为：鉴定费用）
	/**
	 * Holds the presentation forms as one string, while showTypeId holds a single form as an int
	 * using the same code list. The two are set independently and never kept in step.
	 */
	private String showTypeAry;   //表现形式，0为货架陈列，1为展示柜，2为海报，3为条幅，4为单页
	private int    state;         //状态
	private int    putStatus;    //1为已开单，2为待投放，3为已投放
	private String content;      //投放内容
	private String franchiser;  //加盟商
	private String market;      //营销人
	private String brand;       //品牌
	/**
	 * An int flag, not a boolean, so values other than 0 and 1 are stored unchanged.
	 */
	private int    isSendGift; //赠品是否超审
	private int    submitStatus; //提交状态
	/**
	 * registerId and shopId are separate ints; setting one never updates the other.
	 */
	private int    registerId; //门店id
	private int    policyId; //政策id
	private int    shopId; //门店ID
	private int    showTypeId; //表现形式，0为货架陈列，1为展示柜，2为海报，3为条幅，4为单页
	/**
	 * Dates are strings with no parsing, so a startDate later than endDate is accepted.
	 */
	private String startDate;    //开始时间
	private String endDate;     //结束时间
	/**
	 * Free text. The layout shown in the field comment is neither enforced nor parsed here.
	 */
	private String gift;        //赠品信息(日期格式为:201310241432,001,香蜜湖某某网点,18,鉴定,***,*********,)
	/**
	 * Like putMoney, a string with no arithmetic or format check.
	 */
	private String awardMoney;  //奖金总额
	/**
	 * Stored and returned unchanged; nothing here reads or shapes it.
	 */
	private String presetGift;
	
	public String getPresetGift() {
		return presetGift;
	}
	public void setPresetGift(String presetGift) {
		this.presetGift = presetGift;
	}
	
	public int getPutType() {
		return putType;
	}
	public void setPutType(int putType) {
		this.putType = putType;
	}
	
	public String getPutMoney() {
		return putMoney;
	}
	public void setPutMoney(String putMoney) {
		this.putMoney = putMoney;
	}
	public int getLeaveShopNum() {
		return leaveShopNum;
	}
	public void setLeaveShopNum(int leaveShopNum) {
		this.leaveShopNum = leaveShopNum;
	}
	public int getTotalShopNum() {
		return totalShopNum;
	}
	public void setTotalShopNum(int totalShopNum) {
		this.totalShopNum = totalShopNum;
	}
	public int getExecuteTime() {
		return executeTime;
	}
	public void setExecuteTime(int executeTime) {
		this.executeTime = executeTime;
	}
	public String getFlowNo() {
		return flowNo;
	}
	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}
	public int getFlowType() {
		return flowType;
	}
	public void setFlowType(int flowType) {
		this.flowType = flowType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getProjectNo() {
		return projectNo;
	}
	public void setProjectNo(String projectNo) {
		this.projectNo = projectNo;
	}
	public int getFeeTypeId() {
		return feeTypeId;
	}
	public void setFeeTypeId(int feeTypeId) {
		this.feeTypeId = feeTypeId;
	}

	
	public String getShowTypeAry() {
		return showTypeAry;
	}
	public void setShowTypeAry(String showTypeAry) {
		this.showTypeAry = showTypeAry;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getPutState() {
		return putState;
	}
	public void setPutState(int putState) {
		this.putState = putState;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFranchiser() {
		return franchiser;
	}
	public void setFranchiser(String franchiser) {
		this.franchiser = franchiser;
	}
	public String getMarket() {
		return market;
	}
	public void setMarket(String market) {
		this.market = market;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public int getIsSendGift() {
		return isSendGift;
	}
	public void setIsSendGift(int isSendGift) {
		this.isSendGift = isSendGift;
	}
	public int getSubmitStatus() {
		return submitStatus;
	}
	public void setSubmitStatus(int submitStatus) {
		this.submitStatus = submitStatus;
	}
	public int getRegisterId() {
		return registerId;
	}
	public void setRegisterId(int registerId) {
		this.registerId = registerId;
	}
	public int getPolicyId() {
		return policyId;
	}
	public void setPolicyId(int policyId) {
		this.policyId = policyId;
	}
	public int getShopId() {
		return shopId;
	}
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	public int getShowTypeId() {
		return showTypeId;
	}
	public void setShowTypeId(int showTypeId) {
		this.showTypeId = showTypeId;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public int getPutStatus() {
		return putStatus;
	}
	public void setPutStatus(int putStatus) {
		this.putStatus = putStatus;
	}
	public String getGift() {
		return gift;
	}
	public void setGift(String gift) {
		this.gift = gift;
	}
	public String getAwardMoney() {
		return awardMoney;
	}
	public void setAwardMoney(String awardMoney) {
		this.awardMoney = awardMoney;
	}
	
	
	
}

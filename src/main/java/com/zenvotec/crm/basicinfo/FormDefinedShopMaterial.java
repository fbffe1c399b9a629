/*
 * Holds one material item for one shop under a scheme, linked by scheme ID and shop ID. It also
 * keeps validity dates as strings, approval and execution states, and a copy of the shop name and
 * address for display. String fields start as "", so their getters return empty text rather than
 * null unless a setter is given null. toString prints only the ID, scheme, name, shop ID, dates
 * and flag. It leaves out apply time, shop details, states, logout reason and material types.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class FormDefinedShopMaterial implements AppType, Serializable {
	private static final long serialVersionUID = 1L;

	private int mId;	//条目ID
	private int mCaseId;// 方案ID
	private String mName = "";	//物料名称
	private int mShopId;	//网点ID号
	/**
	 * Dates are plain strings with no parsing, so this class never checks whether the end date
	 * comes after the begin date; callers that need ordering must compare them.
	 */
	private String mBeginDate = "";	//生效日期
	private String mEndDate = "";//终止日期
	private int mFlag;//操作标志
	private String mApplyTime = "";//申请时间
	private String mShopName = "";//网点名称
	private String mAddress = "";//网点地址
	private String mDefined = "";//备用
	/**
	 * Unlike the execution state below, this field has no initializer and starts at Java's default
	 * 0.
	 */
	private int mState;	//状态,1审批0,2执行
	/**
	 * The explicit 0 matches the "not visited" code, so a new item starts in the first execution
	 * step.
	 */
	private int mExecState = 0;	//执行状态，0，未拜访；1，拜访未操作；2：已领取；3，已完成
	private String logoutReason = "";	//注销理由
	private String materialType = "";	//物料类型
	private String secondMaterialType = ""	;	//物料二级类型，如9，表示该物料为9临

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getCaseId() {
		return mCaseId;
	}

	public void setCaseId(int caseid) {
		this.mCaseId = caseid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getShopId() {
		return mShopId;
	}

	public void setShopId(int shopId) {
		this.mShopId = shopId;
	}

	public String getBeginDate() {
		return mBeginDate;
	}

	/**
	 * Stores the string as given, in whatever date format the caller uses.
	 */
	public void setBeginDate(String date) {
		this.mBeginDate = date;
	}

	public String getEndDate() {
		return mEndDate;
	}

	public void setEndDate(String date) {
		this.mEndDate = date;
	}

	public int getFlag() {
        return mFlag;
    }

    public void setFlag(int mFlag) {
        this.mFlag = mFlag;
    }
	
	public String getApplyTime() {
		return mApplyTime;
	}
	
	public void setApplyTime(String applyTime) {
		this.mApplyTime = applyTime;
	}
	
	public String getShopName() {
		return mShopName;
	}
	
	public void setShopName(String shopName) {
		this.mShopName = shopName;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public void setAddress(String address) {
		this.mAddress = address;
	}

	public String getDefined() {
		return mDefined;
	}

	public void setDefined(String defined) {
		this.mDefined = defined;
	}
	
	public int getState() {
		return mState;
	}
	
	public void setState(int state) {
		this.mState = state;
	}
	
	public int getExecState() {
		return mExecState;
	}
	
	public void setExecState(int execState) {
		this.mExecState = execState;
	}

	public String getLogoutReason() {
		return logoutReason;
	}

	public void setLogoutReason(String logoutReason) {
		this.logoutReason = logoutReason;
	}

	public String getMaterialType() {
		return materialType;
	}

	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

	public String getSecondMaterialType() {
		return secondMaterialType;
	}

	public void setSecondMaterialType(String secondMaterialType) {
		this.secondMaterialType = secondMaterialType;
	}

	/**
	 * Only the first seven fields appear, so two items that differ only in state, shop details or
	 * material type print identically.
	 */
	@Override
	public String toString() {
		return "FormDefinedShopMaterial [mId=" + mId + ", mCaseId=" + mCaseId
				+ ", mName=" + mName + ", mShopId=" + mShopId
				+ ", mBeginDate=" + mBeginDate + ", mEndDate=" + mEndDate
				+ ", mFlag=" + mFlag + "]";
	}
}

/*
 * Holds one material placement scheme: its ID, the channel and dealer ID strings it covers, a
 * point quota split into total, remaining and placed amounts, and codes for placement and approval
 * mode. Each field is read and written only through its own getter and setter. None of them checks
 * a value or relates fields to each other, so callers must keep the remaining and placed points
 * consistent with the total. toString prints all eleven fields for logging.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class FormDefinedMaterialCase implements AppType, Serializable {
	/**
	 * Fixed at 1 so serialized instances stay readable across builds; changing it makes earlier
	 * serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int mCaseId;	//方案ID
	/**
	 * Several channel IDs are kept in one string; nothing here parses or splits it, so its
	 * separator format is whatever the caller stores.
	 */
	private String mChannelIds;	//渠道
	private String mFranchiserIds;	//经销商
	private int mTotalPoint;//总额度（方案的总额度）
	private int mLeavePoint;//剩余点
	
	private int mPutPoint;//已投放额度
	private int mFlag;//操作标志
	private String mDefined;//备用
	/**
	 * Java's zero default is not one of the listed placement codes, which start at 1, so the
	 * explicit initializer gives a usable mode to objects whose mode is never set.
	 */
	private int mPutMode = 1	;	//投放方式，默认为1，即按点投放
											//1-按点投放；2-按一线投放；3-按KA投放；4-KA类按点投放；5-非KA投放
	private int mApproveMode = 0;	//审批方式，0-可选可编辑，1-必选可编辑，2-必选不可编辑
	private int state;//状态：0-未初始；1-已初始化

    public int getCaseId() {
        return mCaseId;
    }

    public void setCaseId(int mCaseId) {
        this.mCaseId = mCaseId;
    }

    public String getChannelIds() {
        return mChannelIds;
    }

    public void setChannelIds(String mChannelIds) {
        this.mChannelIds = mChannelIds;
    }

    public String getFranchiserIds() {
        return mFranchiserIds;
    }

    public void setFranchiserIds(String mFranchiserIds) {
        this.mFranchiserIds = mFranchiserIds;
    }

    public int getTotalPoint() {
        return mTotalPoint;
    }

    public void setTotalPoint(int mTotalPoint) {
        this.mTotalPoint = mTotalPoint;
    }

    public int getLeavePoint() {
        return mLeavePoint;
    }

    /**
     * Remaining points are not recomputed from the other amounts: with total 100 and placed 30,
     * the remaining value stays at whatever was last set until the caller sets 70.
     */
    public void setLeavePoint(int mLeavePoint) {
        this.mLeavePoint = mLeavePoint;
    }

    public int getPutPoint() {
        return mPutPoint;
    }

    public void setPutPoint(int putPoint) {
        this.mPutPoint = putPoint;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public String getDefined() {
        return mDefined;
    }

    public void setDefined(String mDefined) {
        this.mDefined = mDefined;
    }
    
    public int getPutMode() {
		return mPutMode;
	}

	/**
	 * Any int is stored; a value outside the listed codes 1 to 5 is kept as is.
	 */
	public void setPutMode(int putMode) {
		this.mPutMode = putMode;
	}

	public int getApproveMode() {
		return mApproveMode;
	}

	/**
	 * Any int is stored; a value outside the listed codes 0 to 2 is kept as is.
	 */
	public void setApproveMode(int approveMode) {
		this.mApproveMode = approveMode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "FormDefinedMaterialCase [mCaseId=" + mCaseId
				+ ", mChannelIds=" + mChannelIds + ", mFranchiserIds="
				+ mFranchiserIds + ", mTotalPoint=" + mTotalPoint
				+ ", mLeavePoint=" + mLeavePoint + ", mPutPoint=" + mPutPoint
				+ ", mFlag=" + mFlag + ", mDefined=" + mDefined
				+ ", mPutMode=" + mPutMode + ", mApproveMode=" + mApproveMode
				+ ", state=" + state + "]";
	}
    
}

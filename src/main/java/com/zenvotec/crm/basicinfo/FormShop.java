/*
 * Holds one sales outlet. It covers identity and contact details, location (county, street,
 * address, a coordinate string and integer longitude and latitude), policy, channel and KA links,
 * and the responsible and visiting staff. It also holds sync flags, status, and two parallel
 * groups of plan fields, bj and bjj, each with visit, scheme and person IDs and an effective time.
 * Field notes state rules such as a positive ID and a non-empty name, but every setter stores its
 * argument as given. Most strings start as "", while otherStaffList and both plan times start
 * null.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

public class FormShop implements Serializable, AppType {
	private static final long serialVersionUID = 1L;
	/**
	 * The positive-ID rule is left to callers: setId accepts 0 or negative values, and a new
	 * instance reads 0.
	 */
	private int mId;                    //网点编号(请大于0)
    /**
     * setCustomerName stores whatever it is given, so a non-empty name must be ensured by the
     * caller; a new instance holds "".
     */
    private String mCustomerName = "";     //网点名称(请确保不为空,或""都是不被允许的)
    private String mCustomerCode = "";     //网点条码
    private String mLinkMan = "";          //联系人(可为"")
    private String mLinkMobile = "";       //联系电话(可为"")
    private String mPostCode = "";         //邮编(可为"")
    /**
     * Since an int defaults to 0, a caller that wants the "not chosen" value must set -1
     * explicitly.
     */
    private int mCountyId;              //区县编号(如果是区县为必选项,可不填选(-1))
    private String mStreet = "";        // 街道
    private String mCustomerAddress = "";  // 网点地址
    /**
     * This coordinate string is independent of the integer mX and mY fields; nothing here keeps
     * the two in step.
     */
    private String position = "";     //地址坐标
    private int mPolicyId;              // 所属政策(不能为空)
    private int mKaId;                  //是否为kA(可为0)
    private int mChannelId;             //所属渠道
    private int adscriptionManId; //负责员工ID
    private String adscriptionManName = ""; //负责员工
	private int visitPersonId;	//拜访人员id
	
    private String mOneselfLinkman = "";   // 自定义联络人(可以为"")
    private String mFranchiser = "";       // 所属加盟商
    private String mSaleCommodity = "";    // 主要销售品牌
    private String mCommodityCreateTime = ""; // 陈列开始时间
    /**
     * The "not signed in" value is -1, but the field defaults to 0, so a new instance reads 0
     * until it is set.
     */
    private int mS;                     //网点权重(-1的时候为未签到)
    /**
     * Degrees are scaled by 1e6 into an int: a longitude of 116.397128 is stored as 116397128.
     * Since 180 × 1e6 = 180000000, which is below the int limit of 2147483647, the full range of
     * both axes fits.
     */
    private int mX;                     //经度(1e6)
    private int mY;                     //纬度(1e6)
    private String mDefined = "";          //预留(可为"")
    /**
     * Java's default 0 gives the stated default without an initializer.
     */
    private int mFlag;                  // 新增或修改的标志(缺省为0)
    private int mTempId;                //临时网点编号(可为0)
    private String mPhotoId = "";          //网点图片ID编号(可为"")
    private String mUpTime = "";           // 上传时间(可为"")
    private int mIsMainMan;             // 0 不是 1 是
    private int renameFlag;//新店走审批才修改网点名字。servie不处理。0 普通修改 。1 审批修改            
    /**
     * A new instance reads 0, the normal status; a deleted shop is marked by storing 5, not by
     * removing the object.
     */
    private int mStatus;//状态: 0-正常 5-删除
    private int haveRegisterPolicy;	//0政策注册 	1政策未注	2政策已注
    private int haveSign;//是否标注窗口 0未标注 1已标注
    private int managerRange;//管理范围
	/**
	 * The bj group (visit, scheme, person ID, time) and the bjj group below have parallel fields
	 * with independent setters; setting one group does not touch the other.
	 */
	private int bjVisitId;				//保军计划ID
	private int bjSchemeId;				//保军方案ID
    
    private int   bjjVisitId;	//保军保健计划ID	
    private int bjjSchemeId;	//保军保健方案ID
    private int   bjjPersonId;// 计划制定人Id
    /**
     * No initializer, so getOtherStaffList returns null until it is set, unlike the empty-string
     * defaults around it.
     */
    private String otherStaffList;//其他负责员工列表
	private String startTime = "";	//获取数据时间
	private String departName = "";		//部门名称
	private int bjPersonId;// 保军计划制定人Id
    /**
     * Both plan times have no initializer and read null until they are set.
     */
    private String bjVisitTime;// 保军计划生效时间   
    private String bjjVisitTime;// 保军保健计划生效时间





	public int getHaveSign() {
		return haveSign;
	}

	public void setHaveSign(int haveSign) {
		this.haveSign = haveSign;
	}

	public int getHaveRegisterPolicy() {
		return haveRegisterPolicy;
	}

	public void setHaveRegisterPolicy(int haveRegisterPolicy) {
		this.haveRegisterPolicy = haveRegisterPolicy;
	}

	public String getCommodityCreateTime() {
		return mCommodityCreateTime;
	}

	public void setCommodityCreateTime(String commodityCreateTime) {
		this.mCommodityCreateTime = commodityCreateTime;
	}

	public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public int getCountyId() {
        return mCountyId;
    }

    public void setCountyId(int mCountyId) {
        this.mCountyId = mCountyId;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String mCustomerName) {
        this.mCustomerName = mCustomerName;
    }

    public String getCustomerCode() {
        return mCustomerCode;
    }

    public void setCustomerCode(String mCustomerCode) {
        this.mCustomerCode = mCustomerCode;
    }

    public String getLinkMan() {
        return mLinkMan;
    }

    public void setLinkMan(String mLinkMan) {
        this.mLinkMan = mLinkMan;
    }

    public String getLinkMobile() {
        return mLinkMobile;
    }

    public void setLinkMobile(String mLinkMobile) {
        this.mLinkMobile = mLinkMobile;
    }

    public String getPostCode() {
        return mPostCode;
    }

    public void setPostCode(String mPostCode) {
        this.mPostCode = mPostCode;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String mStreet) {
        this.mStreet = mStreet;
    }

    public String getCustomerAddress() {
        return mCustomerAddress;
    }

    public void setCustomerAddress(String mCustomerAddress) {
        this.mCustomerAddress = mCustomerAddress;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getPolicyId() {
        return mPolicyId;
    }

    public void setPolicyId(int mPolicyId) {
        this.mPolicyId = mPolicyId;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public void setChannelId(int mChannelId) {
        this.mChannelId = mChannelId;
    }

    public String getOneselfLinkman() {
        return mOneselfLinkman;
    }

    public void setOneselfLinkman(String mOneselfLinkman) {
        this.mOneselfLinkman = mOneselfLinkman;
    }

    public String getFranchiser() {
        return mFranchiser;
    }

    public void setFranchiser(String mFranchiser) {
        this.mFranchiser = mFranchiser;
    }

    public String getSaleCommodity() {
        return mSaleCommodity;
    }

    public void setSaleCommodity(String mSaleCommodity) {
        this.mSaleCommodity = mSaleCommodity;
    }

    public int getS() {
        return mS;
    }

    public void setS(int s) {
        this.mS = s;
    }

    /**
     * Returns the scaled value: a caller divides by 1e6 for degrees, so 116397128 becomes
     * 116.397128.
     */
    public int getX() {
        return mX;
    }

    public void setX(int mX) {
        this.mX = mX;
    }

    /**
     * Same scaling as getX: latitude 39.907 is stored and returned as 39907000.
     */
    public int getY() {
        return mY;
    }

    public void setY(int mY) {
        this.mY = mY;
    }

    public String getDefined() {
        return mDefined;
    }

    public void setDefined(String mDefined) {
        this.mDefined = mDefined;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int mFlag) {
        this.mFlag = mFlag;
    }

    public int getTempId() {
        return mTempId;
    }

    public void setTempId(int mTempId) {
        this.mTempId = mTempId;
    }

    public String getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(String mPhotoId) {
        this.mPhotoId = mPhotoId;
    }

    public int getIsMainMan() {
        return mIsMainMan;
    }

    public void setIsMainMan(int mIsMainMan) {
        this.mIsMainMan = mIsMainMan;
    }

    public int getKaId() {
        return mKaId;
    }

    public void setKaId(int mKaId) {
        this.mKaId = mKaId;
    }

    public String getUpTime() {
        return mUpTime;
    }

    public void setUpTime(String mUpTime) {
        this.mUpTime = mUpTime;
    }

    public int getRenameFlag() {
        return renameFlag;
    }

    public void setRenameFlag(int renameFlag) {
        this.renameFlag = renameFlag;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

	/**
	 * The setter comes before its getter here; both simply copy the name, which is not derived
	 * from adscriptionManId.
	 */
	public void setAdscriptionManName(String adscriptionManName) {
		this.adscriptionManName = adscriptionManName;
	}

	public String getAdscriptionManName() {
		return adscriptionManName;
	}

	public int getAdscriptionManId() {
		return adscriptionManId;
	}

	public void setAdscriptionManId(int adscriptionManId) {
		this.adscriptionManId = adscriptionManId;
	}

	public String getOtherStaffList() {
		return otherStaffList;
	}

	public void setOtherStaffList(String otherStaffList) {
		this.otherStaffList = otherStaffList;
	}
	
	/**
	 * The visiting person's ID is kept apart from the responsible staff ID, and neither setter
	 * changes the other.
	 */
	public int getVisitPersonId() {
		return visitPersonId;
	}

	public void setVisitPersonId(int visitPersonId) {
		this.visitPersonId = visitPersonId;
	}
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	/**
	 * Returned as a raw int code; this class gives no meaning to its values.
	 */
	public int getManagerRange() {
		return managerRange;
	}

	public void setManagerRange(int managerRange) {
		this.managerRange = managerRange;
	}
	public int getBjjVisitId() {
		return bjjVisitId;
	}

	public void setBjjVisitId(int bjjVisitId) {
		this.bjjVisitId = bjjVisitId;
	}

	public int getBjjSchemeId() {
		return bjjSchemeId;
	}

	public void setBjjSchemeId(int bjjSchemeId) {
		this.bjjSchemeId = bjjSchemeId;
	}
	
	public int getBjVisitId() {
		return bjVisitId;
	}

	public void setBjVisitId(int bjVisitId) {
		this.bjVisitId = bjVisitId;
	}

	public int getBjSchemeId() {
		return bjSchemeId;
	}

	public void setBjSchemeId(int bjSchemeId) {
		this.bjSchemeId = bjSchemeId;
	}

	/**
	 * Each plan group keeps its own person ID; bjPersonId and bjjPersonId are set separately.
	 */
	public int getBjjPersonId() {
		return bjjPersonId;
	}

	public void setBjjPersonId(int bjjPersonId) {
		this.bjjPersonId = bjjPersonId;
	}

	public String getBjjVisitTime() {
		return bjjVisitTime;
	}

	public void setBjjVisitTime(String bjjVisitTime) {
		this.bjjVisitTime = bjjVisitTime;
	}

	public int getBjPersonId() {
		return bjPersonId;
	}

	public void setBjPersonId(int bjPersonId) {
		this.bjPersonId = bjPersonId;
	}

	public String getBjVisitTime() {
		return bjVisitTime;
	}

	/**
	 * Stored as a string with no parsing, so the time format is whatever the caller supplies, and
	 * the bjj plan time follows the same rule.
	 */
	public void setBjVisitTime(String bjVisitTime) {
		this.bjVisitTime = bjVisitTime;
	}

	/**
	 * The scaled integer coordinates print as stored, not as degrees. Visitor, sign, range, start
	 * time, department and every plan field are left out, so shops that differ only in those print
	 * the same.
	 */
	@Override
	public String toString() {
		return "FormShop [mId=" + mId + ", mCustomerName=" + mCustomerName
				+ ", mCustomerCode=" + mCustomerCode + ", mLinkMan=" + mLinkMan
				+ ", mLinkMobile=" + mLinkMobile + ", mPostCode=" + mPostCode
				+ ", mCountyId=" + mCountyId + ", mStreet=" + mStreet
				+ ", mCustomerAddress=" + mCustomerAddress + ", position="
				+ position + ", mPolicyId=" + mPolicyId + ", mKaId=" + mKaId
				+ ", mChannelId=" + mChannelId + ", adscriptionManName="
				+ adscriptionManName
				+ ", mOneselfLinkman=" + mOneselfLinkman + ", mFranchiser="
				+ mFranchiser + ", mSaleCommodity=" + mSaleCommodity
				+ ",mCommodityCreateTime" + mCommodityCreateTime+", mS=" + mS + ", mX="
				+ mX + ", mY=" + mY + ", mDefined=" + mDefined + ", mFlag="
				+ mFlag + ", mTempId=" + mTempId + ", mPhotoId=" + mPhotoId
				+ ", mIsMainMan=" + mIsMainMan + ", mUpTime=" + mUpTime
				+ ", renameFlag=" + renameFlag
				+ ", mStatus=" + mStatus + ", adscriptionManId="
				+ adscriptionManId +", otherStaffList=" + otherStaffList+ ", haveRegisterPolicy=" + haveRegisterPolicy +"]";
	}
}

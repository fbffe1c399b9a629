/*
 * Holds one commodity row as read by CommodityDB.setForm: the ids of its standard and self-defined
 * sorts, name, scale, big and small units with their ratio and barcodes, shelf-life data, sort
 * number and change flag. It implements Serializable with a fixed serialVersionUID and has no
 * logic beyond its accessors.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

//商品
public class FormCommodity implements AppType, Serializable {
	private static final long serialVersionUID = 1L;
	private int mId;	//商品ID
	private int mSId;	//商品分类ID
	/**
	 * CommodityDB.setSaleCommodity copies this into sortid when grouping by the self-defined sort.
	 */
	private int mDsId;	//自定义商品分类ID
	private String mName = "";	//商品名称
	private String mScaleName = "";	//规格
	/**
	 * Read from the unitradio column. CommodityDB offers only the big unit when this is 1 or less,
	 * and returns 1 in its place when it is 0 or below.
	 */
	private int mUnitRatio;	//大小单位换算比
	private String mBigUnit = "";	//大单位
	private String mSmallUnit = "";	//小单位
	private int mType;	//商品类型
	private String mBigBarCode = "";	//大单位条码
	private String mSmallBarCode = "";	//小单位条码
	private int mHasTerm;	//是否有保质期
	private int mAlarmDays;	//预警天数
	private int mTermDays;	//保质期天数
	/**
	 * Primary sort key in CommodityDB.getCommodityList, and the value that getMinNoBySort takes
	 * the minimum of.
	 */
	private int mNo;	//排序号
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getSId() {
		return mSId;
	}

	public void setSId(int sId) {
		this.mSId = sId;
	}

	public int getDsId() {
		return mDsId;
	}

	public void setDsId(int dsId) {
		this.mDsId = dsId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getScaleName() {
		return mScaleName;
	}

	public void setScaleName(String scaleName) {
		this.mScaleName = scaleName;
	}

	public int getUnitRatio() {
		return mUnitRatio;
	}

	public void setUnitRatio(int unitRatio) {
		this.mUnitRatio = unitRatio;
	}

	public String getBigUnit() {
		return mBigUnit;
	}

	public void setBigUnit(String bigUnit) {
		this.mBigUnit = bigUnit;
	}

	public String getSmallUnit() {
		return mSmallUnit;
	}

	public void setSmallUnit(String smallUnit) {
		this.mSmallUnit = smallUnit;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getBigBarCode() {
		return mBigBarCode;
	}

	public void setBigBarCode(String bigBarCode) {
		this.mBigBarCode = bigBarCode;
	}

	public String getSmallBarCode() {
		return mSmallBarCode;
	}

	public void setSmallBarCode(String smallBarCode) {
		this.mSmallBarCode = smallBarCode;
	}

	public int getHasTerm() {
		return mHasTerm;
	}

	public void setHasTerm(int hasTerm) {
		this.mHasTerm = hasTerm;
	}

	public int getAlarmDays() {
		return mAlarmDays;
	}

	public void setAlarmDays(int alarmDays) {
		this.mAlarmDays = alarmDays;
	}

	public int getTermDays() {
		return mTermDays;
	}

	public void setTermDays(int termDays) {
		this.mTermDays = termDays;
	}

	public int getNo() {
		return mNo;
	}

	public void setNo(int no) {
		this.mNo = no;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

/*
 * Describes one piece of equipment placed at a shop: its id, the shop's id and name, device name,
 * asset code, model, date range, factory code and date, and a change flag. It has only plain
 * accessors, and string fields start as empty strings.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//门店设备
public class FormDevice implements AppType {
	private int mId;	//设备ID
	/**
	 * The shop name is stored next to the id rather than looked up, so it keeps whatever value was
	 * last set.
	 */
	private int mShopId;	//门店ID
	private String mShopName = "";	//门店名称
	private String mName = "";	//设备名称
	private String mCode = "";	//资产编码
	private String mModel = "";	//设备型号
	/**
	 * Dates are plain strings; no format is enforced and no check is made that the begin date
	 * comes before the end date.
	 */
	private String mBeginDate = "";	//开始日期
	private String mEndDate = "";	//结束日期
	private String mProductCode = "";	//出厂编码
	private String mProductDate = "";	//出厂日期
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getShopId() {
		return mShopId;
	}

	public void setShopId(int shopId) {
		this.mShopId = shopId;
	}

	public String getShopName() {
		return mShopName;
	}

	public void setShopName(String shopName) {
		this.mShopName = shopName;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String model) {
		this.mModel = model;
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

	public String getProductCode() {
		return mProductCode;
	}

	public void setProductCode(String productCode) {
		this.mProductCode = productCode;
	}

	public String getProductDate() {
		return mProductDate;
	}

	public void setProductDate(String productDate) {
		this.mProductDate = productDate;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

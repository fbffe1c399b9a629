/*
 * Plain data holder for one material placement in a promotion plan application: plan and shop ids,
 * material category and sub-category, SKU, date range and near and far photo references, with a
 * getter and setter for each.
 */
package com.zenvotec.crm.policy;

/**
 * 活动方案申请的一条投放（物料）
 */
public class FormPolicyApply {

	/**
	 * The ids default to 0 and the string fields to null until set; nothing here checks the date
	 * range or the photo values.
	 */
	private int caseId;	//方案id
	private int shopId;	//门店id
	private String materialType;	//物料类型
	private String secondMaterialType;	//物料小类
	private String sku;	//sku
	private String startDate;	//开始日期
	private String endDate;	//结束日期
	private String nearPhoto;	//近景照片
	private String farPhoto;	//远景照片

	public int getCaseId() {
		return caseId;
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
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

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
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

	public String getNearPhoto() {
		return nearPhoto;
	}

	public void setNearPhoto(String nearPhoto) {
		this.nearPhoto = nearPhoto;
	}

	public String getFarPhoto() {
		return farPhoto;
	}

	public void setFarPhoto(String farPhoto) {
		this.farPhoto = farPhoto;
	}
}

/*
 * Carries the upload fields built by BackChangeCommodityDB: bill code, total money, photo ids,
 * change date and the detail rows as JSON array text. Strings start as "" and the form as "[]", so
 * an upload with no records still has well-formed values. The "" defaults also let the
 * first-record checks in BackChangeCommodityDB test length() == 0.
 */
package com.zenvotec.crm.gm.backcommodityquery;

/**
 * 退货或换货上传内容：单号、金额、整单照片、换货日期及明细(form，JSON数组)
 */
public class UpBackChangeProtocol {
	private String mBackBillCode = "";
	private String mTotalMoney = "";
	private String mPhotoIds = "";
	private String mChangeDate = "";
	private String mForm = "[]";

	public String getBackBillCode() {
		return mBackBillCode;
	}

	public void setBackBillCode(String backBillCode) {
		this.mBackBillCode = backBillCode;
	}

	public String getTotalMoney() {
		return mTotalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.mTotalMoney = totalMoney;
	}

	public String getPhotoIds() {
		return mPhotoIds;
	}

	public void setPhotoIds(String photoIds) {
		this.mPhotoIds = photoIds;
	}

	public String getChangeDate() {
		return mChangeDate;
	}

	public void setChangeDate(String changeDate) {
		this.mChangeDate = changeDate;
	}

	public String getForm() {
		return mForm;
	}

	public void setForm(String form) {
		this.mForm = form;
	}
}

/*
 * Plain bean holding a photo's download URL, its capture time and a remark, all as strings that
 * default to empty.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//照片下载地址
public class FormPhotoUrlInfo implements AppType {
	private String mPhotoUrl = "";	//照片地址
	/**
	 * Kept as text; no time format is parsed or checked here.
	 */
	private String mPhotoTime = "";	//拍照时间
	private String mRemark = "";	//备注

	public String getPhotoUrl() {
		return mPhotoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.mPhotoUrl = photoUrl;
	}

	public String getPhotoTime() {
		return mPhotoTime;
	}

	public void setPhotoTime(String photoTime) {
		this.mPhotoTime = photoTime;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}
}

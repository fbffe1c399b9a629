/*
 * Holds one row of the photo-address answer: the upload id and its download address, filled by the
 * parser in UpGeneralPhotoUrlQueryProtocol.
 */
package com.zenvotec.crm;

/**
 * 通用照片地址查询的应答行（DnGeneralPhotoUrlQuery）
 */
public class DnGeneralPhotoUrlQueryProtocol {

	private String photoId;	//照片上传id
	private String photoUrl;	//照片下载地址

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}

/*
 * Plain record for one upload row: the JSON payload, its module type and index, and the photo ids
 * that go with it. The getters keep the m prefix in their names. mIsUpload has only a setter, so
 * this class never reads it back.
 */
package com.zenvotec.crm.declaresign;

/**
 * UploadInstanceDataDB中一条待上传记录
 */
public class UploadInstanceInfo {
	private String mID; // 记录ID
	private String mData; // 上传数据(JSON字符串)
	private int mIndex; // 模块内的索引
	private int mModelType; // 模块类型
	private String mPhotoId; // 照片ID，以;分隔
	private int mIsUpload; // 是否已上传

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		this.mID = id;
	}

	public String getmData() {
		return mData;
	}

	public void setmData(String data) {
		this.mData = data;
	}

	public int getmIndex() {
		return mIndex;
	}

	public void setmIndex(int index) {
		this.mIndex = index;
	}

	public int getmModelType() {
		return mModelType;
	}

	public void setmModelType(int modelType) {
		this.mModelType = modelType;
	}

	public String getmPhotoId() {
		return mPhotoId;
	}

	public void setmPhotoId(String photoId) {
		this.mPhotoId = photoId;
	}

	public void setmIsUpload(int isUpload) {
		this.mIsUpload = isUpload;
	}
}

/*
 * Mutable state of one photo being uploaded in segments, read field by field by
 * PhotoUploadProtocol.startSendPhoto to build each request.
 */
package com.zenvotec.crm.photomanage;

/**
 * 正在上传的一张照片：上传id、类型(业务类型*256+子类型)、照片数据及当前发送位置、
 * 备注(GBK，定长)、拍照时间和拍照位置
 */
public class PhotoUploadInfo {
	/** 备注的字节数：MultiPhotoActivity/SinglePhotoActivity最多20个汉字 */
	public static final int REMARK_LEN = 40;
	public String mPhotoId;
	public int mType;
	public byte[] mPhotodatas;
	public int mOffset;
	public int mDatalen;
	public int mTotalLen;
	public byte[] mRemarks = new byte[REMARK_LEN];
	public String mTime = "";
	public byte mGpsState;
	public int mLon;
	public int mLat;
}

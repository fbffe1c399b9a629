/*
 * Carries the photo URL list that UpPhotoUrlQueryProtocol's parser builds, through the framework's
 * AppType-based callback. The setter stores the given list reference, and the list is null until
 * set.
 */
package com.zenvotec.crm.visit.todaycheck;

import com.zenvotec.crm.basicinfo.FormPhotoUrlInfo;
import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;

/**
 * 照片URL查询结果：与请求的照片ID一一对应
 */
public class DnPhotoUrlArray implements AppType {
	private ArrayList<FormPhotoUrlInfo> photoUrlArray;

	public ArrayList<FormPhotoUrlInfo> getPhotoUrlArray() {
		return photoUrlArray;
	}

	public void setPhotoUrlArray(ArrayList<FormPhotoUrlInfo> photoUrlArray) {
		this.photoUrlArray = photoUrlArray;
	}
}

/*
 * Process-wide holder of photo data shared by the photo detail and photo browsing screens: one
 * list of PhotoDetail entries, each with a shop's name, address, photo ids and an id-to-URL map.
 */
package com.zenvotec.crm.photomanage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片详情与图片浏览共享的照片数据：每项为一个门店的照片上传id及其下载地址
 */
public class PhotoData {
	private static PhotoData mInstance;
	private ArrayList<PhotoDetail> mData = new ArrayList<PhotoDetail>();

	public static PhotoData getInstance() {
		if (mInstance == null) {
			mInstance = new PhotoData();
		}
		return mInstance;
	}

	public ArrayList<PhotoDetail> getData() {
		// Returns the live list, so callers add and remove entries in place.
		return mData;
	}

	public void releaseMe() {
		// Empties the list but keeps the instance, so later getInstance calls return the same
		// holder, now empty.
		mData.clear();
	}

	public static class PhotoDetail {
		private String mShopName;
		private String mShopAddress;
		private List<String> mPhotoIds = new ArrayList<String>();
		private HashMap<String, String> mUrlMap = new HashMap<String, String>();

		public String getShopName() {
			return mShopName;
		}

		public void setShopName(String shopName) {
			mShopName = shopName;
		}

		public String getShopAddress() {
			return mShopAddress;
		}

		public void setShopAddress(String shopAddress) {
			mShopAddress = shopAddress;
		}

		public List<String> getPhotoIds() {
			return mPhotoIds;
		}

		public void setPhotoIds(List<String> photoIds) {
			mPhotoIds = photoIds;
		}

		/**
		 * 照片上传id到下载地址
		 */
		public HashMap<String, String> getUrlMap() {
			return mUrlMap;
		}
	}
}

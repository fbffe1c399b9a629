/*
 * Plain bean pairing a store ID with one display barcode and a change flag.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//门店陈列条码
public class FormDisplayBarcode implements AppType {
	private int mId;	//门店ID
	private String mBarcode = "";	//陈列条码
	/**
	 * Starts at 0, outside the three listed codes, until setFlag is called.
	 */
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getBarcode() {
		return mBarcode;
	}

	public void setBarcode(String barcode) {
		this.mBarcode = barcode;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

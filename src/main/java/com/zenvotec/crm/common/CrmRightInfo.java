/*
 * Serializable value describing one function right: its right code, display name, two icon ids and
 * the screen class name. After construction only the first icon can be changed.
 */
package com.zenvotec.crm.common;

import java.io.Serializable;

/**
 * 功能权限：权限码、名称、两种界面风格的图标及打开的界面类名
 */
public class CrmRightInfo implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String mFunctionStr;
	private String mName;
	private int mImage1;
	private int mImage2;
	private String mPacketName;

	public CrmRightInfo(String functionStr, String name, int image1, int image2, String packetName) {
		mFunctionStr = functionStr;
		mName = name;
		mImage1 = image1;
		mImage2 = image2;
		mPacketName = packetName;
	}

	public String getFunctionStr() {
		return mFunctionStr;
	}

	public String getName() {
		return mName;
	}

	public int getImage1() {
		return mImage1;
	}

	/**
	 * The only setter, so image1 can be swapped at runtime while every other field keeps its
	 * constructor value.
	 */
	public void setImage1(int image1) {
		mImage1 = image1;
	}

	public int getImage2() {
		return mImage2;
	}

	public String getPacketName() {
		return mPacketName;
	}
}

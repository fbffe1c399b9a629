/*
 * Holds one field definition from the store scheme. ShopSchemeDB fills it from a table row, and
 * the store pages read its canmodify and isdefine flags to decide editability and where the value
 * is stored.
 */
package com.zenvotec.crm.shopmanage;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 门店方案的字段定义：基础数据ShopScheme下发，保存在table_basic_shopscheme中
 */
public class ShopSchemeDefineInfo implements AppType, Serializable {
	/**
	 * A fixed serialVersionUID keeps the serialized form stable across builds of this class.
	 */
	private static final long serialVersionUID = 1L;
	private String mMarkId;		// 字段标识
	private String mName;		// 字段名称
	private String mType;		// 控件类型
	private String mArgs;		// 控件参数(json)
	private int mIsMust;		// 1:必填
	private int mCanModify;		// 1:可修改
	private int mShowNo;		// 显示顺序
	/**
	 * When 1, ModifyShopBasicInfoActivity looks the value up in the shop's defined JSON instead of
	 * the fixed FormShop fields.
	 */
	private int mIsDefined;		// 1:自定义字段(保存在defined中)

	public String getMarkId() {
		return mMarkId;
	}

	public void setMarkId(String markId) {
		this.mMarkId = markId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getArgs() {
		return mArgs;
	}

	public void setArgs(String args) {
		this.mArgs = args;
	}

	public int getIsMust() {
		return mIsMust;
	}

	public void setIsMust(int isMust) {
		this.mIsMust = isMust;
	}

	public int getCanModify() {
		return mCanModify;
	}

	public void setCanModify(int canModify) {
		this.mCanModify = canModify;
	}

	public int getShowNo() {
		return mShowNo;
	}

	public void setShowNo(int showNo) {
		this.mShowNo = showNo;
	}

	public int getIsDefined() {
		return mIsDefined;
	}

	public void setIsDefined(int isDefined) {
		this.mIsDefined = isDefined;
	}
}

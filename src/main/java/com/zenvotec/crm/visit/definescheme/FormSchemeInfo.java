/*
 * Mutable holder for one custom form scheme row together with the list of its field definitions.
 * Every accessor only reads or writes its field, with no checks or defaults, so the ints read 0
 * and the strings and field list read null until they are set. An instance is Java-serializable
 * together with its fields.
 */
package com.zenvotec.crm.visit.definescheme;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义表单方案（table_basic_formscheme）及其字段
 */
public class FormSchemeInfo implements AppType, Serializable {
	/**
	 * Fixed version for Java serialization. Changing it makes instances serialized under the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int mSchemeId; // 方案ID
	private String mRightCode; // 对应的功能权限
	private int mNeedShop; // 是否需先选门店：1需要
	private String mName; // 方案名称
	private int mShopRange; // 门店范围
	private int mShopSource; // 门店来源
	private String mEventCode; // 脚本事件
	private String mLayout; // 布局
	private List<SchemeFieldInfo> mFields; // 方案字段

	public int getSchemeId() {
		return mSchemeId;
	}

	public void setSchemeId(int schemeId) {
		this.mSchemeId = schemeId;
	}

	public String getRightCode() {
		return mRightCode;
	}

	public void setRightCode(String rightCode) {
		this.mRightCode = rightCode;
	}

	public int getNeedShop() {
		return mNeedShop;
	}

	public void setNeedShop(int needShop) {
		this.mNeedShop = needShop;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getShopRange() {
		return mShopRange;
	}

	public void setShopRange(int shopRange) {
		this.mShopRange = shopRange;
	}

	public int getShopSource() {
		return mShopSource;
	}

	public void setShopSource(int shopSource) {
		this.mShopSource = shopSource;
	}

	public String getEventCode() {
		return mEventCode;
	}

	public void setEventCode(String eventCode) {
		this.mEventCode = eventCode;
	}

	public String getLayout() {
		return mLayout;
	}

	public void setLayout(String layout) {
		this.mLayout = layout;
	}

	public List<SchemeFieldInfo> getFields() {
		return mFields;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getFields. Serializing the scheme needs both the list implementation and its SchemeFieldInfo
	 * elements to be serializable.
	 */
	public void setFields(List<SchemeFieldInfo> fields) {
		this.mFields = fields;
	}
}

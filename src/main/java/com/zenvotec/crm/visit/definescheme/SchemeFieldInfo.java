/*
 * Plain mutable holder for one field of a custom form scheme, kept in FormSchemeInfo's field list.
 * Getters return exactly what the setters stored, or 0 or null before any set, and the object
 * serializes along with its parent scheme.
 */
package com.zenvotec.crm.visit.definescheme;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 自定义表单方案的一个字段（table_basic_schemefield）
 */
public class SchemeFieldInfo implements AppType, Serializable {
	private static final long serialVersionUID = 1L;

	private String mMarkId; // 字段唯一标识
	private String mIdentifier; // 标识符
	private String mName; // 名称
	private String mType; // 控件类型
	/**
	 * Kept as raw text. Nothing here parses or checks the JSON, so readers must cope with null or
	 * malformed values.
	 */
	private String mArgs; // 控件参数(JSON)
	private int mIsMust; // 是否必填：1必填
	private String mEventCode; // 脚本事件

	public String getMarkId() {
		return mMarkId;
	}

	public void setMarkId(String markId) {
		this.mMarkId = markId;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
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

	public String getEventCode() {
		return mEventCode;
	}

	public void setEventCode(String eventCode) {
		this.mEventCode = eventCode;
	}
}

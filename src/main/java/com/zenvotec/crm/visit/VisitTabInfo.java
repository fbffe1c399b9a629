/*
 * Plain holder for one tab of a visit step: its id, the scheme and step it belongs to, its name
 * (used as the tab title), and its fields.
 */
package com.zenvotec.crm.visit;

import com.zenvotec.framework.common.AppType;

import java.util.List;

/**
 * 拜访步骤下的Tab页及其字段
 */
public class VisitTabInfo implements AppType {
	private int mId;
	private int mSchemeId;
	private int mStepId;
	private String mName;
	/**
	 * Held by reference and null until setFields is called.
	 */
	private List<VisitFieldInfo> mFields;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getSchemeId() {
		return mSchemeId;
	}

	public void setSchemeId(int schemeId) {
		this.mSchemeId = schemeId;
	}

	public int getStepId() {
		return mStepId;
	}

	public void setStepId(int stepId) {
		this.mStepId = stepId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public List<VisitFieldInfo> getFields() {
		return mFields;
	}

	public void setFields(List<VisitFieldInfo> fields) {
		this.mFields = fields;
	}
}

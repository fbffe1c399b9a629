/*
 * Holds one stored list row, keyed by visit id, step id and row id, with its name and a value
 * string. ExpandRecordDB fills it when reading and reads it when saving. Fields stay null or zero
 * until set.
 */
package com.zenvotec.crm.expandelist;

/**
 * 封装列表的一行采集记录，value为该行的JSON数组[id, name, 各采集项...]
 */
public class FormExpandRecord {
	private String mVisitId;
	private int mStepId;
	private int mId;
	private String mName;
	/**
	 * Kept as the stored text; nothing here parses or checks the JSON.
	 */
	private String mValue;

	public String getVisitId() {
		return mVisitId;
	}

	public void setVisitId(String visitId) {
		this.mVisitId = visitId;
	}

	public int getStepId() {
		return mStepId;
	}

	public void setStepId(int stepId) {
		this.mStepId = stepId;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		this.mValue = value;
	}
}

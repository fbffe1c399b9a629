/*
 * Holds a visit's id with two parallel lists: the flag at index i belongs to the step id at index
 * i.
 */
package com.zenvotec.crm.visit;

import java.util.ArrayList;

/**
 * 一次拜访各步骤的执行状态，步骤ID与状态两个列表一一对应
 */
public class VisitRecStatusInfo {
	private String mVisitId;
	private ArrayList<Integer> mStepIDList = new ArrayList<Integer>();
	private ArrayList<Integer> mFlagList = new ArrayList<Integer>();

	public String getVisitId() {
		return mVisitId;
	}

	public void setVisitId(String visitId) {
		this.mVisitId = visitId;
	}

	public ArrayList<Integer> getStepIDList() {
		return mStepIDList;
	}

	/**
	 * This replaces the list itself, so the caller must keep both lists the same length.
	 */
	public void setStepIDList(ArrayList<Integer> stepIDList) {
		this.mStepIDList = stepIDList;
	}

	public ArrayList<Integer> getFlagList() {
		return mFlagList;
	}

	public void setFlagList(ArrayList<Integer> flagList) {
		this.mFlagList = flagList;
	}
}

/*
 * Holds one visit-process record as an AppType bean: a step id, a process key and its value, both
 * strings. It has no logic beyond storing and returning them.
 */
package com.zenvotec.crm.visit.todaycheck;

import com.zenvotec.framework.common.AppType;

/**
 * 已拜访的拜访过程记录（table_work_visitprocrec的一行）
 */
public class FormVisitProcRec implements AppType {
	private int stepId; // 步骤ID
	private String proc; // 过程标识
	private String value; // 值

	public int getStepId() {
		return stepId;
	}

	public void setStepId(int stepId) {
		this.stepId = stepId;
	}

	public String getProc() {
		return proc;
	}

	public void setProc(String proc) {
		this.proc = proc;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

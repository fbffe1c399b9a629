/*
 * Holds one "other" record of a visit as a plain AppType bean. It links the visit id and step id
 * to a type number and free-text content. It has no behaviour beyond storing and returning these
 * values.
 */
package com.zenvotec.crm.visit.todaycheck;

import com.zenvotec.framework.common.AppType;

/**
 * 已拜访的其他记录（table_work_visitother的一行）
 */
public class FormVisitOtherRec implements AppType {
	private String visitId; // 拜访ID
	private int stepId; // 步骤ID
	private int type; // VisitOtherDB.VisitOtherType序号
	private String content; // 内容

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public int getStepId() {
		return stepId;
	}

	public void setStepId(int stepId) {
		this.stepId = stepId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

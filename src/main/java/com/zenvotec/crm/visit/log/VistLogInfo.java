/*
 * Plain holder for one user's visit log for a day. The date and commit time stay as unparsed
 * strings, and nothing here enforces one record per user per day.
 */
package com.zenvotec.crm.visit.log;

/**
 * 拜访日志：一个用户一天一条
 */
public class VistLogInfo {
	/**
	 * Reads 0 until set. Unlike the scheme classes, this class is not Serializable.
	 */
	private int userId; // 用户ID
	private String date; // 日期
	private String commitTime; // 提交时间
	private String highlight; // 市场亮点
	private String problem; // 市场问题
	private String remark; // 备注

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCommitTime() {
		return commitTime;
	}

	public void setCommitTime(String commitTime) {
		this.commitTime = commitTime;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}

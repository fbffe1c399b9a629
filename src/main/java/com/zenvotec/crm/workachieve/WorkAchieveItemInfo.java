/*
 * Holds one work-achievement record as a Serializable bean, so it can be passed between screens
 * intact. It stores the record number, type, detail, photo ids, time, upload state and visit id.
 * It has no logic of its own.
 */
package com.zenvotec.crm.workachieve;

import java.io.Serializable;

/**
 * 一条工作成果：记录号、类型、内容、照片上传id(以";"分隔)、登记时间、上传状态和所属visitId
 */
public class WorkAchieveItemInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String type;
	private String detail;
	private String photo;
	private String time;
	/**
	 * Upload state is an int code; this class gives the values no meaning.
	 */
	private int upload;
	private String visitId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUpload() {
		return upload;
	}

	public void setUpload(int upload) {
		this.upload = upload;
	}

	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}
}

/*
 * Holds one control definition of a defined step: mark id, name, type, argument string and an edit
 * flag, set through setters and returned unchanged.
 */
package com.zenvotec.crm.visit;

/**
 * 自定义物料步骤参数中的一个控件定义
 */
public class DefineControl {
	private String mMarkId;
	private String mName;
	private String mType;
	private String mArgs;
	/**
	 * Int flag; this class gives no meaning to its values.
	 */
	private int mCanEdit;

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

	public int getCanEdit() {
		return mCanEdit;
	}

	public void setCanEdit(int canEdit) {
		this.mCanEdit = canEdit;
	}
}

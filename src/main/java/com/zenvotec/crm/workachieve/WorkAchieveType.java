/*
 * Describes one kind of work achievement read from basic data. The fields hold what an entry
 * screen needs: label, hint, input kind, type code, photo requirement and maximum length. The
 * class only stores and returns these values.
 */
package com.zenvotec.crm.workachieve;

/**
 * 工作成果类型(基础数据WorkAchieveType/ManagerAchieveType)：名称、输入提示、输入类型(Number为数字)、
 * 类型代码、是否必须拍照和录入上限
 */
public class WorkAchieveType {
	private String hint;
	private String name;
	private String inputType;
	private String type;
	/**
	 * Stored as an int rather than a boolean, so callers compare it against a number.
	 */
	private int isMustPhoto;
	private int maxLen;

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIsMustPhoto() {
		return isMustPhoto;
	}

	public void setIsMustPhoto(int isMustPhoto) {
		this.isMustPhoto = isMustPhoto;
	}

	public int getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}
}

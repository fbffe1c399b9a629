/*
 * Holds one row of the achievement table as four strings, parsed from the answer JSON by
 * AchieveQueryProtocol.
 */
package com.zenvotec.crm.achievequery;

import java.io.Serializable;

/**
 * 业绩表的一行：项目及其数值(客户经理)或两列数据(业代)；第一行为表头
 */
public class DnAchieveQueryProtocol implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All fields start as empty strings, so keys missing from the JSON read as "" rather than
	 * null.
	 */
	private String item = "";
	private String data1 = "";
	private String data2 = "";
	private String value = "";

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

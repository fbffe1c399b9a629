/*
 * One custom-layout row as an ordered list of FormLayoutRow cells.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;
import java.util.List;

//自定义布局的一行
public class FormLayout implements AppType {
	/**
	 * getRow returns the live list, not a copy.
	 */
	private List<FormLayoutRow> mRow = new ArrayList<FormLayoutRow>();	//该行的控件

	public List<FormLayoutRow> getRow() {
		return mRow;
	}

	public void setRow(List<FormLayoutRow> row) {
		this.mRow = row;
	}
}

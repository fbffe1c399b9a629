/*
 * Carries one print-template field between the server reply and the local bill-print table, using
 * plain getters and setters with no validation. String fields start empty, so getters do not
 * return null by default. Int fields start at 0, which matches none of the contentType or flag
 * values the class comment names, so a record with unset fields falls outside every named case.
 */
package com.zenvotec.crm.basicinfo.printbill;

import com.zenvotec.framework.common.AppType;

/**
 * 单据打印模板的一个字段 (BillPrintScheme): one row of table_basic_billprint as the server sends it.
 * contentType 1/2/3 places the field in head, body or foot; flag 3 deletes the row with this
 * fieldId.
 */
public class FormBillPrintInfo implements AppType {
	private int billType;
	private String fieldName = "";
	private String labelName = "";
	private int fieldType;
	private int contentType;
	/**
	 * An int used as a switch; the class does not restrict it to 0 or 1.
	 */
	private int isPrintLabel;
	private int format;
	private int sn;
	/**
	 * Must be filled on delete records too, since deletion is tied to this value.
	 */
	private int fieldId;
	private int flag;

	public int getBillType() {
		return billType;
	}

	public void setBillType(int billType) {
		this.billType = billType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getIsPrintLabel() {
		return isPrintLabel;
	}

	public void setIsPrintLabel(int isPrintLabel) {
		this.isPrintLabel = isPrintLabel;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}

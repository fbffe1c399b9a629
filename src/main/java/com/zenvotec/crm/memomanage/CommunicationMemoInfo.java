/*
 * One communication memo, used by both the memo table and the dealer-communication table. type and
 * content start as empty strings, and _ID stays 0 unless the memo is read from
 * CommunicationMemoDB.
 */
package com.zenvotec.crm.memomanage;

import java.io.Serializable;

/**
 * 一条沟通备忘：本地记录号、沟通类型和内容
 */
public class CommunicationMemoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int _ID;
	private String type = "";
	private String content = "";

	public int get_ID() {
		return _ID;
	}

	public void set_ID(int id) {
		_ID = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

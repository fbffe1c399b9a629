/*
 * Holds one schedule comment and its reply. It is Serializable so it can be passed in intents or
 * bundles. UpCommonetProtocol reads the id together with either the comment text or the reply
 * text, depending on the operation.
 */
package com.zenvotec.crm.weekschedule;

import java.io.Serializable;

/**
 * 日程的互动点评：点评编号、点评内容及时间、回复内容及时间
 */
public class FormComment implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Text fields start as empty strings, so an untouched comment reads as "" rather than null; a
	 * setter can still store null.
	 */
	private String content = "";
	private String time = "";
	private String replyContent = "";
	private String replyTime = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
}

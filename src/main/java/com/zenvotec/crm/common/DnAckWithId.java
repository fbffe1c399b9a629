/*
 * Serializable holder for a generic server acknowledgement: a result code, a record id and a
 * message, plus a toString for logging.
 */
package com.zenvotec.crm.common;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 服务器通用应答：结果（1 成功）、记录号与提示信息
 */
public class DnAckWithId implements AppType, Serializable {
	private static final long serialVersionUID = 1L;
	private int ack;
	private int id;
	/**
	 * Unlike the holders that default strings to empty, msg stays null until it is set.
	 */
	private String msg;

	public int getAck() {
		return ack;
	}

	public void setAck(int ack) {
		this.ack = ack;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		// msg is concatenated directly, so a null message prints as "null".
		return "DnAckWithId [ack=" + ack + ", id=" + id + ", msg=" + msg + "]";
	}
}

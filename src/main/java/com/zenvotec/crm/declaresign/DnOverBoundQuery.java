/*
 * Has no fields of its own; the class only marks the record type as Serializable.
 */
package com.zenvotec.crm.declaresign;

import java.io.Serializable;

/**
 * 越界提醒中的一条记录；MainFragment把这些记录作为Serializable列表交给越界提醒界面
 */
public class DnOverBoundQuery implements Serializable {
	private static final long serialVersionUID = 1L;
}

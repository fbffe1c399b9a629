/*
 * Wrapper for a decoded list; the query parser always sets data to a non-null ArrayList. The
 * wrapper serializes only when its elements are Serializable too.
 */
package com.zenvotec.crm.declareaffair;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务器列表应答
 */
public class DnArrayAck<T> implements AppType, Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<T> data;

	public ArrayList<T> getData() {
		return data;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "DnArrayAck [data=" + data + "]";
	}
}

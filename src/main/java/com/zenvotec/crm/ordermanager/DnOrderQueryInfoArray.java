/*
 * Holds a list of order query results as DnOrderQueryProtocol entries in an AppType bean; the
 * setter stores the given list reference as is.
 */
package com.zenvotec.crm.ordermanager;

import com.zenvotec.framework.common.AppType;

import java.util.List;

public class DnOrderQueryInfoArray implements AppType {
	private List <DnOrderQueryProtocol > queryOrderResultList;

	public List<DnOrderQueryProtocol> getQueryOrderResultList() {
		return queryOrderResultList;
	}

	public void setQueryOrderResultList(
			List<DnOrderQueryProtocol> mQueryOrderResultList) {
		this.queryOrderResultList = mQueryOrderResultList;
	}
}

/*
 * Carries the SalesWorkStatusQueryInfo rows of one reply as an AppType. The list starts empty, so
 * a reply whose array fails to parse still gives an empty list. The setter stores the given
 * reference as is.
 */
package com.zenvotec.crm.declaresign;

import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务员工作状况查询应答，交给Informer
 */
public class SalesWorkStatusQueryList implements AppType {
	private List<SalesWorkStatusQueryInfo> mSalesWorkStatusQueryInfos = new ArrayList<SalesWorkStatusQueryInfo>();

	public List<SalesWorkStatusQueryInfo> getSalesWorkStatusQueryInfos() {
		return mSalesWorkStatusQueryInfos;
	}

	public void setSalesWorkStatusQueryInfos(List<SalesWorkStatusQueryInfo> infos) {
		this.mSalesWorkStatusQueryInfos = infos;
	}

	@Override
	public String toString() {
		return "SalesWorkStatusQueryList [mSalesWorkStatusQueryInfos=" + mSalesWorkStatusQueryInfos + "]";
	}
}

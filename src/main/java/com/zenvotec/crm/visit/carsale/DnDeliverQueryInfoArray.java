/*
 * Holds the orders parsed from one DnDeliveryQuery reply. The list starts empty, and the setter
 * keeps the given list itself, not a copy.
 */
package com.zenvotec.crm.visit.carsale;

import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;
import java.util.List;

/**
 * 送货单查询结果
 */
public class DnDeliverQueryInfoArray implements AppType {
	private List<DnDeliveryQueryProtocol> mArrayList = new ArrayList<DnDeliveryQueryProtocol>();

	public List<DnDeliveryQueryProtocol> getArrayList() {
		return mArrayList;
	}

	public void setArrayList(List<DnDeliveryQueryProtocol> list) {
		this.mArrayList = list;
	}
}

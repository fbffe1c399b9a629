/*
 * Holds one page of nearby shops; the list is stored and returned as given, so it stays null until
 * a list is set.
 */
package com.zenvotec.crm.visit;

import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;

/**
 * 周边门店查询结果：一页门店
 */
public class DnNearbyShopArray implements AppType {
	private ArrayList<DnNearbyShopQuery> nearbyShopList;

	public ArrayList<DnNearbyShopQuery> getNearbyShopList() {
		return nearbyShopList;
	}

	public void setNearbyShopList(ArrayList<DnNearbyShopQuery> nearbyShopList) {
		this.nearbyShopList = nearbyShopList;
	}
}

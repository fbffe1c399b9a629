/*
 * Wraps the FormShop list returned by a shop query. The list starts empty, and the setter replaces
 * it with the caller's list instead of copying it.
 */
package com.zenvotec.crm.shopmanage;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.framework.common.AppType;

import java.util.ArrayList;

/**
 * 门店查询的应答：查询到的门店列表
 */
public class DnFormShopArray implements AppType {
	private ArrayList<FormShop> mQueryFormShopResultList = new ArrayList<FormShop>();

	public ArrayList<FormShop> getQueryFormShopResultList() {
		return mQueryFormShopResultList;
	}

	public void setQueryFormShopResultList(ArrayList<FormShop> list) {
		this.mQueryFormShopResultList = list;
	}
}

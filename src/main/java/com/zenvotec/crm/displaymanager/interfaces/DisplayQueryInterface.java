/*
 * Holds the JSON key names DisplayQueryParser reads from each shop display record, plus the key of
 * the object that carries a reply's total count.
 */
package com.zenvotec.crm.displaymanager.interfaces;

public interface DisplayQueryInterface {
	/**
	 * 商店名称
	 */
	public final static String SHOP_NAME = "shopName";	
	/**
	 * 商店地址
	 */
	public final static String SHOP_ADDRESS = "shopAddress";
	/**
	 * 商店ID
	 */
	public final static String SHOP_ID = "shopId";
	/**
	 * 下发日期
	 */
	public final static String PUT_DATE = "putDate";	
	/**
	 * 总数
	 */
	public final static String TOTAL_COUNT = "totalCount";	
}

/*
 * Holds the JSON key names HistoryDisplayParser reads from each history record and from the count
 * object. STATE is read as an int and the other record keys as strings.
 */
package com.zenvotec.crm.displaymanager.interfaces;

public interface HistoryDisplayInterface {
	/**
	 * 登记单号
	 */
	public final static String REGISTER_NO = "registerNo"; 
	/**
	 * 业务类型
	 */
	public final static String FLOW_TYPE = "flowType";
	/**
	 * 上刊日期
	 */
	public final static String START_DATE = "startDate";
	/**
	 * 下刊日期
	 */
	public final static String END_DATE = "endDate";
	/**
	 * 商店名
	 */
	public final static String NAME = "name";
	/**
	 * 费用类型
	 */
	public final static String FEE_TYPE = "feeType";
	/**
	 * 状态
	 */
	public final static String STATE = "state";	
	/**
	 * 总数
	 */
	public final static String TOTAL_COUNT = "totalCount";	
}

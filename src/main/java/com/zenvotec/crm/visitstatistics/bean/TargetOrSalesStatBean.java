/*
 * Holds one row of visit statistics (a name, a day figure, a month plan and a month figure, all as
 * strings) plus a list of rows of the same type. The protocol parsers build a wrapper instance
 * whose only filled field is that list. Each element comes from fastjson mapping the keys of a
 * JSON array element onto these setters.
 */
package com.zenvotec.crm.visitstatistics.bean;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;
import java.util.List;

public class TargetOrSalesStatBean implements AppType,  Serializable{
	
	private static final long serialVersionUID = -7109007292676842433L;
	/**
	 * Filled only on the wrapper bean the parsers return; the elements themselves leave it null
	 * unless the JSON nests a matching key.
	 */
	private List <TargetOrSalesStatBean> dnTargetOrSalesStatList; //销售指标统计列表
	private String name;
	private String dayStat;
	private String monthPlan;
	private String monthStat;
	
	public List <TargetOrSalesStatBean> getDnTargetOrSalesStatList() {
		return dnTargetOrSalesStatList;
	}
	public void setDnTargetOrSalesStatList(
			List <TargetOrSalesStatBean> dnTargetOrSalesStatList) {
		this.dnTargetOrSalesStatList = dnTargetOrSalesStatList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDayStat() {
		return dayStat;
	}
	public void setDayStat(String dayStat) {
		this.dayStat = dayStat;
	}
	public String getMonthPlan() {
		return monthPlan;
	}
	public void setMonthPlan(String monthPlan) {
		this.monthPlan = monthPlan;
	}
	
	public String getMonthStat() {
		return monthStat;
	}
	public void setMonthStat(String monthStat) {
		this.monthStat = monthStat;
	}
}

/*
 * Serializable holder for one item of a shop-profile answer: the commodity id on sale, the id of
 * the responsible staff member, and a string of other staff ids, each reached through a plain
 * getter and setter.
 */
package com.zenvotec.crm.visit.bean;

import java.io.Serializable;

/**
 * 门店档案查询(联系人、负责销售代表、销售商品)的应答项
 */
public class ShopDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mSaleCommodity;		// 在售商品id
	private int mAdscriptionManId;	// 负责员工id
	/**
	 * Kept as the raw delimited string; nothing here splits it, so an empty or null value passes
	 * through unchanged.
	 */
	private String mOtherStaffList;	// 其他负责员工id, ";"分隔

	public int getSaleCommodity() {
		return mSaleCommodity;
	}

	public void setSaleCommodity(int saleCommodity) {
		this.mSaleCommodity = saleCommodity;
	}

	public int getAdscriptionManId() {
		return mAdscriptionManId;
	}

	public void setAdscriptionManId(int adscriptionManId) {
		this.mAdscriptionManId = adscriptionManId;
	}

	public String getOtherStaffList() {
		return mOtherStaffList;
	}

	public void setOtherStaffList(String otherStaffList) {
		this.mOtherStaffList = otherStaffList;
	}
}

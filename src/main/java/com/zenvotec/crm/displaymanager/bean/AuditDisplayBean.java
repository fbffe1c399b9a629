/*
 * One audit row, read from and written to the audit table and bundled into the visit upload. All
 * ids are ints and the photo reference is a string, and there are no checks or defaults beyond
 * Java's zero and null.
 */
package com.zenvotec.crm.displaymanager.bean;

/**
 * 稽核记录（AuditDisplayDB 的一行，拜访上传时组成稽核数据）
 */
public class AuditDisplayBean {

	/**
	 * Only 3 and 6 are documented; any other int is stored unchanged.
	 */
	private int type;	//模块，3为赠品，6为终端陈列
	/**
	 * Unset ids stay 0, so a row built without setRegisterId or setOrderId reports 0 for them.
	 */
	private int registerId;	//登记id
	private int orderId;	//单号
	private int result;	//稽核结果
	private int shopId;	//门店id
	private int commodity;	//商品id
	private int num;	//数量
	private String remark;	//备注
	private String photoId;	//照片id

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRegisterId() {
		return registerId;
	}

	public void setRegisterId(int registerId) {
		this.registerId = registerId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getCommodity() {
		return commodity;
	}

	public void setCommodity(int commodity) {
		this.commodity = commodity;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
}

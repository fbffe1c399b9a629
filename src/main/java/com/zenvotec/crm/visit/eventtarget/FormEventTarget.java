package com.zenvotec.crm.visit.eventtarget;

import com.zenvotec.framework.common.AppType;

import java.io.Serializable;

/**
 * 定义终端形象数据
 * 
 */
public class FormEventTarget implements AppType, Serializable {

	/**
	 * 序列化参数
	 */
	private static final long serialVersionUID = 846521979742745256L;
	/**
	 * 拜访ID
	 */
	private String visitId = "";
	/**
	 * 门店ID
	 */
	private int shopId;
	/**
	 * 形象类型ID
	 */
	private int typeId;
	/**
	 * 形象类型
	 */
	private String type = "";
	/**
	 * 检查状态
	 */
	private int isChecked;
	/**
	 * 达标状态
	 */
	private int isQualified = -1;
	/**
	 * 照片ID
	 */
	private String photoId = "";

	/**
	 * 功能：获取拜访ID
	 * @return 拜访ID
	 */
	public String getVisitId() {
		// Returns the stored value as is; the "" default holds only until setVisitId is called,
		// and null is kept if passed in.
		return visitId;
	}
	/**
	 * 功能：设置拜访ID
	 * @param visitId 拜访ID
	 */
	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}
	
	/**
	 * 功能：获取门店ID
	 * @return 门店ID
	 */
	public int getShopId() {
		return shopId;
	}
	/**
	 * 功能：设置门店ID
	 * @param shopId 门店ID
	 */
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	
	/**
	 * 功能：获取形象类型ID
	 * @return 形象类型ID
	 */
	public int getTypeId() {
		return typeId;
	}
	/**
	 * 功能：设置形象类型ID
	 * @param typeId 形象类型ID
	 */
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	
	/**
	 * 功能：获取形象类型
	 * @return 形象类型
	 */
	public String getType() {
		return type;
	}
	/**
	 * 功能：设置形象类型
	 * @param type 形象类型
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * 功能：获取检查状态
	 * @return 形象检查状态
	 */
	public int getIsChecked() {
		return isChecked;
	}
	/**
	 * 功能：设置检查状态
	 * @param isChecked 形象检查状态
	 */
	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * 功能：获取达标状态
	 * @return 形象达标状态 
	 */
	public int getIsQualified() {
		// Returns -1 until setIsQualified is called, so an object whose state was never set can be
		// told apart from one set to 0.
		return isQualified;
	}
	
	/**
	 * 功能：设置达标状态
	 * @param isQualified 形象达标状态
	 */
	public void setIsQualified(int isQualified) {
		// No range check: any int is stored, including -1.
		this.isQualified = isQualified;
	}

	/**
	 * 功能：获取照片ID
	 * @return 照片ID
	 */
	public String getPhotoId() {
		return photoId;
	}
	/**
	 * 功能：设置照片ID
	 * @param photoId 照片ID
	 */
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

}

/*
 * Holds a competitor brand's id, name, owning enterprise and change flag;
 * CompetitionDB.getCompetitionBrandById fills it and leaves the id at 0 when the brand is not
 * found.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//竞争品牌
public class FormCompetitionBrand implements AppType {
	private int mId;	//品牌ID
	private String mName = "";	//品牌名称
	private String mEnterprise = "";	//所属企业
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getEnterprise() {
		return mEnterprise;
	}

	public void setEnterprise(String enterprise) {
		this.mEnterprise = enterprise;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

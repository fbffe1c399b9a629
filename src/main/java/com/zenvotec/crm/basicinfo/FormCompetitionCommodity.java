/*
 * Holds a competitor product's id, its name, the id of the brand it belongs to and a change flag,
 * with plain accessors and no logic.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//竞争商品
public class FormCompetitionCommodity implements AppType {
	private int mId;	//商品ID
	private String mName = "";	//商品名称
	private int mPId;	//所属竞争品牌ID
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

	public int getPId() {
		return mPId;
	}

	public void setPId(int pId) {
		this.mPId = pId;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

/*
 * Describes a node in the self-defined commodity sort tree by id, parent id and name, with a
 * change flag; its ids are the values FormCommodity keeps as mDsId.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//自定义商品分类
public class FormDefineCommoditySort implements AppType {
	private int mId;	//分类ID
	private int mPId;	//上级分类ID
	private String mName = "";	//分类名称
	private int mFlag;	//1新增 2修改 3删除

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getPId() {
		return mPId;
	}

	public void setPId(int pId) {
		this.mPId = pId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

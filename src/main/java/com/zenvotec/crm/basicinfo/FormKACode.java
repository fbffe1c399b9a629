/*
 * Plain bean for one KA code row, holding its ID, name and a change flag; KACodeDB fills only the
 * ID and name from its table.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//KA代码
public class FormKACode implements AppType {
	private int mId;	//KA ID
	private String mName = "";	//名称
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

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

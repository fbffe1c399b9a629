/*
 * Plain bean for a staff member in a group: name, group, post name, level and type, two phone
 * numbers, an alphabetic index string, a photo ID and URL, and a change flag. mGroupId holds the
 * group as a bare int, and this class does no lookup of it. All string fields start empty rather
 * than null.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//岗位人员
public class FormGroupPerson implements AppType {
	private int mId;	//人员ID
	private String mName = "";	//姓名
	private int mGroupId;	//所属分组
	private String mPostName = "";	//岗位名称
	/**
	 * A plain int; any ordering of levels is left to callers.
	 */
	private int mPostLevel;	//岗位级别
	private int mPostType;	//岗位类型
	private String mPhone = "";	//电话
	private String mPrivatePhone = "";	//私人电话
	/**
	 * No length limit is enforced here, so callers that sort or index by it must handle an empty
	 * string.
	 */
	private String mAlpha = "";	//姓名拼音首字母
	/**
	 * The photo is held both as an ID string and as a URL string; the two are set independently
	 * and nothing keeps them in step.
	 */
	private String mPhotoId = "";	//头像照片ID
	private String mPhotoUrl = "";	//头像地址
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

	public int getGroupId() {
		return mGroupId;
	}

	public void setGroupId(int groupId) {
		this.mGroupId = groupId;
	}

	public String getPostName() {
		return mPostName;
	}

	public void setPostName(String postName) {
		this.mPostName = postName;
	}

	public int getPostLevel() {
		return mPostLevel;
	}

	public void setPostLevel(int postLevel) {
		this.mPostLevel = postLevel;
	}

	public int getPostType() {
		return mPostType;
	}

	public void setPostType(int postType) {
		this.mPostType = postType;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public String getPrivatePhone() {
		return mPrivatePhone;
	}

	public void setPrivatePhone(String privatePhone) {
		this.mPrivatePhone = privatePhone;
	}

	public String getAlpha() {
		return mAlpha;
	}

	public void setAlpha(String alpha) {
		this.mAlpha = alpha;
	}

	public String getPhotoId() {
		return mPhotoId;
	}

	public void setPhotoId(String photoId) {
		this.mPhotoId = photoId;
	}

	public String getPhotoUrl() {
		return mPhotoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.mPhotoUrl = photoUrl;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}
}

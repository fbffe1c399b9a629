/*
 * Pairs one photo id with the address it can be downloaded from; both are unchecked strings.
 */
package com.zenvotec.crm.displaymanager.bean;

/**
 * 照片id与下载地址
 */
public class PhotoInfoBean {

	private String id;	//照片id
	private String url;	//照片地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

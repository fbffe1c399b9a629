/*
 * Server reply to one uploaded photo segment, filled from the "DnPhoto" JSON by
 * PhotoUploadProtocol: where the accepted segment starts, its length, and the photo's total
 * length.
 */
package com.zenvotec.crm.photomanage;

import com.zenvotec.framework.common.AppType;

/**
 * 照片分段上传的应答：服务器收下的这一段的起始位置、长度及照片总长度
 */
public class DnPhotoProtocol implements AppType {
	private int offset;
	private int datalen;
	private int totalLen;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getDatalen() {
		return datalen;
	}

	public void setDatalen(int datalen) {
		this.datalen = datalen;
	}

	public int getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(int totalLen) {
		this.totalLen = totalLen;
	}
}

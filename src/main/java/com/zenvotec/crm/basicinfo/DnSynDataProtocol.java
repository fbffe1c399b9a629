/*
 * Holds one download packet for a single data type during base-info sync: the server's reply code,
 * the total length, the packet's offset and length, and its bytes. It has no logic, and callers
 * fill and read it through the accessors.
 */
package com.zenvotec.crm.basicinfo;

import com.zenvotec.framework.common.AppType;

//同步基础信息的下行数据：一种数据类型的下载进度与内容
public class DnSynDataProtocol implements AppType {
	private String mDataType = "";	//数据类型，如Shop
	private int mAckType;	//服务器应答 0数据不存在
	private int mTotalLen;	//数据总长度
	private int mOffset;	//当前偏移
	private int mDatalen;	//本包长度
	private byte[] mData;	//本包数据，下载完成后为全部数据

	public String getDataType() {
		return mDataType;
	}

	public void setDataType(String dataType) {
		this.mDataType = dataType;
	}

	public int getAckType() {
		return mAckType;
	}

	public void setAckType(int ackType) {
		this.mAckType = ackType;
	}

	public int getTotalLen() {
		return mTotalLen;
	}

	public void setTotalLen(int totalLen) {
		this.mTotalLen = totalLen;
	}

	public int getOffset() {
		return mOffset;
	}

	public void setOffset(int offset) {
		this.mOffset = offset;
	}

	public int getDatalen() {
		return mDatalen;
	}

	public void setDatalen(int datalen) {
		this.mDatalen = datalen;
	}

	public byte[] getData() {
		return mData;
	}

	public void setData(byte[] data) {
		this.mData = data;
	}
}

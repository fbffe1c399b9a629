/*
 * Sends one segment of a photo per call and parses the reply. startSendPhoto serializes the
 * PhotoUploadInfo fields into a big-endian byte body and posts it as "UpPhoto". ResultParser
 * checks the reply header and turns the "DnPhoto" JSON into a DnPhotoProtocol, setting ack type 1
 * on success and 2 otherwise.
 */
package com.zenvotec.crm.photomanage;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 照片分段上传。上行数据(整数为4字节大端)：上传id长度(1字节)+GBK上传id，类型，拍照时间长度(1字节)+时间，
 * 定位状态(1字节)，经度，纬度，备注(PhotoUploadInfo.REMARK_LEN字节)，照片总长度，本段起始位置，本段长度，本段数据。
 * 应答DnPhoto为DnPhotoProtocol(JSON)
 */
public class PhotoUploadProtocol extends HttpProtocol {
	private final static String UP = "UpPhoto";
	private final static String DN = "DnPhoto";
	/** 每段最多发送的字节数 */
	public static final int PACKET_SIZE = 16 * 1024;
	private static final int MONITOR_TIME = 60;
	private static PhotoUploadProtocol mInstance = null;

	private PhotoUploadProtocol() {
	}

	public static PhotoUploadProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new PhotoUploadProtocol();
		}
		return mInstance;
	}

	/**
	 * 发送照片从info.mOffset开始的一段
	 */
	public boolean startSendPhoto(PhotoUploadInfo info, Informer informer) {
		try {
			// The segment length is at most PACKET_SIZE and never runs past the end. Example:
			// total 40000 and offset 32768 give min(16384, 7232) = 7232; an offset at or past the
			// total gives 0.
			int len = Math.max(0, Math.min(PACKET_SIZE, info.mTotalLen - info.mOffset));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			byte[] id = info.mPhotoId.getBytes("GBK");
			// Length prefixes are single bytes, so only the low 8 bits of each length are written.
			dos.writeByte(id.length);
			dos.write(id);
			dos.writeInt(info.mType);
			byte[] time = (info.mTime == null ? "" : info.mTime).getBytes("GBK");
			dos.writeByte(time.length);
			dos.write(time);
			dos.writeByte(info.mGpsState);
			dos.writeInt(info.mLon);
			dos.writeInt(info.mLat);
			// Exactly REMARK_LEN bytes are written, so the remark array must be at least that
			// long.
			dos.write(info.mRemarks, 0, PhotoUploadInfo.REMARK_LEN);
			dos.writeInt(info.mTotalLen);
			dos.writeInt(info.mOffset);
			dos.writeInt(len);
			dos.write(info.mPhotodatas, info.mOffset, len);
			dos.close();
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, baos.toByteArray(), 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private class ResultParser extends ParserByte<DnPhotoProtocol> {
		@Override
		public DnPhotoProtocol parse(byte[] byteData) throws IOException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			DnPhotoProtocol result = null;
			// Any reply that does not start with 0x01 is a failure (ack type 2).
			if (bais.read() != 0x01) {
				setAckType(2);
				return null;
			}
			int dataEleNum = bais.read();
			// The name length must be 1 to 100 bytes; anything else is a failure.
			if (dataEleNum <= 0 || dataEleNum > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] name = new byte[dataEleNum];
			bais.read(name);
			if (EncodingUtils.getString(name, "GBK").trim().equals(DN)) {
				String dataString = getDataStr(bais);
				if (dataString != null) {
					result = JSON.parseObject(dataString, DnPhotoProtocol.class);
				}
			}
			bais.close();
			// Ack type is 1 only when the name matched "DnPhoto" and JSON parsing produced an
			// object.
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}

/*
 * Submits a new comment or a reply for one comment id and parses the DnComment reply into
 * DnAckWithId. The single shared instance is created lazily and cleared by stopCommentProtocol.
 * The caller's operType selects which text of the FormComment is sent.
 */
package com.zenvotec.crm.weekschedule;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 互动点评提交：operType 1 新增点评(应答带点评编号)，2 回复点评
 */
public class UpCommonetProtocol extends HttpProtocol {
	private final static String UP = "UpComment";
	private final static String DN = "DnComment";
	private static final int MONITOR_TIME = 60;
	private static UpCommonetProtocol mInstance = null;

	private UpCommonetProtocol() {
	}

	public static UpCommonetProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new UpCommonetProtocol();
		}
		return mInstance;
	}

	/**
	 * Returns false if the JSON body cannot be built.
	 */
	public boolean startSendComment(int operType, FormComment comment, Informer informer) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("operType", operType);
			jsonObj.put("id", comment.getId());
			// Type 1 sends the comment text and any other type sends the reply text. For example,
			// operType 2 with id 15 sends the reply content for comment 15.
			jsonObj.put("content", operType == 1 ? comment.getContent() : comment.getReplyContent());
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopCommentProtocol() {
		mInstance = null;
		super.stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnAckWithId> {
		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			DnAckWithId result = null;
			// Rejects any reply whose first byte is not 1; the length check below uses <= 0, so it
			// also rejects the -1 that read returns at end of data.
			if (bais.read() != 0x01) {
				setAckType(2);
				return null;
			}
			int dataEleNum = bais.read();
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
					// If the data string is not a DnComment reply, result stays null and the ack
					// type is 2.
					result = JSON.parseObject(dataString, DnAckWithId.class);
				}
			}
			bais.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}

/*
 * Sends the notice requests over the shared HTTP layer and turns each binary reply into a typed
 * result for the caller's Informer. Every public start method goes through request, which sets the
 * monitor time and passes a new NoticeParser that knows which reply name to expect. The parser
 * checks a one-byte marker and a length-prefixed GBK name, then parses the JSON body into the
 * class that matches that name. stopQueryListNotice also drops the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.zenvotec.crm.notices;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告协议：未读通知数查询(LinkService轮询)、通知列表查询、阅读回执及附件下载
 */
public class NoticeProtocol extends HttpProtocol {
	private final static String TAG = NoticeProtocol.class.getSimpleName();
	//---------------[协议名称]start------------------
	private final static String UP_NOTICE_NUM = "UpNoticeNumQuery";
	private final static String DN_NOTICE_NUM = "DnNoticeNumQuery";
	private final static String UP_NOTICE_LIST = "UpNoticeQuery";
	private final static String DN_NOTICE_LIST = "DnNoticeQuery";
	private final static String UP_NOTICE_READ = "UpNoticeRead";
	private final static String DN_NOTICE_READ = "DnNoticeRead";
	private final static String UP_NOTICE_ANNEX = "UpNoticeAnnex";
	private final static String DN_NOTICE_ANNEX = "DnNoticeAnnex";
	//---------------[协议名称]end------------------
	private static final int MONITOR_TIME = 60;
	/**
	 * Built lazily and cleared by stopQueryListNotice.
	 */
	private static NoticeProtocol mNoticeProtocol = null;

	private NoticeProtocol() {
	}

	public static NoticeProtocol getInstance() {
		if (mNoticeProtocol == null) {
			mNoticeProtocol = new NoticeProtocol();
		}
		return mNoticeProtocol;
	}

	/**
	 * 查询未读通知数，应答为DnNoticeNumQueryProtocol
	 */
	public boolean startQueryAmountNotice(Informer informer) {
		// The count query sends an empty JSON body.
		return request(UP_NOTICE_NUM, new JSONObject(), DN_NOTICE_NUM, informer);
	}

	/**
	 * 查询通知列表，应答为DnNoticeInfoArray
	 */
	public boolean startQueryListNotice(Informer informer) {
		return request(UP_NOTICE_LIST, new JSONObject(), DN_NOTICE_LIST, informer);
	}

	/**
	 * Clears the singleton before stopping, so later calls get a new instance while this one stops
	 * its requests.
	 */
	public boolean stopQueryListNotice() {
		mNoticeProtocol = null;
		super.stopRequest();
		return true;
	}

	/**
	 * 通知已阅回执，应答为DnAckWithId
	 */
	public boolean startReadNotice(int id, Informer informer) {
		return request(UP_NOTICE_READ, idObject(id), DN_NOTICE_READ, informer);
	}

	/**
	 * 下载通知附件，应答为DnAckWithId，附件文本在msg中
	 */
	public boolean startQueryAnnex(int id, Informer informer) {
		return request(UP_NOTICE_ANNEX, idObject(id), DN_NOTICE_ANNEX, informer);
	}

	/**
	 * Builds the {"id": id} body shared by the read receipt and the annex download.
	 */
	private JSONObject idObject(int id) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/** 各请求并行发送，互不取消 */
	private boolean request(String up, JSONObject jsonObj, String dn, Informer informer) {
		try {
			// MONITOR_TIME is given both to setMonitorTime and to doRequest.
			setMonitorTime(MONITOR_TIME);
			// Each call gets its own parser, so the expected reply name travels with the request
			// rather than sitting in shared state.
			return doRequest(up, jsonObj, 3, MONITOR_TIME, new NoticeParser(dn), informer, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	private class NoticeParser extends ParserByte<AppType> {
		private final String mDn;

		NoticeParser(String dn) {
			mDn = dn;
		}

		@Override
		public AppType parse(byte[] byteData) throws IOException, JSONException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			AppType result = null;
			// read returns -1 on empty data, which fails this marker check just as a wrong first
			// byte does.
			if (bais.read() != 0x01) {
				setAckType(2);
				return null;
			}
			int dataEleNum = bais.read();
			// The second byte is the length of the reply name; a truncated stream gives -1 and is
			// rejected here, as is any length above 100.
			if (dataEleNum <= 0 || dataEleNum > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] name = new byte[dataEleNum];
			bais.read(name);
			String str = EncodingUtils.getString(name, "GBK");
			// Example: for a read receipt mDn is DnNoticeRead, so a reply named DnNoticeAnnex
			// falls through with a null result and is acked as 2.
			if (str.trim().equals(mDn)) {
				String dataString = getDataStr(bais);
				if (dataString != null) {
					YXLog.i(TAG, mDn + ":" + dataString);
					if (mDn.equals(DN_NOTICE_NUM)) {
						result = JSON.parseObject(dataString, DnNoticeNumQueryProtocol.class);
					} else if (mDn.equals(DN_NOTICE_LIST)) {
						List<DnNoticeQueryProtocol> list = JSON.parseArray(dataString, DnNoticeQueryProtocol.class);
						DnNoticeInfoArray array = new DnNoticeInfoArray();
						array.setNoticeResultList(list == null ? new ArrayList<DnNoticeQueryProtocol>() : list);
						result = array;
					} else {
						result = JSON.parseObject(dataString, DnAckWithId.class);
					}
				}
			}
			bais.close();
			// 1 marks a parsed result and 2 marks any failure, including a name mismatch or a
			// missing body.
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}

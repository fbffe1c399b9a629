/*
 * Uploads one visit log entry and parses the server's acknowledgement. getInstance creates one
 * shared instance on first call. startUpVisitLog sends the date, highlight, problem and remark
 * through the inherited doRequest with VistLogResultParser. stopUpLogInfo stops the request and
 * drops the instance, so the next getInstance builds a fresh one.
 */
package com.zenvotec.crm.visitrecord;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.notices.NoticeProtocol;
import com.zenvotec.crm.visit.log.VistLogInfo;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpVisitLogProtocol extends HttpProtocol{
	
	private static final String DN_VIST_LOG   = "DnVisitLogAdd";
	private static final String UP_VIST_LOG   = "UpVisitLogAdd ";
	
	private DnAckWithId         mUpVistLogResult = null;
	private final static int    MONITOR_TIME  = 60;
	private final static String TAG = NoticeProtocol.class.getSimpleName();
	
	private static UpVisitLogProtocol mNoticeProtocol = null;
	public static UpVisitLogProtocol getInstance()
	{
		if (mNoticeProtocol == null) {
			mNoticeProtocol = new UpVisitLogProtocol();
		}
		return mNoticeProtocol;
	}
	
	private UpVisitLogProtocol() {
	}
	
	/**
	 * Returns doRequest's result, or false if building the JSON body throws.
	 */
	public boolean startUpVisitLog(VistLogInfo info, Informer informer)
	{
		boolean isSuccess = false;
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("date", info.getCommitTime());
			jsonObj.put("highlight", info.getHighlight());
			jsonObj.put("problem", info.getProblem());
			jsonObj.put("remark", info.getRemark());

			setMonitorTime(MONITOR_TIME);
			isSuccess = doRequest(UP_VIST_LOG, jsonObj, 3, MONITOR_TIME,
					new VistLogResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public boolean stopUpLogInfo()
	{
		mNoticeProtocol = null;
		mUpVistLogResult = null;
		super.stopRequest();
		return true;
	}
	
	private class VistLogResultParser extends ParserByte<DnAckWithId> {
		@Override
		public DnAckWithId parse(byte[] biz) throws IOException {
			
			// Cleared first, so a failed parse never returns an earlier reply.
			mUpVistLogResult = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(biz);
			int ver = bais.read();

			if (ver != 0x01) {
				setAckType(2);
			} else {
				int l = bais.read();
				// A length byte of zero or above 100 is rejected with ack type 2, and the method
				// returns null.
				if (l != 0 && l <= 100) {
					byte b[] = new byte[l];
					bais.read(b);
					String cmd = EncodingUtils.getString(b, "GBK").trim();
					if (cmd.equalsIgnoreCase(DN_VIST_LOG)) {
						String data = getDataStr(bais);
						if(null != data){
							mUpVistLogResult = JSON.parseObject(data, DnAckWithId.class);
							YXLog.i(TAG, mUpVistLogResult.toString());
						}
					}
					bais.close();
					
					if (mUpVistLogResult != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
					
					return mUpVistLogResult;
				} else {
					setAckType(2);
					bais.close();
				}
			}
			return null;
		}
	}
}

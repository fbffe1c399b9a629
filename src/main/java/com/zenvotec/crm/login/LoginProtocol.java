/*
 * Performs the network login. startLogin posts an UpLogin request carrying the credentials, IMEI,
 * versions, base-data stamp and stored run-log array, and ResultParser decodes the DnLogin reply.
 * The static isRunLogSuccess flag is cleared before every request and set only by the parser.
 * Callers should therefore read it only after the reply has been handled.
 */
package com.zenvotec.crm.login;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.CrmApplication;
import com.zenvotec.crm.common.Version;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.http.HttpProtocol;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 网络登录：用户名、密码和上次运行的手机状态(运行日志)
 */
public class LoginProtocol extends HttpProtocol {
	private static final int MONITOR_TIME = 60;
	private static final String UP = "UpLogin";
	private static final String DN = "DnLogin";
	private static LoginProtocol mInstance;
	// 随登录上传的运行日志是否被服务器接收(登录成功时为true)
	public static boolean isRunLogSuccess = false;

	public static LoginProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new LoginProtocol();
		}
		return mInstance;
	}

	public boolean stopLogin() {
		stopRequest();
		return true;
	}

	public boolean startLogin(String strName, String strPassword, JSONArray phoneStatus, Informer informer) {
		boolean ret = false;
		// Reset first, so a stale true from an earlier login cannot survive a failed or unanswered
		// request.
		isRunLogSuccess = false;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("name", strName);
			jsonObj.put("password", strPassword);
			jsonObj.put("imei", HardWare.getPhoneIMEI(CrmApplication.getAppContext()));
			jsonObj.put("version", PrefsSys.getVersion());
			jsonObj.put("protocolVersion", Version.GPS_CRM_PROTOCAL_VERINFO);
			jsonObj.put("dataStamp", PrefsSys.getNewTimeStamp());
			// A null array is sent as [], so the request body always contains a phoneStatus key.
			jsonObj.put("phoneStatus", phoneStatus == null ? new JSONArray() : phoneStatus);

			setMonitorTime(MONITOR_TIME);
			ret = doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * 应答：1字节协议号(1)，1字节名称长度，GBK名称DnLogin，数据为JSON；解析成功应答类型为1，结果看其ack
	 */
	private class ResultParser extends ParserByte<DnLoginProtocol> {
		@Override
		public DnLoginProtocol parse(byte[] data) throws IOException {
			DnLoginProtocol dnAck = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			int key = bais.read();
			if (key != 1) {// 协议号
				setAckType(2);
				return dnAck;
			}
			key = bais.read(); //取DN字段长度
			if (key == 0 || key > 100) {
				setAckType(2);
				bais.close();
				return dnAck;
			}
			byte[] dn = new byte[key];
			bais.read(dn);
			if (EncodingUtils.getString(dn, "GBK").trim().equals(DN)) {
				String strAck = getDataStr(bais);
				if (null != strAck) {
					dnAck = JSON.parseObject(strAck, DnLoginProtocol.class);
				}
			}
			bais.close();
			// True only when a DnLogin body parsed and its ack is 1. Any other ack, such as 2 or
			// 3, leaves it false.
			isRunLogSuccess = dnAck != null && dnAck.getAck() == 1;
			// Unlike the check parser, this sets ack type 1 for any parsed reply, including a
			// wrong password. The caller must inspect dnAck.getAck() for the actual login outcome.
			setAckType(dnAck == null ? 2 : 1);
			return dnAck;
		}
	}
}

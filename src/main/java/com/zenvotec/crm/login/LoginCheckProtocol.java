/*
 * Sends the terminal-registration and version check as an UpLoginCheck request and decodes the
 * DnLoginCheckAck reply. startLoginCheck builds a JSON body from the credentials, the device IMEI
 * and the app and protocol versions. It hands that body, with a ResultParser, to the inherited
 * doRequest. The ack type the parser sets is the outcome the informer sees. One lazily created
 * shared instance serves the login screen, and ManualLoginProtocol subclasses this class to get a
 * separate instance.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 登录检查：终端是否注册、登录地址和版本检查
 */
public class LoginCheckProtocol extends HttpProtocol {
	private static final int MONITOR_TIME = 30;
	private static final String UP = "UpLoginCheck";
	private static final String DN = "DnLoginCheckAck";
	private static LoginCheckProtocol mInstance;

	/**
	 * Not synchronised: two threads calling at the same moment could each create an instance.
	 */
	public static LoginCheckProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new LoginCheckProtocol();
		}
		return mInstance;
	}

	public boolean stopLoginCheck() {
		stopRequest();
		return true;
	}

	/**
	 * @param bManual true：工具界面手动检查更新
	 */
	public boolean startLoginCheck(boolean bManual, String strName, String strPassword, Informer informer) {
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("manual", bManual ? 1 : 0);
			jsonObj.put("name", strName);
			jsonObj.put("password", strPassword);
			jsonObj.put("imei", HardWare.getPhoneIMEI(CrmApplication.getAppContext()));
			jsonObj.put("version", PrefsSys.getVersion());
			jsonObj.put("protocolVersion", Version.GPS_CRM_PROTOCAL_VERINFO);

			// The same MONITOR_TIME value is both stored on the instance and passed to doRequest.
			setMonitorTime(MONITOR_TIME);
			// Returns the result of doRequest. It also returns false when building the JSON
			// throws, in which case no request is sent.
			ret = doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * 应答：1字节协议号(1)，1字节名称长度，GBK名称DnLoginCheckAck，数据为JSON；应答类型取ack
	 */
	private class ResultParser extends ParserByte<DnLoginCheckAckProtocol> {
		@Override
		public DnLoginCheckAckProtocol parse(byte[] data) throws IOException {
			DnLoginCheckAckProtocol dnAck = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// The first byte must be protocol number 1. On an empty array read returns -1, which
			// also fails this check.
			int key = bais.read();
			if (key != 1) {// 协议号
				setAckType(2);
				return dnAck;
			}
			key = bais.read(); //取DN字段长度
			// The name length is one unsigned byte. A value of 0 or above 100 is rejected as
			// malformed before the buffer is allocated.
			if (key == 0 || key > 100) {
				setAckType(2);
				bais.close();
				return dnAck;
			}
			byte[] dn = new byte[key];
			bais.read(dn);
			// A reply whose name is not DnLoginCheckAck leaves dnAck null, so it is reported as
			// ack type 2 like any other failure.
			if (EncodingUtils.getString(dn, "GBK").trim().equals(DN)) {
				String strAck = getDataStr(bais);
				if (null != strAck) {
					dnAck = JSON.parseObject(strAck, DnLoginCheckAckProtocol.class);
				}
			}
			bais.close();
			setAckType(dnAck == null ? 2 : dnAck.getAck());
			return dnAck;
		}
	}
}

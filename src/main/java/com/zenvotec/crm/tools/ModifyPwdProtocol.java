/*
 * Builds and sends the password change request and parses its reply through the inherited
 * HttpProtocol request handling. One instance is shared through getInstance.
 */
package com.zenvotec.crm.tools;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

//修改登录密码
public class ModifyPwdProtocol extends HttpProtocol {
	private static final String UP = "UpModifyPassword";
	private static final String DN = "DnModifyPassword";
	/**
	 * Passed to setMonitorTime and again to doRequest.
	 */
	private static final int MONITOR_TIME = 60;
	private static ModifyPwdProtocol mInstance = null;

	public static ModifyPwdProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new ModifyPwdProtocol();
		}
		return mInstance;
	}

	public boolean startModifyPwd(String userName, String oldPwd, String newPwd, Informer informer) {
		setMonitorTime(MONITOR_TIME);
		try {
			// The request body is a JSON object with userName, oldPassword and newPassword. A
			// JSONException here returns false and nothing is sent.
			JSONObject obj = new JSONObject();
			obj.put("userName", userName);
			obj.put("oldPassword", oldPwd);
			obj.put("newPassword", newPwd);
			return doRequest(UP, obj, 1, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean stopModifyPwd() {
		stopRequest();
		return true;
	}

	private class ResultParser extends ParserByte<DnAck> {
		@Override
		public DnAck parse(byte[] data) throws IOException {
			DnAck result = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			int len;
			// The reply must start with byte 1, then a name length from 1 to 100, then that many
			// name bytes. Decoded as GBK and trimmed, those bytes must equal "DnModifyPassword".
			// After that, getDataStr reads the JSON parsed into DnAck. Any mismatch leaves result
			// null.
			if (bais.read() == 1 && (len = bais.read()) > 0 && len <= 100) {
				byte[] name = new byte[len];
				bais.read(name);
				if (EncodingUtils.getString(name, "GBK").trim().equals(DN)) {
					String str = getDataStr(bais);
					if (str != null) {
						result = JSON.parseObject(str, DnAck.class);
					}
				}
			}
			bais.close();
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}

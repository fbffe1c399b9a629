/*
 * Sends a shop-delete request and decodes the server's reply. startDeleteShop packs the id, reason
 * and operType into JSON and passes it to doRequest under UP with a 60-second monitor time. The
 * inner ResultParser reads the reply, keeps the decoded result in mDeleteResult and sets the ack
 * type. One lazily created instance is shared.
 */
package com.zenvotec.crm.shopmanage;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除门店(operType 1:删除档案 2:解除关联)
 */
public class DeleteShopProtocol extends HttpProtocol {
	private final static String UP = "UpDefinedShopDelete";
	private final static String DN = "DnDefinedShopDelete";
	private static DeleteShopProtocol mDeleteShopProtocol = null;
	private DnDefinedShopProtocol mDeleteResult = null;
	private static final int MONITOR_TIME = 60;

	private DeleteShopProtocol() {
	}

	public static DeleteShopProtocol getInstance() {
		if (mDeleteShopProtocol == null) {
			mDeleteShopProtocol = new DeleteShopProtocol();
		}
		return mDeleteShopProtocol;
	}

	public boolean startDeleteShop(int shopId, String reason, int operType, Informer informer) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", shopId);
			jsonObj.put("reason", reason);
			jsonObj.put("operType", operType);
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			// Reached only if building the JSON body fails, in which case nothing is sent and
			// false is returned.
			e.printStackTrace();
		}
		return false;
	}

	private class ResultParser extends ParserByte<DnDefinedShopProtocol> {
		@Override
		public DnDefinedShopProtocol parse(byte[] data) throws IOException {
			// Cleared first so a failed parse never leaves the previous reply in place.
			mDeleteResult = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// Expected reply: one byte protocol number that must be 1, one byte name length from 1
			// to 100, then the name in GBK. Only a name equal to DN has its data parsed into
			// DnDefinedShopProtocol. Ack type 1 means a result was parsed; every other outcome
			// sets 2.
			int protoNum = bais.read();
			if (protoNum != 1) {
				setAckType(2);
				return null;
			}
			int typeLen = bais.read();
			if (typeLen == 0 || typeLen > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] protoName = new byte[typeLen];
			bais.read(protoName);
			if (EncodingUtils.getString(protoName, "GBK").trim().equals(DN)) {
				String dnObjStr = getDataStr(bais);
				if (dnObjStr != null) {
					mDeleteResult = JSON.parseObject(dnObjStr, DnDefinedShopProtocol.class);
				}
			}
			bais.close();
			if (mDeleteResult != null) {
				setAckType(1);
			} else {
				setAckType(2);
			}
			return mDeleteResult;
		}
	}
}

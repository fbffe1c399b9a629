/*
 * Sends the shop gift add report and parses the binary reply into a single DnAckWithId. The shared
 * instance from getInstance starts the request in startUpShopGiftAdd with a ShopGiftAddParser.
 * When the reply arrives, the parser fills mUpShopGiftAddApprove and sets ack type 1 if it built
 * an object, and 2 otherwise. stop clears the shared instance and the stored reply before stopping
 * the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpShopGiftAddProtocol extends HttpProtocol{
	
	private final String TAG = UpShopGiftAddProtocol.class.getSimpleName();
	
	private final String PROTOCOL_UP = "UpShopGiftAdd";
	private final String PROTOCOL_DN = "DnShopGiftAdd";
	
	private final int MONITOR_TIME = 60; //监控超时为1分钟，超过1分钟，回复错误

	private DnAckWithId mUpShopGiftAddApprove = null;
	private static UpShopGiftAddProtocol mUpShopGiftAddProtocol = null;

	private UpShopGiftAddProtocol() {
		
	}

	public static UpShopGiftAddProtocol getInstance() {
		if (mUpShopGiftAddProtocol == null) {
			mUpShopGiftAddProtocol = new UpShopGiftAddProtocol();
		}
		return mUpShopGiftAddProtocol;
	}
	
	public boolean startUpShopGiftAdd(JSONObject jsonObj, Informer informer){
		try {
			// Only a body with at least one key is sent. Otherwise, or when the request setup
			// throws JSONException, the method returns false.
			if (jsonObj.length() > 0) {
				// 开始提交上报Http请求
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj, 3,
						MONITOR_TIME, new ShopGiftAddParser(), informer);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 停止门店赠品新增协议
	 * @return
	 */
	public boolean stop(){
		mUpShopGiftAddProtocol = null;
		mUpShopGiftAddApprove = null;
		stopRequest();
		return true;
	}
	/**
	 * 下发门店赠品新增应答的分析类 
	 */
	private class ShopGiftAddParser extends
			ParserByte<DnAckWithId> {
			@Override
			public DnAckWithId parse(byte[] byteData)
					throws IOException {
				// Reset first, so a rejected header or a name mismatch leaves no earlier reply
				// behind.
				mUpShopGiftAddApprove = null;
				ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
				int protoNum = bais.read(); // 协议号
				if (protoNum != 1) {
					setAckType(2);
					return null;
				} else {
					int dataTypeLen = bais.read(); // 协议包名字长度
					// The length is one unsigned byte, and a value of 0 or anything above 100
					// rejects the reply. For DnShopGiftAdd the byte is 13.
					if ((dataTypeLen == 0) || (dataTypeLen > 100)) { // 判断协议包名字长度
						setAckType(2);
						bais.close();
						return null;
					}
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					String strType = EncodingUtils.getString(dataType, "GBK").trim();
					// The name is trimmed and compared ignoring case, so trailing spaces or
					// different letter case in the reply still match.
					if (strType.equalsIgnoreCase(PROTOCOL_DN)) {
						String dataStr = getDataStr(bais);
						if (dataStr != null) {
							mUpShopGiftAddApprove = JSON.parseObject(dataStr, DnAckWithId.class);
							YXLog.i(TAG, mUpShopGiftAddApprove.toString());
						}
					}
					bais.close();
					if (mUpShopGiftAddApprove != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
				} // end of else
				return mUpShopGiftAddApprove;
			}
		}
	}

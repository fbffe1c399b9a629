/*
 * Sends the shop gift detail query and parses the binary reply into a DnArrayAck holding
 * ShopGiftDetailBean rows. getInstance hands out one shared instance, and
 * startUpShopGiftDetailQuery issues the request with an UpShopGiftDetailQueryParser and the
 * caller's Informer. The parser writes mQueryResult and sets ack type 1 when it built a result,
 * and 2 otherwise. stop clears both the shared instance and the result before stopping the
 * request.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.ShopGiftDetailBean;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpShopGiftDetailQueryProtocol extends HttpProtocol{
	
	private final String TAG = UpShopGiftDetailQueryProtocol.class.getSimpleName();
	
	private final String PROTOCOL_UP = "UpShopGiftDetailQuery";
	private final String PROTOCOL_DN = "DnShopGiftDetailQuery";
	
	private final int MONITOR_TIME = 60; //监控超时为1分钟，超过1分钟，回复错误

	private DnArrayAck<ShopGiftDetailBean> mQueryResult;
	private static UpShopGiftDetailQueryProtocol mQueryResultProtocol = null;

	private UpShopGiftDetailQueryProtocol() {
		
	}

	public static UpShopGiftDetailQueryProtocol getInstance() {
		if (mQueryResultProtocol == null) {
			mQueryResultProtocol = new UpShopGiftDetailQueryProtocol();
		}
		return mQueryResultProtocol;
	}
	
	public boolean startUpShopGiftDetailQuery(JSONObject jsonObj, Informer informer){
		try {
			// A body with no keys is not sent, and the method returns false; a JSONException from
			// the request setup also ends in false.
			if (jsonObj.length() > 0) {
				// 开始提交查询Http请求
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj, 3,
						MONITOR_TIME, new UpShopGiftDetailQueryParser(), informer);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 停止门店赠品明细查询的服务
	 * @return
	 */
	public boolean stop(){
		// With the static reference cleared, a later getInstance creates a fresh object rather
		// than returning this stopped one.
		mQueryResultProtocol = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}
	/**
	 * 下发门店赠品明细数据的分析类 
	 */
	private class UpShopGiftDetailQueryParser extends
			ParserByte<DnArrayAck<ShopGiftDetailBean>> {
			@Override
			public DnArrayAck<ShopGiftDetailBean> parse(byte[] byteData)
					throws IOException {
				// Cleared before any check, so every failing path returns null and no stale list
				// survives.
				mQueryResult = null;
				ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
				int protoNum = bais.read(); // 协议号
				if (protoNum != 1) {
					setAckType(2);
					return null;
				} else {
					int dataTypeLen = bais.read(); // 协议包名字长度
					// One unsigned length byte; 0 or more than 100 fails. DnShopGiftDetailQuery is
					// 21 bytes, so a valid reply carries 21 here.
					if ((dataTypeLen == 0) || (dataTypeLen > 100)) { // 判断协议包名字长度
						setAckType(2);
						bais.close();
						return null;
					}
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					String strType = EncodingUtils.getString(dataType, "GBK").trim();
					// A different name leaves mQueryResult null, which leads to ack type 2 and a
					// null return.
					if (strType.equalsIgnoreCase(PROTOCOL_DN)) {
						String dataStr = getDataStr(bais);
						if (dataStr != null) {
							mQueryResult = new DnArrayAck<ShopGiftDetailBean>();
							// fastjson maps each array element to a ShopGiftDetailBean; the list
							// goes into the new DnArrayAck, which is also what parse returns.
							ArrayList<ShopGiftDetailBean> data = (ArrayList<ShopGiftDetailBean>) JSON.parseArray(dataStr, ShopGiftDetailBean.class);
							mQueryResult.setData(data);
							YXLog.i(TAG, mQueryResult.toString());
						}
					}
					bais.close();
					if (mQueryResult != null) {
						setAckType(1);
					} else {
						setAckType(2);
					}
				} // end of else
				return mQueryResult;
			}
		}
	}

/*
 * Sends the display-order query and turns the binary reply into a list of NetDevelopOrderBean
 * records. Callers take the shared instance from getInstance, then call startNetDevelopOrder with
 * a JSON body and an Informer. The inherited request machinery later hands the reply bytes to the
 * inner parser, which stores its result in mQueryResult and sets the ack type. stopUpWorkAchieve
 * drops the shared instance and the result and then stops the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.NetDevelopOrderBean;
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

public class UpNetDevelopOrderQueryProtocol extends HttpProtocol{
	
	private final String TAG = UpNetDevelopOrderQueryProtocol.class.getSimpleName();
	
	private final String PROTOCOL_UP_DISPLAYORDER = "UpDisplayOrderQuery";
	private final String PROTOCOL_DN_DISPLAYORDER = "DnDisplayOrderQuery";
	
	private final int MONITOR_TIME = 60; //监控超时为1分钟，超过1分钟，回复错误

	private DnArrayAck<NetDevelopOrderBean> mQueryResult;
	private static UpNetDevelopOrderQueryProtocol mUpDisplayOrderQueryProtocol = null;

	private UpNetDevelopOrderQueryProtocol() {
		
	}

	public static UpNetDevelopOrderQueryProtocol getInstance() {
		if (mUpDisplayOrderQueryProtocol == null) {
			mUpDisplayOrderQueryProtocol = new UpNetDevelopOrderQueryProtocol();
		}
		return mUpDisplayOrderQueryProtocol;
	}
	
	public boolean startNetDevelopOrder(JSONObject jsonObj,Informer informer){
		try {
			// An empty body with no keys sends nothing and returns false; jsonObj itself must not
			// be null, or length() throws.
			if (jsonObj.length() > 0) {
				// 开始提交查询Http请求
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP_DISPLAYORDER, jsonObj, 3,
						MONITOR_TIME, new NetDevelopOrderResultParser(), informer);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 停止陈列订单查询的请求或通讯
	 * @return
	 */
	public boolean stopUpWorkAchieve(){
		// Clearing the static reference first means the next getInstance call builds a new
		// instance instead of reusing this one.
		mUpDisplayOrderQueryProtocol = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}
	/**
	 * 下发陈列订单查询数据的分析类 
	 */
	private class NetDevelopOrderResultParser extends
			ParserByte<DnArrayAck<NetDevelopOrderBean>> {
			@Override
			public DnArrayAck<NetDevelopOrderBean> parse(byte[] byteData)
					throws IOException {
				ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
				int protoNum = bais.read(); // 协议号
				// Reply layout: one protocol byte that must be 1, one name-length byte, the name
				// in GBK, then the payload read by getDataStr. An empty reply reads -1 here and is
				// rejected the same way.
				if (protoNum != 1) {
					setAckType(2);
					return null;
				} else {
					int dataTypeLen = bais.read(); // 协议包名字长度
					// For example, a reply starting 1, 19, then the 19 bytes of
					// DnDisplayOrderQuery passes this check and the name match below.
					if ((dataTypeLen == 0) || (dataTypeLen > 100)) { // 判断协议包名字长度
						setAckType(2);
						bais.close();
						return null;
					}
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					String strType = EncodingUtils.getString(dataType, "GBK").trim();
					mQueryResult = null;
					if (strType.equalsIgnoreCase(PROTOCOL_DN_DISPLAYORDER)) {
						String dataStr = getDataStr(bais);
						if (dataStr != null) {
							mQueryResult = new DnArrayAck<NetDevelopOrderBean>();
							// fastjson maps each array element to a NetDevelopOrderBean, and the
							// list is wrapped in a new DnArrayAck.
							ArrayList<NetDevelopOrderBean> data = (ArrayList<NetDevelopOrderBean>) JSON.parseArray(dataStr, NetDevelopOrderBean.class);
							mQueryResult.setData(data);
							YXLog.i(TAG, mQueryResult.toString());
						}
					}
					bais.close();
					// Ack type 1 is set only when a result was built; a name mismatch or a null
					// payload gives 2.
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

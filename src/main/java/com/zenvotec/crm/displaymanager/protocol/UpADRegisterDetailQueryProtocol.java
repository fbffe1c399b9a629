/*
 * Sends an UpADRegisterDetailQuery request built from a caller-supplied JSON object and decodes
 * the binary reply into a DnArrayAck of ADRegisterDetailBean. startUpTerminalAdQuery passes the
 * request name, the object, the monitor time and a new TerminalAdQueryParser to doRequest. The
 * parser validates the header, parses the JSON array body and sets ack type 1 or 2. The result
 * lives in a field of the shared instance, which getInstance creates once and stop() discards.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.ADRegisterDetailBean;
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

public class UpADRegisterDetailQueryProtocol extends HttpProtocol{
	private static UpADRegisterDetailQueryProtocol mUpTerminalAdQueryProtocol = null;
	private final String TAG = UpADRegisterDetailQueryProtocol.class.getSimpleName();
	private final String PROTOCOL_UP = "UpADRegisterDetailQuery";
	private final String PROTOCOL_DN = "DnADRegisterDetailQuery";
	private final int MONITOR_TIME = 60;
	
	private UpADRegisterDetailQueryProtocol(){
		
	}

	public static UpADRegisterDetailQueryProtocol getInstance(){
		if (mUpTerminalAdQueryProtocol == null) {
			mUpTerminalAdQueryProtocol = new UpADRegisterDetailQueryProtocol();
		}
		return mUpTerminalAdQueryProtocol;
	}

	public boolean startUpTerminalAdQuery(JSONObject jsonObj, Informer informer){		
		try {
			// An empty request object sends nothing and returns false.
			if(jsonObj.length() > 0){
				setMonitorTime(MONITOR_TIME);				
				return doRequest(PROTOCOL_UP, jsonObj, 3, MONITOR_TIME, new TerminalAdQueryParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Nulling the static first makes the next getInstance build a new instance; the cleared result
	 * and stopRequest act on this one.
	 */
	public boolean stop() {
		mUpTerminalAdQueryProtocol = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}
	
    /**
     * The result outlives a single parse and is cleared by stop() and by each new reply parse.
     */
    private DnArrayAck<ADRegisterDetailBean> mQueryResult = null;
	/**
	 * Expects one marker byte, one length byte, that many bytes of type name (1 to 100), then the
	 * body read by getDataStr.
	 */
	private class TerminalAdQueryParser extends ParserByte<DnArrayAck<ADRegisterDetailBean>>{

		@Override
		public DnArrayAck<ADRegisterDetailBean> parse(byte[] byteData) throws IOException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			DnArrayAck<ADRegisterDetailBean> queryResult = null;
			
			// ack type: 1 = ok, 2 = format error
			int protoNum = bais.read();
			if(protoNum != 1){
				setAckType(2);
			}else{
				int dataTypeLen = bais.read();
				if (dataTypeLen ==0 || dataTypeLen > 100) {
					setAckType(2);
					bais.close();
				} else {
					byte dataType[] = new byte[dataTypeLen];
					bais.read(dataType);
					mQueryResult = null;
					// A name other than DnADRegisterDetailQuery, after GBK decoding and trimming,
					// leaves the result null and gives ack type 2.
					if(EncodingUtils.getString(dataType, "GBK").trim()
							.equalsIgnoreCase(PROTOCOL_DN)){
						String dataStr = getDataStr(bais);
						if(dataStr != null){
							// The result object exists before the array is parsed, so any body
							// that parses gives ack type 1, even one with no items.
							mQueryResult = new DnArrayAck<ADRegisterDetailBean>();
							ArrayList<ADRegisterDetailBean> data = (ArrayList<ADRegisterDetailBean>) JSON.parseArray(dataStr, ADRegisterDetailBean.class);
							mQueryResult.setData(data);
							YXLog.i(TAG, mQueryResult.toString());
						}
					}
					bais.close();
					if(mQueryResult != null){
						setAckType(1);
					}else{
						setAckType(2);
					}
					queryResult = mQueryResult;
				}
			}
			
			return queryResult;
		}
		
	}
}

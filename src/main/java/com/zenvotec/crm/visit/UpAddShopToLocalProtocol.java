/*
 * Sends one shop id to the server as an UpAddShopToLocal request and parses the binary reply into
 * a DnAddShopToLocalAck. start builds the JSON body and passes it, together with a ResultParser,
 * to HttpProtocol.doRequest. The parser sets ack type 1 when it yields an ack and 2 when it does
 * not. getInstance hands out one shared instance until stop clears it.
 */
package com.zenvotec.crm.visit;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报门店添加到本地
 *
 */

public class UpAddShopToLocalProtocol extends HttpProtocol{
	private static UpAddShopToLocalProtocol mUpAddShopToLocalProtocol;
    private static final String TAG = UpAddShopToLocalProtocol.class.getSimpleName();

    private static final String UP = "UpAddShopToLocal";
    private static final String DN = "DnAddShopToLocal";
    
    private static final int MONITOR_TIME = 60;
    
    /**
     * Lazy singleton without locking; after stop, the next call creates a new instance.
     */
    public static UpAddShopToLocalProtocol getInstance() {
    	if (null == mUpAddShopToLocalProtocol)
    		mUpAddShopToLocalProtocol = new UpAddShopToLocalProtocol();
        return mUpAddShopToLocalProtocol;
    }
	
    public boolean stop() {
    	mUpAddShopToLocalProtocol = null;
        stopRequest();
        return true;
    }
    
    public boolean start(int shopId, Informer informer) {
    	boolean isSendSuc = false;
    	try {
	        JSONObject out = new JSONObject();
	        out.put("shopId", shopId);
	        setMonitorTime(MONITOR_TIME);
	        // The body is {"shopId": id}. The monitor time of 60 is set on the protocol and also
	        // passed to doRequest. A JSONException makes start return false.
	        isSendSuc = this.doRequest(UP, out, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			isSendSuc = false;
			e.printStackTrace();
		}
        
        return isSendSuc;
    }
    
    private class ResultParser extends ParserByte<DnAddShopToLocalAck> {

        @Override
        public DnAddShopToLocalAck parse(byte[] response) throws IOException {
        	DnAddShopToLocalAck ack=null;
            ByteArrayInputStream is = new ByteArrayInputStream(response);
            // Expected reply layout: a version byte equal to 1, a length byte, a GBK name of that
            // length, then the data read by getDataStr. An empty response reads -1 here and is
            // reported as type 2.
            int protoNum = is.read();
            if (protoNum != 1) {
                setAckType(2);
            } else {
                int dataNameLen = is.read();
                // Name lengths of 0 or above 100 are refused; the expected name DnAddShopToLocal
                // is 16 bytes long.
                if (0 == dataNameLen || dataNameLen > 100) {
                    setAckType(2);
                    is.close();
                } else {
                    byte[] dataNameBuf = new byte[dataNameLen];
                    is.read(dataNameBuf);
                    String dataName = EncodingUtils.getString(dataNameBuf, "GBK").trim();
                    // Any other name leaves ack null, so the type set below becomes 2.
                    if (dataName.equals(DN)) {
                        String DnAddShopToLocalAckStr = getDataStr(is);
                        YXLog.v(TAG, "result is" + DnAddShopToLocalAckStr);
                        if (DnAddShopToLocalAckStr != null) {
                            try {
                                // Malformed JSON is caught and treated like a missing body.
                                ack = JSON.parseObject(DnAddShopToLocalAckStr, DnAddShopToLocalAck.class);
                            } catch (Exception e) {
                                ack = null;
                                e.printStackTrace();
                            }
                        }
                    }
                    is.close();
                    
                    if (null != ack) {
                        setAckType(1);
                    } else {
                        setAckType(2);
                    }
                }
            }
            return ack;
        }
    }
}

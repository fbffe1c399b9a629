/*
 * Sends a marketing-promotion query request through the HttpProtocol base and decodes the binary
 * reply into a list of MarketingPromotionBean. startUpHistory passes a non-empty JSON request to
 * doRequest with a HistoryResultParser. The parser reads a one-byte protocol number, then a
 * length-prefixed GBK type name, then the JSON data returned by getDataStr, and stores the result
 * in mQueryResult on the outer instance. One lazily created instance is used; stopUpWorkAchieve
 * drops it and the last result and stops the request.
 */
package com.zenvotec.crm.marketingpromotion.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.marketingpromotion.bean.MarketingPromotionBean;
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

public class UpHistoryProtocol extends HttpProtocol{
    private final String TAG = UpHistoryProtocol.class.getSimpleName();
    private final String PROTOCOL_UP_HISTORY = "UpMarketPromoteQuery";
    private final String PROTOCOL_DN_HISTORY = "DnMarketPromoteQuery";
    private final int MONITOR_TIME = 60;
    private DnArrayAck<MarketingPromotionBean> mQueryResult;
    private static UpHistoryProtocol mUpHistoryProtocol = null;

    private UpHistoryProtocol() {
    }

    /**
     * Creates the instance on the first call. After stopUpWorkAchieve clears it, the next call
     * builds a fresh one.
     */
    public static UpHistoryProtocol getInstance() {
        if(null == mUpHistoryProtocol)
            mUpHistoryProtocol = new UpHistoryProtocol();
        return mUpHistoryProtocol;
    }

    public boolean startUpHistory(JSONObject jsonObj, Informer informer){
        try {
            // An empty request object sends nothing, and the method returns false.
            if(jsonObj.length() > 0){
                // The monitor time set here matches the 60 passed to doRequest.
                setMonitorTime(MONITOR_TIME);
                return doRequest(PROTOCOL_UP_HISTORY,
                        jsonObj, 3, MONITOR_TIME, new HistoryResultParser(), informer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean stopUpWorkAchieve(){
        mUpHistoryProtocol = null;
        mQueryResult = null;
        stopRequest();
        return true;
    }

    private class HistoryResultParser extends ParserByte<DnArrayAck<MarketingPromotionBean>>{

        @Override
        public DnArrayAck<MarketingPromotionBean> parse(byte[] byteData) throws IOException {
            DnArrayAck<MarketingPromotionBean> res = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
            // The first byte must be 1. Any other value marks ack type 2 and returns null.
            int protoNum = bais.read();
            if(protoNum != 1){
                setAckType(2);
            }
            else{
                int dataTypeLen = bais.read();
                // Only type-name lengths from 1 to 100 are accepted. Anything else rejects the
                // reply with ack type 2 and a null result.
                if(dataTypeLen == 0 || dataTypeLen > 100){
                    setAckType(2);
                    bais.close();
                }
                else{//protocol data
                    byte[] dataType = new byte[dataTypeLen];
                    bais.read(dataType);
                    String tmp = EncodingUtils.getString(dataType, "GBK");
                    // Cleared before matching so that an unexpected type name, or data that
                    // getDataStr returns as null, ends in ack type 2 and a null result rather than
                    // a stale earlier list.
                    mQueryResult = null;
                    // The type name is compared after trimming and without regard to case.
                    if(tmp.trim().equalsIgnoreCase(PROTOCOL_DN_HISTORY)){
                        String dataStr = getDataStr(bais);
                        if(dataStr != null) {
                            mQueryResult = new DnArrayAck<MarketingPromotionBean>();
                            ArrayList<MarketingPromotionBean> data = (ArrayList<MarketingPromotionBean>) JSON.parseArray(dataStr,MarketingPromotionBean.class);
                            mQueryResult.setData(data);
                            YXLog.i(TAG, mQueryResult.toString());
                        }
                    }
                    bais.close();
                    // Ack type 1 marks a decoded list. The same object is both stored in
                    // mQueryResult and returned.
                    if(mQueryResult != null){
                        setAckType(1);
                    }
                    else{
                        setAckType(2);
                    }
                    res = mQueryResult;
                }
            }
            return res;
        }
    }
}

/*
 * Sends a phone order for one shop to the server as a JSON request named "UpPhoneOrderAdd" and
 * turns the binary reply into a DnAck. One shared instance is created on first use;
 * startSendPhoneOrder builds the body and passes it with a ResultParser and the caller's Informer
 * to doRequest. stopSendOrder stops the request and drops the shared instance, so the next
 * getInstance builds a new one. The parser keeps the last reply in mAddResult and reports success
 * or failure through setAckType.
 */
package com.zenvotec.crm.ordermanager;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.crm.visit.VisitedShopInfo;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneOrderProtocol extends HttpProtocol {
    private static final String UP = "UpPhoneOrderAdd";
    private static final String DN = "DnPhoneOrderAdd";
    private static final String TAG = PhoneOrderProtocol.class.getSimpleName();
    private static final int MONITOR_TIME = 60;

    private static PhoneOrderProtocol mInstance = null;
    private DnAck mAddResult = null;

    private PhoneOrderProtocol() {

    }

    /**
     * Created on the first call and reused until stopSendOrder clears it.
     */
    public static PhoneOrderProtocol getInstance() {
        if (mInstance == null) {
            mInstance = new PhoneOrderProtocol();
        }

        return mInstance;
    }

    public boolean startSendPhoneOrder(VisitedShopInfo formShop, Informer informer) {
        try {
            JSONObject o = new JSONObject();
            
            o.put("shopId", formShop.getShopId());
            o.put("upTime", formShop.getOutTime());

            // The defined string must hold a JSON object; detail, gift, otherGift and remark are
            // read with get, which throws JSONException when a key is missing, ending in a false
            // return. deliverMode and deliverName use opt reads and fall back to 0 and "".
            if (formShop.getDefined() != null && formShop.getDefined().length() > 0) {
                JSONObject defined = new JSONObject(formShop.getDefined());

                o.put("detail", defined.get("detail"));
                o.put("gift", defined.get("gift"));
                o.put("otherGift", defined.get("otherGift"));
                o.put("remark", defined.get("remark"));
                
                o.put("deliverMode", defined.optInt("deliverMode"));
                o.put("deliverName", defined.optString("deliverName"));
            } else {
                // 未选择商品，则给个空list
                o.put("detail", new JSONArray());
                o.put("gift", new JSONArray());
                o.put("otherGift", new JSONArray());
                o.put("remark", "");
                o.put("deliverMode", 0);
                o.put("deliverName", "");
            }
            setMonitorTime(MONITOR_TIME);

            // Returns whatever doRequest reports; the parsed reply reaches the caller through the
            // Informer.
            return doRequest(UP, o, 3, MONITOR_TIME, new ResultParser(), informer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // Reached only after a JSONException, in which case no request was sent.
        return false;
    }

    public boolean stopSendOrder() {
        // Clearing the shared instance makes the next getInstance build a new object.
        mInstance = null;
        mAddResult = null;
        stopRequest();
        
        return true;
    }

    private class ResultParser extends ParserByte<DnAck> {

        @Override
        public DnAck parse(byte[] in) throws IOException {
            DnAck ret = null;

            ByteArrayInputStream is = new ByteArrayInputStream(in);
            // Expected reply: one byte protocol number equal to 1, one byte giving the length (1
            // to 100) of a GBK type name, that name, then the data read by getDataStr. Any other
            // protocol number or length sets ack type 2 and returns null.
            int proNum = is.read();
            if (proNum != 1) {
                setAckType(2);
                
            } else {
                int dataTypeLen = is.read();
                if (dataTypeLen == 0 || dataTypeLen > 100) {
                    setAckType(2);
                    is.close();
                    
                } else {
                    byte[] buf = new byte[dataTypeLen];
                    is.read(buf);
                    String dataType = EncodingUtils.getString(buf, "GBK");
                    // Cleared before reading so a different type name or missing data leaves it
                    // null, which below becomes ack type 2.
                    mAddResult = null;
                    
                    if (dataType.trim().equals(DN)) {
                        String dataString = getDataStr(is);
                        if (dataString != null) {
                            mAddResult = JSON.parseObject(dataString, DnAck.class);
                            YXLog.i(TAG, mAddResult.toString());
                        }
                    }
                    is.close();

                    // Ack type 1 means a DnAck was parsed and is returned; otherwise ack type 2
                    // with a null result.
                    if (mAddResult != null) {
                        setAckType(1);
                    } else {
                        setAckType(2);
                    }

                    ret = mAddResult;
                }
            }

            return ret;
        }
    }
}

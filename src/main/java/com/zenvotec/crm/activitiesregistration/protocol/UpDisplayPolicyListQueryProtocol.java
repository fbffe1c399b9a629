/*
 * Requests a numbered range of display policies and decodes the reply into a DnArrayAck holding
 * DisplayPolicyBean objects. getInstance hands out one shared object, and start sends beginNo and
 * endNo through the inherited doRequest with a new ResultParser. The parser stores the list in the
 * outer mUpDisplayPolicyListQueryResult, logs it and sets the ack type. stopRequire clears the
 * shared object and the result and stops the request.
 */
package com.zenvotec.crm.activitiesregistration.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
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

public class UpDisplayPolicyListQueryProtocol extends HttpProtocol {
    private static final String TAG = UpDisplayPolicyListQueryProtocol.class.getSimpleName();

    /**
     * The same value is given to setMonitorTime and to doRequest as its timeout.
     */
    private static final int MONITOR_TIME = 60;
    private static final String UP = "UpDisplayPolicyListQuery";
    private static final String DN = "DnDisplayPolicyListQuery";

    /**
     * Built on the first getInstance call and set to null by stopRequire.
     */
    private static UpDisplayPolicyListQueryProtocol mUpDisplayPolicyListQueryProtocol = null;

    private DnArrayAck<DisplayPolicyBean> mUpDisplayPolicyListQueryResult = null;

    public static UpDisplayPolicyListQueryProtocol getInstance(){
        if (mUpDisplayPolicyListQueryProtocol == null){
            mUpDisplayPolicyListQueryProtocol = new UpDisplayPolicyListQueryProtocol();
        }
        return mUpDisplayPolicyListQueryProtocol;
    }


    /**
     * Always returns true; the next getInstance after this builds a new object.
     */
    public boolean stopRequire(){
        mUpDisplayPolicyListQueryProtocol = null;
        mUpDisplayPolicyListQueryResult = null;
        stopRequest();
        return true;
    }



    /**
     * beginNo and endNo are sent unchanged. The method returns doRequest's result, or false if
     * building the JSON throws.
     */
    public boolean start(int beginNo, int endNo, Informer informer){
        try{
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("beginNo", beginNo);
            jsonObj.put("endNo", endNo);

            setMonitorTime(MONITOR_TIME);
            return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * An inner class, so it can write the outer result field; doRequest receives one instance per
     * request.
     */
    private class ResultParser extends ParserByte<DnArrayAck<DisplayPolicyBean>> {
        @Override
        public DnArrayAck<DisplayPolicyBean> parse(byte[] byteData) throws IOException {
            DnArrayAck<DisplayPolicyBean> ack = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(byteData);

            // response: protocol number, type name length, type name, then the data
            int protoNum = 0;
            protoNum = bais.read();
            // Any first byte other than 1 returns null at once.
            if (protoNum != 1){
                setAckType(2);
                return ack;
            }

            int dataTypeLen = bais.read();
            // A length of 0 or above 100 is refused. A matching reply starts 1, 24, then the 24
            // bytes of DnDisplayPolicyListQuery.
            if (dataTypeLen == 0 || dataTypeLen > 100){
                setAckType(2);
                bais.close();
                return ack;
            }
            byte[] dataType = new byte[dataTypeLen];
            bais.read(dataType);
            String dataTypeStr = EncodingUtils.getString(dataType, "GBK").trim();
            // The field is reset only here, after the header has been read; the two earlier
            // returns give back null without touching it.
            mUpDisplayPolicyListQueryResult = null;
            // The type name must match DN exactly, case included.
            if (dataTypeStr.equals(DN)){
                String dataStr = getDataStr(bais);
                // Only null data is refused here, so an empty data string still reaches
                // JSON.parseArray.
                if (dataStr != null){
                    mUpDisplayPolicyListQueryResult = new DnArrayAck<DisplayPolicyBean>();
                    ArrayList<DisplayPolicyBean> data = (ArrayList<DisplayPolicyBean>)
                            JSON.parseArray(dataStr, DisplayPolicyBean.class);
                    mUpDisplayPolicyListQueryResult.setData(data);
                    // The built result is logged at info level through YXLog.
                    YXLog.i(TAG, mUpDisplayPolicyListQueryResult.toString());
                }
            }
            bais.close();
            // The ack type is 1 when a result was built and 2 otherwise.
            if (mUpDisplayPolicyListQueryResult != null){
                setAckType(1);
            }else{
                setAckType(2);
            }
            return mUpDisplayPolicyListQueryResult;
        }

    }

}

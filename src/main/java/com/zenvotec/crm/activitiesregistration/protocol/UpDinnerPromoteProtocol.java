/*
 * Queries a page of dinner promotion records for a date range, type and address, and decodes the
 * reply into a DnArrayAck holding DinnerPromoteBean objects. getInstance hands out one shared
 * object, startReport sends the query through the inherited doRequest with a new ResultParse, and
 * the parser writes the list into the outer mResult and sets the ack type. stopReport clears the
 * shared object and the result and stops the request.
 */
package com.zenvotec.crm.activitiesregistration.protocol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.activitiesregistration.bean.DinnerPromoteBean;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDinnerPromoteProtocol extends HttpProtocol {

    /**
     * Serves both setMonitorTime and the timeout argument of doRequest.
     */
    private static final int MONITOR_TIME = 60;
    private static final String UP = "UpDinnerPromoteQuery";
    private static final String DN = "DnDinnerPromoteQuery";

    /**
     * Created lazily by getInstance and reset to null by stopReport.
     */
    private static UpDinnerPromoteProtocol mInstance = null;
    /**
     * Holds only the data list. The parser sets no ack code or message on it.
     */
    private DnArrayAck<DinnerPromoteBean> mResult = null;

    public static UpDinnerPromoteProtocol getInstance(){
        if (mInstance == null){
            mInstance = new UpDinnerPromoteProtocol();
        }

        return mInstance;
    }

    private UpDinnerPromoteProtocol (){
    }

    /**
     * startNo and endNo are sent as given, along with the date strings, type and address, each
     * under its own key. The method returns false only when building the JSON throws; otherwise it
     * returns doRequest's result.
     */
    public boolean startReport(String startDate, String endDate, int type, String address,
                               int startNo, int endNo, Informer informer){
        JSONObject obj = new JSONObject();

        try {
            obj.put("startDate", startDate);
            obj.put("endDate", endDate);
            obj.put("type", type);
            obj.put("address", address);
            obj.put("startNo", startNo);
            obj.put("endNo", endNo);

            setMonitorTime(MONITOR_TIME);
            return doRequest(UP, obj, 3, MONITOR_TIME, new ResultParse(), informer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Always returns true.
     */
    public boolean stopReport(){

        mInstance = null;
        mResult = null;
        stopRequest();
        return true;
    }


    private class ResultParse extends ParserByte<DnArrayAck<DinnerPromoteBean>> {

        @Override
        public DnArrayAck<DinnerPromoteBean> parse(byte[] byteData) throws IOException, JSONException {
            mResult = null;
            DnArrayAck<DinnerPromoteBean> ack = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(byteData);

            // response: protocol number, type name length, type name, then the data
            int protoNum = 0;
            protoNum = bais.read();
            // Parsing stops with a null result unless the first byte is 1.
            if (protoNum != 1){
                setAckType(2);
                bais.close();
                return ack;
            }

            int dataTypeLen = bais.read();
            byte[] dataType;
            // A length of 0 or over 100 is refused. A matching reply begins 1, 20, then the 20
            // bytes of DnDinnerPromoteQuery.
            if (dataTypeLen != 0 && dataTypeLen <= 100){
                dataType = new byte[dataTypeLen];
                bais.read(dataType);
            } else {
                setAckType(2);
                bais.close();
                return ack;
            }
            String dataTypeStr = EncodingUtils.getString(dataType, "GBK").trim();
            if (dataTypeStr.equalsIgnoreCase(DN)){
                String dataStr = getDataStr(bais);
                // Null or empty data leaves the result null, so the ack type becomes 2.
                if (!TextUtils.isEmpty(dataStr)){
                    mResult = new DnArrayAck<DinnerPromoteBean>();
                    // fastjson maps each array element to a DinnerPromoteBean. A data part of []
                    // still builds a result, holding an empty list with ack type 1.
                    ArrayList<DinnerPromoteBean> data = (ArrayList<DinnerPromoteBean>)
                            JSON.parseArray(dataStr, DinnerPromoteBean.class);
                    mResult.setData(data);
                }
            }
            bais.close();
            // A result object, even one with an empty list, gives ack type 1; everything else
            // gives 2.
            if (mResult != null){
                setAckType(1);
            } else {
                setAckType(2);
            }

            return mResult;
        }
    }

}

/*
 * Uploads one dinner promotion record as JSON under the request name UP and decodes the reply into
 * a DnAckWithId. getInstance hands out one shared object, and startReport fills the request and
 * starts it through the inherited doRequest with a new ResultParse. ResultParse reads the reply
 * header, parses the JSON data into the outer mResult and marks the outcome with setAckType.
 * stopReport clears the shared object and the result and stops the request.
 */
package com.zenvotec.crm.activitiesregistration.protocol;

import android.text.TextUtils;

import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDinnerPromoteAddProtocol extends HttpProtocol {
    /**
     * One value drives both setMonitorTime and the timeout argument of doRequest.
     */
    private static final int MONITOR_TIME = 60;
    private static final String UP = "UpDinnerPromoteAdd";
    private static final String DN = "DnDinnerPromoteAdd";

    /**
     * Built on the first getInstance call and cleared by stopReport.
     */
    private static UpDinnerPromoteAddProtocol mInstance = null;
    /**
     * ResultParse.parse sets this to null on entry and fills it only for a reply whose type name
     * matches and whose data is not empty.
     */
    private DnAckWithId mResult = null;

    public static UpDinnerPromoteAddProtocol getInstance(){
        if (mInstance == null){
            mInstance = new UpDinnerPromoteAddProtocol();
        }

        return mInstance;
    }

    private UpDinnerPromoteAddProtocol (){
    }

    /**
     * Unlike the other add requests, this one also sends the table count, the dinner type and four
     * introducer fields. Every argument goes under a key of the same name; the method returns
     * doRequest's result, or false when a JSONException is thrown while building.
     */
    public boolean startReport(int policyId, String time, String customerName, String tel, String address, int tableNum,
                               int dinnerTypeId, String order, String gift, int deliverMode, int deliverId, String photo,
                               String giftPhoto, String position, int lat, int lon, String introducer,
                               String introducerTel, String introducerGift, String introducerPhoto, Informer informer){
        JSONObject obj = new JSONObject();

        try {
            obj.put("policyId", policyId);
            obj.put("time", time);
            obj.put("customerName", customerName);
            obj.put("tel", tel);
            obj.put("address", address);
            obj.put("tableNum", tableNum);
            obj.put("dinnerTypeId", dinnerTypeId);
            obj.put("order", order);
            obj.put("gift", gift);
            obj.put("deliverMode", deliverMode);
            obj.put("deliverId", deliverId);
            obj.put("photo", photo);
            obj.put("giftPhoto", giftPhoto);
            obj.put("position", position);
            obj.put("lat", lat);
            obj.put("lon", lon);
            obj.put("introducer", introducer);
            obj.put("introducerTel", introducerTel);
            obj.put("introducerGift", introducerGift);
            obj.put("introducerPhoto", introducerPhoto);

            setMonitorTime(MONITOR_TIME);
            return doRequest(UP, obj, 3, MONITOR_TIME, new ResultParse(), informer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Always returns true after dropping the shared object and its result.
     */
    public boolean stopReport(){

        mInstance = null;
        mResult = null;
        stopRequest();
        return true;
    }


    /**
     * The parser is an inner class so parse can write the outer mResult; doRequest gets one
     * instance per request.
     */
    private class ResultParse extends ParserByte<DnAckWithId> {

        @Override
        public DnAckWithId parse(byte[] byteData) throws IOException, JSONException {
            mResult = null;
            DnAckWithId id = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(byteData);

            // response: protocol number, type name length, type name, then the data
            int protolNum = 0;
            protolNum = bais.read();
            // A first byte other than 1 ends parsing with a null result.
            if (protolNum != 1){
                setAckType(2);
                bais.close();
                return id;
            }

            int dataTypeLen = bais.read();
            byte[] dataType;
            // A length of 0 or over 100 is refused. A matching header reads 1, 18, then the 18
            // bytes of DnDinnerPromoteAdd.
            if (dataTypeLen != 0 && dataTypeLen <= 100){
                dataType = new byte[dataTypeLen];
                bais.read(dataType);
            } else {
                setAckType(2);
                bais.close();
                return id;
            }
            // The GBK type name is trimmed and matched to DN ignoring case. A mismatch leaves
            // mResult null.
            String dataTypeStr = EncodingUtils.getString(dataType, "GBK").trim();
            if (dataTypeStr.equalsIgnoreCase(DN)){
                String dataStr = getDataStr(bais);
                // No result is built for null or empty data, which leads to ack type 2 below.
                if (!TextUtils.isEmpty(dataStr)){
                    mResult = new DnAckWithId();
                    JSONObject obj = new JSONObject(dataStr);
                    mResult.setAck(obj.optInt("ack"));
                    // Here the id comes from detailId. Absent keys give 0 or the empty string, so
                    // {} yields ack 0, id 0 and an empty message.
                    mResult.setId(obj.optInt("detailId"));
                    mResult.setMsg(obj.optString("msg"));
                }
            }
            bais.close();
            // The ack type is 1 only when a result object exists, and 2 otherwise.
            if (mResult != null){
                setAckType(1);
            } else {
                setAckType(2);
            }

            return mResult;
        }
    }

}

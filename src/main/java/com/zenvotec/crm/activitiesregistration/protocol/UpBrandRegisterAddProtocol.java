/*
 * Uploads one brand registration record as JSON under the request name UP and decodes the binary
 * reply into a DnAckWithId. Callers take the shared object from getInstance and call startReport,
 * which fills the request and hands a new ResultParse to the inherited doRequest. ResultParse
 * writes its outcome into the outer mResult and signals success or failure with setAckType.
 * stopReport clears both the shared object and the result, then stops the request.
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

public class UpBrandRegisterAddProtocol extends HttpProtocol{
    /**
     * The same value goes to setMonitorTime and to the timeout argument of doRequest, so changing
     * it here changes both.
     */
    private static final int MONITOR_TIME = 60;
    private static final String UP = "UpBrandRegisterAdd";
    private static final String DN = "DnBrandRegisterAdd";

    /**
     * Built on the first getInstance call and set back to null by stopReport, so the next
     * getInstance after a stop builds a fresh object.
     */
    private static UpBrandRegisterAddProtocol mInstance = null;
    /**
     * Only ResultParse.parse writes this; each parse sets it to null first and leaves it null for
     * any reply it refuses.
     */
    private DnAckWithId mResult = null;


    public static UpBrandRegisterAddProtocol getInstance(){
        if (mInstance == null){
            mInstance = new UpBrandRegisterAddProtocol();
        }

        return mInstance;
    }

    private UpBrandRegisterAddProtocol (){
    }

    /**
     * Every argument goes into one JSON object under a key of the same name, then the request
     * starts. The method returns what doRequest returns, or false when a JSONException stops the
     * build before anything is sent.
     */
    public boolean startReport(int policyId, String time, String customerName, String tel, String address, String order,
                               String gift, int deliverMode, int deliverId, String photo, String giftPhoto,
                               String signPhoto, String position, int lat, int lon, Informer informer){
        JSONObject obj = new JSONObject();

        try {
            obj.put("policyId", policyId);
            obj.put("time", time);
            obj.put("customerName", customerName);
            obj.put("tel", tel);
            obj.put("address", address);
            obj.put("order", order);
            obj.put("gift", gift);
            obj.put("deliverMode", deliverMode);
            obj.put("deliverId", deliverId);
            obj.put("photo", photo);
            obj.put("giftPhoto", giftPhoto);
            obj.put("signPhoto", signPhoto);
            obj.put("position", position);
            obj.put("lat", lat);
            obj.put("lon", lon);

            setMonitorTime(MONITOR_TIME);
            return doRequest(UP, obj, 3, MONITOR_TIME, new ResultParse(), informer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Always returns true; the shared object and its last result are dropped before the request is
     * stopped.
     */
    public boolean stopReport(){

        mInstance = null;
        mResult = null;
        stopRequest();
        return true;
    }


    /**
     * The class is an inner class so parse can write the outer mResult; doRequest receives an
     * instance to turn the reply bytes into a result.
     */
    private class ResultParse extends ParserByte<DnAckWithId> {

        @Override
        public DnAckWithId parse(byte[] byteData) throws IOException, JSONException {
            mResult = null;
            DnAckWithId id = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(byteData);

            // response: protocol number, type name length, type name, then the data
            int protoNum = 0;
            protoNum = bais.read();
            // Any first byte other than 1 ends parsing at once with a null result.
            if (protoNum != 1){
                setAckType(2);
                bais.close();
                return id;
            }

            int dataTypeLen = bais.read();
            byte[] dataType;
            // A length byte of 0 or above 100 is refused. A matching reply starts with the byte 1,
            // then 18, then the 18 bytes of DnBrandRegisterAdd.
            if (dataTypeLen != 0 && dataTypeLen <= 100){
                dataType = new byte[dataTypeLen];
                bais.read(dataType);
            } else {
                setAckType(2);
                bais.close();
                return id;
            }
            // The type name is GBK text, trimmed and matched to DN ignoring case. Any other name
            // leaves mResult null.
            String dataTypeStr = EncodingUtils.getString(dataType, "GBK").trim();
            if (dataTypeStr.equalsIgnoreCase(DN)){
                String dataStr = getDataStr(bais);
                // A null or empty data string builds no result, so the ack type falls to 2.
                if (!TextUtils.isEmpty(dataStr)){
                    mResult = new DnAckWithId();
                    JSONObject obj = new JSONObject(dataStr);
                    // recId from the reply becomes the result's id. optInt and optString give 0
                    // and the empty string for absent keys, so a data part of {} still yields a
                    // result with ack 0, id 0 and an empty message.
                    mResult.setAck(obj.optInt("ack"));
                    mResult.setId(obj.optInt("recId"));
                    mResult.setMsg(obj.optString("msg"));
                }
            }
            bais.close();
            // The ack type is 1 exactly when a result object was built, and 2 otherwise.
            if (mResult != null){
                setAckType(1);
            } else {
                setAckType(2);
            }

            return mResult;
        }
    }

}

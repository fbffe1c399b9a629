/*
 * Builds the nearby-shop request and parses its byte reply. startNearbyShopQuery puts centre,
 * radius, page window and key into one JSON object, plus a display flag in its second form, and
 * passes it with a new ResultParser and the caller's Informer to HttpProtocol's doRequest. The
 * parser fills two fields and sets ack type 1 when a shop list was decoded, else 2. getInstance
 * creates the single instance on first use, and stopNearByShopQuery drops it so the next call
 * makes a fresh one.
 */
package com.zenvotec.crm.visit;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边门店查询
 */
public class NearbyShopQueryProtocol extends HttpProtocol {
    private String TAG = this.getClass().getName();
    private static final String UP_NEARBYSHOPQUERY = "UpNearbyShopQuery2";
    private static final String DN_NEARBYSHOPQUERY = "DnNearbyShopQuery2";
    /**
     * Used both for setMonitorTime and as the timeout argument of doRequest.
     */
    private static final int MONITOR_TIME = 5;
    
    /** 单例模式 */
    private static NearbyShopQueryProtocol me;

    private DnNearbyShopArray mNearbyShopQueryArrayResult;
    private ArrayList<DnNearbyShopQuery> mNearbyShopQueryResult;

    /**
     * 构造函数
     */
    private NearbyShopQueryProtocol() {
    }

    /**
     * 单例生产
     * 
     * @return：单例
     */
    public static NearbyShopQueryProtocol getInstance() {
        if (null == me) {
            me = new NearbyShopQueryProtocol();
        }
        return me;
    }
    
    /**
     * 发送上行指令
     * 
     * @param informer
     *            回调实例
     * @return True：启动成功，False：启动失败
     */
    public boolean startNearbyShopQuery(double centerLat, double centerLon,int radius,String nameOrAddress,int beginNo,int endNo, Informer informer) {
        boolean result = true;

        try {

            // 组包
            JSONObject json = new JSONObject();
            
            // Locale.US keeps a dot as the decimal sign and six places are written, so 31.2 is
            // sent as "31.200000".
            json.put("centerLat", String.format(Locale.US, "%.6f",centerLat));
            json.put("centerLon", String.format(Locale.US, "%.6f",centerLon));
            json.put("radius", radius);
            json.put("beginNo", beginNo);
            json.put("endNo", endNo);
            json.put("nameOrAddress", nameOrAddress);
            
            /** 设置超时时间 */
            setMonitorTime(MONITOR_TIME);

            // The result is what doRequest returns; a JSONException while building the object
            // returns false instead.
            result = this.doRequest(new String[]{UP_NEARBYSHOPQUERY},
                                    new JSONObject[]{json},
                                    1, 
                                    MONITOR_TIME, 
                                    new ResultParser(), 
                                    informer);
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
    
    /**
     * 发送上行指令
     * 
     * @param informer
     *            回调实例
     * @return True：启动成功，False：启动失败
     */
    public boolean startNearbyShopQuery(double centerLat, double centerLon,int radius,String nameOrAddress,int displayType,int beginNo,int endNo, Informer informer) {
        boolean result = true;

        try {

            // 组包
            JSONObject json = new JSONObject();
            
            json.put("centerLat", String.format(Locale.US, "%.6f",centerLat));
            json.put("centerLon", String.format(Locale.US, "%.6f",centerLon));
            json.put("radius", radius);
            json.put("beginNo", beginNo);
            json.put("endNo", endNo);
            json.put("nameOrAddress", nameOrAddress);
            // The only difference from the first form is this isDisplay field.
            json.put("isDisplay", displayType);
            
            setMonitorTime(MONITOR_TIME);
            result = this.doRequest(new String[]{UP_NEARBYSHOPQUERY},
                                    new JSONObject[]{json},
                                    1, 
                                    MONITOR_TIME, 
                                    new ResultParser(), 
                                    informer);
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
    
    /**
     * 停止查询
     * 
     * @return True
     */
    public boolean stopNearByShopQuery() {
        boolean result = true;
        // Clearing me makes getInstance build a new object, then the running request is stopped.
        me = null;
        mNearbyShopQueryResult = null;
        this.stopRequest();
        return result;
    }
    private class ResultParser extends ParserByte<DnNearbyShopArray> {
        @Override
        public DnNearbyShopArray parse(byte[] data) throws IOException, JSONException {
            // Both fields are reset each parse so a failed reply never returns a list from an
            // earlier one.
            mNearbyShopQueryResult = null;
            mNearbyShopQueryArrayResult = null;
        	
            // 开始解析
            String dataType;

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            //字节0，协议个数（整型）
            int i;
            // The first byte holds how many typed sections follow; more than 3 fails with ack type
            // 2.
            int recvCount = bais.read();
            if (recvCount > 3) {
                setAckType(2);
                return null;
            }
            for (i = 0; i < recvCount; i++) {
                int nBuffLen = bais.read();
                // Each section starts with a one-byte name length; 0 or over 100 fails the whole
                // reply.
                if (nBuffLen == 0 || nBuffLen > 100) {
                    setAckType(2);
                    bais.close();
                    return null;
                }
                byte[] strType = new byte[nBuffLen];
                bais.read(strType);

                // The name is decoded as GBK and trimmed before comparing with DN_NEARBYSHOPQUERY.
                dataType = EncodingUtils.getString(strType, "GBK").trim();

                if (dataType.equals(DN_NEARBYSHOPQUERY)) {
                    String s = getDataStr(bais);
                    YXLog.e(TAG,s);
                    if (s != null) {
                        try{
                        	// If fastjson cannot parse the payload, an empty list is used, so the
                        	// reply still counts as success with zero shops and the screen shows
                        	// its no-shops toast.
                        	mNearbyShopQueryResult=(ArrayList<DnNearbyShopQuery>) JSON.parseArray(s, DnNearbyShopQuery.class);
                        }catch(Exception e){
                        	mNearbyShopQueryResult = new ArrayList<DnNearbyShopQuery>();
                        }
                        mNearbyShopQueryArrayResult = new DnNearbyShopArray();
                        mNearbyShopQueryArrayResult.setNearbyShopList(mNearbyShopQueryResult);
                    }
                }
            }

            bais.close();

            // Success needs a section with the expected name and a non-null payload; otherwise ack
            // type 2 and null come back.
            if (mNearbyShopQueryResult != null) {
                setAckType(1);
            } else {
                setAckType(2);
            }

            return mNearbyShopQueryArrayResult;

        }
    }
}

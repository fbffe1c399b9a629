/*
 * Sends the shop-detail salesperson query over HTTP through one lazily created shared instance and
 * turns the binary reply into a list of ShopDetailBean. A request goes out only when the JSON
 * object has at least one key, with a 60-second monitor time. The parser reads a leading byte that
 * must be 1, then a length byte of 1 to 100, then that many bytes of GBK name that must match the
 * down protocol name. The remaining data string is parsed as a JSON array. Stopping clears the
 * shared instance and cached result, then stops the request.
 */
package com.zenvotec.crm.visit.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.visit.bean.ShopDetailBean;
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

/**
 * 销售人员结果查询
 */
public class UpShopDetailSalesPersonQueryProtocol extends HttpProtocol {
	private final String TAG = UpShopDetailSalesPersonQueryProtocol.class.getSimpleName();

	private static UpShopDetailSalesPersonQueryProtocol mQueryResultProtocol = null;
	private final String PROTOCOL_UP = "UpShopDetailSalesPersonQuery";
	private final String PROTOCOL_DN = "DnShopDetailSalesPersonQuery";
	private final int MONITOR_TIME = 60;
	
	private DnArrayAck<ShopDetailBean> mQueryResult = null;
	
	/**
	 * Built on first call; after stopUpWorkAchieve nulls it, the next call creates a fresh
	 * instance.
	 */
	public static UpShopDetailSalesPersonQueryProtocol getInstance()
	{
		if(mQueryResultProtocol == null)
			mQueryResultProtocol = new UpShopDetailSalesPersonQueryProtocol();

		return mQueryResultProtocol;
	}
	private UpShopDetailSalesPersonQueryProtocol()
	{
	}
	public boolean startUpShopDetailSalesPersonQuery(JSONObject jsonObj, Informer informer) 
	{
		try {
			// An empty object sends nothing and returns false, and so does a JSONException.
			if(jsonObj.length() > 0 ){
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj,  3, MONITOR_TIME, new ResultParser(), informer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean stopUpWorkAchieve()
	{
		mQueryResultProtocol = null;
		this.mQueryResult = null;
		stopRequest();
		return true;
	}
	private class ResultParser extends ParserByte<DnArrayAck<ShopDetailBean>>
	{
		@Override
		public DnArrayAck<ShopDetailBean> parse(byte []byteData) throws IOException 
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			byte []data;
			int protoNum = bais.read();		
			if(protoNum!= 1){
				setAckType(2);
				bais.close();
				return null;
			}
			int dataTypeLen = bais.read();
			// The length byte is bounded before it sizes the buffer, so 0 or anything over 100
			// ends parsing with ack type 2.
			if((dataTypeLen == 0) || (dataTypeLen > 100))
			{
				setAckType(2);
				bais.close();
				return null;
			}
			data = new byte[dataTypeLen];
			bais.read(data);
			if(EncodingUtils.getString(data, "GBK").trim().equalsIgnoreCase(PROTOCOL_DN))
			{
				String dataStr = getDataStr(bais);
				if (dataStr != null) {
					mQueryResult = new DnArrayAck<ShopDetailBean>();
					ArrayList<ShopDetailBean> data2 = (ArrayList<ShopDetailBean>)JSON.parseArray(dataStr, ShopDetailBean.class);
					mQueryResult.setData(data2);
					YXLog.i(TAG, mQueryResult.toString());
				}
			}			
			bais.close();
			// Ack type 1 is reported whenever a parsed result is held, otherwise 2.
			if(mQueryResult != null)
				setAckType(1);
			else
				setAckType(2);
			return mQueryResult;
		}
	}	
}

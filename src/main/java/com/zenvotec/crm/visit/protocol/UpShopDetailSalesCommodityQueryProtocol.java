/*
 * Queries the commodities a shop sells and parses the binary reply into a list of ShopDetailBean.
 * Callers share one lazily created instance and start a request with a non-empty JSON object,
 * which is sent through doRequest with ResultParser. The parser sets ack type 1 when the reply
 * type matches DnShopDetailSalesCommodityQuery and its payload parses, and 2 otherwise. Unlike the
 * contact query, nothing is saved to preferences. stopUpWorkAchieve clears the shared instance and
 * the result and stops the request, so the next getInstance builds a new object.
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

/** 门店档案销售商品查询协议 */
public class UpShopDetailSalesCommodityQueryProtocol extends HttpProtocol
{
	private final String TAG = UpShopDetailSalesCommodityQueryProtocol.class.getSimpleName();
	private final String PROTOCOL_UP = "UpShopDetailSalesCommodityQuery";
	private final String PROTOCOL_DN = "DnShopDetailSalesCommodityQuery";
	
	private final int MONITOR_TIME = 60;
	
	private static UpShopDetailSalesCommodityQueryProtocol mUpShopDetailSalesCommodityQueryProtocol = null;
	
	private DnArrayAck<ShopDetailBean> mQueryResult = null;
	
	private UpShopDetailSalesCommodityQueryProtocol() 
	{
		
	}
	
	public static UpShopDetailSalesCommodityQueryProtocol getInstance()
	{
		if(mUpShopDetailSalesCommodityQueryProtocol == null)
		{
			mUpShopDetailSalesCommodityQueryProtocol = new UpShopDetailSalesCommodityQueryProtocol();
		}
		return mUpShopDetailSalesCommodityQueryProtocol;
	}	
	
	/**
	 * 开始门店档案销售商品查询协议
	 * 
	 */
	public boolean startUpShopDetailSalesCommodityQuery(JSONObject jsonObj, Informer worker)
	{
		try 
		{
			// An empty JSON object sends nothing and returns false; otherwise doRequest's result
			// is returned.
			if(jsonObj.length()>0)
			{   
				setMonitorTime(MONITOR_TIME);
				return super.doRequest(PROTOCOL_UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), worker);
			} 
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean stopUpWorkAchieve()
	{
		mUpShopDetailSalesCommodityQueryProtocol = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}

	
	private class ResultParser extends ParserByte<DnArrayAck<ShopDetailBean>>
	{

		@Override
		public DnArrayAck<ShopDetailBean> parse(byte[] byteData) throws IOException
		{
			// The result is cleared first, so any reply that fails a check returns null with ack
			// 2.
			mQueryResult = null;
			DnArrayAck<ShopDetailBean> data = null;  
			
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int proto_num = bais.read();
			
			if(proto_num != 1)	{
                setAckType(2);
			}else{
				
				// After the leading 1 comes a name length of 1 to 100, then the GBK name, then the
				// payload read by getDataStr.
				int dataTypeLen = bais.read();
				if(dataTypeLen == 0 || dataTypeLen > 100)
				{
		            setAckType(2);
					bais.close();
					return data;
				}
				
				byte[] dataType = new byte[dataTypeLen];
				bais.read(dataType);
				
				String typeStr = EncodingUtils.getString(dataType, "GBK").trim();
				
				// The name match ignores case and surrounding spaces.
				if(typeStr.equalsIgnoreCase(PROTOCOL_DN))
				{
					
					String dataStr = getDataStr(bais);
					if(dataStr != null){
						
						mQueryResult = new DnArrayAck<ShopDetailBean>();

						// The JSON array payload becomes ShopDetailBean items inside a new
						// DnArrayAck.
						ArrayList<ShopDetailBean> arrayList = (ArrayList<ShopDetailBean>)JSON.parseArray(dataStr, ShopDetailBean.class);
						mQueryResult.setData(arrayList);
						YXLog.i(TAG, mQueryResult.toString());
					}
				}
				
				bais.close();
				
				if(mQueryResult != null)
		            setAckType(1);
				else
		            setAckType(2);
				data = mQueryResult;
			}
			return data;
		}
	}

}

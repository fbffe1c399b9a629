/*
 * Queries a shop's contact people and parses the binary reply into a list of ShopDetailBean.
 * Callers share one lazily created instance and start a request with a non-empty JSON object,
 * which is sent through doRequest with ResultParser. The parser sets ack type 1 when the reply
 * type matches DnShopDetailLinkPersonQuery and its payload parses, and 2 otherwise. A successful
 * parse also saves the raw JSON in PrefsSys. stopUpWorkAchieve clears the shared instance and the
 * result and stops the request.
 */
package com.zenvotec.crm.visit.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.visit.bean.ShopDetailBean;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 门店档案联系人查询协议 */
public class UpShopDetailLinkPersonQueryProtocol extends HttpProtocol
{
	private final String TAG = UpShopDetailLinkPersonQueryProtocol.class.getSimpleName();
	private final String PROTOCOL_UP = "UpShopDetailLinkPersonQuery";
	private final String PROTOCOL_DN = "DnShopDetailLinkPersonQuery";
	
	private final int MONITOR_TIME = 60;
	
	private static UpShopDetailLinkPersonQueryProtocol mUpShopDetailLinkPersonQueryProtocol = null;
	
	private DnArrayAck<ShopDetailBean> mQueryResult = null;
	
	private UpShopDetailLinkPersonQueryProtocol() 
	{
		
	}
	
	public static UpShopDetailLinkPersonQueryProtocol getInstance()
	{
		if(mUpShopDetailLinkPersonQueryProtocol == null)
		{
			mUpShopDetailLinkPersonQueryProtocol = new UpShopDetailLinkPersonQueryProtocol();
		}
		return mUpShopDetailLinkPersonQueryProtocol;
	}	
	
	/**
	 * 开始门店档案联系人查询协议
	 * 
	 */
	public boolean startUpShopDetailLinkPersonQuery(JSONObject jsonObj, Informer worker)
	{
		try 
		{
			// An empty JSON object sends nothing and returns false.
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
		mUpShopDetailLinkPersonQueryProtocol = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}

	
	private class ResultParser extends ParserByte<DnArrayAck<ShopDetailBean>>
	{

		@Override
		public DnArrayAck<ShopDetailBean> parse(byte[] byteData) throws IOException
		{
			// The result is cleared before any check, so a failed reply returns null and ack 2,
			// never an older result.
			mQueryResult = null;
			DnArrayAck<ShopDetailBean> data = null;  
			
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			int proto_num = bais.read();
			
			if(proto_num != 1)	{
                setAckType(2);
			}else{
				
				// The reply layout is: a first byte of 1, then a name length of 1 to 100, then the
				// GBK name, then the payload read by getDataStr.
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
				
				if(typeStr.equalsIgnoreCase(PROTOCOL_DN))
				{
					
					String dataStr = getDataStr(bais);
					if(dataStr != null){
						
						mQueryResult = new DnArrayAck<ShopDetailBean>();
						
						// The payload is a JSON array whose items are parsed as ShopDetailBean and
						// wrapped in a DnArrayAck.
						ArrayList<ShopDetailBean> arrayList = (ArrayList<ShopDetailBean>)JSON.parseArray(dataStr, ShopDetailBean.class);
						mQueryResult.setData(arrayList);
						YXLog.i(TAG, mQueryResult.toString());
						// The saved contact list in PrefsSys is replaced only by a reply that
						// passed every check above.
						PrefsSys.setShopDetailLinkMan(dataStr);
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

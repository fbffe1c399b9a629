/*
 * Uploads a return order and parses the binary reply into a DnAckWithId. Callers share one lazily
 * created instance and start a request with a non-empty JSON object. doRequest later passes the
 * reply bytes to ReturnOrderResultParser, which sets ack type 1 for a parsed DnReturnOrder reply
 * and 2 otherwise. stopUpWorkAchieve clears the shared instance and the result and stops the
 * request, so the next getInstance builds a fresh object.
 */
package com.zenvotec.crm.visit.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 退货单上报协议 */
public class UpReturnProtocol extends HttpProtocol
{
	private final String TAG = UpReturnProtocol.class.getSimpleName();
	private final String PROTOCOL_UP_RETURN_ORDER = "UpReturnOrder";
	private final String PROTOCOL_DN_RETURN_ORDER = "DnReturnOrder";
	
	private final int MONITOR_TIME = 60;
	
	private static UpReturnProtocol mUpRetrunOrderProtocol = null;
	
	private DnAckWithId mUpRetrunOrder = null;
	
	private UpReturnProtocol() 
	{
		
	}
	
	public static UpReturnProtocol getInstance()
	{
		if(mUpRetrunOrderProtocol == null)
		{
			mUpRetrunOrderProtocol = new UpReturnProtocol();
		}
		return mUpRetrunOrderProtocol;
	}	
	
	/**
	 * 开始退货单协议
	 * 
	 */
	public boolean startUpReturnOrder(JSONObject jsonObj, Informer worker)
	{
		try 
		{
			// An empty JSON object sends nothing and returns false; otherwise the result is
			// whatever doRequest returns.
			if(jsonObj.length()>0)
			{   
				setMonitorTime(MONITOR_TIME);
				return super.doRequest(PROTOCOL_UP_RETURN_ORDER, jsonObj, 3, MONITOR_TIME, new ReturnOrderResultParser(), worker);
			} 
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean stopUpWorkAchieve()
	{
		mUpRetrunOrderProtocol = null;
		mUpRetrunOrder = null;
		stopRequest();
		return true;
	}

	
	private class ReturnOrderResultParser extends ParserByte<DnAckWithId>
	{

		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException
		{
			DnAckWithId data = null;  
			
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The reply starts with a byte that must be 1. Next comes a byte with the type-name
			// length (1 to 100), then the GBK-encoded name, then the payload read by getDataStr.
			int proto_num = bais.read();
			
			// Any other first byte gives ack 2 and null, and leaves the stored result untouched.
			if(proto_num != 1)	{
                setAckType(2);
			}else{
				
				mUpRetrunOrder = null;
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
				
				// The match ignores case and surrounding spaces. Any other name leaves the result
				// null and gives ack 2.
				if(typeStr.equalsIgnoreCase(PROTOCOL_DN_RETURN_ORDER))
				{
					
					String dataStr = getDataStr(bais);
					if(dataStr != null){
						mUpRetrunOrder = JSON.parseObject(dataStr, DnAckWithId.class);
						YXLog.i(TAG, mUpRetrunOrder.toString());
					}
				}
				
				bais.close();
				
				// The result is a field, cleared for each response, so only this response
				// gives ack 1.
				if(mUpRetrunOrder != null)
		            setAckType(1);
				else
		            setAckType(2);
				data = mUpRetrunOrder;
			}
			return data;
		}
	}

}

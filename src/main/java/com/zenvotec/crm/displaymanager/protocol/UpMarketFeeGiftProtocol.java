/*
 * Reports a market fee gift with an UpMarketFeeGift request and reads the DnMarketFeeGift reply
 * into a DnAckWithId. getInstance() hands out one shared object, and startUpMarketFeeGift sends
 * only a non-empty JSONObject, passing a TerminalAdApproveParser to doRequest. That parser later
 * fills mUpMarketFeeGift and sets the ack type. stop() clears both the shared object and the
 * stored reply before stopping the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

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

public class UpMarketFeeGiftProtocol extends HttpProtocol
{
	private final String TAG = UpMarketFeeGiftProtocol.class.getSimpleName();
	
	private static UpMarketFeeGiftProtocol mUpMarketFeeGiftProtocol = null;
	
	/*上报协议*/
	private final String PROTOCOL_UP = "UpMarketFeeGift";
	/*应答协议*/
	private final String PROTOCOL_DN = "DnMarketFeeGift";
	
	private final int MONITOR_TIME = 60;
	
	private DnAckWithId mUpMarketFeeGift = null;
	
	public static UpMarketFeeGiftProtocol getInstance()
	{
		if(mUpMarketFeeGiftProtocol == null)
		{
			mUpMarketFeeGiftProtocol = new UpMarketFeeGiftProtocol();
		}
		return mUpMarketFeeGiftProtocol;
	}
	
	private UpMarketFeeGiftProtocol()
	{
	}
	
	/**
	 * Returns false without sending when jsonObj has no keys or when a JSONException is thrown in
	 * the try.
	 */
	public boolean startUpMarketFeeGift(JSONObject jsonObj, Informer informer)
	{
		try 
		{
			if(jsonObj.length() > 0)
			{
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj , 3, MONITOR_TIME, new TerminalAdApproveParser(), informer);
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean stop()
	{
		mUpMarketFeeGiftProtocol = null;
		mUpMarketFeeGift = null;
		stopRequest();
		return true;
	}
	
	private class TerminalAdApproveParser extends ParserByte<DnAckWithId>
	{
		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException
		{
			DnAckWithId id = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// A first byte other than 1 gives ack type 2 and a null return, and mUpMarketFeeGift
			// keeps whatever it held before.
			if(bais.read() != 1)
			{
				setAckType(2);
			}
			else
			{
				int dataTypeLen = bais.read();
				// The reply name's length byte must be 1 to 100; "DnMarketFeeGift" gives 15.
				if(dataTypeLen == 0 || dataTypeLen > 100)
				{
					setAckType(2);
					bais.close();
				}
				else
				{
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					// Cleared only once the header checks pass, so a mismatched name or a null
					// data string leaves it null.
					mUpMarketFeeGift = null;
					if(EncodingUtils.getString(dataType, "GBK").trim().equalsIgnoreCase(PROTOCOL_DN))
					{
						String dataStr = getDataStr(bais);
						if(dataStr != null)
						{
							// fastjson maps the fields of the data string's JSON object onto
							// DnAckWithId.
							mUpMarketFeeGift = JSON.parseObject(dataStr,DnAckWithId.class);
							YXLog.i(TAG, mUpMarketFeeGift.toString());
						}
					}
					bais.close();					
					
					// Ack type 1 needs a reply parsed from this response.
					if(mUpMarketFeeGift != null)
					{
						setAckType(1);
					}
					else
					{
						setAckType(2);
					}
					id = mUpMarketFeeGift;
				}
			}
			return id;
		}
	}
	
	
}

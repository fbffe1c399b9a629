/*
 * Sends a market fee detail query as an UpMarketFeeDetailQuery request and turns the byte reply
 * into a DnArrayAck of MarketFeeDetailBean items. Callers take the shared object from
 * getInstance() and start the request with a non-empty JSONObject. The inner parser, handed to
 * doRequest, later decodes the reply, stores it in mQueryResult and sets the ack type. stop()
 * drops the shared object and the stored result, then stops the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.MarketFeeDetailBean;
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

public class UpMarketFeeDetailQueryProtocol extends HttpProtocol 
{
	private final String TAG = UpMarketFeeDetailQueryProtocol.class.getSimpleName();
	
	/**
	 * Built lazily by getInstance() and set back to null by stop(), so the first getInstance()
	 * after a stop builds a new object.
	 */
	private static UpMarketFeeDetailQueryProtocol mUpMarketFeeDetailQueryProtocol = null;
	
	private final String PROTOCOL_UP = "UpMarketFeeDetailQuery";
	private final String PROTOCOL_DN = "DnMarketFeeDetailQuery";	
	
	private final int MONITOR_TIME = 60;
	
	private DnArrayAck<MarketFeeDetailBean> mQueryResult;
	 
	public static UpMarketFeeDetailQueryProtocol getInstance()
	{
		if(mUpMarketFeeDetailQueryProtocol == null)
		{
			mUpMarketFeeDetailQueryProtocol = new UpMarketFeeDetailQueryProtocol();
		}		
		return mUpMarketFeeDetailQueryProtocol;
	}
	
	private UpMarketFeeDetailQueryProtocol(){}
	
	/**
	 * An empty JSONObject sends nothing and returns false; otherwise the monitor time is set and
	 * doRequest's result is returned. A JSONException thrown in the try is printed and also gives
	 * false.
	 */
	public boolean startUpMarketFeeDetailQuery(JSONObject jsonObj, Informer informer)
	{
		try 
		{
			if(jsonObj.length() > 0)
			{
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj , 3, MONITOR_TIME, new MarketFeeDetailQueryProtocolParser(), informer);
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
		mUpMarketFeeDetailQueryProtocol = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}
	
	private class MarketFeeDetailQueryProtocolParser extends ParserByte<DnArrayAck<MarketFeeDetailBean>>
	{
		@Override
		public DnArrayAck<MarketFeeDetailBean> parse(byte[] byteData) throws IOException 
		{
			mQueryResult = null;
			DnArrayAck<MarketFeeDetailBean> ack = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The reply must open with byte 1; any other value, including -1 from an empty array,
			// gives ack type 2 and a null result.
			if(bais.read() != 1)
			{
				setAckType(2);
			}
			else
			{
				int dataTypeLen = bais.read();
				// The second byte is the reply name's length, accepted from 1 to 100; for example,
				// 22 covers the 22 GBK bytes of "DnMarketFeeDetailQuery".
				if(dataTypeLen == 0 || dataTypeLen > 100)
				{
					setAckType(2);
					bais.close();
				}
				else
				{
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					if(EncodingUtils.getString(dataType, "GBK").trim().equalsIgnoreCase(PROTOCOL_DN))
					{
						String dataStr = getDataStr(bais);
						if(dataStr != null)
						{
							mQueryResult = new DnArrayAck<MarketFeeDetailBean>();
							// fastjson maps each element of the JSON array in the data string to
							// one MarketFeeDetailBean.
							ArrayList<MarketFeeDetailBean> data = (ArrayList<MarketFeeDetailBean>) JSON.parseArray(dataStr,MarketFeeDetailBean.class);
							mQueryResult.setData(data);
							YXLog.i(TAG, mQueryResult.toString());
						}
					}
					bais.close();					
					
					// The ack type follows the stored field, which each parse clears first.
					if(mQueryResult != null)
					{
						setAckType(1);
					}
					else
					{
						setAckType(2);
					}
					ack = mQueryResult;
				}
			}
			return ack;
		}
	}
}

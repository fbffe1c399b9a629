/*
 * Sends an UpDisplayOrder request and reads the DnDisplayOrder reply into a DnAckWithId.
 * getInstance() keeps one shared object, and startUpNetDevelopOrder passes a non-empty JSONObject
 * and a NetDevelopOrderParser to doRequest. That parser decodes the byte reply into UpDisplayOrder
 * by hand with org.json and sets the ack type from it. stop() clears the shared object and the
 * stored reply before stopping the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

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

public class UpNetDevelopOrderProtocol extends HttpProtocol
{
	private final String TAG = UpNetDevelopOrderProtocol.class.getSimpleName();

	private static UpNetDevelopOrderProtocol mUpDisplayOrderProtocol = null;

	/* 上报一网打尽 */
	private final String PROTOCOL_UP = "UpDisplayOrder";

	/* 一网打尽反馈 */
	private final String PROTOCOL_DN = "DnDisplayOrder";

	private final int MONITOR_TIME = 60;

	private DnAckWithId UpDisplayOrder = null;

	public static UpNetDevelopOrderProtocol getInstance()
	{
		if (mUpDisplayOrderProtocol == null)
		{
			mUpDisplayOrderProtocol = new UpNetDevelopOrderProtocol();
		}
		return mUpDisplayOrderProtocol;
	}

	private UpNetDevelopOrderProtocol()
	{
	}

	/**
	 * Returns false without sending when jsonObj is empty or a JSONException is thrown in the try.
	 */
	public boolean startUpNetDevelopOrder(JSONObject jsonObj, Informer informer)
	{
		try
		{
			if (jsonObj.length() > 0)
			{
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP, jsonObj, 3, MONITOR_TIME,
						new NetDevelopOrderParser(), informer);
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
		mUpDisplayOrderProtocol = null;
		UpDisplayOrder = null;
		stopRequest();
		return true;
	}

	private class NetDevelopOrderParser extends ParserByte<DnAckWithId>
	{
		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException
		{
			DnAckWithId id = null;
			// Cleared up front so that a rejected header or name leaves no earlier reply behind.
			UpDisplayOrder = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			if (bais.read() != 1)
			{
				setAckType(2);
			}
			else
			{
				int dataTypeLen = bais.read();
				// The reply name's length byte must be 1 to 100; "DnDisplayOrder" gives 14.
				if (dataTypeLen == 0 || dataTypeLen > 100)
				{
					setAckType(2);
					bais.close();
				}
				else
				{
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					if (EncodingUtils.getString(dataType, "GBK").trim()
							.equalsIgnoreCase(PROTOCOL_DN))
					{
						String dataStr = getDataStr(bais);
						if (dataStr != null)
						{
							// Built before the JSON is read, so a malformed data string still
							// leaves this object set and the parse reports ack type 1 with its
							// default fields.
							UpDisplayOrder = new DnAckWithId();
							try
							{
								// optInt and optString return 0 and an empty string for a missing
								// key; the id is taken from the reply's "registerId" key.
								JSONObject obj = new JSONObject(dataStr);
								UpDisplayOrder.setAck(obj.optInt("ack"));
								UpDisplayOrder.setId(obj
										.optInt("registerId"));
								UpDisplayOrder.setMsg(obj.optString("msg"));
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							YXLog.i(TAG, UpDisplayOrder.toString());
						}
					}
					bais.close();

					if (UpDisplayOrder != null)
					{
						setAckType(1);
					}
					else
					{
						setAckType(2);
					}
					id = UpDisplayOrder;
				}
			}
			return id;
		}

	}

}

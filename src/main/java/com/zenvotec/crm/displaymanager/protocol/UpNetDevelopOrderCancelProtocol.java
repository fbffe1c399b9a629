/*
 * Sends an UpDisplayOrderCancel request and reads the DnDisplayOrderCancel reply into a
 * DnAckWithId. The one shared object from getInstance() starts the request through doRequest with
 * an UpNetDevelopCancelParser. That parser decodes the byte reply, keeps it in
 * mUpDisplayOrderCancel and sets ack type 1 or 2 from whether a reply was kept. stop() clears the
 * shared object and the reply, then stops the request.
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

public class UpNetDevelopOrderCancelProtocol extends HttpProtocol
{
	private final String TAG = UpNetDevelopOrderCancelProtocol.class.getSimpleName();

	private static UpNetDevelopOrderCancelProtocol mUpDisplayOrderCancelProtocol = null;

	/* 上报一网打尽 */
	private final String PROTOCOL_UP_DISPLAY_ORDER_CANCEL = "UpDisplayOrderCancel";

	/* 一网打尽反馈 */
	private final String PROTOCOL_DN_DISPLAY_ORDER_CANCEL = "DnDisplayOrderCancel";

	private final int MONITOR_TIME = 60;

	private DnAckWithId mUpDisplayOrderCancel = null;

	public static UpNetDevelopOrderCancelProtocol getInstance()
	{
		if (mUpDisplayOrderCancelProtocol == null)
		{
			mUpDisplayOrderCancelProtocol = new UpNetDevelopOrderCancelProtocol();
		}
		return mUpDisplayOrderCancelProtocol;
	}

	private UpNetDevelopOrderCancelProtocol()
	{
	}

	/**
	 * Sends nothing and returns false for an empty JSONObject; a JSONException thrown in the try
	 * is printed and also returns false.
	 */
	public boolean startUpNetDevelopOrder(JSONObject jsonObj, Informer informer)
	{
		try
		{
			if (jsonObj.length() > 0)
			{
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP_DISPLAY_ORDER_CANCEL, jsonObj, 3,
						MONITOR_TIME, new UpNetDevelopCancelParser(), informer);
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
		mUpDisplayOrderCancelProtocol = null;
		mUpDisplayOrderCancel = null;
		stopRequest();
		return true;
	}

	private class UpNetDevelopCancelParser extends ParserByte<DnAckWithId>
	{

		@Override
		public DnAckWithId parse(byte[] byteData) throws IOException
		{
			DnAckWithId id = null;
			// Cleared before any byte is read, so each failed step below leaves it null.
			mUpDisplayOrderCancel = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// A leading byte other than 1, or -1 from empty input, ends the parse with ack type 2
			// and null.
			if (bais.read() != 1)
			{
				setAckType(2);
			}
			else
			{
				int dataTypeLen = bais.read();
				// The reply name's length byte is accepted from 1 to 100; "DnDisplayOrderCancel"
				// gives 20.
				if (dataTypeLen == 0 || dataTypeLen > 100)
				{
					setAckType(2);
					bais.close();
				}
				else
				{
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					// The GBK name is trimmed and compared ignoring case; a mismatch skips reading
					// the data string.
					if (EncodingUtils.getString(dataType, "GBK").trim()
							.equalsIgnoreCase(PROTOCOL_DN_DISPLAY_ORDER_CANCEL))
					{
						String dataStr = getDataStr(bais);
						if (dataStr != null)
						{
							// fastjson fills DnAckWithId from the fields of the data string's JSON
							// object.
							mUpDisplayOrderCancel = JSON.parseObject(dataStr,
									DnAckWithId.class);
							YXLog.i(TAG, mUpDisplayOrderCancel.toString());
						}
					}
					bais.close();

					// A stored reply gives ack type 1. The field is reset at each parse and in stop().
					if (mUpDisplayOrderCancel != null)
					{
						setAckType(1);
					}
					else
					{
						setAckType(2);
					}
					id = mUpDisplayOrderCancel;
				}
			}
			return id;
		}

	}

}

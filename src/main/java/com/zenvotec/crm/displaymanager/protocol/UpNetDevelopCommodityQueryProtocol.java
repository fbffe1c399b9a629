/*
 * Sends an UpDisplayCommodityQuery request and decodes the DnDisplayCommodityQuery reply into a
 * DnArrayAck of NetDevelopCommodityBean items. getInstance() keeps one shared object.
 * startUpNetDevelopCommodity sends a non-empty JSONObject through doRequest with an
 * UpNetDevelopCommodityResultParser, which later stores the decoded list in mQueryResult and sets
 * the ack type from it. stopUpWorkAchieve() is this class's stop call: it clears the shared object
 * and result and stops the request.
 */
package com.zenvotec.crm.displaymanager.protocol;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.NetDevelopCommodityBean;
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

public class UpNetDevelopCommodityQueryProtocol extends HttpProtocol
{
	private final String TAG = UpNetDevelopCommodityQueryProtocol.class.getSimpleName();

	/**
	 * Set by getInstance() on first use and cleared by stopUpWorkAchieve(), after which
	 * getInstance() builds a new object.
	 */
	private static UpNetDevelopCommodityQueryProtocol mUpDisplayCommodityQueryProtocol = null;

	private final String PROTOCOL_UP_DISPLAY_COMMODITY = "UpDisplayCommodityQuery";
	private final String PROTOCOL_DN_DISPLAY_COMMDITY = "DnDisplayCommodityQuery";

	// 监控时间
	private final int MONITOR_TIME = 60;
	private DnArrayAck<NetDevelopCommodityBean> mQueryResult;

	public static UpNetDevelopCommodityQueryProtocol getInstance()
	{
		if (mUpDisplayCommodityQueryProtocol == null)
		{
			mUpDisplayCommodityQueryProtocol = new UpNetDevelopCommodityQueryProtocol();
		}
		return mUpDisplayCommodityQueryProtocol;
	}

	private UpNetDevelopCommodityQueryProtocol()
	{
	}

	/**
	 * 上报一网打尽商品报文
	 */
	public boolean startUpNetDevelopCommodity(JSONObject jsonObj,
			Informer informer)
	{
		// A JSONObject with no keys, or a JSONException thrown in the try, returns false and sends
		// nothing; otherwise doRequest's result is returned.
		try
		{
			if (jsonObj.length() > 0)
			{
				setMonitorTime(MONITOR_TIME);
				return doRequest(PROTOCOL_UP_DISPLAY_COMMODITY, jsonObj, 3,
						MONITOR_TIME, new UpNetDevelopCommodityResultParser(),
						informer);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Always returns true; clearing the static field first means later callers get a new object
	 * from getInstance().
	 */
	public boolean stopUpWorkAchieve()
	{
		mUpDisplayCommodityQueryProtocol = null;
		mQueryResult = null;
		stopRequest();
		return true;
	}

	/**
	 * 一网打尽商品结果报文解析
	 */
	private class UpNetDevelopCommodityResultParser extends
			ParserByte<DnArrayAck<NetDevelopCommodityBean>>
	{
		@Override
		public DnArrayAck<NetDevelopCommodityBean> parse(byte[] byteData)
				throws IOException
		{
			DnArrayAck<NetDevelopCommodityBean> ack = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			// The first byte must be 1; any other value, or -1 for an empty array, gives ack type
			// 2 and a null return.
			if (bais.read() != 1)
			{
				setAckType(2);
			}
			else
			{
				int dataTypeLen = bais.read();
				// The length byte of the reply name must be 1 to 100; "DnDisplayCommodityQuery"
				// gives 23, and those 23 bytes are read next.
				if (dataTypeLen == 0 || dataTypeLen > 100)
				{
					setAckType(2);
					bais.close();
				}
				else
				{
					byte[] dataType = new byte[dataTypeLen];
					bais.read(dataType);
					mQueryResult = null;
					// The name is decoded as GBK, trimmed and compared ignoring case, so padding
					// spaces or a different case still match.
					if (EncodingUtils.getString(dataType, "GBK").trim()
							.equalsIgnoreCase(PROTOCOL_DN_DISPLAY_COMMDITY))
					{
						String dataStr = getDataStr(bais);
						if (dataStr != null)
						{
							mQueryResult = new DnArrayAck<NetDevelopCommodityBean>();
							// Each element of the JSON array in the data string becomes one
							// NetDevelopCommodityBean.
							ArrayList<NetDevelopCommodityBean> data = (ArrayList<NetDevelopCommodityBean>) JSON
									.parseArray(dataStr,
											NetDevelopCommodityBean.class);
							mQueryResult.setData(data);
							YXLog.i(TAG, mQueryResult.toString());
						}
					}
					bais.close();

					// The ack type depends on the stored field, which is reset before each
					// reply name is compared and by stopUpWorkAchieve().
					if (mQueryResult != null)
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

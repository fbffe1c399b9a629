/*
 * Builds the upload request for a newly added shop and decodes the server's binary reply.
 * startAddShop copies FormShop fields into one JSON object. It turns the list fields held as
 * strings into JSON arrays, or empty arrays when absent, adds the pos object and upload time,
 * writes the payload to the work log and passes it to doRequest with ResultParser. ResultParser
 * checks a leading byte, reads a length-prefixed GBK name, and when the name matches DN parses the
 * remaining data with fastjson into DnDefinedShopProtocol. It marks success with setAckType(1) and
 * failure with 2.
 */
package com.zenvotec.crm.shopmanage;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.worklog.WorklogManage;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewShopProtocol extends HttpProtocol
{
	private static final String TAG = AddNewShopProtocol.class.getSimpleName();
	private final static String UP = "UpDefinedShopAdd";
	private final static String DN = "DnDefinedShopAdd";
	/**
	 * Lazily created by getInstance; stopLogin nulls it, so the next getInstance call builds a
	 * fresh instance.
	 */
	private static AddNewShopProtocol mAddNewShopProtocol = null;
	/**
	 * Holds the most recently parsed reply; each parse resets it first.
	 */
	private DnDefinedShopProtocol mAddResult = null;
	private static final int MONITOR_TIME = 60;
	
	private AddNewShopProtocol()
	{
		super();
	}
	
	public static AddNewShopProtocol getInstance()
	{
		if ( mAddNewShopProtocol == null )
		{
			mAddNewShopProtocol = new AddNewShopProtocol();
		}
		
		return mAddNewShopProtocol;
	}
	
	/**
	 * 
	 * 开始上报新增门店
	 * @param informer
	 */
	public boolean startAddShop(FormShop formShop, JSONObject objObject, Informer informer)
	{
		try
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("customerName", formShop.getCustomerName());
			jsonObj.put("customerCode", formShop.getCustomerCode());
			jsonObj.put("linkMan", formShop.getLinkMan());
			jsonObj.put("linkMobile", formShop.getLinkMobile());
			jsonObj.put("countyId", formShop.getCountyId());
			jsonObj.put("street", formShop.getStreet());
			jsonObj.put("customerAddress", formShop.getCustomerAddress());
			jsonObj.put("policyId", formShop.getPolicyId());
			jsonObj.put("channelId", formShop.getChannelId());
			jsonObj.put("kaId", formShop.getKaId());
			jsonObj.put("photoId", formShop.getPhotoId());
			jsonObj.put("postcode", formShop.getPostCode());
			jsonObj.put("position", formShop.getPosition());
			
			JSONArray oneselfLinkmanArray;
			// A null or empty string becomes an empty array, while a malformed string throws
			// JSONException, which makes startAddShop return false without sending.
			if ( formShop.getOneselfLinkman() != null && formShop.getOneselfLinkman().length() > 0 ) 
			{
				oneselfLinkmanArray = new JSONArray(formShop.getOneselfLinkman());
			} else 
			{
				oneselfLinkmanArray = new JSONArray();
			}
			jsonObj.put("oneselfLinkman", oneselfLinkmanArray);

			JSONArray franchiserArray;
			if ( formShop.getFranchiser() != null && formShop.getFranchiser().length() > 0 ) 
			{
				franchiserArray = new JSONArray(formShop.getFranchiser());
			} else 
			{
				franchiserArray = new JSONArray();
			}
			jsonObj.put("franchiser", franchiserArray);
			
			JSONArray saleCommodityArray;
			if ( formShop.getSaleCommodity() != null && formShop.getSaleCommodity().length() > 0 ) 
			{
				saleCommodityArray = new JSONArray(formShop.getSaleCommodity());
			} else 
			{
				saleCommodityArray = new JSONArray();
			}
			jsonObj.put("saleCommodity", saleCommodityArray);
			
			JSONArray definedArray;
			if ( formShop.getDefined() != null && formShop.getDefined().length() > 0 ) 
			{
				definedArray = new JSONArray(formShop.getDefined());
			} else 
			{
				definedArray = new JSONArray();
			}
			jsonObj.put("defined", definedArray);
			
			jsonObj.put("pos", objObject);
			
			jsonObj.put("upTime", formShop.getUpTime());

			// The same 60 is set as the monitor time and also passed to doRequest.
			setMonitorTime(MONITOR_TIME);
			WorklogManage.saveWorklog(0, 1, "新增门店上报数据：" + jsonObj.toString(), 3);
			// Returns doRequest's result; false is returned only when building the JSON fails.
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch ( JSONException e )
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean stopLogin()
	{
		WorklogManage.saveWorklog(0, 1, "停止新增门店上报数据：", 4);
		mAddNewShopProtocol = null;
		mAddResult = null;
		stopRequest();
		
		return true;
	}
	
	private class ResultParser extends ParserByte<DnDefinedShopProtocol>
	{
		@Override
		public DnDefinedShopProtocol parse(byte[] data) throws IOException
		{
			DnDefinedShopProtocol  dnObject = null;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// The first byte of the reply must be 1, otherwise the reply is rejected as ack type
			// 2.
			int protoNum = bais.read();

			if (protoNum != 1)
			{
				setAckType(2);
				return dnObject;
			}

			int typeLen = bais.read();
			// A name length of 0 or above 100 is rejected before any buffer is allocated.
			if (typeLen == 0 || typeLen > 100)
			{
				setAckType(2);
				bais.close();
				return dnObject;
			}

			byte[] protoName = new byte[typeLen];
			bais.read(protoName);
			// The name bytes are decoded as GBK and trimmed before being compared with DN.
			String dnTypeStr = EncodingUtils.getString(protoName, "GBK").trim();
			// Reset so that a mismatched or empty reply cannot report an earlier result.
			mAddResult = null;
			if (dnTypeStr.equals(DN))
			{
				String dnObjStr = getDataStr(bais);
				if (dnObjStr != null)
				{
					mAddResult = JSON.parseObject(dnObjStr, DnDefinedShopProtocol.class);
					YXLog.i(TAG, mAddResult.toString());
				}
			}
			
			bais.close();
			
			// Success (ack type 1) is reported only when a result object was actually parsed.
			if ( mAddResult != null)
			{
				setAckType(1);
				dnObject = mAddResult;
			} else
				setAckType(2);
			
			return dnObject;
		}
	}
}

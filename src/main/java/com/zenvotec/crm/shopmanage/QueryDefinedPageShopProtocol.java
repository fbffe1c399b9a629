/*
 * Sends a paged shop query and parses the binary reply into a DnFormShopArray of FormShop records.
 * The request JSON holds beginNo, endNo, range and the search terms, plus isDisplay in the second
 * overload, and is sent under the name UP. The reply must start with the byte 1, then a length
 * byte, then that many GBK bytes naming DN, then a JSON array. One instance is shared through
 * getInstance.
 */
package com.zenvotec.crm.shopmanage;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边店铺查询以及关键字查询服务接口（分页版）
 *
 */
public class QueryDefinedPageShopProtocol extends HttpProtocol {
	private static final String UP = "UpDefinedShopPageQuery";
	private static final String DN = "DnDefinedShopPageQuery";
	private ArrayList<FormShop> mQueryDefinedShopResult = null;

	/**
	 * Overwritten by each parse. It stays null unless a DN record with data was read.
	 */
	private DnFormShopArray mQueryDefinedShopArrayResult = null;

	private static QueryDefinedPageShopProtocol mQueryDefinedPageShopProtocol = null;
	
	/** 监控时间 */
	private static final int MONITOR_TIME = 60;

	public static QueryDefinedPageShopProtocol getInstance() {
		if (mQueryDefinedPageShopProtocol == null) {
			mQueryDefinedPageShopProtocol = new QueryDefinedPageShopProtocol();
		}
		return mQueryDefinedPageShopProtocol;
	}
	
	/**
	 * Clearing the static field makes the next getInstance call build a fresh instance. Always
	 * returns true.
	 */
	public boolean stopRequire() {
		mQueryDefinedPageShopProtocol = null;
		mQueryDefinedShopResult = null;
		stopRequest();
		return true;
	}
	
	/**
	 * 
	 * @param beginNo				高级查询页码
	 * @param endNo					高级查询页数
	 * @param range					条数
	 * @param searchInfo			查询的关键字信息
	 * @param informer				回调接口
	 */
	public boolean start(int beginNo, int endNo, int range, JSONArray searchInfo, Informer informer) {
		boolean ret = false;
		JSONObject jsonObj;
		// If the JSON cannot be built, no request is made and the method returns false.
		try {
			jsonObj = new JSONObject();
			jsonObj.put("beginNo", beginNo);
			jsonObj.put("endNo", endNo);
			jsonObj.put("range", range);
			jsonObj.put(
					"term", searchInfo);
			setMonitorTime(MONITOR_TIME);
			ret = doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return ret;
	}
	
	
	/**
	 * Same as the first start method, but it also sends displaySelect as "isDisplay".
	 */
	public boolean start(int beginNo,int endNo,int range
			,JSONArray searchInfo,int displaySelect,Informer informer){
		boolean ret = false;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("beginNo", beginNo);
			jsonObj.put("endNo", endNo);
			jsonObj.put("range", range);
			jsonObj.put("term",searchInfo);
			jsonObj.put("isDisplay",displaySelect);
			setMonitorTime(MONITOR_TIME);
			ret = doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return ret;
	}
	

	private class ResultParser extends ParserByte<DnFormShopArray> {
		@Override
		public DnFormShopArray parse(byte[] data) throws IOException {
			DnFormShopArray result = null;
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			// read returns -1 on empty data, so an empty reply is answered with ack 2.
			int count = bis.read();
			if (count == 1) {
				// Cleared before parsing, so a type that does not match gives ack 2 instead of an
				// earlier result.
				mQueryDefinedShopArrayResult = null;
				int length = bis.read();
				// 长度不应为0，也不应超过100
				if (length == 0 || length > 100) {
					setAckType(2);
					bis.close();
					return result;
				}
				// 获得记录类型标识XXXQuery，并取出，如果和协议常量一致，则可获取其实体数据
				byte[] type = new byte[length];
				bis.read(type);
				
				// trim removes padding around the record name before it is compared with DN.
				if (DN.equals(EncodingUtils.getString(type, "GBK").trim())) {
					String jsonString = getDataStr(bis);
					if (jsonString != null) {
						try {
							// JSON that cannot be parsed becomes an empty list. Such a reply still
							// gets ack 1, with no shops.
							mQueryDefinedShopResult = (ArrayList<FormShop>) JSON.parseArray(jsonString, FormShop.class);
						} catch (Exception e) {
							mQueryDefinedShopResult = new ArrayList<FormShop>();
						}
						mQueryDefinedShopArrayResult = new DnFormShopArray(); 
						mQueryDefinedShopArrayResult.setQueryFormShopResultList(mQueryDefinedShopResult);
					}
					// 解析完实体数据后，关闭字节流，返回数据结果
				}
				bis.close();
				// Ack 1 only when the name matched DN and getDataStr returned a string.
				if (mQueryDefinedShopArrayResult != null) {
					setAckType(1);
				} else {
					setAckType(2);
				}
				result = mQueryDefinedShopArrayResult;
			} else {
				setAckType(2);
				bis.close();
			}
			return result;
		}
	}
}

/*
 * Sends a non-paged shop query and parses the reply into a list of FormShop. startQueryDefinedShop
 * posts {range, term} under the UP name. ResultParser reads a one-byte count, a one-byte name
 * length, the name in GBK, and then the JSON body. Only a reply named DN produces a
 * DnFormShopArray, and the ack type is set from that. The instance is a lazy singleton that
 * stopRequire discards.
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
 * 自定义条件查询门店(不分页)
 */
public class QueryDefinedShopProtocol extends HttpProtocol {
	/**
	 * Request and reply names; the parser accepts a reply only when its decoded name matches DN.
	 */
	private static final String UP = "UpDefinedShopQuery";
	private static final String DN = "DnDefinedShopQuery";
	/**
	 * Last parsed result, shared with the parser and reset at the start of every parse.
	 */
	private DnFormShopArray mQueryDefinedShopArrayResult = null;

	private static QueryDefinedShopProtocol mQueryDefinedShopProtocol = null;

	/** 监控时间 */
	private static final int MONITOR_TIME = 60;

	public static QueryDefinedShopProtocol getInstance() {
		if (mQueryDefinedShopProtocol == null) {
			mQueryDefinedShopProtocol = new QueryDefinedShopProtocol();
		}
		return mQueryDefinedShopProtocol;
	}

	/**
	 * Clears the singleton and the cached result before stopping the request, so the next
	 * getInstance builds a fresh protocol.
	 */
	public boolean stopRequire() {
		mQueryDefinedShopProtocol = null;
		mQueryDefinedShopArrayResult = null;
		stopRequest();
		return true;
	}

	/**
	 * @param range			查询范围(1:关键字 3:全部 4:按门店id)
	 * @param searchInfo	查询条件[{markId, value}]
	 * @param informer		回调接口
	 */
	public boolean startQueryDefinedShop(int range, JSONArray searchInfo, Informer informer) {
		// Stays false when building the JSON body throws; otherwise the return value is whatever
		// doRequest reports.
		boolean ret = false;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("range", range);
			jsonObj.put("term", searchInfo);
			setMonitorTime(MONITOR_TIME);
			ret = doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private class ResultParser extends ParserByte<DnFormShopArray> {
		@Override
		public DnFormShopArray parse(byte[] data) throws IOException {
			// Reset first so a failed parse cannot return the previous reply's result.
			mQueryDefinedShopArrayResult = null;
			DnFormShopArray result = null;
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			// The reply must start with a count byte of exactly 1; anything else, including end of
			// stream (-1), gives ack type 2 and null.
			int count = bis.read();
			if (count == 1) {
				int length = bis.read();
				// The name length must be 1 to 100 bytes.
				if (length == 0 || length > 100) {
					setAckType(2);
					bis.close();
					return result;
				}
				byte[] type = new byte[length];
				bis.read(type);
				// Trimmed before comparing, so padding around the name is ignored.
				if (DN.equals(EncodingUtils.getString(type, "GBK").trim())) {
					String jsonString = getDataStr(bis);
					if (jsonString != null) {
						ArrayList<FormShop> list;
						try {
							// A body that fastjson cannot parse becomes an empty list, which still
							// counts as a successful reply.
							list = (ArrayList<FormShop>) JSON.parseArray(jsonString, FormShop.class);
						} catch (Exception e) {
							list = new ArrayList<FormShop>();
						}
						mQueryDefinedShopArrayResult = new DnFormShopArray();
						mQueryDefinedShopArrayResult.setQueryFormShopResultList(list);
					}
				}
				bis.close();
				// Ack type 1 only when a result was built; a wrong name or a null body gives 2.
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

/*
 * Turns a history query reply string into DisplayHistoryBean items and a total count. The reply is
 * an outer JSON array whose element 0 holds the records and whose element 1 holds one object with
 * the total. Each record fills a new bean with register number, flow type, name, fee type, start
 * and end dates and state; the bean is appended to the caller's list, and the total is returned.
 */
package com.zenvotec.crm.displaymanager.parser;

import android.text.TextUtils;

import com.zenvotec.crm.displaymanager.bean.DisplayHistoryBean;
import com.zenvotec.crm.displaymanager.interfaces.HistoryDisplayInterface;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDisplayParser {
	private static HistoryDisplayParser mInstance = null;
	public static HistoryDisplayParser getInstance(){
		if (mInstance == null) {
			mInstance = new HistoryDisplayParser();
		}
		return mInstance;
	}
	
	//"[[${dis_obj},${dis_obj}],[{total:${total}}]]"
	public int parserHistoryDisplayList(String resultStr, List<DisplayHistoryBean> rankList) {
		int totalCount = 0;
		// Null or empty input skips parsing and returns 0.
		if(!TextUtils.isEmpty(resultStr)){
			try {
				JSONArray jsonArray = new JSONArray(resultStr);
				JSONArray allDisplay = new JSONArray(jsonArray.getString(0));
				JSONArray total = new JSONArray(jsonArray.getString(1));
				
				if (allDisplay != null) {					
					for (int i = 0; i < allDisplay.length(); i++) {
						JSONObject value = allDisplay.getJSONObject(i);
						DisplayHistoryBean item = new DisplayHistoryBean();
						item.setRegisterNo(value.optString(HistoryDisplayInterface.REGISTER_NO));
						item.setFlowType(value.optString(HistoryDisplayInterface.FLOW_TYPE));
						item.setName(value.optString(HistoryDisplayInterface.NAME));
						item.setFeeType(value.optString(HistoryDisplayInterface.FEE_TYPE));
						item.setStartDate(value.optString(HistoryDisplayInterface.START_DATE));
						item.setEndDate(value.optString(HistoryDisplayInterface.END_DATE));
						item.setState(value.optInt(HistoryDisplayInterface.STATE));
						rankList.add(item);
					}
				}
				
				if(total != null){
					totalCount = total.getJSONObject(0).optInt(HistoryDisplayInterface.TOTAL_COUNT);
				}	
			} catch (JSONException e) {
				// On a JSON error, beans already appended stay in the list and 0 is returned,
				// because totalCount is only set as the last step.
				e.printStackTrace();
			}
		}
		return totalCount;
	}
}

/*
 * Turns a query reply string into DisplayQueryBean items and a total count. The reply is an outer
 * JSON array: element 0 holds the display records and element 1 holds one object with the total.
 * Each record's shop name, put date and address go into a new bean, which is appended to the
 * caller's list, and the total is returned.
 */
package com.zenvotec.crm.displaymanager.parser;

import android.text.TextUtils;

import com.zenvotec.crm.displaymanager.bean.DisplayQueryBean;
import com.zenvotec.crm.displaymanager.interfaces.DisplayQueryInterface;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayQueryParser {
	private static DisplayQueryParser mInstance = null;
	public static DisplayQueryParser getInstance(){
		if (mInstance == null) {
			mInstance = new DisplayQueryParser();
		}
		return mInstance;
	}

	//"[[${dis_obj},${dis_obj}],[{total:${total}}]]"
	public int parserDisplayList(String resultStr, List<DisplayQueryBean> list) {
		int totalCount = 0;
		// Null or empty input skips parsing and returns 0 with the list untouched.
		if(!TextUtils.isEmpty(resultStr)){
			try {
				JSONArray jsonArray = new JSONArray(resultStr);
				JSONArray allDisplay = new JSONArray(jsonArray.getString(0));
				JSONArray total = new JSONArray(jsonArray.getString(1));
				
				if (allDisplay != null) {					
					for (int i = 0; i < allDisplay.length(); i++) {
						JSONObject value = allDisplay.getJSONObject(i);
						DisplayQueryBean item = new DisplayQueryBean();
						item.setShopName(value.optString(DisplayQueryInterface.SHOP_NAME));
						item.setPutDate(value.optString(DisplayQueryInterface.PUT_DATE));
						item.setShopAddress(value.optString(DisplayQueryInterface.SHOP_ADDRESS));
						list.add(item);
					}
				}
				if(total != null){
					// optInt gives 0 when the key is missing or not numeric.
					totalCount = total.getJSONObject(0).optInt(DisplayQueryInterface.TOTAL_COUNT);
				}	
			} catch (JSONException e) {
				// On a JSON error, beans already appended stay in the list and 0 is returned,
				// since the total is read last.
				e.printStackTrace();
			}
		}
		return totalCount;
	}
}

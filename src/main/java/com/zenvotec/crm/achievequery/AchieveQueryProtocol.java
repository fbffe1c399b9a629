/*
 * Requests the achievement table for a date, right code and person, and parses the answer into
 * DnAchievementArray. startAchieveQuery builds the JSON body and runs the HttpProtocol request
 * with ResultParser. stopAchieveQuery ends the request and clears the shared instance, so the next
 * getInstance creates a new one.
 */
package com.zenvotec.crm.achievequery;

import com.alibaba.fastjson.JSON;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.http.HttpProtocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业绩查询：按日期、权限代码和业代查询业绩表
 */
public class AchieveQueryProtocol extends HttpProtocol {
	//---------------[协议名称]start------------------
	private final static String UP = "UpAchieveQuery";
	private final static String DN = "DnAchieveQuery";
	//---------------[协议名称]end------------------
	private static final int MONITOR_TIME = 60;
	private static AchieveQueryProtocol mInstance = null;

	private AchieveQueryProtocol() {
	}

	public static AchieveQueryProtocol getInstance() {
		if (mInstance == null) {
			mInstance = new AchieveQueryProtocol();
		}
		return mInstance;
	}

	/**
	 * @param date 查询日期
	 * @param rightCode 权限代码
	 * @param personId 业代ID
	 */
	public boolean startAchieveQuery(String date, String rightCode, int personId, Informer informer) {
		try {
			// The body holds date, rightCode and personId under those keys, with personId as a
			// JSON number.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("date", date);
			jsonObj.put("rightCode", rightCode);
			jsonObj.put("personId", personId);
			setMonitorTime(MONITOR_TIME);
			return doRequest(UP, jsonObj, 3, MONITOR_TIME, new ResultParser(), informer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean stopAchieveQuery() {
		mInstance = null;
		super.stopRequest();
		return true;
	}

	/**
	 * 业绩查询结果
	 */
	public static class DnAchievementArray implements AppType {
		/**
		 * Starts empty and is filled only by ResultParser, so an answer with a null list still
		 * yields an empty table.
		 */
		private ArrayList<DnAchieveQueryProtocol> mAchievementList = new ArrayList<DnAchieveQueryProtocol>();

		public ArrayList<DnAchieveQueryProtocol> getAchievementList() {
			return mAchievementList;
		}
	}

	private class ResultParser extends ParserByte<DnAchievementArray> {
		@Override
		public DnAchievementArray parse(byte[] byteData) throws IOException, JSONException {
			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
			DnAchievementArray result = null;
			// The first byte must be 0x01; the second is the answer name length, accepted from 1
			// to 100.
			if (bais.read() != 0x01) {
				setAckType(2);
				return null;
			}
			int dataEleNum = bais.read();
			if (dataEleNum <= 0 || dataEleNum > 100) {
				setAckType(2);
				bais.close();
				return null;
			}
			byte[] name = new byte[dataEleNum];
			bais.read(name);
			// Unlike the photo query, the name match here is case-sensitive after trimming.
			if (EncodingUtils.getString(name, "GBK").trim().equals(DN)) {
				String dataString = getDataStr(bais);
				if (dataString != null) {
					// addAll keeps the server order, so the header row stays first.
					List<DnAchieveQueryProtocol> list = JSON.parseArray(dataString, DnAchieveQueryProtocol.class);
					result = new DnAchievementArray();
					if (list != null) {
						result.mAchievementList.addAll(list);
					}
				}
			}
			bais.close();
			// Ack type is 1 only when a result object was built; a wrong name or a missing data
			// string gives 2.
			setAckType(result != null ? 1 : 2);
			return result;
		}
	}
}

/*
 * Parses the ranking reply into RankingBean lists that the caller supplies. The reply is a JSON
 * array of three elements holding array text: element 0 becomes leaderboard rows, element 1 the
 * current user's rows, and the first object of element 2 the region name. The region's total count
 * is returned. The method only appends, so lists that are reused must be cleared first.
 */
package com.zenvotec.crm.ranking.parser;

import android.text.TextUtils;

import com.zenvotec.crm.ranking.beans.RankingBean;
import com.zenvotec.crm.ranking.interfaces.RankingInterface;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingListParser {
	private static RankingListParser mInstance;

	public static RankingListParser getInstance() {
		if (null == mInstance) {
			mInstance = new RankingListParser();
		}
		return mInstance;
	}
	
	/**
	 * 解析排名信息列表
	 * @param jsonStr
	 * @param rankList 排名列表
	 * @param myRankList 我的排名信息列表
	 * @param totalList 大区名称
	 * @return 大区总人数
	 */
	public int parserRankingList(String jsonStr, List<RankingBean> rankList, 
			List<RankingBean> myRankList, List<RankingBean> totalList) 
	{
		// Stays 0 when jsonStr is empty, or when an exception occurs before the third array's
		// count is read.
		int totalCount = 0;
		
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONArray resultList = new JSONArray(jsonStr);
				
				// Input shaped like ["[{...}]","[{...}]","[{...}]"]; fewer than three elements
				// makes getString throw JSONException, so nothing is appended.
				JSONArray rankArray = new JSONArray(resultList.getString(0));
				JSONArray myRankArray = new JSONArray(resultList.getString(1));
				JSONArray totalArray = new JSONArray(resultList.getString(2));
				
				if (null != rankArray) {
					for(int i=0; i<rankArray.length() ; i++) {// 解析排名列表数据
						JSONObject obj=rankArray.getJSONObject(i);
						RankingBean bean = new RankingBean();
						// The opt getters return 0 or "" for missing keys instead of throwing, so
						// incomplete rows are still added.
						bean.setPersonId(obj.optInt(RankingInterface.PERSON_ID));
						bean.setRank(obj.optInt(RankingInterface.RANK));
						bean.setAchieve(obj.optString(RankingInterface.ACHIEVE));
						bean.setLikedNum(obj.optInt(RankingInterface.LIKED_NUM));
						bean.setLiked(obj.optString(RankingInterface.LIKED));
						
						rankList.add(bean);
					}
				}
				
				if (null != myRankArray) {
					for(int i=0; i<myRankArray.length() ; i++) {// 解析“我的”排名数据
						JSONObject obj=myRankArray.getJSONObject(i);
						RankingBean myBean = new RankingBean();
						// personId is not read from the object; every "my" row gets the logged-in
						// user's id.
						myBean.setPersonId(PrefsSys.getUserId());
						myBean.setMyRank(obj.optInt(RankingInterface.MY_RANK));
						myBean.setMyAchieve(obj.optString(RankingInterface.MY_ACHIEVE));
						myBean.setMyLikedNum(obj.optInt(RankingInterface.MY_LIKED_NUM));
						myBean.setMyLiked(obj.optString(RankingInterface.MY_LIKED));
						
						myRankList.add(myBean);
					}
				}
				
				if (null != totalArray) {
					// Only the first object is used; an empty third array throws JSONException,
					// leaving totalCount 0 while the first two lists are already filled.
					JSONObject obj=totalArray.getJSONObject(0);// 解析大区总名和人数数据
					RankingBean rankBean = new RankingBean();
					rankBean.setRankName(obj.optString(RankingInterface.RANK_NAME));
					totalCount = obj.optInt(RankingInterface.TOTAL_COUNT);
					
					totalList.add(rankBean);
				}
				
			} catch (JSONException e) {
				// The error is only printed, so the caller sees a partial result, with lists
				// filled up to the failing point and possibly 0 returned.
				e.printStackTrace();
			} 
		}
		
		return totalCount;
	}
}

/*
 * Key names that RankingListParser reads with optInt and optString. Each value must match the
 * server's field name exactly, because a mismatched key silently yields 0 or an empty string
 * instead of an error.
 */
package com.zenvotec.crm.ranking.interfaces;

public interface RankingInterface {
	public static final String LIKED_NUM = "likedNum"; // 点赞排行消息总数
	public static final String PERSON_ID = "personId"; // 员工ID
	public static final String RANK_NAME = "rankName"; 
	public static final String TOTAL_COUNT = "totalCount"; // 大区总人数
	
	// 员工排名
	public static final String RANK = "rank"; // 排名
	public static final String ACHIEVE = "achieve"; // 业绩量
	public static final String LIKED = "liked"; // 被点数
	
	public static final String MY_LIKED_NUM = "myLikedNum"; // 我的点赞排行消息
	public static final String MY_RANK = "myRank"; // 我的排名
	public static final String MY_ACHIEVE = "myAchieve"; // 我的业绩量
	public static final String MY_LIKED = "myLiked"; // 我的被点数
	
}

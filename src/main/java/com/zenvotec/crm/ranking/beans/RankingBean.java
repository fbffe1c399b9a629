/*
 * Holds one row of ranking data. RankingListParser fills only one group of fields in each bean it
 * builds: the leaderboard fields (personId, rank, achieve, likedNum, liked), the current user's
 * "my" fields, or rankName for the region. The fields a bean's group does not use keep their
 * defaults of 0 or null. The parser returns the region total itself rather than setting
 * totalCount.
 */
package com.zenvotec.crm.ranking.beans;

import java.io.Serializable;

public class RankingBean implements Serializable 
{
	/**
	 * A fixed value keeps the serialized form compatible; changing it makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -6366744575051996620L;
	private int likedNum; // 点赞排行消息总数
	/**
	 * 排名
	 */
	private int rank;//排名
	/**
	 * Kept as strings because the parser reads them with optString, so a missing key gives an
	 * empty string, not 0.
	 */
	private String achieve;//业绩量
	private String liked;// 被点数
	
	/**
	 * The my* fields are set only on beans built from the second array; their personId comes from
	 * PrefsSys.getUserId().
	 */
	private int myLikedNum; // 我的点赞排行消息
	
	// 我的排名
	private int myRank;//我的排名
	private String myAchieve;//我的业绩量
	private String myLiked;// 我的被点数
	
	// 员工排名
	private int personId;//员工ID
	/**
	 * Set only on the single bean built from the first object of the third array.
	 */
	private String rankName;
	private int totalCount; // 大区总人数
	
	public int getLikedNum() {
		return likedNum;
	}

	public void setLikedNum(int likedNum) {
		this.likedNum = likedNum;
	}

	public int getMyLikedNum() {
		return myLikedNum;
	}

	public void setMyLikedNum(int myLikedNum) {
		this.myLikedNum = myLikedNum;
	}
	
	public String getRankName() {
		return rankName;
	}

	public void setRankName(String rankName) {
		this.rankName = rankName;
	}
	
	public int getPersonId() {
		return personId;
	}
	
	public void setPersonId(int mPersonId) {
		this.personId = mPersonId;
	}

	public int getRank() {
		return rank;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public String getAchieve() {
		return achieve;
	}

	public void setAchieve(String achieve) {
		this.achieve = achieve;
	}
	
	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}
	
	public int getMyRank() {
		return myRank;
	}
	
	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}
	
	public String getMyAchieve() {
		return myAchieve;
	}
	
	public void setMyAchieve(String myAchieve) {
		this.myAchieve = myAchieve;
	}
	
	public String getMyLiked() {
		return myLiked;
	}
	
	public void setMyLiked(String myLiked) {
		this.myLiked = myLiked;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}

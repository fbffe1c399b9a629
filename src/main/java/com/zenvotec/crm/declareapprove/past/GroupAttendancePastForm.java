/*
 * One past attendance record: who, the requested start and end times, submit and check times,
 * type, reason id, remark and review state. The records are built from the reply JSON by
 * JSON.parseArray and passed whole between screens as a Serializable intent extra. getTypeString
 * turns the reason id into a name from a caller-chosen code list. getStateString turns the state
 * into a label.
 */
package com.zenvotec.crm.declareapprove.past;

import com.zenvotec.crm.basicinfo.FormUserCode;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupAttendancePastForm implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int mID;
	private String mName;
	private String mBeginTime;
	private String mEndTime;
	private String mUpTime;
	private int    mType;
	private int	   mReason;
	private String mRemark;
	private int mState;
	private String mCheckTime;
	
	GroupAttendancePastForm()
	{
		
	}
	public int getID() {
		return mID;
	}

	public void setID(int mID) {
		this.mID = mID;
	}

	public String getName()
	{
		return mName;
	}
	
	public void setName(String mName)
	{
		this.mName=mName;
	}
	
	public String getBeginTime()
	{
		return mBeginTime;
	}
	
	public void setBeginTime(String mBeginTime)
	{
		this.mBeginTime=mBeginTime;
	}
	
	public String getEndTime()
	{
		return mEndTime;
	}
	
	public void setEndTime(String mEndTime)
	{
		this.mEndTime=mEndTime;
	}
	
	public String getUpTime()
	{
		return mUpTime;
	}
	
	public void setUpTime(String mUpTime)
	{	
		this.mUpTime=mUpTime;
	}
	
	public int getType() {
		return mType;
	}
	
	/**
	 * Looks up mReason, not mType, among the code ids, and the first match wins. Example: with
	 * reason 4 and code ids 2, 4, 4 it returns the name of the second entry. No match or an empty
	 * list gives an empty string.
	 */
	public String getTypeString(ArrayList<FormUserCode> mUserCode) {
		String mTypeName="";
		for (int i = 0; i < mUserCode.size(); i++) {
			FormUserCode formUserCode = mUserCode.get(i);
			if (formUserCode.getId()==mReason) {
				mTypeName=formUserCode.getName();
				break;
			}
		}
		return mTypeName;
	}
	public void setType(int mType) {
		this.mType=mType;
	}
	public int getReason() {
		return mReason;
	}
	public void setReason(int mReason) {
		this.mReason = mReason;
	}
	public String getRemark() {
		return mRemark;
	}
	public void setRemark(String mRemark) {
		this.mRemark = mRemark;
	}
	public int getState() {
		return mState;
	}
	/**
	 * Only states 1, 2 and 3 have labels, meaning unreviewed, reviewed and rejected; any other
	 * value gives an empty string.
	 */
	public String getStateString() {
		String state="";
		switch (mState) {
		case 1:
			state="未审核";
			break;
		case 2:
			state="已审核";
			break;
		case 3:
			state="已驳回";
			break;
		default:
			break;
		}
		return state;
	}
	public void setState(int state) {
		this.mState = state;
	}
	public String getCheckTime() {
		return mCheckTime;
	}
	public void setCheckTime(String checkTime) {
		this.mCheckTime = checkTime;
	}
}

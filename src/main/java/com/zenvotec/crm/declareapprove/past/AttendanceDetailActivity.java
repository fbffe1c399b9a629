/*
 * Shows one past attendance record, handed over in the starting intent, as three groups of label
 * and value rows that the inherited mScrollView renders. The groups are name; start time, end
 * time, type and remark; and check date and state. loadData fills the inherited mDatas list before
 * the activity is set as the scroll view's data source and delegate. The back button and onDestroy
 * both end the screen, and onDestroy also stops ApproveProtocol's approve request.
 */
package com.zenvotec.crm.declareapprove.past;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.declareapprove.ApproveProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;

import java.util.LinkedList;

public class AttendanceDetailActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(getResources().getString(R.string.approve_detail),getResources().getString(R.string.back),new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		
		// Rows have to be in mDatas before the scroll view gets its data source, so this call
		// comes before the two setters below.
		loadData();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}

	private void loadData()
	{
		Intent intent=getIntent();
		GroupAttendancePastForm mGroupAttendancePastQueryProtocol=(GroupAttendancePastForm) intent.getSerializableExtra("mGroupAttendancePastQueryProtocol");
		String mType=intent.getStringExtra("mType");
		// With no record extra nothing is added, and the screen shows only its title bar and an
		// empty scroll view.
		if(mGroupAttendancePastQueryProtocol!=null)
		{
			String mName=mGroupAttendancePastQueryProtocol.getName();
			String mBeginTime=mGroupAttendancePastQueryProtocol.getBeginTime();
			String mEndTime=mGroupAttendancePastQueryProtocol.getEndTime();
			String mRemark=mGroupAttendancePastQueryProtocol.getRemark();
			String mCheckTime=mGroupAttendancePastQueryProtocol.getCheckTime();
			String mState=mGroupAttendancePastQueryProtocol.getStateString();
			
			LinkedList<BaseData> mUserMsg = new LinkedList<BaseData>();
			mUserMsg.add(new BaseData("姓        名:", mName,0,R.layout.base_text_left_item));
			LinkedList<BaseData> mTimeMsg = new LinkedList<BaseData>();
			mTimeMsg.add(new BaseData(getResources().getString(R.string.start_time), mBeginTime,0,R.layout.base_text_left_item));
			mTimeMsg.add(new BaseData(getResources().getString(R.string.end_time), mEndTime,0,R.layout.base_text_left_item));
			// The type name comes ready-made from the list screen's getType; a missing extra is
			// shown as an empty value rather than null.
			mTimeMsg.add(new BaseData(getResources().getString(R.string.approve_thing_or_leave), mType==null?"":mType,0,R.layout.base_text_left_item));
			mTimeMsg.add(new BaseData(getResources().getString(R.string.approve_remark), mRemark,0,R.layout.base_text_left_item));
			mDatas.add(mUserMsg);
			mDatas.add(mTimeMsg);
			LinkedList<BaseData> mApproveMsg = new LinkedList<BaseData>();
			mApproveMsg.add(new BaseData(getResources().getString(R.string.approve_date), mCheckTime,0,R.layout.base_text_left_item));
			mApproveMsg.add(new BaseData(getResources().getString(R.string.declare_approve_state), mState, 0,R.layout.base_text_left_item));
			mDatas.add(mApproveMsg);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including the back-button finish, so any pending ApproveProtocol
		// request is stopped with this screen.
		ApproveProtocol.getInstance().stopApprove();
	}
}

/*
 * Collects the filters for a visit record search (group, person, start date and end date) and
 * passes them as intent extras to VisitRecordInstantListActivity when the query button is pressed.
 * initData seeds the user's group, today's date for both bounds, and a person choice based on the
 * user's post type. loadData turns these into four rows in section 0 of mDatas. Tapping a row
 * opens a group or person picker, for post type 2 only, or a date dialog. Each result is written
 * to both the field and its row's content, and only that row is refreshed. Row indices 0 to 3 must
 * match the order rows are added in loadData.
 */
package com.zenvotec.crm.visitrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupInfoDB;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.visit.todaycheck.OrgSelectActivity;
import com.zenvotec.crm.visit.todaycheck.PersonSelectActivity;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.LinkedList;

public class VisitRecordQryActivity extends BaseActivity{
	/**
	 * Request codes that tell the picker results apart in onActivityResult.
	 */
	private static final int GET_ORG_INFO = 1;
	private static final int GET_PERSON_INFO = 2;
	
    /**
     * Used only to seed a date dialog when that date string is empty.
     */
    private Calendar mCalendar;
    private int mSelectGroupId;			   //选中的组织id
    private String mGroupName;
    private String mPersonName;
    private int mSelectPersonId;
    /**
     * Start and end dates start as GpsUtils.getDate(). Each date dialog rewrites its own field as
     * year, two-digit month and two-digit day joined by dashes.
     */
    private String mStrStartDate = "";
    private String mStrEndDate = "";
    /**
     * The logged-in user's own record. Its post type decides the default person and whether the
     * group and person rows open pickers.
     */
    private FormGroupPerson mGroupPerson;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before loadData, which reads the names and dates it sets.
        initData();
        initView();
        loadData();
        
		// Registers this activity as the scroll view's data source and delegate, so row taps reach
		// didSelectRowAtIndexPath.
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
    }
    
    private void initData() {
    	mCalendar = Calendar.getInstance();
        mStrStartDate = GpsUtils.getDate();
        mStrEndDate = GpsUtils.getDate();
        mSelectGroupId = PrefsSys.getGroupId();
        FormGroupInfo info = GroupInfoDB.getInstance().getGroupInfo(mSelectGroupId);
        mGroupPerson = GroupPersonDB.getInstance().getPersonById(PrefsSys.getUserId());
        mGroupName = info.getGroupName();
        initPersonInfo();
	}
    
	private void initView() {
		initLayoutAndTitle("拜访记录查询", "", 
			new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			},
			new View.OnClickListener() {
				public void onClick(View v) {
				}
			} 
		);
		initInsideButton(0, null, R.string.query, 
			new View.OnClickListener() {
				public void onClick(View v) {
					activitySkip();
				}
			}, 0, null);
	}
	
	private void initPersonInfo() {
		// Post type 1 fixes the search to the user. Any other type selects person id 0 with the
		// all-persons label. This also runs after a new group is picked, resetting the person to
		// this default.
		if (mGroupPerson.getPostType() == 1) {
			mSelectPersonId = PrefsSys.getUserId();
			mPersonName = PrefsSys.getPersonName();
		} else {
			mSelectPersonId = 0;
			mPersonName = "全部";
		}
	}
	
    /**
     * Rows are added in the order group, person, start date, end date. The handlers below address
     * them by these positions.
     */
    private void loadData() {
		LinkedList<BaseData> items = new LinkedList<BaseData>();
		items.add(new BaseData("组织:", mGroupName, 
				getResources().getString(R.string.please_select),
				R.drawable.imageview_arrow, R.layout.base_text_image_item));
		items.add(new BaseData("人员:", mPersonName, 
				getResources().getString(R.string.please_select),
				R.drawable.imageview_arrow, R.layout.base_text_image_item));
		items.add(new BaseData(getResources().getString(R.string.start_date),
				mStrStartDate, 
				getResources().getString(R.string.please_select),
				R.drawable.imageview_arrow, R.layout.base_text_image_item));
		items.add(new BaseData(getResources().getString(R.string.end_date),
				mStrEndDate, 
				getResources().getString(R.string.please_select),
				R.drawable.imageview_arrow, R.layout.base_text_image_item));
		mDatas.add(items);
    }
    
	private void activitySkip() {
		Intent intent = new Intent(this,VisitRecordInstantListActivity.class);
		intent.putExtra("SelectGroupId", mSelectGroupId);
		intent.putExtra("PersonId", mSelectPersonId);
		intent.putExtra("StartDate", mStrStartDate);
		intent.putExtra("EndDate", mStrEndDate);
    	startActivity(intent);
    }
	
    @Override
    public void didSelectRowAtIndexPath(YXIndexPath indexPath) {
        super.didSelectRowAtIndexPath(indexPath);
        // Only section 0 is handled. Rows 0 and 1 react only for post type 2 users, while rows 2
        // and 3 open a date dialog for anyone.
        if (indexPath.getSection() == 0) {
            int position = indexPath.getRow();
            if (position == 0 && mGroupPerson.getPostType() == 2) {
                Intent intent = new Intent();
                // A value of -1 leaves GroupID out of the picker's intent.
                if (mSelectGroupId != -1) {
                    intent.putExtra("GroupID", mSelectGroupId);
                }
                intent.setClass(VisitRecordQryActivity.this, OrgSelectActivity.class);
                startActivityForResult(intent, GET_ORG_INFO);
                
            } else if (position == 1 && mGroupPerson.getPostType() == 2) {
                Intent intent = new Intent();
                intent.setClass(VisitRecordQryActivity.this, PersonSelectActivity.class);
                intent.putExtra("bShowAll", true); //部门有人员是显示部门所有人
                // The person picker is limited to the group currently selected.
                intent.putExtra("groupId", mSelectGroupId);
                startActivityForResult(intent, GET_PERSON_INFO);
                
            } else if (position == 2) {

                // Seeds the dialog from the start date string, or from today when the string is
                // empty. The month from getDateBytes is one higher than the month handed to the
                // dialog, so a stored 3 becomes 2.
                int year = (mStrStartDate.length() == 0)?mCalendar.get(Calendar.YEAR):GpsUtils.getDateBytes(mStrStartDate)[0];
                int month = (mStrStartDate.length() == 0)?mCalendar.get(Calendar.MONTH):GpsUtils.getDateBytes(mStrStartDate)[1]-1;
                int day = (mStrStartDate.length() == 0)?mCalendar.get(Calendar.DAY_OF_MONTH):GpsUtils.getDateBytes(mStrStartDate)[2];
                new YXDateView(VisitRecordQryActivity.this,
                        new YXDateView.DateListener() {
                            public void onDateChange(int year, int month, int day) {
                                // Pads month and day to two digits: 3 and 7 become 03 and 07,
                                // giving year-03-07.
                                DecimalFormat decimal = new DecimalFormat("00");
                                StringBuffer sb = new StringBuffer();
                                sb.append(year);
                                sb.append("-");
                                sb.append(decimal.format(month));
                                sb.append("-");
                                sb.append(decimal.format(day));
                                mStrStartDate = sb.toString();
                                
                                // Updates the row model as well as the field, then redraws only
                                // row 2. Clearing the hint lets the content show.
                                mDatas.get(0).get(2).mContent = mStrStartDate;
                                mDatas.get(0).get(2).mHint = null;
                                mScrollView.refreshListView(2);
                            }
                        }, year, month, day);
            } else if (position == 3)
            {
                // Same seeding as for the start date, but from the end date string.
                int year = (mStrEndDate.length() == 0) ? mCalendar
                        .get(Calendar.YEAR) : GpsUtils.getDateBytes(mStrEndDate)[0];
                int month = (mStrEndDate.length() == 0) ? mCalendar
                        .get(Calendar.MONTH) : GpsUtils.getDateBytes(mStrEndDate)[1] - 1;
                int day = (mStrEndDate.length() == 0) ? mCalendar
                        .get(Calendar.DAY_OF_MONTH) : GpsUtils.getDateBytes(mStrEndDate)[2];
                new YXDateView(VisitRecordQryActivity.this, new YXDateView.DateListener() {
                    public void onDateChange(int year, int month, int day) {
                        DecimalFormat decimal = new DecimalFormat("00");
                        StringBuffer sb = new StringBuffer();
                        sb.append(year);
                        sb.append("-");
                        sb.append(decimal.format(month));
                        sb.append("-");
                        sb.append(decimal.format(day));
                        mStrEndDate = sb.toString();

                        // Mirrors the start date update, for row 3.
                        mDatas.get(0).get(3).mContent = mStrEndDate;
                        mDatas.get(0).get(3).mHint = null;
                        mScrollView.refreshListView(3);
                    }
                }, year, month, day);
            }
           
        }
    }
	
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the start date is saved across recreation.
        outState.putString("mStrStartDate", mStrStartDate);
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore runs after onCreate, so row 2 already exists, and the saved start date goes into
        // both the field and that row.
        mStrStartDate = savedInstanceState.getString("mStrStartDate");
        mDatas.get(0).get(2).mContent = mStrStartDate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the filters as they were.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == GET_ORG_INFO) {
				Bundle bundle = data.getExtras();
				// orgId and orgText are the keys read from the group picker's result.
				mSelectGroupId = bundle.getInt("orgId");
				mGroupName= bundle.getString("orgText");
				mDatas.get(0).get(0).mContent = mGroupName;
				mDatas.get(0).get(0).mHint = null;
				mScrollView.refreshListView(0 );
				// A new group resets the person to the default from initPersonInfo, so the person
				// picked for the previous group is not kept.
				initPersonInfo();
				refreshSelectPerson();
			} else if (requestCode == GET_PERSON_INFO) {
				Bundle bundle = data.getExtras();
				mSelectPersonId = bundle.getInt("personId");
				mPersonName= bundle.getString("personText");
				refreshSelectPerson();
			}
		}
	}
	
	/**
	 * Copies mPersonName into row 1 and redraws only that row.
	 */
	private void refreshSelectPerson () {
		mDatas.get(0).get(1).mContent = mPersonName;
		mDatas.get(0).get(1).mHint = null;
		mScrollView.refreshListView(1);
	}
	
}

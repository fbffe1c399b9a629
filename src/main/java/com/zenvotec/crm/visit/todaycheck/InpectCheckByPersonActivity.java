/*
 * Lets the user query the shops visited by one person of one group within a date range, and shows
 * the matches in a pull-to-refresh list. onCreate loads the layout, sets defaults (the user's
 * group from preferences, and the day before today as both start and end date) and wires the
 * listeners. The group and person pickers report back through onActivityResult, and the date views
 * update the range in place. The query button validates these fields, resets paging and calls
 * queryVisitShopList, which sends every condition plus the current position to a database
 * procedure with a QueryShopInformer callback. showShopList then only toggles the result views by
 * the size of the inherited list.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.common.FormPosition;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

public class InpectCheckByPersonActivity extends InspectCheckAbstractActivity {
    /**
     * Request codes that onActivityResult uses to tell a returning group picker from a returning
     * person picker.
     */
    private static final int GET_ORG_INFO = 1;
    private static final int GET_PERSON_INFO = 2;
    private TextView mGroupTxt;
    private TextView mPersonTxt;
    private EditText mShopNameKeyEdt;
    
    private LinearLayout mDownlayout;
    private LinearLayout mQueryConditionlayout;
    private ImageView mDownImg;
    /**
     * True while the query conditions are expanded; the down-layout listener flips it together
     * with the views' visibility, and it starts expanded.
     */
    private boolean bShowDown = true;
    private TextView mStartDateTxt;
    private TextView mEndDateTxt;
    private LinearLayout mMultiCheckBoxLayout;
    
    private Button mQueryBtn;
    
    /**
     * Dates are kept as zero-padded yyyy-MM-dd strings, so plain string comparison orders them
     * chronologically; the listeners rely on this for every range check.
     */
    private String mStrStartDate = "";
    private String mStrEndDate = "";
    
    /**
     * A value of 0 for mOrgId or mPersonId counts as "not selected" and blocks the query;
     * mPersonId starts at 0, so a person must be picked first.
     */
    private int mOrgId;
    private String mOrgText;
    private int mPersonId;
    private String mPersonName;
    private LinearLayout mLinearlist;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title listener only finishes this activity; no result is set.
        initLayoutAndTitle(R.layout.inpectcheck_person_activity, "", "", new YXOnClickListener() {
            public void onNewClick(View v) {
                InpectCheckByPersonActivity.this.finish();    
            }
        }, null);
        
        initView();
        initPullRefreshView();
        setListener();
    }
    
    private void initView() {
        mQueryConditionlayout = (LinearLayout) findViewById(R.id.queryConditionlayout);
        mMultiCheckBoxLayout = (LinearLayout) findViewById(R.id.multilayout);
        mGroupTxt = (TextView)findViewById(R.id.org_select);
        mPersonTxt = (TextView)findViewById(R.id.person_select);
        mStartDateTxt = (TextView) findViewById(R.id.startdate);
        mEndDateTxt = (TextView) findViewById(R.id.enddate);
        mShopNameKeyEdt = (EditText)findViewById(R.id.shopnamekey);
        mQueryBtn = (Button) findViewById(R.id.query);
        mDownlayout = (LinearLayout) findViewById(R.id.down_layout);
        mDownImg = (ImageView) findViewById(R.id.down_iv);
        mLinearlist = (LinearLayout) findViewById(R.id.linearlayout_list);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
        
        mOrgId = PrefsSys.getGroupId();
        // If the stored group id is not found, the group label is left empty, but mOrgId keeps the
        // stored id and is still sent with queries.
        FormGroupInfo groupForm = TotalGroupInfoDB.getInstance().getGroupInfoById(mOrgId);
        mGroupTxt.setText(groupForm == null ? "" : groupForm.getGroupName());
        
        // The default range is a single day, one day before today, with start and end equal.
        mStrStartDate = GpsUtils.getNextDateString(GpsUtils.getDate(), -1);
        mStrEndDate = mStrStartDate;
        mStartDateTxt.setText(mStrStartDate);
        mEndDateTxt.setText(mStrEndDate);
        
    }

    protected void setListener() {
        mGroupTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // A group id of -1 is not forwarded, so the picker opens without a preselected
                // group.
                if (mOrgId != -1) {
                    intent.putExtra("GroupID", mOrgId);
                }
                intent.setClass(InpectCheckByPersonActivity.this, OrgSelectActivity.class);
                startActivityForResult(intent, GET_ORG_INFO);
            }
        });
        mPersonTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(InpectCheckByPersonActivity.this, PersonSelectActivity.class);
                // The person picker always gets the current group id, even 0, plus a flag asking
                // it to include the user.
                intent.putExtra("groupId", mOrgId);
                intent.putExtra("isIncludeMyself", true);
                startActivityForResult(intent, GET_PERSON_INFO);
            }
        });
        mStartDateTxt.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               if(TextUtils.isEmpty(mStrStartDate)){
                   mStrStartDate = GpsUtils.getDate();
               }
               // An empty start date falls back to today before parsing; getCurDateBytes yields
               // year, month and day in that order, and the month is passed one lower.
               int[] date = GpsUtils.getCurDateBytes(mStrStartDate);
               int year = date[0];
               int month = date[1] - 1;
               int day = date[2];
               new YXDateView(InpectCheckByPersonActivity.this, new YXDateView.DateListener() {
                    public void onDateChange(int year, int month, int day) {
                       String date = String.format("%04d-%02d-%02d", year, month, day);
                       // A date after today is rejected with a toast and the previous start date
                       // is kept.
                       if(date.compareTo(GpsUtils.getDate()) > 0){
                           new WarningView().toast(InpectCheckByPersonActivity.this,
                                                   "日期不能超过今天");
                       } else {
                           mStrStartDate = date;
                           mStartDateTxt.setText(mStrStartDate);
                       }
                   }
               }, year, month, day);
           } 
        });
        mEndDateTxt.setOnClickListener(new View.OnClickListener() {   
           public void onClick(View v) {
               if(TextUtils.isEmpty(mStrEndDate)){
                   mStrEndDate = GpsUtils.getDate();
               }
               int[] date = GpsUtils.getCurDateBytes(mStrEndDate);
               int year = date[0];
               int month = date[1] - 1;
               int day = date[2];
               new YXDateView(InpectCheckByPersonActivity.this, new YXDateView.DateListener() {
                   public void onDateChange(int year, int month, int day) {
                       String date = String.format("%04d-%02d-%02d", year, month, day);
                       // An end date is rejected if it is after today or earlier than the start
                       // date; the start check is skipped while no start date is set.
                       if(date.compareTo(GpsUtils.getDate()) > 0){
                           new WarningView().toast(InpectCheckByPersonActivity.this,
                                                   "日期不能超过今天");
                       } else if(!TextUtils.isEmpty(mStrStartDate) && 
                                 date.compareTo(mStrStartDate) < 0){
                           new WarningView().toast(InpectCheckByPersonActivity.this,
                                                   "结束日期不能早于开始日期");
                       } else {
                           mStrEndDate = date;
                           mEndDateTxt.setText(mStrEndDate);
                       }
                   }
               }, year, month, day);
           } 
        });
        mQueryBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if(TextUtils.isEmpty(mStrStartDate)){            
                    new WarningView().toast(InpectCheckByPersonActivity.this, 
                                            getResources().getString(R.string.declare_please_input_start_date_interval));
                } else if(TextUtils.isEmpty(mStrEndDate)){
                    new WarningView().toast(InpectCheckByPersonActivity.this, 
                                            getResources().getString(R.string.declare_please_input_end_date_interval));
                } else {
                    // The range may span at most 30 days: with a start date S, an end date of S
                    // plus 30 days passes because the strings are equal, but S plus 31 days sorts
                    // after the limit and is refused.
                    String date = GpsUtils.getNextDateString(mStrStartDate, 30);
                    if(date.compareTo(mStrEndDate) < 0){
                        new WarningView().toast(InpectCheckByPersonActivity.this, "时间间隔不能超过1个月");
                    } else {
                        // The person is checked before the group, so with neither chosen only the
                        // person hint is shown.
                        if(mPersonId == 0){
                            new WarningView().toast(InpectCheckByPersonActivity.this, 
                                    getResources().getString(R.string.personselect_hint));
                        } else if(mOrgId == 0){
                            new WarningView().toast(InpectCheckByPersonActivity.this, 
                                    getResources().getString(R.string.orgselect_hint));
                        } else {
                            // A new query always restarts paging at the first page of 50 rows;
                            // mRestoreTag and mPage are inherited.
                            mRestoreTag = true;
                            mPage.setPageSize(50);
                            mPage.setStart(1);
                            queryVisitShopList();
                        }
                    }
                }
            }
        });
        // Collapsing hides the conditions, the check boxes and the query button; expanding shows
        // all three again and swaps the arrow image.
        mDownlayout.setOnClickListener(new YXOnClickListener() {
            public void onNewClick(View v) {
                if(bShowDown){
                    mDownImg.setImageResource(R.drawable.imageview_expandlist_expand);
                    mQueryBtn.setVisibility(View.GONE);
                    mQueryConditionlayout.setVisibility(View.GONE);
                    mMultiCheckBoxLayout.setVisibility(View.GONE);
                    bShowDown = false;
                } else {
                    mDownImg.setImageResource(R.drawable.imageview_expandlist_collpase);
                    mQueryConditionlayout.setVisibility(View.VISIBLE);
                    mQueryBtn.setVisibility(View.VISIBLE);
                    mMultiCheckBoxLayout.setVisibility(View.VISIBLE);
                    bShowDown = true;
                }
            }
        });
    }

    @Override
    protected void queryVisitShopList() {
        String name = mShopNameKeyEdt.getText().toString();
        // The ticked visit-state check boxes are packed into one bit mask and sent as a single
        // argument.
        int visitData = getVisitDataCondition();
        // A new protocol object is built for each query, with the procedure name and a
        // QueryShopInformer callback that handles the reply.
        mBaseDbIoProtocol = new BaseDbIoProtocol("P_ShopListQueryByPerson2_M", new QueryShopInformer());
        FormPosition mPosForm = Position.getCurPos();
        // The arguments are positional: group, person, shop-name keyword, start, end, visit mask,
        // latitude, longitude, then the page bounds.
        mBaseDbIoProtocol.startDbBaseProcess(mOrgId, mPersonId, name, mStrStartDate,
                                             mStrEndDate, visitData, 
                                             mPosForm.getLat(), mPosForm.getLon(),
                                             mPage.getStart(), mPage.getEnd());
        // The progress view is skipped during an up-refresh, where the list shows its own
        // indicator.
        if(!bUpRefresh){
            showLoadProgressView();
        }
    }

    @Override
    protected void showShopList() {
        // With no results, both the list and its wrapper are hidden rather than showing an empty
        // list.
        if(mShopInformList.size() == 0){
            mPullRefreshListView.setVisibility(View.GONE);
            mLinearlist.setVisibility(View.GONE);
        }else{
            mLinearlist.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Builds the mask with check box n setting bit n-1; for example, ticking boxes 1 and 3 gives 1
     * | 4 = 5, and ticking none gives 0. Boxes missing from the layout are skipped.
     */
    private int getVisitDataCondition() {
        int condition = 0;
        CheckBox checkBox = (CheckBox) findViewById(R.id.check_box1);
        if(checkBox != null && checkBox.isChecked()){
            condition = 1 << 0;
        }
        checkBox = (CheckBox) findViewById(R.id.check_box2);
        if(checkBox != null && checkBox.isChecked()){
            condition |= 1 << 1;
        }
        checkBox = (CheckBox) findViewById(R.id.check_box3);
        if(checkBox != null && checkBox.isChecked()){
            condition |= 1 << 2;
        }
        checkBox = (CheckBox) findViewById(R.id.check_box4);
        if(checkBox != null && checkBox.isChecked()){
            condition |= 1 << 3;
        }
        return condition;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers, or pickers that return no data, leave every selection unchanged.
        if (null != data && resultCode == RESULT_OK) {
            if(requestCode == GET_ORG_INFO){
                Bundle bundle = data.getExtras();
                mOrgId = bundle.getInt("orgId");
                mOrgText = bundle.getString("orgText");
                mGroupTxt.setText(mOrgText);
                // Choosing a valid group clears the selected person, so a person picked under the
                // old group is not sent with the new one; this also forces a new person pick
                // before querying.
                if(mOrgId > 0){
                    mPersonId = 0;
                    mPersonName = "";
                    mPersonTxt.setText(mPersonName);
                }
            }else if(requestCode == GET_PERSON_INFO){
                Bundle bundle = data.getExtras();
                mPersonId = bundle.getInt("personId");
                mPersonName = bundle.getString("personText");
                mPersonTxt.setText(mPersonName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

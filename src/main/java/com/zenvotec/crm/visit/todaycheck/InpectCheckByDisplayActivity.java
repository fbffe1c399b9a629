/*
 * Screen for searching shops by display type: the user picks an organization, a date range that
 * defaults to the last 30 days, and any number of display types shown as checkboxes built at
 * runtime, then runs a paged query. onCreate finds the views and sets defaults, builds the
 * checkboxes, prepares the pull-to-refresh list and then attaches listeners, so views must exist
 * before listeners use them. The query sends the org id, both dates, the checked display names
 * joined by semicolons, the current position and the page bounds through BaseDbIoProtocol.
 * showShopList shows or hides the result area depending on whether any shops came back.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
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

import java.util.ArrayList;

public class InpectCheckByDisplayActivity extends InspectCheckAbstractActivity {
	/**
	 * Defaults to the group stored in PrefsSys; the query button treats 0 as no organization, and
	 * -1 means no GroupID is passed to the picker.
	 */
	private int 					mOrgId;													//组织id	
	private String                  mOrgText;												//组织名称
	/**
	 * Request code for OrgSelectActivity, matched again in onActivityResult.
	 */
	private final static int GET_ORG_INFO = 1;
	private LinearLayout mMultiCheckBoxLayout;
	private LinearLayout mQueryConditionlayout;
	/**
	 * The horizontal row that is currently receiving checkboxes; createCtrols replaces it with a
	 * new row every third item.
	 */
	private LinearLayout lineLayout;
	private TextView mGroupTxt;                         									// 组织
	private TextView mStartDateTxt;                     									// 开始时间
	private TextView mEndDateTxt;                       									// 结束时间
	private Button mQueryBtn;                           									// 查询
	private LinearLayout mDownlayout;														// 向下收缩布局
	private ImageView mDownImg;															// 向下收缩图像
	/**
	 * True while the query conditions are visible; the mDownlayout click flips it.
	 */
	private boolean bShowDown = true;
	private LinearLayout mLinearlist;  
	public Dialog mProgressDialog;
	/**
	 * Checkbox ids are i*100+2000, so index 2 gets id 2200; getVisitDataCondition looks the boxes
	 * up with the same formula, so both places must change together.
	 */
	private final static int CTRL_BASEID  = 100;
	private String mStrStartDate ="";  //开始时间
	private String mStrEndDate ="";	   //结束时间
	/**
	 * Parallel lists filled together by UserCodeDB: position i in one matches position i in the
	 * other, and that index also fixes the checkbox id.
	 */
	private ArrayList<Integer> mDisplayIdList = new ArrayList<Integer>();
	private ArrayList<String> mDisplayNameList = new ArrayList<String>();	
	private void initView()
	{
		mQueryConditionlayout = (LinearLayout)findViewById(R.id.queryConditionlayout);
		mMultiCheckBoxLayout = (LinearLayout)findViewById(R.id.multilayout);
		mGroupTxt = (TextView)findViewById(R.id.org_select);
		mStartDateTxt = (TextView)findViewById(R.id.startDate);
		mEndDateTxt = (TextView)findViewById(R.id.endDate);
		mQueryBtn = (Button)findViewById(R.id.query);
		mDownlayout = (LinearLayout)findViewById(R.id.down_layout);
		mDownImg = (ImageView)findViewById(R.id.down_iv);
		mLinearlist = (LinearLayout)findViewById(R.id.linearlayout_list);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview_result);//列表
		
		// The shown name is blank when the group id is not found in TotalGroupInfoDB.
		mOrgId = PrefsSys.getGroupId();	
		FormGroupInfo groupform = TotalGroupInfoDB.getInstance().getGroupInfoById(mOrgId);
		mGroupTxt.setText((groupform == null) ? "" : groupform.getGroupName());
		
		// The end date is today and the start is 30 days earlier, as getNextDateString is given
		// -30.
		mStrEndDate = GpsUtils.getDate();
		mStrStartDate = GpsUtils.getNextDateString(mStrEndDate, -30);
		
		mStartDateTxt.setText(mStrStartDate);
		mEndDateTxt.setText(mStrEndDate);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.inpectcheck_movable_activity, "", "", new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
            	InpectCheckByDisplayActivity.this.finish();
            }
        },null);
		// initView must run first, because createCtrols adds rows to mMultiCheckBoxLayout and
		// setListener uses the views it finds.
		initView();
		createCtrols();
		initPullRefreshView();
		setListener();
	}
	private void createCtrols()
	{
		UserCodeDB.getInstance().getUserCode("ActivityTarget", mDisplayIdList, mDisplayNameList);
		for (int i=0; i<mDisplayIdList.size(); i++){
			// A new row is made when i is 0, 3, 6 and so on, so items 0–2 share row one and 3–5
			// row two; because i starts at 0, lineLayout is set before the first addView.
			if (i%3 == 0){
				lineLayout = new LinearLayout(this);
				lineLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(GpsUtils.dip2px(15), 0,  GpsUtils.dip2px(15), 0);
				lineLayout.setLayoutParams(lp);
				mMultiCheckBoxLayout.addView(lineLayout);
			}
			
			CheckBox checkBoxItem = new CheckBox(this);
			checkBoxItem.setText(mDisplayNameList.get(i));
			checkBoxItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)16.0);	
			checkBoxItem.setTextColor(getResources().getColor(R.color.text_color));
			// The tag keeps the list index, and the id below encodes the same index.
			checkBoxItem.setTag(Integer.valueOf(i));
			checkBoxItem.setId(i*CTRL_BASEID + 2000);
			lineLayout.addView(checkBoxItem);
		}
	}
	@Override
	protected void setListener()
	{
		mGroupTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (mOrgId != -1) {
					intent.putExtra("GroupID", mOrgId);
				}
				intent.setClass(InpectCheckByDisplayActivity.this, OrgSelectActivity.class);
				startActivityForResult(intent,GET_ORG_INFO);	
		    }
		});
		
		mStartDateTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int year, month, day;
				// Falls back to today when no start date is set, so getCurDateBytes always has a
				// value to parse.
				if (TextUtils.isEmpty(mStrStartDate)) {
					mStrStartDate = GpsUtils.getDate();
				}
				int[] curDate = GpsUtils.getCurDateBytes(mStrStartDate);

				year = curDate[0];
				// curDate holds year, month and day; the month is lowered by one before it goes to
				// YXDateView.
				month = curDate[1] - 1;
				day = curDate[2];
				
				new YXDateView(InpectCheckByDisplayActivity.this, new YXDateView.DateListener() {
					
					@Override
					public void onDateChange(int year, int month, int day) {
						// Zero-padded yyyy-MM-dd strings sort in date order, so compareTo with
						// today's date acts as a chronological check.
						String startDate = String.format("%04d-%02d-%02d", year, month, day);
						if (startDate.compareTo(GpsUtils.getDate()) > 0) {
							new WarningView().toast(InpectCheckByDisplayActivity.this,"日期不能超过今天");
						} else {
							mStrStartDate = startDate;
							mStartDateTxt.setText(mStrStartDate);
						}
					}
				}, year, month, day);
			}
		});
		
		mEndDateTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int year, month, day;
				if (TextUtils.isEmpty(mStrEndDate)) {
					mStrEndDate = GpsUtils.getDate();
				}
				int[] curDate = GpsUtils.getCurDateBytes(mStrEndDate);

				year = curDate[0];
				month = curDate[1] - 1;
				day = curDate[2];
				new YXDateView(InpectCheckByDisplayActivity.this, new YXDateView.DateListener() {

					@Override
					public void onDateChange(int year, int month, int day) {
						String endDate = String.format("%04d-%02d-%02d", year, month, day);
						if (endDate.compareTo(GpsUtils.getDate()) > 0) {
							new WarningView().toast(InpectCheckByDisplayActivity.this,"日期不能超过今天");
						} else if (!TextUtils.isEmpty(mStrStartDate) && endDate.compareTo(mStrStartDate) < 0) {
							new WarningView().toast(InpectCheckByDisplayActivity.this,"结束日期不能早于开始日期");
						} else
						{
							mStrEndDate = endDate;
							mEndDateTxt.setText(mStrEndDate);
						}
					}
				}, year, month, day);
			}
		});
		
		mQueryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zero means no organization was chosen, so a hint is shown and no query runs.
				if (mOrgId == 0) {
					new WarningView().toast(InpectCheckByDisplayActivity.this, getResources().getString(R.string.orgselect_hint));
				}else
				{	
					// A new search resets paging to the first page of 50 rows before it queries.
					mRestoreTag = true;
					mPage.setPageSize(50);	
					mPage.setStart(1);
					queryVisitShopList();                           
				}
			}
		}
				);
		mDownlayout.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				if(bShowDown)
				{
					mDownImg.setImageResource(R.drawable.imageview_expandlist_expand);
					mQueryBtn.setVisibility(View.GONE);
					mQueryConditionlayout.setVisibility(View.GONE);
					mMultiCheckBoxLayout.setVisibility(View.GONE);
					bShowDown = false;
				}
				else
				{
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
	protected void queryVisitShopList()
	{
		String display = getVisitDataCondition();
		mBaseDbIoProtocol = new BaseDbIoProtocol("P_ShopListQueryByDisplay2_M", new QueryShopInformer());
		FormPosition mPosForm = Position.getCurPos();
		// The current position's latitude and longitude and the page's start and end bounds go
		// with the filter values.
		mBaseDbIoProtocol.startDbBaseProcess(mOrgId, 0, mStrStartDate, mStrEndDate, display,mPosForm.getLat() ,mPosForm.getLon(), mPage.getStart(),mPage.getEnd());
		// The progress view is skipped when the query came from a pull-up refresh.
		if (!bUpRefresh) {
			showLoadProgressView();                   	                 //显示进度条
		}
	
	}
	
	private String getVisitDataCondition()
	{
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<mDisplayNameList.size(); i++){
			// Finds each checkbox by the id formula used in createCtrols; the null check skips any
			// index with no matching view.
			CheckBox checkbox = (CheckBox)findViewById(i*CTRL_BASEID + 2000);
			if (checkbox != null && checkbox.isChecked()){
				sb.append(mDisplayNameList.get(i));	
				sb.append(";");
			}
		}
		String Idstr = sb.toString();
		// Drops the trailing separator, so checking A and C gives "A;C;" and then "A;C"; with
		// nothing checked the result is an empty string.
		if (sb.length() > 0)
		{
			Idstr = Idstr.substring(0, Idstr.length()-1);
		}
		return Idstr;
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Cancelled results, or results that carry no Intent, leave the current organization as it
		// is.
		if(data!=null&&resultCode ==RESULT_OK)
		{
			switch(requestCode)
			{
				case GET_ORG_INFO:
				{ 
					Bundle bundle = data.getExtras(); //获得bundle对象
					// If the "orgId" extra is missing, getInt gives 0, and the query button then
					// shows the select-organization hint.
					mOrgId =bundle.getInt("orgId"); //获得组织id
					mOrgText =bundle.getString("orgText"); //获得组织名称					
					mGroupTxt.setText(mOrgText);
					break;
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	protected void showShopList()                                   //显示门店状态
	{
		// With no shops, both the list container and the list are hidden, and they appear again
		// once a query returns rows.
		if (mShopInformList.size() == 0)
		{
			mPullRefreshListView.setVisibility(View.GONE);
			mLinearlist.setVisibility(View.GONE);
			
		} else
		{	
			mLinearlist.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.VISIBLE);		
		}
	}

}

/*
 * Lets the user pick a date, a group and a person, then asks a server protocol for that person's
 * sales statistics on that date and shows them in a four-column TableView. onCreate seeds the date
 * with GpsUtils.getDate(), and initView seeds the group and person from PrefsSys before
 * initTableData builds an empty table. The query button validates the inputs and starts an
 * asynchronous request whose QueryInformer callback stores mResult, rebuilds the rows through
 * addTableData(true), refreshes the table and closes the progress dialog. Only a user whose post
 * type is 2 can open the group and person pickers, and picking a new group resets the person to 0
 * so that a person must be chosen again before querying.
 */
package com.zenvotec.crm.visitstatistics;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.TableView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.todaycheck.OrgSelectActivity;
import com.zenvotec.crm.visit.todaycheck.PersonSelectActivity;
import com.zenvotec.crm.visitstatistics.bean.TargetOrSalesStatBean;
import com.zenvotec.crm.visitstatistics.protocol.PersonSalesStatQueryProtocol;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** ****************************************************************************
 * @Description 销量统计查询
 ***************************************************************************** */

public class VisitSalesStatQueryActivity extends UniversalUIActivity {
	/**
	 * Request codes that onActivityResult uses to tell which picker returned.
	 */
	private static final int GET_ORG_INFO = 1;
	private static final int GET_PERSON_INFO = 2;
	
	/**
	 * Read only when mStrStartDate is empty, to seed the date picker with the current date.
	 */
	private Calendar mCalendar;
	private Dialog mProgressDialog;
	
	private RelativeLayout mVisitTimeLayout;
	private RelativeLayout mGroupLayout;
	private RelativeLayout mPeopleLayout;
	private TextView mVisitTimeTxt;
	/**
	 * Selected query date as a string; it is sent to the protocol and compared against today's
	 * date before a query starts.
	 */
	private String mStrStartDate = "";
	private TextView mGroupTxt;
	private TextView mPeopleTxt;
	private Button mQueryBtn;

	/**
	 * True while the search form is expanded; the down_layout click handler flips it together with
	 * the arrow icon.
	 */
	private boolean mIsShowDown = true;

	private TableView mTableView;
	/**
	 * The same list instance is handed to the TableView each time; addTableData clears it and
	 * refills it rather than replacing it.
	 */
	private ArrayList<ArrayList<String>> mTableData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayoutAndTitle(R.layout.visit_persontargetstatquery_activity, "", "", null,null);
		mCalendar = Calendar.getInstance();
	    mStrStartDate = GpsUtils.getDate();	    
		
	    // Order matters: initView creates mTableView and mTableData, which initTableData uses, and
	    // sets mIsManager, which setListener reads.
	    initView();
	    
	    initTableData();
	    
	    setListener();
	}
	
	private void initView() {
		LinearLayout mDownLayout = (LinearLayout) findViewById(R.id.down_layout);
		mDownLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LinearLayout mSaerchLayout = (LinearLayout) findViewById(R.id.layout);
				ImageView mDownIv = (ImageView) findViewById(R.id.down_iv);
				if (mIsShowDown) {
					mDownIv.setImageResource(R.drawable.imageview_expandlist_expand);
					mSaerchLayout.setVisibility(View.GONE);
					mIsShowDown = false;
				} else {
					mDownIv.setImageResource(R.drawable.imageview_expandlist_collpase);
					mSaerchLayout.setVisibility(View.VISIBLE);
					mIsShowDown = true;
				}
			}
		});
 		
		mVisitTimeLayout = (RelativeLayout) findViewById(R.id.visittimeLayout);
		mVisitTimeTxt = (TextView) findViewById(R.id.visittime);
		mVisitTimeTxt.setText(mStrStartDate);
		mGroupLayout = (RelativeLayout) findViewById(R.id.grouplayout);
		mGroupTxt = (TextView) findViewById(R.id.grouptxt);
		
		mTableView = (TableView) findViewById(R.id.table_persontarget);
		
		mTableData = new ArrayList<ArrayList<String>>();
		
		
		// Defaults to the logged-in user's group and id, so a non-manager can query without
		// touching the pickers; if the group is not found in TotalGroupInfoDB the label is left
		// blank.
		mOrgId = PrefsSys.getGroupId();
		mPersonId = PrefsSys.getUserId();
		FormGroupInfo groupForm = TotalGroupInfoDB.getInstance().getGroupInfoById(mOrgId);
		mGroupTxt.setText(groupForm==null? "" : groupForm.getGroupName());
		
		mPeopleLayout = (RelativeLayout) findViewById(R.id.peoplelayout);
		mPeopleTxt = (TextView) findViewById(R.id.peopletxt);
		mPeopleTxt.setText(PrefsSys.getPersonName());
		
		mQueryBtn = (Button) findViewById(R.id.button);
		
		// Post type 2 marks a manager; this must run before setListener, which disables the
		// pickers when mIsManager is false.
		FormGroupPerson mFormGroupPerson = GroupPersonDB.getInstance().getPersonById(PrefsSys.getUserId());
		if(mFormGroupPerson.getPostType() == 2)
		{
			mIsManager = true;
		}
	}
	
	private void initTableData() {
		// Each of the four columns gets a quarter of the screen width minus 2dp; for example, a
		// 1080-pixel width and a dip2px(2) of 6 give 1080/4 - 6 = 264 pixels.
		int width = HardWare.getScreenHorizWidth()/4 - GpsUtils.dip2px(2);
		int[] columnwidth = {width,width,width,width};
		String[] title = {"品项","当天完成","月度计划","月度完成"};
		mTableView.setColumeWidth(columnwidth);
		mTableView.setTitle(title);
		
		// Passing false leaves the table with only its title row until a query reply arrives.
		addTableData(false);
		mTableView.buildListView();
	}
	
	/**
	 * Rebuilds mTableData from scratch. Only when isrefresh is true and mResult is non-null does
	 * it add one row per bean (name, day stat, month plan, month stat, matching the title order);
	 * otherwise the table ends up empty. Callers must call refreshTableView afterwards to redraw.
	 */
	private void addTableData(boolean isrefresh)
	{
		ArrayList<String> list = new ArrayList<String>();
		mTableData.clear();
		
		if(isrefresh && mResult!=null)
		{
			List<TargetOrSalesStatBean> targetOrSalesList = mResult.getDnTargetOrSalesStatList();
			if(targetOrSalesList!=null && targetOrSalesList.size()>0)
			{
				for(TargetOrSalesStatBean targetOrSalesStatBean : targetOrSalesList)
				{
					ArrayList<String> dataArray = new ArrayList<String>();
					dataArray.add(targetOrSalesStatBean.getName());
					dataArray.add(targetOrSalesStatBean.getDayStat());
					dataArray.add(targetOrSalesStatBean.getMonthPlan());
					dataArray.add(targetOrSalesStatBean.getMonthStat());
					mTableData.add(dataArray);
				}
			}
		}
		
		mTableView.setDatasArray(mTableData);
	}
	
	/**
	 * Returns null for null or empty data; otherwise returns a new row with the title first, e.g.
	 * ("A", [1, 2]) gives [A, 1, 2].
	 */
	public ArrayList<String> getRowData(String title, List<String> data)
	{
		if(null == data || data.size()<=0)
		{
			return null;
		}
		
		ArrayList<String> list = new ArrayList<String>();
		list.add(title);
		for(String value : data)
		{
			list.add(value);
		}
		return list;
	}
	
	/**
	 * Returns a new list holding the same values, or null when data is null or empty.
	 */
	public ArrayList<String> getRowData(List<String> data)
	{
		if(null == data || data.size()<=0)
		{
			return null;
		}
		
		ArrayList<String> list = new ArrayList<String>();
		for(String value : data)
		{
			list.add(value);
		}
		return list;
	}
	
	/**
	 * A row is built only if arg1 is non-empty and at least one of the other three is non-empty;
	 * e.g. ("X", "", "", "5") gives [X, "", "", 5], while ("X", "", "", "") or any empty arg1
	 * gives null.
	 */
	public ArrayList<String> getRowData(String arg1, String arg2, String arg3, String arg4)
	{
		
		if((!TextUtils.isEmpty(arg1))&&((!TextUtils.isEmpty(arg2))||(!TextUtils.isEmpty(arg3))||(!TextUtils.isEmpty(arg4))))
		{
			ArrayList<String> list = new ArrayList<String>();
			list.add(arg1);
			list.add(arg2);
			list.add(arg3);
			list.add(arg4);
			return list;
		}
		
		return null;
	}
	
	/**
	 * foramrat is a regular expression for String.split, and Arrays.asList returns a fixed-size
	 * list; a null or empty str gives null.
	 */
	public List<String> getList(String str,String foramrat)
	{
		if(!TextUtils.isEmpty(str))
			return Arrays.asList(str.split(foramrat));
		else
			return null;
	}
	
	private void setListener()
	{
		// year, month and day hold the date handed to the picker, recomputed on every click from
		// the current mStrStartDate.
		mVisitTimeLayout.setOnClickListener(new YXOnClickListener() {
			int year;
			int month;
			int day;
			@Override
			public void onNewClick(View v) {
				// getDateBytes returns {year, month(1-12), day}
				year = mStrStartDate.length() == 0 ?  mCalendar.get(Calendar.YEAR) :  GpsUtils.getDateBytes(mStrStartDate)[0];
		        // Subtracting 1 makes the parsed month zero-based like Calendar.MONTH, so both
		        // branches give YXDateView the same month range.
		        month = mStrStartDate.length() == 0 ? mCalendar.get(Calendar.MONTH) :  GpsUtils.getDateBytes(mStrStartDate)[1]-1;
		    	day = mStrStartDate.length() == 0 ? mCalendar.get(Calendar.DATE) :  GpsUtils.getDateBytes(mStrStartDate)[2];
		    	
				new YXDateView(VisitSalesStatQueryActivity.this, new YXDateView.DateListener() {
					@Override
					public void onDateChange(int year, int monthOfYear, int dayOfMonth) {
						// The chosen date is only stored and displayed; no query runs until the
						// button is pressed.
						mStrStartDate = GpsUtils.getDateStr(0, year, monthOfYear, dayOfMonth);
						mVisitTimeTxt.setText(mStrStartDate);
					}
				}, year, month, day);
			}
		});
		
		mGroupLayout.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				// The GroupID extra is added only when mOrgId is not -1.
				if (mOrgId != -1) {
					intent.putExtra("GroupID", mOrgId);
				}
				intent.setClass(VisitSalesStatQueryActivity.this, OrgSelectActivity.class);
				startActivityForResult(intent, GET_ORG_INFO);
			}
		});
		
		mPeopleLayout.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VisitSalesStatQueryActivity.this, PersonSelectActivity.class);
				// The picker receives the currently selected group id under the key groupId.
				intent.putExtra("groupId", mOrgId);
				startActivityForResult(intent, GET_PERSON_INFO);
			}
		});
		// This runs after setOnClickListener because setting a listener makes a view clickable;
		// reversing the order would leave the pickers clickable for non-managers.
		if (!mIsManager) {
			mGroupLayout.setClickable(false);
			mPeopleLayout.setClickable(false);
		}
		
		mQueryBtn.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				queryVisitSales();
			}
		});
	}
	
	private void queryVisitSales() {
		// Checks run in order and the first failure shows a toast and stops: the date must not be
		// after today, then a person must be chosen (0 means none), then a group.
		if(!GpsUtils.isStartDateBeforeEndDate(mStrStartDate, GpsUtils.getDate())){
			new WarningView().toast(VisitSalesStatQueryActivity.this,"拜访日期不能晚于当前日期！");
		}
		else if (mPersonId == 0) {
			new WarningView().toast(VisitSalesStatQueryActivity.this,getResources().getString(R.string.personselect_hint));
		}
		else if (mOrgId == 0) {
			new WarningView().toast(VisitSalesStatQueryActivity.this,getResources().getString(R.string.orgselect_hint));
		} else {	//从服务器查询销售统计信息
			// The request is started before the dialog is shown; QueryInformer closes the dialog,
			// and cancelling it with back stops the protocol query.
			PersonSalesStatQueryProtocol.getInstance().startPersonSalesStatQuery(mStrStartDate, mPersonId, new QueryInformer());
			mProgressDialog = ProgressDialog.show(VisitSalesStatQueryActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.querying));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					PersonSalesStatQueryProtocol.getInstance().stopPersonSalesStatQuery();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or data-less results are ignored. A new group clears the person to 0 and
		// blanks its label, so queryVisitSales refuses to run until a person is picked again.
		if (data != null) {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == GET_ORG_INFO) {
					Bundle extras = data.getExtras();
					mOrgId = extras.getInt("orgId");
					mOrgText = extras.getString("orgText");
					mGroupTxt.setText(mOrgText);
					mPeopleTxt.setText("");
					mPersonId = 0;
				} 
				else if (requestCode == GET_PERSON_INFO) {
					Bundle extras = data.getExtras();
					mPersonId = extras.getInt("personId");
					mPersonName = extras.getString("personText");
					mPeopleTxt.setText(mPersonName);
				}
			}
		}
	}
	
	protected int mOrgId;
	private String mOrgText = "";
	private int mPersonId = 0;
	private String mPersonName = "";
	private boolean mIsManager = false;
	
	
	/**
	 * Last result shown in the table; it stays null until the first reply carrying a bean, and a
	 * null value decides whether the no-data hint appears.
	 */
	private TargetOrSalesStatBean mResult = null;
	/**
	 * Callback passed to PersonSalesStatQueryProtocol; each reply updates the table or shows a
	 * toast, then closes the progress dialog.
	 */
	private class QueryInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// An ack of 1 is treated as a reply; if its list is empty, mResult is replaced by a
			// fresh bean, and addTableData handles a null or empty list by leaving the table with
			// no rows.
			if (ack == 1) {
				TargetOrSalesStatBean targetOrSalesStatBean = (TargetOrSalesStatBean)obj;
				if(targetOrSalesStatBean != null)
				{
					List<TargetOrSalesStatBean> dnPersonSalesStatList = targetOrSalesStatBean.getDnTargetOrSalesStatList();
					if (dnPersonSalesStatList.size() == 0) {
						new WarningView().toast(VisitSalesStatQueryActivity.this,"查询无销售数据");
						mResult = new TargetOrSalesStatBean();
						addTableData(true);
						mTableView.refreshTableView();
					} 
					else {
						mResult = targetOrSalesStatBean;
						addTableData(true);
						mTableView.refreshTableView();
					}
				}
				else
				{
					// A reply with no bean keeps the current table; the hint is shown only if no
					// earlier reply set mResult.
					if(null == mResult)
					{
						String hint = (getResources().getString(
								R.string.shopmanage_highleverqueryactivity_querynoshop))
								+ "销售";
						new WarningView().toast(VisitSalesStatQueryActivity.this,hint);
					}
				}
			} 
			else {
				new WarningView().toast(VisitSalesStatQueryActivity.this,ack, null);
			}
			
			// The dialog is closed on every path and set to null, so a later reply does not cancel
			// it again.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}
	}
	
}

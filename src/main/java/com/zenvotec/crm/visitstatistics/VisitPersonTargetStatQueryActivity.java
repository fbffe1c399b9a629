/*
 * Screen that queries one person's target statistics for a chosen date and shows them in a
 * four-column table. onCreate sets the date to today and fills the group, person and user ids from
 * stored preferences. It then builds an empty table and wires the listeners, and this order
 * matters because each step reads fields set by the one before. The organisation and person
 * pickers return through onActivityResult, which updates mOrgId and mPersonId. The query button
 * checks the date and both ids, then sends only the date and the person id to
 * PersonTargetStatQueryProtocol. QueryInformer receives the reply, stores it in mResult, rebuilds
 * the table rows and closes the progress dialog.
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
import com.zenvotec.crm.visitstatistics.protocol.PersonTargetStatQueryProtocol;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.hardware.HardWare;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 *  个人指标统计清单查询
 */
public class VisitPersonTargetStatQueryActivity extends UniversalUIActivity {

	/**
	 * Request codes that let onActivityResult tell the two picker screens apart. They must stay
	 * distinct.
	 */
	private static final int GET_ORG_INFO = 1;
	private static final int GET_PERSON_INFO = 2;
	
	
	private Calendar mCalendar;
	private TableView mTableView;
	private ArrayList<ArrayList<String>> mTableData;
	private TextView mVisitTimeTxt;
	private RelativeLayout mVisitTimeLayout;
	/**
	 * True while the search panel is visible. The down_layout click handler flips it together with
	 * the arrow icon.
	 */
	private boolean mIsShowDown = true;
	private String mStrStartDate = "";
	/**
	 * Null until the first successful reply. After a reply with no rows, it holds a new empty bean
	 * instead.
	 */
	private TargetOrSalesStatBean mResult = null;
	private RelativeLayout mGroupLayout;
	private TextView mGroupTxt;
	private RelativeLayout mPeopleLayout;
	private TextView mPeopleTxt;
	/**
	 * The value 0 is treated as "no organisation" by queryVisitTarget. The value -1 suppresses the
	 * GroupID extra sent to the organisation picker.
	 */
	protected int mOrgId;
	private String mOrgText = "";
	/**
	 * The value 0 means no person is chosen, and queryVisitTarget refuses to run in that state.
	 * Picking a new organisation resets it to 0.
	 */
	private int mPersonId = 0;
	private String mPersonName = "";
	private Button mQueryBtn;
	private Dialog mProgressDialog;
	//人员表中岗位类型postType为2时视为管理层
	private boolean mIsManager = false;
	
	/**
	 * mStrStartDate must be set before initView displays it. initView must run before
	 * initTableData, which uses mTableView. setListener must run last, because it reads
	 * mIsManager, which initView sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.visit_persontargetstatquery_activity,
				"", "", null, null);
		mCalendar = Calendar.getInstance();
		mStrStartDate = GpsUtils.
				getDate();
		initView();
		initTableData();
		setListener();
	}
	
	private void initView(){
		
		LinearLayout mDownLayout = (LinearLayout)findViewById(R.id.down_layout);
		mDownLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The views are looked up on each click rather than cached. Each tap swaps the
				// icon and toggles the panel between GONE and VISIBLE.
				LinearLayout mSaerchLayout = (LinearLayout)findViewById(R.id.layout);
				ImageView mDownIv = (ImageView)findViewById(R.id.down_iv);
				if(mIsShowDown){
					mDownIv.setImageResource(R.drawable.imageview_expandlist_expand);
					mSaerchLayout.setVisibility(View.GONE);
					mIsShowDown = false;
				}else{
					mDownIv.setImageResource(R.drawable.imageview_expandlist_collpase);
					mSaerchLayout.setVisibility(View.VISIBLE);
					mIsShowDown = true;
				}
			}
		});
		
		//拜访时间
		mVisitTimeLayout = (RelativeLayout) findViewById(R.id.visittimeLayout);
		mVisitTimeTxt = (TextView)findViewById(R.id.visittime);
		mVisitTimeTxt.setText(mStrStartDate);

		//单位
		mGroupLayout = (RelativeLayout)findViewById(R.id.grouplayout);
		mGroupTxt = (TextView)findViewById(R.id.grouptxt);
		mTableView = (TableView)findViewById(R.id.table_persontarget);
		mTableData = new ArrayList<ArrayList<String>>();
		// Initial organisation and person come from the signed-in user's stored preferences, so a
		// non-manager can query only their own figures.
		mOrgId = PrefsSys.getGroupId();
		mPersonId = PrefsSys.getUserId();
		FormGroupInfo groupForm = TotalGroupInfoDB.getInstance().getGroupInfoById(mOrgId);
		// Shows an empty label when the stored group id has no matching group record.
		mGroupTxt.setText(groupForm == null ? "" : groupForm.getGroupName());
		//人员
		mPeopleLayout = (RelativeLayout)findViewById(R.id.peoplelayout);
		mPeopleTxt = (TextView)findViewById(R.id.peopletxt);
		mPeopleTxt.setText(PrefsSys.getPersonName());
		//查询
		mQueryBtn = (Button)findViewById(R.id.button);
		
		FormGroupPerson mFormGroupPerson=GroupPersonDB.getInstance().getPersonById(PrefsSys.getUserId());
		if(mFormGroupPerson.getPostType()==2){
			mIsManager = true;
		}
	}
	
	private void initTableData(){

		// Each of the four columns gets a quarter of the screen width minus 2dp in pixels. For
		// example, on a 1080-pixel-wide screen where dip2px(2) returns 4, each column is 270 − 4 =
		// 266 pixels.
		int width= HardWare.getScreenHorizWidth()/4-GpsUtils.dip2px(2);
		int columnwidth[] = {width,width,width,width};
		String title[] ={"指标名称","当天完成","月度计划","月度完成"};
		
		mTableView.setColumeWidth(columnwidth);
		mTableView.setTitle(title);
		// With false, the table starts with the cleared, empty list. buildListView runs once here,
		// and later replies call only refreshTableView.
		addTableData(false);
		
		mTableView.buildListView();
	}
	
	/*
	 *  添加表格数据
	 * */
	private void addTableData(boolean isrefresh){
		List<TargetOrSalesStatBean> targetOrSalesList;
		ArrayList<String> dataArray = new ArrayList<String>();
		
		// The same mTableData list is cleared and refilled on every call rather than replaced, so
		// the TableView keeps one list instance.
		mTableData.clear();
		if(isrefresh){		
			if (mResult != null) {
				targetOrSalesList = mResult.getDnTargetOrSalesStatList();
				if (targetOrSalesList != null && targetOrSalesList.size() > 0) {
					for (Iterator<TargetOrSalesStatBean> iterator = targetOrSalesList.iterator();iterator.hasNext();) {
						TargetOrSalesStatBean targetOrSalesStatBean = iterator.next();
						// A fresh list is created for each row; reusing one list would make every
						// row show the last bean's values. Column order matches the titles: name,
						// day completed, month plan, month completed.
						dataArray = new ArrayList<String>();
						dataArray.add(targetOrSalesStatBean.getName());
						dataArray.add(targetOrSalesStatBean.getDayStat());//当天完成
						dataArray.add(targetOrSalesStatBean.getMonthPlan());//月度计划
						dataArray.add(targetOrSalesStatBean.getMonthStat());//月度完成
						mTableData.add(dataArray);
					}
				}
			}
		}
		mTableView.setDatasArray(mTableData);
	}
	
	/*
	 * 得到一行数据
	 * */
	public ArrayList<String> getRowData(String name, List<String> dataList) {
		if (dataList != null && dataList.size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(name);
			for (String data : dataList) {
				list.add(data);
			}
			return list;
		}
		return null;
	}
	
	/*
	 * 得到一行数据
	 * */
	public ArrayList<String> getRowData(List<String> dataList) {
		if (dataList != null && dataList.size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (String data : dataList) {
				list.add(data);
			}
			return list;
		}
		return null;
	}
	
	/*
	 ** 获取一行数据
	 */
	public ArrayList<String> getRowData(String name, String data1, String data2, String data3) {
		ArrayList<String> list = null;
		if (!TextUtils.isEmpty(name)&&!(TextUtils.isEmpty(data1)&&TextUtils.isEmpty(data2)&&TextUtils.isEmpty(data3))) {
			list = new ArrayList<String>();
			list.add(name);
			list.add(data1);
			list.add(data2);
			list.add(data3);
		}
		return list;
	}
	
	/*
	 ** 根据字符和分隔符获取List列表
	 */
	public List<String> getList(String data, String formater) {
		if (!TextUtils.isEmpty(data)){
			return Arrays.asList(data.split(formater));
		}
		return null;
	}
	
	private void setListener(){
		
		//添加拜访开始时间点击监听
		mVisitTimeLayout.setOnClickListener(new YXOnClickListener() {
			int year;
			int month;
			int day;
			@Override
			public void onNewClick(View v) {
				// Falls back to the Calendar captured in onCreate only when the date string is
				// empty. The middle value is reduced by one because Calendar months are
				// zero-based.
				year = mStrStartDate.length() == 0 ? mCalendar.get(Calendar.YEAR) : GpsUtils
						.getDateBytes(mStrStartDate)[0];
				month = mStrStartDate.length() == 0 ? mCalendar.get(Calendar.MONTH)
						: GpsUtils.getDateBytes(mStrStartDate)[1] - 1;
				day = mStrStartDate.length() == 0 ? mCalendar.get(Calendar.DAY_OF_MONTH) : GpsUtils
						.getDateBytes(mStrStartDate)[2];
				
				new YXDateView(VisitPersonTargetStatQueryActivity.this, new YXDateView.DateListener() {
					@Override
					public void onDateChange(int year, int month, int day) {
						// The picker's result replaces mStrStartDate. It is validated only later,
						// when the query button is pressed.
						mStrStartDate = GpsUtils.getDateStr(0, year, month, day);
						mVisitTimeTxt.setText(mStrStartDate);
					}
				}, year, month, day);
			}
		});
		
		mGroupLayout.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				//进入机构选择
				Intent intent = new Intent();
				// The current organisation is passed to the picker only when mOrgId is not -1.
				if(mOrgId!=-1){
					intent.putExtra("GroupID", mOrgId); 
				}
				intent.setClass(VisitPersonTargetStatQueryActivity.this, OrgSelectActivity.class);
				startActivityForResult(intent, GET_ORG_INFO);
			}
		});
		
		mPeopleLayout.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				//进入人员选择
				Intent intent = new Intent();
				intent.setClass(VisitPersonTargetStatQueryActivity.this, PersonSelectActivity.class);
				// The person picker receives the currently selected organisation id, so it must be
				// chosen after the organisation.
				intent.putExtra("groupId", mOrgId);
				startActivityForResult(intent, GET_PERSON_INFO);
			}
		});
		
		// This must follow the setOnClickListener calls, because Android's setOnClickListener
		// makes a view clickable again.
		if(!mIsManager){//只有管理层才能点击
			mGroupLayout.setClickable(false);
			mPeopleLayout.setClickable(false);
		}
		
		mQueryBtn.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				//拜访指标统计
				queryVisitTarget();
			}
		});
		
	}
	
	/**
	 * Checks run in order: date, then person, then organisation. The first failure shows a toast
	 * and returns before any request is sent. The date must not be after today's GpsUtils.getDate
	 * value.
	 */
	private void queryVisitTarget(){
		
		if (!GpsUtils.isStartDateBeforeEndDate(mStrStartDate,GpsUtils
				.getDate())) {
			new WarningView().toast(VisitPersonTargetStatQueryActivity.this, "拜访日期不能晚于当前日期！");
			return;
		}
		if(mPersonId == 0){
			new WarningView().toast(VisitPersonTargetStatQueryActivity.this,
					getResources().getString(R.string.personselect_hint));
			return ;
		}

		if(mOrgId == 0){
			new WarningView().toast(VisitPersonTargetStatQueryActivity.this,
					getResources().getString(R.string.orgselect_hint));
			return ;
		}
		
		// The request is started before the dialog is shown. The reply arrives through
		// QueryInformer, which closes the dialog.
		PersonTargetStatQueryProtocol.getInstance().startPersonTargetStatQuery(mStrStartDate, mPersonId, new QueryInformer());
		mProgressDialog = ProgressDialog.show(VisitPersonTargetStatQueryActivity.this, 
				getResources().getString(R.string.please_wait), 
				getResources().getString(R.string.querying));
		// Cancelling the dialog with the back key fires onCancel, which stops the running query.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				PersonTargetStatQueryProtocol.getInstance().stopPersonTargetStatQuery();
			}
			
		});

	}
	
	/**
	 * Receives the query reply. An ack of 1 means success; any other value is shown as a toast
	 * built from the ack code.
	 */
	private class QueryInformer implements Informer {
		
		@Override
		public void informer(int ack, AppType obj) throws IOException {

				if (ack == 1) {
					String hint;
					TargetOrSalesStatBean targetOrSalesStatBean = (TargetOrSalesStatBean)obj ;
					if(targetOrSalesStatBean!=null ){
						List<TargetOrSalesStatBean> dnPersonTargetStatList = targetOrSalesStatBean.getDnTargetOrSalesStatList();
						// An empty list shows a hint and stores a new empty bean in mResult.
						// addTableData then copes with a null or empty list and clears the table.
						if(dnPersonTargetStatList.size() == 0){
							hint = "查询无指标数据";
							new WarningView().toast(VisitPersonTargetStatQueryActivity.this,hint);
							VisitPersonTargetStatQueryActivity.this.mResult = new TargetOrSalesStatBean() ;
							addTableData(true);
							mTableView.refreshTableView();	
						}else{
							VisitPersonTargetStatQueryActivity.this.mResult = targetOrSalesStatBean ;
							addTableData(true);
							mTableView.refreshTableView();	
						}
						
					}else {
						// A null result leaves the table unchanged. The hint appears only if no
						// earlier result exists.
						if (VisitPersonTargetStatQueryActivity.this.mResult == null) {
							hint = VisitPersonTargetStatQueryActivity.this
									.getResources()
									.getString(
											R.string.shopmanage_highleverqueryactivity_querynoshop);
							hint = hint + "指标";
							new WarningView().toast(VisitPersonTargetStatQueryActivity.this,
									hint);
						}
					}				
				} else {
					new WarningView().toast(VisitPersonTargetStatQueryActivity.this, ack, null);
				}
				// Runs in every branch. Dialog.cancel also fires the OnCancelListener set in
				// queryVisitTarget, so stopPersonTargetStatQuery is called after each reply as
				// well.
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
					mProgressDialog = null;
				}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back-presses and non-OK results leave the current selection unchanged.
		if(data==null) return ;
		if (resultCode!= Activity.RESULT_OK) return;
		//返回单位信息
		if(requestCode==GET_ORG_INFO){
			Bundle extras = data.getExtras();
			// Changing the organisation clears the person, so a person from the new organisation
			// must be picked before the next query passes validation.
			mOrgId = extras.getInt("orgId");
			mOrgText = extras.getString("orgText");
			mGroupTxt.setText(mOrgText);
			mPeopleTxt.setText("");
			mPersonId = 0;
		}else if(requestCode==GET_PERSON_INFO){
			Bundle extras = data.getExtras();
			mPersonId = extras.getInt("personId");
			mPersonName = extras.getString("personText");
			mPeopleTxt.setText(mPersonName);
		}
	}
	
}

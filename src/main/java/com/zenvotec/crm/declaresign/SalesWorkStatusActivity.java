/*
 * Lists the managed persons from GroupPersonDB in a spinner, labels each one with its group name,
 * and queries that person's work status through SalesWorkStatusProtocol. Selecting an entry stores
 * the person's id and name. The Query button shows a cancelable progress dialog and sends the id,
 * and ResultInfo opens SalesWorkStatusDetailActivity with the name and the result list.
 * setListener runs before loadData because the spinner row captures its listener when it is built.
 */
package com.zenvotec.crm.declaresign;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 根据选择,查看下属员工工作状况
 */
public class SalesWorkStatusActivity extends BaseActivity{
	private View.OnClickListener mQueryButtonListener; 				//查询按钮响应	
	private AdapterView.OnItemSelectedListener	mSalesmanItemSelectListtener; 	//销售员选择响应

	private ArrayList<FormGroupPerson> mGroupPersons;
	/**
	 * Filled in the same order as mGroupPersons, so a spinner position is also an index into that
	 * list.
	 */
	private String[]	mSpinnerStrs;								//销售人员
	/**
	 * Stays 0 until the spinner reports a selection.
	 */
	private int			mPersonId;
	private String		mSalesManStr = "";
	private ArrayList<SalesWorkStatusQueryInfo> mQueryResultInfos;
	
	private	Dialog				mProgressDialog;					//进度条Dialog
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initData();
		
		initLayoutAndTitle(R.string.sales_man_status, 0, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		//控件事件监听
		setListener();
		mQueryResultInfos = new ArrayList<SalesWorkStatusQueryInfo>();
		initInsideButton(0, null, R.string.query, mQueryButtonListener, 0, null);
		//加载表格数据
		loadData();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
	}
	
	private void initData(){
		mGroupPersons = new ArrayList<FormGroupPerson>();
		mGroupPersons.clear();
		mGroupPersons.addAll(GroupPersonDB.getInstance().getManagePersonList());
		mSpinnerStrs = new String[mGroupPersons.size()];
		for (int i = 0; i < mGroupPersons.size(); i++) {
			FormGroupPerson groupPerson = mGroupPersons.get(i);
			String name = TotalGroupInfoDB.getInstance().getGroupName(groupPerson.getGroupId());
			// Each entry reads the person's name followed by the group name in parentheses.
			mSpinnerStrs[i] = groupPerson.getName() + "(" + name + ")";
		}
	}
	
	private void loadData(){
		LinkedList<BaseData> items = new LinkedList<BaseData>();
		items.add(new BaseData(getResources().getString(R.string.salesman_str), getResources().getString(R.string.please_select), 
				R.drawable.imageview_down_arrow, R.layout.base_spinner_item, mSalesmanItemSelectListtener, mSpinnerStrs, 0));
		mDatas.add(items);
	}
	
	/**
     * 添加各种监听器
     */
	private void setListener(){
		mQueryButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加进度条
				mProgressDialog = ProgressDialog.show(SalesWorkStatusActivity.this, getResources().getString(R.string.please_wait), 
						getResources().getString(R.string.querying));
				mProgressDialog.setCancelable(true);							//使dialog为可取消的
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog, by back key or by cancel(), stops the pending
						// query.
						SalesWorkStatusProtocol.getInstance().stopQuerySalesworkStatus();
					}
				});
				SalesWorkStatusProtocol.getInstance().querySalesWorkstatus(mPersonId, new ResultInfo());
			}
	    };
	    mSalesmanItemSelectListtener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position is used directly as an index into mGroupPersons.
				mPersonId = mGroupPersons.get(position).getId();
				mSalesManStr = mGroupPersons.get(position).getName();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}
	/**
	 * 工作状况查询结果回复类
	 */
	private class ResultInfo implements Informer{
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Every branch first dismisses the dialog and clears the old results, so a failed
			// reply leaves the list empty.
			mProgressDialog.cancel();
			mQueryResultInfos.clear();
			SalesWorkStatusQueryList result = (SalesWorkStatusQueryList) obj;
			// Ack 1 with a non-null list opens the detail screen, and a null list shows the
			// query-failed toast. Any other ack is passed to WarningView.
			if(ack == 1){
				if(result!=null){
					mQueryResultInfos.addAll(result.getSalesWorkStatusQueryInfos());
					Intent intent = new Intent();
					intent.setClass(SalesWorkStatusActivity.this, SalesWorkStatusDetailActivity.class);
					Bundle bundle = new Bundle();
					// The detail screen receives the selected name and the result list under these
					// keys.
					bundle.putString("salesName", mSalesManStr);
					bundle.putSerializable("WorkStatusQuery", mQueryResultInfos);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					new WarningView().toast(SalesWorkStatusActivity.this, getResources().getString(R.string.sales_man_work_status_query_fail));
				}
			} else {
				new WarningView().toast(SalesWorkStatusActivity.this, ack, null);
			}
		}
	}
}

/*
 * Builds a query form with a date row and a salesperson spinner, sends the chosen date, the
 * intent's right code and the chosen person id to AchieveQueryProtocol, and opens
 * AchieveTableActivity with the returned list. The date picker callback and the query listener
 * share mStrQueryDate. The spinner listener and the query listener share mPersonId. The progress
 * dialog is opened by the query listener and closed by AchieveInformer when a result arrives.
 */
package com.zenvotec.crm.achievequery;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 业绩查询视图
 */
public class AchieveQueryActivity extends BaseActivity{

	/**销量查询日期*/
	private String mStrQueryDate;
	/**权限代码*/
	private String mRight;
	/**系统时间*/
	private Calendar mCalendar;
	/**业代列表*/
	private ArrayList<FormGroupPerson> mPersonList;
	/**业代ID*/
	private int mPersonId = 0;
	/**加载对话框*/
	private Dialog mProgressDialog;

	/**
	 * Maps a spinner position to the same index in mPersonList; positions outside the list leave
	 * mPersonId unchanged, so it stays 0 until a valid selection arrives.
	 */
	private AdapterView.OnItemSelectedListener personSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position != -1 && position < mPersonList.size()) {
				mPersonId = mPersonList.get(position).getId();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayoutAndTitle(getResources().getString(R.string. achievequery_activity_achievetable), 
				getResources().getString(R.string. back),
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				}, 
				null);
		mRight = getIntent().getStringExtra("RightCode");
		mCalendar = Calendar.getInstance();//获取当前日期
		// loadData fills mDatas before the scroll view gets this activity as its data source, so
		// the form section already exists when rows are drawn.
		loadData();
		mScrollView.setDataSource(this);
		mScrollView.setDelegate(this);
		initInsideButton("", null, getResources().getString(R.string.query), mQueryListener, "", null);
	}

	/** 加载数据 */
	private void loadData() {
		LinkedList<BaseData> sectionData = new LinkedList<BaseData>();
		// The date row starts with the date returned by GpsUtils.getDate, so a query can run
		// without opening the picker.
		mStrQueryDate = GpsUtils.getDate();
		sectionData.add(new BaseData(getResources().getString(R.string.date), //时间查询
				mStrQueryDate, 
				getResources().getString(R.string.please_select),
				R.drawable.imageview_arrow, 
				R.layout.base_text_image_item, 0, 0));
		//业代
		mPersonList = GroupPersonDB.getInstance().getGroupPersonList(1, true);
		// Spinner labels are built in list order, which is what lets a spinner position index
		// mPersonList directly.
		String items[] = new String[mPersonList.size()];
		for (int i = 0; i < mPersonList.size(); i++)
		{
			items[i] = mPersonList.get(i).getName();
		}
		sectionData.add(new BaseData(getResources().getString(R.string.salesman_str),//业代
				getResources().getString(R.string.please_select),
				R.drawable.imageview_arrow,
				R.layout.base_spinner_item,
				personSelectedListener, items, 0));
		mDatas.add(sectionData);
	}
	
	@Override
	public void didSelectRowAtIndexPath(YXIndexPath indexPath) {
		// Only the first row of the first section, the date row, opens a picker; the spinner row
		// reports through its own listener.
		if (indexPath.getSection() == 0) {
			if (indexPath.getRow() == 0) {
				int year, month, day;
				// With no stored date the picker opens on today from mCalendar; otherwise on the
				// stored date, whose month element is reduced by one to match the zero-based
				// Calendar.MONTH, so a stored month of 3 opens as 2.
				if (mStrQueryDate.length() == 0){
					year = mCalendar.get(Calendar.YEAR);
				} else{
					year = GpsUtils.getDateBytes(mStrQueryDate)[0];
				}
				if (mStrQueryDate.length() == 0) {
					month = mCalendar.get(Calendar.MONTH);
				} else {
					month = GpsUtils.getDateBytes(mStrQueryDate)[1] - 1;
				}
				if (mStrQueryDate.length() == 0) {
					day = mCalendar.get(Calendar.DAY_OF_MONTH);
				}else{
					day = GpsUtils.getDateBytes(mStrQueryDate)[2];
				}
				new YXDateView(AchieveQueryActivity.this, new YXDateView.DateListener() {
					@Override
					public void onDateChange(int year,
							int monthOfYear, int dayOfMonth) {
						// Writes the picked values back as a zero-padded yyyy-MM-dd string that
						// serves as both query date and row text; clearing the hint and refreshing
						// section 0 displays it.
						mStrQueryDate = String.format("%04d-%02d-%02d", year, monthOfYear, dayOfMonth);
						mDatas.get(0).get(0).mContent = mStrQueryDate;
						mDatas.get(0).get(0).mHint = null;
						mScrollView.refreshListView(0);
					}
				}, year, month, day);
			}
		}
	}
	
	/** 查询监听 */
	private YXOnClickListener mQueryListener = new YXOnClickListener() {
		
		@Override
		public void onNewClick(View v) {
			
			// Without a right code from the launching intent the button does nothing.
			if (mRight != null) {
				mProgressDialog = ProgressDialog.show(AchieveQueryActivity.this, 
						getResources().getString(R. string.please_wait), 
						getResources().getString(R. string.querying));
				// Cancelling the dialog stops the running query through the protocol singleton.
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						AchieveQueryProtocol.getInstance().stopAchieveQuery();
					}
				});
				
				AchieveQueryProtocol.getInstance().startAchieveQuery(mStrQueryDate, mRight, mPersonId, new AchieveInformer());
			}
		}
	};
	
	
	/** 业绩查询结果返回处理 */
	private class AchieveInformer implements Informer{

		@Override
		public void informer(int result, AppType obj) throws IOException {
			// Dialog.cancel also invokes the cancel listener set above, so stopAchieveQuery runs
			// here after each result as well.
			mProgressDialog.cancel();
			// Result 1 is success; any other code is handed to WarningView as a toast. A
			// successful result with a null or empty list opens nothing.
			if (result == 1) { //查询成功
				AchieveQueryProtocol.DnAchievementArray mResult = 
					(AchieveQueryProtocol.DnAchievementArray)obj;
				if (mResult != null && mResult.getAchievementList().size() > 0) {
					Intent intent = new Intent();
					// The right code travels with the list because AchieveTableActivity uses it to
					// choose its column layout.
					intent.putExtra("AchievementList", (Serializable)mResult.getAchievementList());
					intent.putExtra("RightCode", mRight);
					intent.setClass(AchieveQueryActivity.this, AchieveTableActivity.class);
					startActivity(intent);	
				}
			}
			else {
				new WarningView().toast(AchieveQueryActivity.this , result, null);
			}
		}
	}
}

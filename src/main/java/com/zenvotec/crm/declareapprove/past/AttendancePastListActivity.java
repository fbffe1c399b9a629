/*
 * Lists past attendance records page by page through AttendancePastProtocol, 50 rows to a page.
 * Pull-down discards everything and reloads from a fresh PageUtil, while pull-up moves to the next
 * page unless the end is marked. Each query opens a cancelable progress dialog. QueryPastInformer
 * then appends the rows and marks the end on a short page, or on failure or cancel it puts the
 * page bounds back to where they were before the pull-up. Tapping a row opens
 * AttendanceDetailActivity with the record and its resolved type name. Only the page bounds and
 * end flag survive recreation.
 */
package com.zenvotec.crm.declareapprove.past;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttendancePastListActivity  extends UniversalUIActivity {

	/**
	 * Page size sent to PageUtil; a reply with fewer rows than this marks the last page.
	 */
	protected static final int SEARCHRANGE = 50;
	private Dialog mProgressDialog;
	private ArrayList<FormUserCode> mThingCode;
	private ArrayList<FormUserCode> mLeaveCode;
	private List<GroupAttendancePastForm> mQueryList;
	protected PageUtil mPage;
	private PullToRefreshListView mPullRefreshListView;
	private AttendancePastAdapter mAdapter;
	private ListView mListView;
	/**
	 * Set only by a pull-up, together with the bounds it replaced in mPrevStart and mPrevEnd, so
	 * rollbackPage can undo that advance alone.
	 */
	private boolean mPageAdvanced;
	private int mPrevStart;
	private int mPrevEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVal();
		initCtrl();
		// Must follow initVal and initCtrl, since it uses mPullRefreshListView and the adapter
		// reads mQueryList.
		initPullRefreshView();
		// A recreated screen reloads every row up to the saved page end in one query, so the
		// bounds that onRestoreInstanceState puts back go on from the rows shown.
		if(savedInstanceState != null)
		{
			mPage.setEnd(savedInstanceState.getInt("mEnd"));
		}
		queryAttenPassList();
	}


	private void initVal()
	{
		mPage = new PageUtil();
		mPage.setPageSize(SEARCHRANGE);
		mQueryList = new ArrayList<GroupAttendancePastForm>();
		UserCodeDB userCodeDB = UserCodeDB.getInstance();
		
		// Reason code lists used to name a record: "Thing" for type 1 and "Leave" for any other
		// type.
		mThingCode=userCodeDB.getUserCode("Thing");
		mLeaveCode=userCodeDB.getUserCode("Leave");
	}
	
	private void initCtrl()
	{
		initLayoutAndTitle(R.layout.common_selfdefineactivity,getResources().getString(R.string.atten_past_listactivity), "", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		},null);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview_result);
		View linearLayout_list = findViewById(R.id.linearlayout_list);
		linearLayout_list.setVisibility(View.VISIBLE);
	}

	private void queryAttenPassList()
	{
		final AttendancePastProtocol attendancePastProtocol = AttendancePastProtocol.getInstance();
		// Each query opens a new dialog and overwrites the field, so cancelProgress only ever
		// closes the latest one.
		mProgressDialog = ProgressDialog.show(AttendancePastListActivity.this, getResources().getString(R.string.please_wait), getResources().getString(R.string.querying));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling stops the request and restores the previous bounds, so the next
				// pull-up asks for the same page again.
				attendancePastProtocol.stopQueryAttendancePast();
				rollbackPage();
			}
		});
		// Bounds are read from mPage at call time; a pull-up has already advanced them with
		// nextPage.
		attendancePastProtocol.startQueryPast(mPage.getStart(),mPage.getEnd(),new QueryPastInformer());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private class QueryPastInformer implements Informer
	{

		@Override
		public void informer(int result, AppType obj) throws IOException {
			// Only result 1 counts as success; any other code rolls the page back and is passed to
			// WarningView for the toast.
			if(result == 1)
			{
				DnGroupAttendancePastQueryArray mQueryPassResult = (DnGroupAttendancePastQueryArray) obj;
				if(mQueryPassResult!=null)
				{
					List<GroupAttendancePastForm> newResult = mQueryPassResult.getQueryPastResultList();
					// Cleared first, so a later cancel or failure cannot undo a page that was
					// loaded.
					mPageAdvanced = false;
					mQueryList.addAll(newResult);
					int listSize = mQueryList.size();
					
					// Example: after one full page, a second page returning 20 rows makes the list
					// 70 long, so toEnd(70) runs and further pull-ups only toast.
					if(newResult.size() < SEARCHRANGE)
					{
						mPage.toEnd(listSize);
					}
				}
				else
				{
					// A success code without a payload is treated as a failure: the bounds go back
					// and a query-failed toast is shown.
					rollbackPage();
					new WarningView().toast(AttendancePastListActivity.this, getResources().getString(R.string.approve_query_fail));
				}	
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				rollbackPage();
				new WarningView().toast(AttendancePastListActivity.this, result, null);
			}
			// Both branches stop the pull indicator and close the dialog.
			mPullRefreshListView.onRefreshComplete();
			cancelProgress();
		}
	}
	
	private void initPullRefreshView()
	{
		mPullRefreshListView.setPullUpLabel("滑动加载更多");
		mPullRefreshListView.setPullUpReleaseLabel("释放加载更多");
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A new PageUtil drops both the bounds and the end flag. The rows are cleared and
				// the adapter is notified before querying, so the old list vanishes at once.
				mPage = new PageUtil();
				mPage.setPageSize(SEARCHRANGE);
				mQueryList.clear();
				mAdapter.notifyDataSetChanged();
				queryAttenPassList();
			}
		});
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(mPage.getIsEnd() == false)
				{
					// Saves the bounds before nextPage changes them, for rollbackPage.
					mPrevStart = mPage.getStart();
					mPrevEnd = mPage.getEnd();
					mPageAdvanced = true;
					mPage.nextPage();
					queryAttenPassList();
				}
				else
				{
					// At the end no query is sent, but onRefreshComplete is still needed to
					// release the pull-up indicator.
					new WarningView().toast(AttendancePastListActivity.this, "所有数据已下发");
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		
		mAdapter = new AttendancePastAdapter();
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			// List positions run one ahead of mQueryList indexes, so position-1 picks the tapped
			// record. The same record is passed with its type name, which the detail screen cannot
			// resolve itself.
			intent.putExtra("mGroupAttendancePastQueryProtocol", mQueryList.get(position-1));
			intent.putExtra("mType", getType(mQueryList.get(position-1)));
			intent.setClass(AttendancePastListActivity.this,AttendanceDetailActivity.class);
			startActivity(intent);
		}
	};
	
	private String getType(GroupAttendancePastForm atpr)
	{
		int mTypeId=atpr.getType();
		// Type 1 picks the "Thing" codes and anything else the "Leave" codes; the lookup inside
		// uses the record's reason id.
		ArrayList<FormUserCode> mList=mTypeId==1?mThingCode:mLeaveCode;
		return atpr.getTypeString(mList);
	}

	private void rollbackPage()
	{
		// First loads and pull-down reloads leave the flag false, so their bounds are never
		// touched here.
		if(mPageAdvanced)
		{
			mPage.setStart(mPrevStart);
			mPage.setEnd(mPrevEnd);
			mPageAdvanced = false;
		}
	}

	private void cancelProgress()
	{
		// Nulling the field makes repeat calls, such as cancel followed by the informer, do
		// nothing.
		if(mProgressDialog != null)
		{
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	private class AttendancePastAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// An empty list gives zero rows.
			return mQueryList == null ? 0 : mQueryList.size();
		}

		@Override
		public Object getItem(int postion) {
			return mQueryList.get(postion);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null)
			{
				LayoutInflater vi = LayoutInflater.from(AttendancePastListActivity.this);
				convertView = vi.inflate(R.layout.attendance_listview_item, parent, false);
				holder = new ViewHolder();
				holder.tx1 = (TextView) convertView.findViewById(R.id.text_two_line_item_1);
				holder.tx2 = (TextView) convertView.findViewById(R.id.text_two_line_item_2);
				holder.tx4 = (TextView) convertView.findViewById(R.id.text_two_line_item_4);
				holder.tx6 = (TextView) convertView.findViewById(R.id.text_two_line_item_6);
				holder.tx7 = (TextView) convertView.findViewById(R.id.text_two_line_item_7);
				convertView.setTag(holder);
			}
			else
			{
				// Reused rows keep their holder, so every field is set again below to overwrite
				// the old record's text.
				holder = (ViewHolder) convertView.getTag();
			}

			GroupAttendancePastForm apr = mQueryList.get(position);
			holder.tx1.setText(apr.getName());
			String mType=getType(apr);
			holder.tx2.setText(mType);
			holder.tx4.setText(apr.getUpTime());
			holder.tx6.setText(apr.getCheckTime());
			holder.tx7.setText(apr.getStateString());
			int textColor;
			// State 3, which getStateString labels as rejected, is drawn in red; every other state
			// uses the normal text colour.
			if(apr.getState()==3){
				textColor=getResources().getColor(R.color.red);
			}else{
				textColor=getResources().getColor(R.color.text_color);
			}
			holder.tx7.setTextColor(textColor);
			return convertView;
		}
	
		class ViewHolder
		{
			TextView tx1,tx2,tx4,tx6,tx7;
		}
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the page bounds and the end flag are saved, not the loaded rows; onCreate reloads
		// the rows up to the saved end.
		outState.putInt("mStart", mPage.getStart());
		outState.putInt("mEnd", mPage.getEnd());
		outState.putBoolean("mIsEnd", mPage.getIsEnd());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has already started its query with the saved end. A set end flag is
		// applied again through toEnd at the saved end.
		mPage.setStart(savedInstanceState.getInt("mStart"));
		mPage.setEnd(savedInstanceState.getInt("mEnd"));
		if(savedInstanceState.getBoolean("mIsEnd"))
		{
			mPage.toEnd(mPage.getEnd());
		}
	}

}

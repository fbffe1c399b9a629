/*
 * Lists locally saved entries on screen, one row for each group of entries that share a
 * registration time. Each onResume reloads the groups from ManagerAchieveDB.getAllManagerAchieve
 * into mWorkAchieveItemInfo, which the inner adapter reads directly. refresh then redraws the list
 * and shows the group count. Tapping a row sends that group to WorkAchieveDetailActivity.
 */
package com.zenvotec.crm.workachieve.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.workachieve.WorkAchieveDetailActivity;
import com.zenvotec.crm.workachieve.WorkAchieveItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManagerAchieveListActivity extends UniversalUIActivity {

	private TextView mTxtTotal;

	/**
	 * Counts groups, not individual entries.
	 */
	private int mTotalNum = 0;
	

	private ListView mListView;
	private CommunicationMemoAdapter mAdapter;
	
	/**
	 * Shared by the adapter and performanceDetail. It is changed in place so the adapter keeps
	 * reading the same list object.
	 */
	private ArrayList<List<WorkAchieveItemInfo>> mWorkAchieveItemInfo;
	

	
	
	
	
	private TextView mTxtHint1;//展示：名称
	private TextView mTxtHint2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		initControlandDate();
	
	}
	
	@Override
	protected void onResume() {
		// Reloads every time the screen comes back, so entries saved elsewhere appear without
		// restarting the activity.
		queryWorkAchieve();
		super.onResume();
	}

	private void initControlandDate(){
		initLayoutAndTitle(R.layout.visit_collect_vetical_activity, "管理人员市场指标汇总",
				null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);
		mTxtTotal = (TextView)findViewById(R.id.text_total_num);
		// 滚动视图
		mListView = (ListView) findViewById(R.id.listview);
		mTxtHint1 = (TextView)findViewById(R.id.text_hint1);
		mTxtHint2 = (TextView)findViewById(R.id.text_hint2);
		mTxtHint1.setText(R.string.visit_collectshopcommunicatonactivity_hint_memo);
		mTxtHint2.setText(R.string.visit_piece_unit);
		mAdapter = new CommunicationMemoAdapter();
		mWorkAchieveItemInfo = new ArrayList<List<WorkAchieveItemInfo>>();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				performanceDetail(index);
			}
		});

	}
	/**
	 * 查询指标
	 */
	public void queryWorkAchieve(){
		
		ArrayList<List<WorkAchieveItemInfo>> workAchieveList=ManagerAchieveDB.getInstance().getAllManagerAchieve();
		// An empty result only shows a toast; the groups already shown stay in the list and in the
		// count.
		if(workAchieveList.size()>0){
			mWorkAchieveItemInfo.clear();
			mWorkAchieveItemInfo.addAll(workAchieveList);
			refresh();
		}else{
			new WarningView().toast(this, "没有本地数据");
		}
	}
	
	public void refresh() {
		mAdapter.notifyDataSetChanged();
		mTotalNum = mWorkAchieveItemInfo.size();
		mTxtTotal.setText(new StringBuilder().append(mTotalNum).toString());
	}
	/**
	 * 适配器
	 */
	@SuppressLint("InflateParams")
	public class CommunicationMemoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns the number of time groups; one list row is drawn for each group.
			return mWorkAchieveItemInfo != null ? mWorkAchieveItemInfo.size() : 0;
		}

		@Override
		public List<WorkAchieveItemInfo> getItem(int position) {
			// Positions past the end give null, and getView then fills nothing in.
			return mWorkAchieveItemInfo.size() > position ? mWorkAchieveItemInfo.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ManagerAchieveListActivity.this).inflate(R.layout.person_work_index_adapter_layout, null);
				holder = new ViewHolder();
				holder.timeTv = (TextView)convertView.findViewById(R.id.time_tv);
				holder.displayTv = (TextView)convertView.findViewById(R.id.display_tv);
				holder.tv_upload = (TextView)convertView.findViewById(R.id.tv_upload);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			List<WorkAchieveItemInfo> info = getItem(position);
			if(info != null &&info.size() > 0) {
				// The row's time comes from the group's first entry, since every entry in a group
				// has the same time.
				String timeStr = info.get(0).getTime();
				if (!TextUtils.isEmpty(timeStr)) {
					holder.timeTv.setText("登记时间:" + timeStr);
				}
				String displayStr = attendItems(info);
				if (!TextUtils.isEmpty(displayStr)) {
					holder.displayTv.setText(displayStr);
				}
			}
			return convertView;
		}
		class ViewHolder{
			TextView timeTv;
			TextView displayTv;
			TextView tv_upload;
		}
	}
	/**
	 * Builds one "name:detail" line per entry, then drops the final newline; two entries give
	 * "A:3\nB:5". Names come from ManagerAchieveTypeDB by type and are empty when the type is
	 * unknown.
	 */
	private String attendItems(List<WorkAchieveItemInfo> info){
		if(info != null){
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < info.size(); i++) {
				String str = ManagerAchieveTypeDB.getInstance().getNameByType(info.get(i).getType());
				builder.append(str + ":" + info.get(i).getDetail() + "\n");
			}
			if(builder.length() > 0){
				return builder.toString().substring(0, builder.length() - 1);
			}
			
		}
		return "";
	}

	private void performanceDetail(int index) {
		Intent intent = new Intent(getApplicationContext(), WorkAchieveDetailActivity.class);
		// The cast works because getAllManagerAchieve builds each group as an ArrayList, which is
		// Serializable.
		intent.putExtra("infos", (Serializable)mWorkAchieveItemInfo.get(index));
		intent.putExtra("isManager",true);
		intent.putExtra("mTitle", "管理人员市场指标详情");
		startActivity(intent);
	}
}

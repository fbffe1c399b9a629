/*
 * Shows each locally stored work-achievement registration group as one list row, with the number
 * of groups as the total. On every resume, queryWorkAchieve reloads all groups from WorkAchieveDB
 * into the shared mWorkAchieveItemInfo list, which the inner adapter reads directly, and refresh
 * then redraws the rows and the count. Each row shows the first record's time and a text built by
 * attendItems, which looks up each record's type name in WorkAchieveTypeDB. Tapping a row passes
 * that group to WorkAchieveDetailActivity. initControlandDate runs in onCreate, before onResume,
 * because it creates the list and adapter that queryWorkAchieve fills.
 */
package com.zenvotec.crm.workachieve;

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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkAchieveListActivity extends UniversalUIActivity {
	private CommunicationMemoAdapter mAdapter;
	private ListView mListView;
	private TextView mTxtTotal;
	private TextView mTxtHint1;
	private TextView mTxtHint2;
	/**
	 * Each element is one registration group, a list of item records; the adapter and
	 * performanceDetail index into this list by row position.
	 */
	private ArrayList<List<WorkAchieveItemInfo>> mWorkAchieveItemInfo;
	
	private int mTotalNum = 0;
	/**
	 * A single Intent is reused for every detail launch, and each launch overwrites its "infos"
	 * extra.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControlandDate();
		intent = new Intent();
	}

	@Override
	protected void onResume() {
		// Reloading on each resume makes records saved on another screen appear when the user
		// returns here.
		queryWorkAchieve();
		super.onResume();
	}
	
	private void initControlandDate() {
		initLayoutAndTitle(R.layout.visit_collect_vetical_activity, "消费培育工作登记汇总", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		
		mTxtTotal = (TextView) findViewById(R.id.text_total_num);
		mListView = (ListView) findViewById(R.id.listview);
		mTxtHint1 = (TextView) findViewById(R.id.text_hint1);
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
	
	public void queryWorkAchieve() {
		final ArrayList<List<WorkAchieveItemInfo>> workAchieveList = WorkAchieveDB.getInstance().getAllWorkAchieve();
		// On an empty result the list and the total are left as they were, and only a toast is
		// shown.
		if (workAchieveList.size() > 0) {
			mWorkAchieveItemInfo.clear();
			mWorkAchieveItemInfo.addAll(workAchieveList);
			refresh();
		} else {
			new WarningView().toast(this, "没有本地数据");
		}
	}

	public void refresh() {
		mAdapter.notifyDataSetChanged();
		// The total counts groups, not individual records, so a group holding three records adds
		// one.
		mTotalNum = mWorkAchieveItemInfo.size();
		mTxtTotal.setText(new StringBuilder().append(mTotalNum).toString());
	}
	
	/**
	 * Joins one line per record as "type name:detail" and drops the trailing newline; for example,
	 * records with names A and B and details x and y give "A:x\nB:y". A null or empty list gives
	 * "", and a type with no stored name gives ":detail".
	 */
	private String attendItems(List<WorkAchieveItemInfo> info) {
		if (info != null) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < info.size(); i++) {
				String typeName = WorkAchieveTypeDB.getInstance().getNameByType(info.get(i).getType());
				builder.append(typeName).append(":").append(info.get(i).getDetail()).append("\n");
			}
			if (builder.length() > 0) {
				return builder.toString().substring(0, builder.length() - 1);
			}
		}
		return "";
	}
	
	
	@SuppressLint("InflateParams")
	public class CommunicationMemoAdapter extends BaseAdapter {

	    @Override
	    public int getCount() {
	    	return mWorkAchieveItemInfo != null ? mWorkAchieveItemInfo.size() : 0;
	    }

	    @Override
		public List<WorkAchieveItemInfo> getItem(int position) {
	    	// Returns null for positions past the end, which getView checks before reading the
	    	// group.
	    	return mWorkAchieveItemInfo.size() > position ? mWorkAchieveItemInfo.get(position) : null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	        // Inflates a row only when no recycled view is offered, and caches its TextViews in a
	        // ViewHolder stored as the view's tag.
	        if (convertView == null) {
	            convertView = LayoutInflater.from(WorkAchieveListActivity.this).inflate(R.layout.person_work_index_adapter_layout, null);
	            holder = new ViewHolder();
	            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
	            holder.displayTv = (TextView) convertView.findViewById(R.id.display_tv);
	            holder.tv_upload = (TextView) convertView.findViewById(R.id.tv_upload);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        List<WorkAchieveItemInfo> info = getItem(position);
	        // setText is skipped for empty values, so in that case a recycled row keeps the text
	        // it showed before.
	        if (info != null && info.size() > 0) {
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

	    class ViewHolder {
	        TextView timeTv;
	        TextView displayTv;
	        TextView tv_upload;
	    }
	}
	
	private void performanceDetail(int index) {
		intent.setClass(getApplicationContext(), WorkAchieveDetailActivity.class);
		// The cast throws ClassCastException if the stored group's list class does not implement
		// Serializable.
		intent.putExtra("infos", (Serializable) mWorkAchieveItemInfo.get(index));
		startActivity(intent);
	}
	
}

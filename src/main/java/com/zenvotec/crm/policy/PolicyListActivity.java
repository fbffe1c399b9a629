/*
 * Lists the material cases that DefinedMaterialCaseDB reports as valid, showing each case's
 * points, dates, review mode and the project fields parsed from its defined JSON. The cases are
 * loaded in onCreate before the views are built, and loaded again on every onResume through
 * resetAdapter. Tapping a row opens PolicyApplyActivity with that case's id and OperType 0. The
 * title's right button opens PolicyApplyListActivity without a CaseId, so that screen lists all
 * put-in records.
 */
package com.zenvotec.crm.policy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.DefinedMaterialCaseDB;
import com.zenvotec.crm.basicinfo.FormDefinedMaterialCase;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyListActivity extends UniversalUIActivity {
	private LinearLayout mSmileLayout;
	private MyAdapter mAdapter;
	private List<FormDefinedMaterialCase> mShopMaterialCases = new ArrayList<FormDefinedMaterialCase>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the cases before initCtrl, which sets the empty-state view from this list.
		initParam();
		initLayoutAndTitle(R.layout.common_listview_activity, "活动方案", "投放记录", new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PolicyListActivity.this, PolicyApplyListActivity.class);
				startActivity(intent);
			}
		});
		initCtrl();
	}
	
	private void initParam(){
		mShopMaterialCases = DefinedMaterialCaseDB.getInstance().getValidMaterialCase();
	}
	
	private void initCtrl(){
	    ListView listView = (ListView)findViewById(R.id.listview);
	    mSmileLayout = (LinearLayout)findViewById(R.id.linearlayout_smile);
	    mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		// The empty-state view is set only here, so it reflects the list loaded in onCreate and
		// not later reloads.
		if (mShopMaterialCases == null || mShopMaterialCases.size() == 0)
			mSmileLayout.setVisibility(View.VISIBLE);
		else 
			mSmileLayout.setVisibility(View.GONE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("OperType", 0);
				// The position indexes mShopMaterialCases directly, the same list that MyAdapter
				// reads.
				intent.putExtra("CaseId", mShopMaterialCases.get(position).getCaseId());
				intent.setClass(PolicyListActivity.this, PolicyApplyActivity.class);
				startActivity(intent);
			}
			
		});
	}
	
	protected class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mShopMaterialCases.size();
		}

		@Override
		public Object getItem(int position) {
			return mShopMaterialCases.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Container holder;
			LayoutInflater mInflater = LayoutInflater.from(PolicyListActivity.this);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.define_shop_material_layout,null);
				holder = new Container();
				holder.nameTv = (TextView) convertView.findViewById(R.id.text_name_tv);
				holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
				holder.stateTv = (TextView) convertView.findViewById(R.id.text_status_tv);
				holder.projectNameTv = (TextView) convertView.findViewById(R.id.project_name_tv);
				holder.projectCodeTv = (TextView) convertView.findViewById(R.id.project_code_tv);
				holder.serialNumberTv = (TextView) convertView.findViewById(R.id.serial_number_tv);
				convertView.setTag(holder);
			} else {
				holder = (Container) convertView.getTag();
			}

			FormDefinedMaterialCase itemInfo = mShopMaterialCases.get(position);

			// Put mode 1 shows remaining and total points, so 3 left of 10 gives "[3/10] ". Any
			// other mode shows the put point alone, such as "[5] ".
			String pointStr = "";
			if (itemInfo.getPutMode() == 1) {
				pointStr = "["+itemInfo.getLeavePoint()+"/"+itemInfo.getTotalPoint()+"] ";
			}else {
				pointStr = "["+itemInfo.getPutPoint()+"] ";
			}

			String name = "",beginDate = "",endDate="",
			projectCode = "",projectName = "",applyNo = "";
			// The defined JSON is an array of objects that pair a markId with a value. Six markIds
			// are read and others are ignored, and any field that never appears stays an empty
			// string.
			String defined = itemInfo.getDefined();
			if (!TextUtils.isEmpty(defined)) {
					try {
						JSONArray difineArray = new JSONArray(defined);
						int size = difineArray.length();
						for (int i = 0; i < size; i++) {
							JSONObject formobj = difineArray.getJSONObject(i);
							String markId = formobj.optString("markId");
							if (markId.equals("name")) {
								name = formobj.optString("value");
							}else if (markId.equals("beginDate")) {
								beginDate = formobj.optString("value");
							}else if (markId.equals("endDate")) {
								endDate = formobj.optString("value");
							}else if(markId.equals("projectCode")){
								projectCode = formobj.optString("value");
							}else if(markId.equals("projectName")){
								projectName = formobj.optString("value");
							}else if(markId.equals("applyNo")){
								applyNo = formobj.optString("value");
							}
						}
					} catch (JSONException e) {
						// Parsing stops at the first malformed entry, which keeps the fields
						// already read.
						e.printStackTrace();
					}
			}

			holder.nameTv.setText(pointStr + name);
			holder.timeTv.setText("执行时间：" + beginDate + "~" + endDate);
			// Approve mode 0 shows manual review, and every other value shows automatic review.
			String str = "自动审核";
			if(itemInfo.getApproveMode() == 0)
				str = "手动审核";
			holder.stateTv.setText(str);
			holder.stateTv.setTextColor(getResources().getColor(R.color.text_gray));

			holder.projectCodeTv.setText("项目编码: "+projectCode);
			holder.projectNameTv.setText("项目名称: "+projectName);
			holder.serialNumberTv.setText("申请流程号: "+applyNo);

			return convertView;
		}

		private class Container {
			private TextView nameTv;
			private TextView timeTv;
			private TextView stateTv;
			private TextView projectNameTv;
			private TextView projectCodeTv;
			private TextView serialNumberTv;
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		resetAdapter();
	}
	
	/**
	 * Empties the old list, then assigns a fresh load to the field. The adapter reads the field on
	 * each call, so it shows the new cases after notifyDataSetChanged.
	 */
	private void resetAdapter(){
		mShopMaterialCases.clear();
		mShopMaterialCases = DefinedMaterialCaseDB.getInstance().getValidMaterialCase();
		mAdapter.notifyDataSetChanged();
	}
}

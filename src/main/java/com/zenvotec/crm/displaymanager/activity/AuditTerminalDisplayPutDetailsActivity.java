/*
 * Shows the details of one display policy for a shop and lists the terminal display registrations
 * under it that have been put (put status 1). The policy arrives as a serializable intent extra
 * and the shop id as an int extra. onCreate reads them, binds the header views, then loads
 * registrations from DisplayRegisterDB into displayRegisterList, which the inner adapter reads
 * directly. Each row looks up its fee and show type names in DisplayFlowTypeDB. Tapping a row
 * opens AuditTerminalDisplayDetailsActivity with that registration and the shop id.
 */
package com.zenvotec.crm.displaymanager.activity;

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

import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.db.DisplayRegisterDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.utils.GpsUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AuditTerminalDisplayPutDetailsActivity extends UniversalUIActivity{

	/**
	 * Shop id from the "ShopId" extra; 0 when the extra is absent.
	 */
	private int mShopId;
	private PullToRefreshListView mPullRefreshListView;
	private TerminalDisplayAdapter mAdapter;
	
	private TextView tvProjectName;
	private TextView tvDisplayIndate;
	private TextView tvPolicyStatue;
	private TextView tvFlowType;
	private TextView tvDisplayName;
	private TextView tvPutStatue;
	private TextView tvFranchiserAndBrand;
	private TextView tvPolicyDescribe;
	private TextView tvListTitle;

	private DisplayPolicyBean policyBean;
	/**
	 * Filtered registrations shared by initData, the adapter and the click handler; filled once in
	 * initData and not reloaded afterwards.
	 */
	List<DisplayRegisterBean> displayRegisterList = new ArrayList<DisplayRegisterBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initData reads policyBean and mShopId set by initParams, and writes into
		// the views found by initView.
		initParams();
		initView();
		initData();
	}
	
	private void initData(){
		// Loads every registration for this policy and shop; the loop below filters them into
		// displayRegisterList.
		List<DisplayRegisterBean> allDisplayRegisterList = DisplayRegisterDB.getInstance().getDisplayRegister(policyBean.getPolicyId(), mShopId);
		// keep only the entries that have been put
		for (DisplayRegisterBean bean : allDisplayRegisterList) {
			if (bean.getPutStatus() == 1) {
				displayRegisterList.add(bean);
			}
		}
		
		if (policyBean != null) {
			tvProjectName.setText(policyBean.getProjectName()+" - "+policyBean.getProjectNo());
			tvDisplayIndate.setText(AuditDisplayRegisterActivity.changeDateFormat(policyBean.getStartDate())+"~"+
					AuditDisplayRegisterActivity.changeDateFormat(policyBean.getEndDate()));
			if (!displayRegisterList.isEmpty()) {
				// The policy status shown is the submit status of the first kept registration;
				// with no kept entries the field keeps its layout text.
				tvPolicyStatue.setText(DisplayRegisterActivity.getPolicyStatue(displayRegisterList.get(0).getSubmitStatus()));
			}
			tvFlowType.setText(DisplayRegisterActivity.getFlowType(policyBean.getFlowType())+" - "+policyBean.getFlowNo());
			tvDisplayName.setText(policyBean.getProjectName());
			tvPutStatue.setText("已投放");
			tvFranchiserAndBrand.setText(policyBean.getFranchiser()+"/"+policyBean.getBrand()+"/"+policyBean.getMarket());
			tvPolicyDescribe.setText("方案简要说明："+policyBean.getContent());
			tvListTitle.setText("以下是已投放终端展示：");
		}
	}

	private void initView() {
		// The click listener passed here only finishes the activity.
		initLayoutAndTitle(R.layout.audit_terminal_display_put_detail_activity, "终端展示投放详情", "", new YXOnClickListener(){
			@Override
			public void onNewClick(View v) {
				finish();
			}
		}, null);
		
		tvProjectName = (TextView) findViewById(R.id.tv_project_name);
		tvDisplayIndate = (TextView) findViewById(R.id.tv_display_indate);
		tvPolicyStatue = (TextView) findViewById(R.id.tv_policy_statue);
		tvFlowType = (TextView) findViewById(R.id.tv_flow_type);
		tvDisplayName = (TextView) findViewById(R.id.tv_display_name);
		tvPutStatue = (TextView) findViewById(R.id.tv_put_statue);
		tvFranchiserAndBrand = (TextView) findViewById(R.id.tv_franchiser_and_brand);
		tvPolicyDescribe = (TextView) findViewById(R.id.tv_policy_describe);
		tvListTitle = (TextView) findViewById(R.id.tv_display_detail_list_title);
		
		initPullListView();
	}

	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView mListView = mPullRefreshListView.getRefreshableView();
		// Pull to refresh is disabled, so the list shows only what initData loaded.
		mPullRefreshListView.setPullToRefreshEnabled(false);

		mAdapter = new TerminalDisplayAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AuditTerminalDisplayPutDetailsActivity.this, AuditTerminalDisplayDetailsActivity.class);
				// The click position is one ahead of the list index, so position 1 opens entry 0.
				// Passing the bean as an extra requires it to be Serializable or Parcelable.
				intent.putExtra("RegisterBean", displayRegisterList.get(position-1));
				intent.putExtra("ShopId", mShopId);
				startActivity(intent);
			}
		});
	}

	private void initParams() {
		mShopId = getIntent().getIntExtra("ShopId", 0);
		policyBean = (DisplayPolicyBean) getIntent().getSerializableExtra("display_order_put");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Adapter over displayRegisterList; item ids are simply the positions.
	 */
	private class TerminalDisplayAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return displayRegisterList.size();
		}

		@Override
		public Object getItem(int position) {
			return displayRegisterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DisplayRegisterBean item = (DisplayRegisterBean) getItem(position);
			// Looks up the fee and show type names for this row from the policy's fee type id and
			// the item's show type id; this runs on every getView call, including recycled rows.
			DisplayFlowTypeBean bean = DisplayFlowTypeDB.getInstance().getDisplayFlowTypeData(policyBean.getFeeTypeId(), item.getShowTypeId());
			// A row is inflated and its views cached in a ViewHolder tag only when no convertView
			// is supplied; otherwise the cached holder is reused.
			if(null == convertView){
				convertView = LayoutInflater.from(AuditTerminalDisplayPutDetailsActivity.this).inflate(R.layout.audit_terminal_display_listview_item, parent, false);

				holder = new ViewHolder();
				holder.tvFeetypeShowtype = (TextView) convertView.findViewById(R.id.tv_feetype_and_showtype);
				holder.tvReleaseMode = (TextView) convertView.findViewById(R.id.tv_release_mode);
				holder.tvStartEndDate = (TextView) convertView.findViewById(R.id.tv_startdate_and_enddate);
				holder.tvExecutionDays = (TextView) convertView.findViewById(R.id.tv_execution_days);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.tvFeetypeShowtype.setText(bean.getFeeType()+" - "+bean.getShowType());
			String releaseMode;
			// A null or empty gift marks the display as paid in cash; any gift text marks it as
			// paid in goods.
			if (TextUtils.isEmpty(item.getGift())) {
				releaseMode = "现金";
			}else {
				releaseMode = "赠品";
			}
			holder.tvReleaseMode.setText(releaseMode);
			holder.tvStartEndDate.setText(AuditDisplayRegisterActivity.changeDateFormat(item.getStartDate())+"~"
					+AuditDisplayRegisterActivity.changeDateFormat(item.getEndDate()));
			try{
				// Execution days is the difference GpsUtils computes between the start and end
				// dates; if a date fails to parse, the stack trace is printed and the field is not
				// set.
				holder.tvExecutionDays.setText(String.valueOf(GpsUtils.getDateDiffer(item.getStartDate(), item.getEndDate())));
			}catch (ParseException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder{
			TextView tvFeetypeShowtype;
			TextView tvReleaseMode;
			TextView tvStartEndDate;
			TextView tvExecutionDays;
		}

	}

}

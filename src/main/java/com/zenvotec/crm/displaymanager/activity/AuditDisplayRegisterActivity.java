/*
 * Lists the display policies that have at least one registration for the shop whose id comes in
 * the "ShopId" extra. onCreate reads the shop id, builds a list with an empty-view hint and
 * pull-to-refresh turned off, and shows a dialog. About 500 ms later, on the main thread, it reads
 * every policy from DisplayPolicyDB, keeps those with a DisplayRegisterDB entry for the shop, then
 * refreshes the adapter and closes the dialog. Each row looks up the registrations again to show
 * the first one's states. Its detail button opens an audit screen chosen by flow type.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.db.DisplayPolicyDB;
import com.zenvotec.crm.displaymanager.db.DisplayRegisterDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.utils.GpsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditDisplayRegisterActivity extends UniversalUIActivity {

	private PullToRefreshListView mPullToRefreshListView;
	private AuditDisplayAdapter mAuditDisplayAdapter;
	/**
	 * Filled by queryDisplayList and read directly by the adapter, so any change must be followed
	 * by notifyDataSetChanged on the main thread.
	 */
	private List<DisplayPolicyBean> mDisplayList = new ArrayList<DisplayPolicyBean>();
	/**
	 * Created along with the activity on the UI thread, so the posted query and its database reads
	 * run on the main thread.
	 */
	private Handler mHander = new Handler();
	private Dialog mProgressDialog;
	/**
	 * Comes from the "ShopId" extra and defaults to 0 when absent; it is not checked.
	 */
	private int mShopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initParams must come first because both later steps use mShopId. initView must come
		// before initData because queryDisplayList calls the adapter that
		// initPullToRefreshListView creates.
		initParams();
		initView();
		initData();
	}
	private void initData() {
		showLoadingDialog();
		// Because the query runs on the main thread, posting it 500 ms later lets the activity
		// draw the dialog before the reads block it.
		mHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				queryDisplayList();
			}
		}, 500);
	}

	protected void queryDisplayList() {
		List<DisplayPolicyBean> allPolicyList = DisplayPolicyDB.getInstance()
				.getAllDisplayPolicy();
		// For each policy, registrations are fetched for that policy and this shop, and a policy
		// is kept only when the result is non-null and non-empty.
		for (DisplayPolicyBean displayPolicyBean : allPolicyList) {
			List<DisplayRegisterBean> temp = DisplayRegisterDB
					.getInstance().getDisplayRegister(
							displayPolicyBean.getPolicyId(), mShopId);
			if (temp != null && temp.size() > 0) {
				mDisplayList.add(displayPolicyBean);
			}
		}
		mAuditDisplayAdapter.notifyDataSetChanged();
		cancelLoadingDialog();
	}

	private void initView() {
		initLayoutAndTitle(R.layout.display_register_activity,
				getResources().getString(R.string.display_plan), "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		initPullToRefreshListView();
	}

	@SuppressLint("InflateParams")
	private void initPullToRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lvOrder = mPullToRefreshListView.getRefreshableView();

		View layoutOrderNull = getLayoutInflater().inflate(
				R.layout.common_nodata_view, null);
		// 设置提示信息
		((TextView) layoutOrderNull.findViewById(R.id.text_no_record_hint))
				.setText("暂无投放方案！");

		// The inflated hint appears whenever mDisplayList is empty, including before the delayed
		// query fills it.
		lvOrder.setEmptyView(layoutOrderNull);
		mPullToRefreshListView.setPullToRefreshEnabled(false);
		mAuditDisplayAdapter = new AuditDisplayAdapter();
		lvOrder.setAdapter(mAuditDisplayAdapter);
	}

	private void initParams() {
		mShopId = getIntent().getIntExtra("ShopId", 0);
		
	}

	/**
	 * The string goes through GpsUtils.dateString2Long2 to get milliseconds, which are then
	 * formatted as yyyy/MM/dd; the accepted input format is whatever that helper parses.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String changeDateFormat(String date) {
		long dateInLong = GpsUtils.dateString2Long2(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		return formatter.format(new Date(dateInLong));
	}

	private class AuditDisplayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDisplayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDisplayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DisplayPolicyBean item = (DisplayPolicyBean) getItem(position);
			ViewHolder holder = null;
			// A new row view is inflated only when there is nothing to recycle, and its child
			// views are cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(AuditDisplayRegisterActivity.this).inflate(
						R.layout.common_display_listview_item_1, parent, false);
				holder = new ViewHolder();
				holder.tvDisplayIndate = (TextView) convertView.findViewById(R.id.tv_display_indate);
				holder.tvPolicyState = (TextView) convertView.findViewById(R.id.tv_policy_statue);
				holder.tvFlowType = (TextView) convertView.findViewById(R.id.tv_flow_type);
				holder.tvDisplayName = (TextView) convertView.findViewById(R.id.tv_display_name);
				holder.tvPutState = (TextView) convertView.findViewById(R.id.tv_put_statue);
				holder.tvFranchiser = (TextView) convertView.findViewById(R.id.tv_franchiser);
				holder.tvBrand = (TextView) convertView.findViewById(R.id.tv_brand);
				holder.btnOrder = (Button) convertView.findViewById(R.id.btn_order);
				holder.btnDetail = (Button) convertView.findViewById(R.id.btn_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The registration lookup is repeated on every bind, and only the first registration's
			// state and put state are shown.
			List<DisplayRegisterBean> displayRegisterList = DisplayRegisterDB
					.getInstance().getDisplayRegister(item.getPolicyId(),
							mShopId);
			// Every field and the detail listener are set only inside this branch.
			if (displayRegisterList != null && displayRegisterList.size() > 0) {
				DisplayRegisterBean bean = displayRegisterList.get(0);
				// The order button is hidden on this audit screen.
				holder.btnOrder.setVisibility(View.INVISIBLE);
				holder.tvDisplayIndate.setText(changeDateFormat(item
						.getStartDate())
						+ "~"
						+ changeDateFormat(item.getEndDate()));
				holder.tvPolicyState.setText(DisplayRegisterActivity
						.getPolicyStatue(bean.getState()));
				holder.tvDisplayName.setText(item.getName());
				holder.tvPutState.setText(DisplayRegisterActivity
						.getPutStatue(bean.getPutState()));
				holder.tvFlowType.setText(DisplayRegisterActivity
						.getFlowType(item.getFlowType()) + " - "
						+ item.getFlowNo());
				holder.tvFranchiser.setText(item.getFranchiser());
				holder.tvBrand.setText(item.getMarket() + "/"
						+ item.getBrand());
				holder.btnDetail.setOnClickListener(new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("display_order_put", item);
						intent.putExtra("ShopId", mShopId);
						// 按流程类型打开对应的审核详情
						switch (item.getFlowType()) {
						case 3:
							intent.setClass(AuditDisplayRegisterActivity.this,
									AuditNetDevelopPutDetailActivity.class);
							startActivity(intent);
							break;
						case 6:
							intent.setClass(
									AuditDisplayRegisterActivity.this,
									AuditTerminalDisplayPutDetailsActivity.class);
							startActivity(intent);
							break;
						default:
							break;
						}
					}

				});
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView tvDisplayIndate, tvPolicyState, tvFlowType,
					tvDisplayName, tvPutState, tvFranchiser, tvBrand;
			Button btnOrder, btnDetail;
		}

	}

	private void showLoadingDialog() {
		// Creates the dialog only when none is held, matching cancelLoadingDialog, which clears
		// the field.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(
					AuditDisplayRegisterActivity.this, getResources()
							.getString(R.string.please_wait), getResources()
							.getString(R.string.querying));
			// Cancelling only hides the dialog, and the posted query still runs.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}

	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Back simply finishes the screen; a query still posted on mHander is not removed.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}

/*
 * Shows one terminal ad placement passed in by intent as a header of text fields, then loads the
 * ad lines for that policy and shop into a list. The onCreate order matters: the views are bound
 * first, then the list adapter is set up, then the header is filled and the query starts. The
 * query reply refills the shared mDisplayList, closes the loading dialog and redraws the adapter.
 * The bottom button opens the ad check list only when the placement state is 1.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.ADRegisterDetailBean;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpADRegisterDetailQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端广告投放详情
 */
@SuppressLint({ "ResourceAsColor", "InflateParams", "SimpleDateFormat" })
public class TerminalAdPutDetailActivity extends UniversalUIActivity {
	private TextView tv_policy_describe;
	private TextView tv_franchiser_and_brand;
	private TextView tv_put_statue;
	private TextView tv_display_name;
	private TextView tv_flow_type;
	private TextView tv_policy_statue;
	private TextView tv_display_indate;
	private TextView tv_project_name;
	protected PullToRefreshListView mPullRefreshListView;
	private DisplayAdapter mDisplayAdapter;
	// Filled only by the query callback and read by the adapter, so the list shows exactly the
	// last reply.
	private List<ADRegisterDetailBean> mDisplayList = new ArrayList<ADRegisterDetailBean>();
	// Read from the "ShopId" extra, defaulting to 0 when absent, and sent both in the query and to
	// the check screen.
	private int mShopId;
	private Dialog mProgressDialog;
	private DecimalFormat mDecimalFormat;
	// The placement passed under "display_order_put"; when it is null the header stays empty and
	// no query is sent.
	private DisplayRegisterBean mBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initData because initData writes into the text views bound here.
		initSubView();
		// The adapter must exist before the query starts, since the reply callback calls
		// notifyDataSetChanged on it.
		initPullListView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void initData() {
		mDecimalFormat = new DecimalFormat("0.00");

		mBean = (DisplayRegisterBean) getIntent().getSerializableExtra("display_order_put");
		mShopId = getIntent().getIntExtra("ShopId", 0);
		if (mBean != null) {
			tv_project_name.setText(mBean.getProjectName() + "/" + mBean.getProjectNo());
			tv_display_indate.setText(changeDateFormat(mBean.getStartDate()) + "~"
					+ changeDateFormat(mBean.getEndDate()));
			tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(mBean.getState()));
			tv_display_name.setText(mBean.getName());
			tv_put_statue.setText(DisplayRegisterActivity.getPutStatue(mBean.getPutState()));
			DisplayFlowTypeBean feeTypeFree = DisplayFlowTypeDB.getInstance().getSinglefeeType(mBean.getFeeTypeId());
			// Stays empty unless a fee type with non-empty text is found, so the flow line never
			// gets a doubled "/".
			String feetype = "";
			if (feeTypeFree != null) {
				if (feeTypeFree.getFeeType() != null) {
					if (feeTypeFree.getFeeType().length() != 0) {
						feetype = feeTypeFree.getFeeType() + "/"; 
					}	
				}	
			}
			// Built as flow type, then optional fee type with its own trailing "/", then flow
			// number, e.g. "A/B/7" or "A/7" without a fee type.
			String FlowType = DisplayRegisterActivity.getFlowType(mBean.getFlowType()) + "/" + feetype
					+ mBean.getFlowNo();
			/** 将第一个“/”之前的流程类型设为红色 **/
			int start = FlowType.indexOf("/");
			SpannableStringBuilder builder = new SpannableStringBuilder(FlowType);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff0000);
			builder.setSpan(redSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_flow_type.setText(builder);
			tv_franchiser_and_brand.setText(mBean.getFranchiser() + "/" + mBean.getMarket() + "/" + mBean.getBrand());
			tv_policy_describe.setText(getString(R.string.policy_des) + mBean.getContent());
			// Only reached when a placement was passed in, so the query always has a policy id.
			queryDisplayList();
		}
	}

	private String changeDateFormat(String date) {
		// The incoming date string becomes epoch milliseconds, then is reprinted as year/month/day
		// with slashes.
		long temp_date = GpsUtils.dateString2Long2(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		String dateString = formatter.format(new Date(temp_date));
		return dateString;
	}

	private void initSubView() {
		// The layout resource is handed over here, so the view lookups below come after this call.
		initLayoutAndTitle(R.layout.terminal_ad_put_detail_activity, "终端广告投放详情", "", new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

		initBottomButton(0, null, 0, null, R.string.terminal_ad_check, new OnClickListener() {
			// 跳转到终端广告核查列表界面
			@Override
			public void onClick(View arg0) {
				// Any state other than 1 blocks the check screen with a warning toast; state 1
				// passes the shop id and the whole placement on.
				if (mBean.getState() != 1) {
					new WarningView().toast(TerminalAdPutDetailActivity.this, "该活动已加入核销，不允许修改。");
				} else {
					Intent intent = new Intent(TerminalAdPutDetailActivity.this, TerminalAdCheckListActivity.class);
					intent.putExtra("ShopId", mShopId);
					intent.putExtra("terminal_data", mBean);
					startActivity(intent);
				}
			}
		}, 0, null, 0, null);
		tv_policy_describe = (TextView) findViewById(R.id.tv_policy_describe);
		tv_franchiser_and_brand = (TextView) findViewById(R.id.tv_franchiser_and_brand);
		tv_put_statue = (TextView) findViewById(R.id.tv_put_statue);
		tv_display_name = (TextView) findViewById(R.id.tv_display_name);
		tv_flow_type = (TextView) findViewById(R.id.tv_flow_type);
		tv_policy_statue = (TextView) findViewById(R.id.tv_policy_statue);
		tv_display_indate = (TextView) findViewById(R.id.tv_display_indate);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
	}

	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		// Pull-to-refresh is turned off, so the list loads once, from initData.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}

	protected void showLoadingDialog() {
		// A dialog is created only when none is showing, so repeated calls never stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(
					R.string.please_wait), getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			// The cancel handler does nothing, so cancelling only hides the dialog and the query
			// reply is still handled.
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}

	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			// Clearing the field lets the next showLoadingDialog create a fresh dialog.
			mProgressDialog = null;
		}
	}

	private void queryDisplayList() {
		if (mBean != null) {
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", mBean.getPolicyId());
				// The request body carries the placement's policy id and the shop id, which is 0
				// when no extra was given.
				jsonObj.put("shopId", mShopId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpADRegisterDetailQueryProtocol.getInstance().startUpTerminalAdQuery(jsonObj,
					new QueryADRegisterDetailInformer());
		}
	}

	protected class QueryADRegisterDetailInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Cleared before the ack is checked, so a failed or empty reply leaves the list empty
			// rather than stale.
			mDisplayList.clear();
			// An ack of 1 means success; any other value is passed to WarningView to produce the
			// toast.
			if (ack == 1) {
				@SuppressWarnings("unchecked")
				DnArrayAck<ADRegisterDetailBean> result = (DnArrayAck<ADRegisterDetailBean>) obj;
				if (result != null) {
					ArrayList<ADRegisterDetailBean> displayList = result.getData();
					if (displayList != null) {
						if (displayList.size() > 0) {
							mDisplayList.addAll(displayList);
						}
					}
				}
			} else {
				new WarningView().toast(TerminalAdPutDetailActivity.this, ack, null);
			}
			// Runs on both success and failure, so the dialog always closes and the list redraws.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}

	class DisplayAdapter extends BaseAdapter {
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
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows inflate the item layout and keep their views in a tagged holder; recycled
			// rows reuse that holder and skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.common_display_listview_item_13, null);
				holder = new ViewHolder();
				holder.tv_ad_name = (TextView) convertView.findViewById(R.id.tv_ad_name);
				holder.tv_ad_nums = (TextView) convertView.findViewById(R.id.tv_ad_nums);
				holder.tv_ad_money = (TextView) convertView.findViewById(R.id.tv_ad_money);
				holder.tv_ad_temp = (TextView) convertView.findViewById(R.id.tv_ad_temp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mDisplayList != null && mDisplayList.size() > 0) {
				ADRegisterDetailBean bean = mDisplayList.get(position);
				if (bean != null) {
					DisplayFlowTypeBean feeTypeFree = DisplayFlowTypeDB.getInstance().getSinglefeeType(
							bean.getFeeTypeId());
					if (feeTypeFree != null) {
						String priceType = "、广告类型：";
						// Rows are numbered from 1, so position 0 reads "1、广告类型：" followed by the
						// fee type name.
						holder.tv_ad_name.setText((position + 1) + priceType + feeTypeFree.getFeeType());
						holder.tv_ad_temp.setText((position + 1) + "、");
					}
					holder.tv_ad_nums.setText("数量：" + bean.getCount());
					// The money string is parsed as a double and printed with two decimals, e.g.
					// "12.5" becomes "12.50".
					holder.tv_ad_money.setText("金额：" + mDecimalFormat.format(Double.parseDouble(bean.getMoney())));
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_ad_name, tv_ad_nums, tv_ad_money, tv_ad_temp;
		}
	}
}

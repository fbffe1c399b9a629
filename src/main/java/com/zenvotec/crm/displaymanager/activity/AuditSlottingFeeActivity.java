/*
 * Shows the orders recorded for one shop under one policy, and lets the user open an order's
 * detail or cancel an order they placed themselves. onCreate reads the shop id, builds the title
 * bar and a list with an empty-state view, then sends a query built from the policy bean passed in
 * the intent. The query callback refills mDisplayList, closes the loading dialog and refreshes the
 * adapter. A row's cancel button stores that order's id in mOrderId, which CancelOrderListener
 * reads when it builds the cancel request. A successful cancel closes the screen after a short
 * delay.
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

import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.deliverorder.untils.OrderCancelDialog;
import com.zenvotec.crm.displaymanager.bean.DisplayOrderBean;
import com.zenvotec.crm.displaymanager.bean.DisplayPolicyBean;
import com.zenvotec.crm.displaymanager.protocol.UpNetDevelopOrderCancelProtocol;
import com.zenvotec.crm.displaymanager.protocol.UpNetDevelopOrderQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class AuditSlottingFeeActivity extends UniversalUIActivity{
	// Backing data for DisplayAdapter; only the query callback changes it, and it clears the list
	// first.
	private List<DisplayOrderBean> mDisplayList = new ArrayList<DisplayOrderBean>();
	private DisplayAdapter mDisplayAdapter;
	protected PullToRefreshListView mPullRefreshListView;
	private Dialog mProgressDialog;
	// Holds the id of the last row whose cancel button opened the dialog; CancelOrderListener
	// sends this value, so it must be set before the dialog is shown.
	private int mOrderId;
	private int mShopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults to 0 when the extra is absent; sent as shopId in the query.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		initSubView();
		initPullListView();
		// Runs after initPullListView so that mDisplayAdapter exists when the query callback
		// refreshes it.
		initData();
	}
	
	private void initData() {
		// The policy bean supplies the policyId for the query; the second showLoadingDialog call
		// inside queryDisplayList does nothing because the dialog field is already set.
		DisplayPolicyBean bean = (DisplayPolicyBean) getIntent().getSerializableExtra("display_order_put");
		showLoadingDialog();
		queryDisplayList(bean);
	}

	/**
	 * 初始化布局和标题栏
	 */
	private void initSubView() {
		initLayoutAndTitle(R.layout.display_register_activity, "终端客情订单记录", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuditSlottingFeeActivity.this.finish();
			}
		}, null);
	}
	
	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		((TextView) layout_order_null.findViewById(R.id.text_no_record_hint)).setText("暂无终端客情订单记录！");
		lv_order.setEmptyView(layout_order_null);
		// Pull-to-refresh is off, so the list loads once each time the screen is created.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the recycled row and its ViewHolder so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_2, null);
				holder = new ViewHolder();
				holder.tv_display_indate = (TextView) convertView.findViewById(R.id.tv_display_indate);
				holder.tv_policy_statue = (TextView) convertView.findViewById(R.id.tv_policy_statue);
				holder.btn_cancel= (Button) convertView.findViewById(R.id.btn_cancel);
				holder.btn_detail = (Button)convertView.findViewById(R.id.btn_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(mDisplayList != null && mDisplayList.size() > 0) {
				final DisplayOrderBean bean = mDisplayList.get(position);
				
				// The defaults match the state 1 branch, so any state other than 0, 1 or 2 also
				// shows as delivered in gray. Only state 0 shows the cancel button.
				String statue = "已配送";
				int statueColor = R.color.gray;
				int hidden = View.INVISIBLE;
				if(bean.getState() == 0) {
					statue = "未配送";
					statueColor = R.color.text_color;
					hidden = View.VISIBLE;
				} else if(bean.getState() == 1) {
					statue = "已配送";
					statueColor = R.color.gray;
					hidden = View.INVISIBLE;
				} else if(bean.getState() == 2) {  
					statue = "已取消";
					statueColor = R.color.gray;
					hidden = View.INVISIBLE;
				}
				
				// Numbers rows from 1: position 2 shows as "3、" followed by the create time.
				holder.tv_display_indate.setText(new StringBuilder(String.valueOf(position + 1)).append("、").append(bean.getCreateTime()).toString());
				holder.tv_policy_statue.setText(statue);
				holder.tv_policy_statue.setTextColor(getResources().getColor(statueColor));
				// INVISIBLE hides the button but keeps its layout space.
				holder.btn_cancel.setVisibility(hidden);
				
				// Both listeners are set again on every bind, so a recycled row acts on the bean
				// now at its position.
				holder.btn_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(AuditSlottingFeeActivity.this, NetDevelopOrderDetailActivity.class);
						intent.putExtra("display_order_put", bean);
						startActivity(intent);
					}
				});
				
				holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Only orders whose personId equals the signed-in user id open the cancel
						// dialog. Any other order gets a toast instead.
						if(bean.getPersonId() == (PrefsSys.getUserId())) {
							mOrderId = bean.getOrderId();
							new OrderCancelDialog(AuditSlottingFeeActivity.this, R.style.mDialogNoFrame, new CancelOrderListener(), false).show();
						} else {
							new WarningView().toast(AuditSlottingFeeActivity.this, "只能取消当前账号所下订单");
						}
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_display_indate;
			TextView tv_policy_statue;
			Button btn_cancel;
			Button btn_detail;
		}
	}
	/**
	 * 显示loading的时间显示框
	 */
	protected void showLoadingDialog() {
		// The null check keeps a single dialog open across repeated calls.
		if(mProgressDialog == null){
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
			// The user can dismiss the dialog with back; the cancel listener takes no further
			// action.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}
	
	private void cancelLoadingDialog() {
		if(mProgressDialog != null){
			mProgressDialog.cancel();
			// Clearing the field lets the next showLoadingDialog create a new dialog.
			mProgressDialog = null;
		}
	}
	
	private void queryDisplayList(DisplayPolicyBean bean) {
		// With a null bean, no request is sent.
		if(bean != null) {
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", bean.getPolicyId());
				jsonObj.put("shopId", mShopId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopOrderQueryProtocol.getInstance().startNetDevelopOrder(jsonObj, new QueryDisplayGeneralizeOrderInformer());
		}
	}
	
	protected class QueryDisplayGeneralizeOrderInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The list is cleared before ack is checked, so on any failure the list is empty and
			// the empty view shows.
			mDisplayList.clear();
			// Only ack 1 is read as success; any other code is passed to WarningView to toast.
			if(ack == 1) {
				@SuppressWarnings("unchecked")
				DnArrayAck<DisplayOrderBean> result = (DnArrayAck<DisplayOrderBean>) obj;
				if(result != null) {
					ArrayList<DisplayOrderBean> displayList = result.getData();
					if(displayList != null && displayList.size() > 0) {
						mDisplayList.addAll(displayList);
					} else {
						new WarningView().toast(AuditSlottingFeeActivity.this, "查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(AuditSlottingFeeActivity.this, "查询有误,请重新查询!");
				}
			} else {
				new WarningView().toast(AuditSlottingFeeActivity.this, ack, null);
			}
			// Runs on every path, so the dialog always closes and the list always redraws after a
			// reply.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}
	
	private class CancelOrderListener implements OrderCancelDialog.OrderConfirmListener {
		@Override
		public boolean onConfirm(String content) {
			// The dialog opened here is closed by UpOrderCancelInformer.
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("orderId", mOrderId);
				jsonObj.put("time", GpsUtils.getDateTime());
				jsonObj.put("reason", content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopOrderCancelProtocol.getInstance().startUpNetDevelopOrder(jsonObj, new UpOrderCancelInformer());
			return true;
		}
	}
	
	class UpOrderCancelInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			// Replies that fail this check, and server acks other than 1, close the dialog without
			// showing a message.
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId) obj;
				if (result != null) {
					if (result.getAck() == 1) {
						new WarningView().toast(AuditSlottingFeeActivity.this, result.getMsg());
						// finish runs 1500 ms later on the thread that created this Handler. Until
						// then the toast with the server message stays visible over this screen.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								finish();
							}

						}, 1500);
					} else {
						new WarningView().toast(AuditSlottingFeeActivity.this, result.getMsg());
					}
				}
			}
		}
	}
}

/*
 * Lists the orders placed under one display policy for one shop and lets the user cancel their own
 * undelivered orders. onCreate reads the shop id and the policy bean from the Intent, sends a
 * query with both, and QueryDisplayGeneralizeOrderInformer fills mDisplayList, which
 * DisplayAdapter renders. A row's cancel button stores that row's order id in mOrderId before
 * opening OrderCancelDialog; CancelOrderListener later reads that field to build the cancel
 * request. UpOrderCancelInformer closes the screen 1500 ms after a successful cancel. The loading
 * dialog is shared through mProgressDialog, so each show is paired with a cancel in a response
 * handler.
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

/**
 * 终端客情订单记录页面
 **/
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class AuditSuperGiftActivity  extends UniversalUIActivity{
	protected PullToRefreshListView mPullRefreshListView;
	private DisplayAdapter mDisplayAdapter;
	// Backing list for DisplayAdapter; it is mutated only by the query informer, which clears it
	// before refilling and then notifies the adapter.
	private List<DisplayOrderBean> mDisplayList = new ArrayList<DisplayOrderBean>();
	// Holds the visible loading dialog, or null when none is shown; the null check in
	// showLoadingDialog relies on cancelLoadingDialog resetting it.
	private Dialog mProgressDialog; 
	private int mShopId;
	// Order chosen in the last cancel-button click; CancelOrderListener reads it when the dialog
	// is confirmed, so it must be set before the dialog is shown.
	private int mOrderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the caller passed no shop id, and that 0 is then sent as shopId in
		// the query.
		mShopId = this.getIntent().getIntExtra("ShopId", 0);
		// The layout and the list adapter must exist before initData, because the query response
		// calls mDisplayAdapter.notifyDataSetChanged.
		initSubView();
		initPullListView();
		initData();
	}
	
	// The policy bean arrives under the "display_order_put" extra; showing the dialog here and
	// again in queryDisplayList still creates only one dialog, because showLoadingDialog checks
	// for an existing one.
	private void initData() {
		DisplayPolicyBean bean = (DisplayPolicyBean) this.getIntent().getSerializableExtra("display_order_put");
		showLoadingDialog();
		queryDisplayList(bean);
	}
	
	private void initSubView() {
		initLayoutAndTitle(R.layout.display_register_activity, "终端客情订单记录", "", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AuditSuperGiftActivity.this.finish();
			}
		}, null);
	}
	
	private void initPullListView() {
		mPullRefreshListView =  (PullToRefreshListView) findViewById(R.id.listview_result);
	    ListView lv_order = mPullRefreshListView.getRefreshableView();
	    // This view is shown by the ListView whenever mDisplayList is empty, including after a
	    // failed query, because the informer clears the list first.
	    View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
	    TextView tv_order = (TextView) layout_order_null.findViewById(R.id.text_no_record_hint);
	    tv_order.setText("暂无终端客情订单记录！");
	    lv_order.setEmptyView(layout_order_null);
	    // Pull-to-refresh is turned off, so the list is loaded only once, in onCreate.
	    mPullRefreshListView.setPullToRefreshEnabled(false);
	    mDisplayAdapter = new DisplayAdapter();
	    lv_order.setAdapter(mDisplayAdapter);
	}
	
	// Creates a cancelable dialog only if none is showing, so repeated calls before a response do
	// not stack dialogs.
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog =  ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}
	
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog =  null;
		}
	}
	
	// Sends policyId and shopId as a JSON object; when the bean is null, no request is made.
	private void queryDisplayList(DisplayPolicyBean bean) {
		if (bean != null) {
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
	
	// Runs when the order query answers: ack 1 with a non-empty array fills the list, and each
	// other outcome shows a toast and leaves the list empty.
	protected class QueryDisplayGeneralizeOrderInformer  implements Informer{
		public void informer(int ack, AppType obj) throws IOException {
			mDisplayList.clear();			
			if (ack == 1) {
				DnArrayAck<DisplayOrderBean> result = (DnArrayAck<DisplayOrderBean>) obj;
				if (result != null) {
					ArrayList<DisplayOrderBean> displayList = result.getData();					
					if (displayList != null && displayList.size() > 0) {
						mDisplayList.addAll(displayList);
					} else {
						new WarningView().toast(AuditSuperGiftActivity.this, "查询记录不存在,请重新查询!");							
					}
				} else {						
					new WarningView().toast(AuditSuperGiftActivity.this, "查询有误,请重新查询!");					
				}
			} else {
				new WarningView().toast(AuditSuperGiftActivity.this, ack, null);		
			} 
			// The dialog is dismissed and the adapter refreshed on every path, so the empty view
			// appears after an error.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();	
		}
	}
	
	// Confirmation callback of OrderCancelDialog; the entered text becomes the cancel reason, and
	// the time comes from GpsUtils.getDateTime.
	private class CancelOrderListener implements OrderCancelDialog.OrderConfirmListener {
		public boolean onConfirm(String content) {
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
			// Returning true tells the dialog the confirmation was handled.
			return true;
		}
	}
	
	class UpOrderCancelInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();		
			// The instanceof check also rules out a null obj. A server-side refusal arrives as a
			// result whose own ack is not 1, and its message is shown instead.
			if (ack == 1 && obj instanceof DnAckWithId) {
				final DnAckWithId result = (DnAckWithId) obj;							
				if (result != null) {
					if (result.getAck() == 1) {	
						new WarningView().toast(AuditSuperGiftActivity.this, result.getMsg());
						// The delay lets the success toast be seen before the activity finishes.
						new Handler().postDelayed(new Runnable() {	
							@Override
							public void run() {
								AuditSuperGiftActivity.this.finish();
							}
						}, 1500L);					
					} else {
						new WarningView().toast(AuditSuperGiftActivity.this, result.getMsg());
					}
				} 				
			} 		
		}
	}

	class DisplayAdapter extends BaseAdapter {

		public int getCount() {	
			return mDisplayList.size();
		}

		public Object getItem(int position) {			
			return mDisplayList.get(position);
		}

		public long getItemId(int position) {			
			return position;
		}

		/**
		 * Reuses recycled rows through ViewHolder, and rebinds text, colour, visibility and both
		 * click listeners on every call, so a recycled row never keeps an earlier order's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null ) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_2, null);
				holder = new ViewHolder();
				holder.tv_display_indate = (TextView) convertView.findViewById(R.id.tv_display_indate);
				holder.tv_policy_statue = (TextView) convertView.findViewById(R.id.tv_policy_statue);			
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				holder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			
			if (mDisplayList != null && mDisplayList.size() > 0) {
				final DisplayOrderBean bean = mDisplayList.get(position);
				// These defaults apply to any state other than 0, 1 or 2: the row shows delivered
				// in gray with the cancel button hidden.
				String statue = "已配送";
				int statueColor = R.color.gray;
				int hidden = View.INVISIBLE;;
				// Only state 0 (undelivered) uses the normal text colour and shows the cancel
				// button. States 1 and 2 keep the cancel button invisible, so its space is still
				// reserved.
				if (bean.getState() == 0) {
					statue = "未配送";
					statueColor = R.color.text_color;
					hidden = View.VISIBLE;
				} else if (bean.getState() == 1) {
					statue = "已配送";
					statueColor = R.color.gray;
					hidden = View.INVISIBLE;
				} else if (bean.getState() == 2) {
					statue = "已取消";
					statueColor = R.color.gray;
					hidden = View.INVISIBLE;
				}
				// Rows are numbered from 1, so position 0 with create time T reads "1、T".
				holder.tv_display_indate.setText(new StringBuilder(String.valueOf(position+1)).append("、").append(bean.getCreateTime()).toString());
				holder.tv_policy_statue.setText(statue);
				holder.tv_policy_statue.setTextColor(getResources().getColor(statueColor));
				holder.btn_cancel.setVisibility(hidden);	
				// The listener captures this row's bean and passes it, under the same
				// "display_order_put" key, to the detail screen.
				holder.btn_detail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(AuditSuperGiftActivity.this, NetDevelopOrderDetailActivity.class);
						intent.putExtra("display_order_put", bean);	
						startActivity(intent);
					}
				});	
				holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Cancelling is allowed only when the order's person id equals the
						// logged-in user id from PrefsSys; otherwise a toast explains the
						// restriction.
						if (bean.getPersonId() == PrefsSys.getUserId()) {
							mOrderId = bean.getOrderId();
							new OrderCancelDialog(AuditSuperGiftActivity.this, R.style.mDialogNoFrame, new CancelOrderListener(), false).show();
						} else {
							new WarningView().toast(AuditSuperGiftActivity.this, "只能取消当前账号所下订单");
						}
					}
				});				
			}	
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_display_indate;
			Button btn_cancel;
			TextView tv_policy_statue;
			Button btn_detail;		
		}	
		
	}
}

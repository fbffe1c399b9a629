/*
 * Lists the orders for one policy at one shop and lets users cancel their own undelivered orders.
 * onCreate reads the shop id, sets the layout, and prepares the list with an empty-state hint. It
 * then queries orders for the policy bean passed in the Intent, and the callback refills
 * mDisplayList and refreshes DisplayAdapter. Every row has a detail button; rows in state 0 also
 * show a cancel button. Cancelling stores the order id, asks for a reason through
 * OrderCancelDialog and sends the cancel request; a successful reply closes the screen after a
 * short delay.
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
 * 终端客情-订单记录查询
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class AuditResultActivity extends UniversalUIActivity{
    
	// Set by a row's cancel button just before the dialog opens, and read by CancelOrderListener
	// when it builds the request, so the request targets the row pressed most recently.
	private int mOrderId;
	private int mShopId;
	
	private Dialog mProgressDialog;
	protected PullToRefreshListView mPullRefreshListView;
	private DisplayAdapter mDisplayAdapter;
	private List<DisplayOrderBean> mDisplayList = new ArrayList<DisplayOrderBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the "ShopId" extra is missing; it is sent as "shopId" in the query.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		initSubView();
		initPullListView();
		
		initData();
	}
	
	private void initData() {
		DisplayPolicyBean bean = (DisplayPolicyBean) getIntent().getSerializableExtra("display_order_put");
		// queryDisplayList calls showLoadingDialog again; that second call does nothing because
		// the dialog field is already set.
		showLoadingDialog();
		queryDisplayList(bean);
	}

	private void initSubView() {
		initLayoutAndTitle(R.layout.display_register_activity, "终端客情订单记录", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
	}

	
	/**
	 * 初始化下拉刷新控件
	 */
	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		// While the adapter has no rows, the list shows this hint view instead.
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		TextView tv_hint_record = (TextView)layout_order_null.findViewById(R.id.text_no_record_hint);
		tv_hint_record.setText("暂无终端客情订单记录！");
		lv_order.setEmptyView(layout_order_null);
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}
	
	/**
	 * 下拉刷新的listview的数据适配
	 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A row is inflated and looked up once; recycled rows get their holder from the
				// view tag.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_2, null);
				holder = new ViewHolder();
				holder.tv_display_indate = (TextView)convertView.findViewById(R.id.tv_display_indate);
				holder.tv_policy_statue = (TextView)convertView.findViewById(R.id.tv_policy_statue);
				holder.btn_cancel = (Button)convertView.findViewById(R.id.btn_cancel);
				holder.btn_detail = (Button)convertView.findViewById(R.id.btn_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mDisplayList != null && mDisplayList.size() > 0) {
				final DisplayOrderBean bean = mDisplayList.get(position);
				// Defaults are delivered, gray text and a hidden cancel button. State 0 switches
				// to text colour with a visible cancel button; 1, 2 and any other state stay gray
				// with the button hidden.
				String statue = "已配送";
				int statueColor = R.color.gray;
				// Despite its name, this holds a View visibility constant for the cancel button,
				// not a colour.
				int colorId = View.INVISIBLE;
				
				if (bean.getState() == 0) {
					statue = "未配送";
					statueColor = R.color.text_color;
					colorId = View.VISIBLE;
				}else if (bean.getState() == 1) {
					statue = "已配送";
					statueColor = R.color.gray;
					colorId = View.INVISIBLE;
				}else if (bean.getState() == 2) {
					statue = "已取消";
					statueColor = R.color.gray;
					colorId = View.INVISIBLE;
				}
				
				// Numbered from one, so position 0 shows "1、" followed by the creation time.
				holder.tv_display_indate.setText(new StringBuilder().append(position+1).append("、").
						append(bean.getCreateTime()).toString());
				holder.tv_policy_statue.setText(statue);
				holder.tv_policy_statue.setTextColor(getResources().getColor(statueColor));
				holder.btn_cancel.setVisibility(colorId);
				// Both listeners are set again on each bind, so a recycled row always acts on the
				// bean it currently shows.
				holder.btn_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(AuditResultActivity.this, NetDevelopOrderDetailActivity.class);
						intent.putExtra("display_order_put", bean);
						startActivity(intent);
					}
				});
				
				holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Cancelling is allowed only when the order's person id matches the
						// logged-in user id from PrefsSys; other users get a toast.
						if (bean.getPersonId() == PrefsSys.getUserId()){
							mOrderId = bean.getOrderId();
							new OrderCancelDialog(AuditResultActivity.this, R.style.mDialogNoFrame, new CancelOrderListener(), false).show();
						}else {
							new WarningView().toast(AuditResultActivity.this, "只能取消当前账号所下订单");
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
	 * 显示加载
	 */
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(AuditResultActivity.this,
					getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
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
			mProgressDialog = null;
		}
	}
	
	// Handles the cancel reply and closes the loading dialog before checking the result.
	class UpOrderCancelInformer implements Informer{

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			if (ack == 1) {
				// The screen closes only when the transport ack is 1, the reply is a DnAckWithId
				// and its own ack is 1. Any other inner ack shows the server message; other
				// replies show nothing.
				if (obj instanceof DnAckWithId) {
					DnAckWithId result = (DnAckWithId)obj;
					if (result != null) {
						if (result.getAck() == 1) {
							new WarningView().toast(AuditResultActivity.this, result.getMsg());
							// The 1500 ms delay lets the success toast show before the screen
							// finishes.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									finish();
								}
							}, 1500);
							
						}else {
							new WarningView().toast(AuditResultActivity.this, result.getMsg());
						}
					}
				}
			}
		}
		
	}
	
	// Same handling as the query callback on the put-detail screen: clear, refill on ack 1, toast
	// on failure, then close the dialog and redraw.
	protected class QueryDisplayGeneralizeOrderInformer implements Informer {
		@SuppressWarnings("unchecked")
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Cleared first so a failed query leaves an empty list and the empty-state hint
			// appears.
			mDisplayList.clear();
			if (ack == 1) {
				DnArrayAck<DisplayOrderBean> result = (DnArrayAck<DisplayOrderBean>) obj;
				if (result != null) {
					ArrayList<DisplayOrderBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						mDisplayList.addAll(displayList);
					}else {
						new WarningView().toast(AuditResultActivity.this, "查询记录不存在,请重新查询!");
					}
				}else {
					new WarningView().toast(AuditResultActivity.this, "查询有误,请重新查询!");
				}
			}else {
				new WarningView().toast(AuditResultActivity.this, ack, null);
			}
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}
	
	private class CancelOrderListener implements OrderCancelDialog.OrderConfirmListener{

		@Override
		public boolean onConfirm(String msg) {
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("orderId", mOrderId);
				jsonObj.put("time", GpsUtils.getDateTime());
				jsonObj.put("reason", msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopOrderCancelProtocol.getInstance().startUpNetDevelopOrder(jsonObj, new UpOrderCancelInformer());
			return true;
		}
	}
	
	private void queryDisplayList(DisplayPolicyBean bean){
		if (bean != null) {
			// The JSON carries the bean's policy id and mShopId; a null bean sends nothing.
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
}

/*
 * Shows the order records of one shop under one display policy and lets the user cancel orders
 * they placed. onCreate reads the shop id and the policy bean from the launching intent, builds
 * the title bar and a list with pull-to-refresh disabled, then sends one query.
 * QueryDisplayGeneralizeOrderInformer fills mDisplayList, which DisplayAdapter renders. A cancel
 * click stores the row's order id in mOrderId, CancelOrderListener sends the cancel request with
 * that id, and UpOrderCancelInformer closes the screen on success. showLoadingDialog and
 * cancelLoadingDialog share mProgressDialog, so at most one progress dialog is open at a time.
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

/***
 * 终端客情订单记录
 * */
@SuppressLint({"ResourceAsColor","InflateParams"}) 
public class AuditTerminalAdActivity extends UniversalUIActivity{
	protected PullToRefreshListView mPullRefreshListView; 
	// Non-null from showLoadingDialog until cancelLoadingDialog runs; the null check keeps a
	// second dialog from being opened while one exists.
	private Dialog mProgressDialog;//加载数据
	// Defaults to 0 when the intent has no ShopId extra; sent as shopId in the query.
	private int mShopId;
	private DisplayAdapter mDisplayAdapter;
	// Backing list for DisplayAdapter; it is cleared and refilled on each query reply.
	private List<DisplayOrderBean> mDisplayList = new ArrayList<DisplayOrderBean>();
	// Order id of the row whose cancel was last accepted; CancelOrderListener reads it later, so
	// it must be set before the cancel dialog is shown.
	private int mOrderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		// The layout must be set here before initPullListView looks up listview_result.
		initSubView();
		initPullListView();
		initData();
	}
	private void initData(){
		// The bean is null when the extra is absent, and queryDisplayList then sends nothing.
		DisplayPolicyBean bean = (DisplayPolicyBean) getIntent().getSerializableExtra("display_order_put");
			showLoadingDialog();
			queryDisplayList(bean);
	}
	
	
	private void initSubView(){
		// Sets the content layout and title; the back click only finishes the activity.
		initLayoutAndTitle(R.layout.display_register_activity, "\u7ec8\u7aef\u5ba2\u60c5\u8ba2\u5355\u8bb0\u5f55", "", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}

		}, null);
	}
	
	private void initPullListView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		((TextView)layout_order_null.findViewById(R.id.text_no_record_hint)).setText("\u6682\u65e0\u7ec8\u7aef\u5ba2\u60c5\u8ba2\u5355\u8bb0\u5f55\uff01");
		// The empty view appears whenever the adapter count is 0, including after a failed or
		// empty query.
		lv_order.setEmptyView(layout_order_null);
		mPullRefreshListView.setPullToRefreshEnabled(false);//屏蔽上拉下拉
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}
	
	protected void showLoadingDialog(){		
		if(null == mProgressDialog){
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
			// The back key dismisses the dialog, but the empty listener does nothing, so the
			// request still completes and its reply still updates the list.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
				}
			});
		}
	}
	private void cancelLoadingDialog(){
		if (null != mProgressDialog){
			mProgressDialog.cancel();
			// Reset to null so the next showLoadingDialog opens a fresh dialog.
			mProgressDialog = null;
		}
	}
	
	private void queryDisplayList(DisplayPolicyBean bean){
		if(bean != null){
			// Already shown by initData, so the null check makes this call a no-op on first load.
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				// The body is policyId and shopId; a JSONException is only printed and the request
				// is still sent with whatever was put.
				jsonObj.put("policyId", bean.getPolicyId());
				jsonObj.put("shopId", mShopId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopOrderQueryProtocol.getInstance().startNetDevelopOrder(jsonObj,new QueryDisplayGeneralizeOrderInformer());

		}

	}
	
	
	protected class QueryDisplayGeneralizeOrderInformer implements Informer
	{
		@Override
		public void informer(int ack, AppType obj) throws IOException
		{
			// Cleared first, so any non-success reply leaves the list empty and the empty view
			// shows.
			mDisplayList.clear();
			// An ack of 1 marks success; any other value is passed to the ack-based toast.
			if(ack == 1)
			{
				// Unchecked cast; the reply object is assumed to carry DisplayOrderBean items.
				DnArrayAck<DisplayOrderBean> result = (DnArrayAck<DisplayOrderBean>) obj;
				if(result != null){
					ArrayList<DisplayOrderBean> displayList = result.getData();
					if(displayList != null && displayList.size() > 0){
						mDisplayList.addAll(displayList);
					}else{
						new WarningView().toast(AuditTerminalAdActivity.this, "\u67e5\u8be2\u8bb0\u5f55\u4e0d\u5b58\u5728,\u8bf7\u91cd\u65b0\u67e5\u8be2!");
					}
				}else{
					new WarningView().toast(AuditTerminalAdActivity.this, "\u67e5\u8be2\u6709\u8bef,\u8bf7\u91cd\u65b0\u67e5\u8be2!");
				}
			}else{
				new WarningView().toast(AuditTerminalAdActivity.this, ack, null);
			}
			// Runs after every branch so the dialog closes whatever the reply was.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}
	
	
	class DisplayAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mDisplayList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mDisplayList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Row views are recycled, and the holder caches the four child lookups.
			if(null == convertView){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_2, null);
				holder = new ViewHolder();
				holder.tv_display_indate = (TextView) convertView.findViewById(R.id.tv_display_indate);
				holder.tv_policy_statue = (TextView) convertView.findViewById(R.id.tv_policy_statue);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				holder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(mDisplayList != null && mDisplayList.size() > 0){
				final DisplayOrderBean bean = mDisplayList.get(position);
				String statue = "\u5df2\u914d\u9001";
				int color = R.color.gray;
				int visibility = View.INVISIBLE;
				// States 0, 1 and 2 each get their own label. Only state 0 uses text_color and
				// shows the cancel button; the others are gray with the button invisible. Any
				// other state keeps the defaults, which match state 1.
				if(bean.getState() == 0){
					statue = "\u672a\u914d\u9001";
					color = R.color.text_color;
					visibility = View.VISIBLE;
				}else if(bean.getState() == 1){
					statue = "\u5df2\u914d\u9001";
					color = R.color.gray;
					visibility = View.INVISIBLE;
				}else if(bean.getState() == 2){
					statue = "\u5df2\u53d6\u6d88";
					color = R.color.gray;
					visibility = View.INVISIBLE;
				}
				// Prefixes a 1-based row number, so position 0 shows 1 before the create time.
				holder.tv_display_indate.setText((position+1)+"\u3001"+bean.getCreateTime());//订单日期
				holder.tv_policy_statue.setText(statue);
				holder.tv_policy_statue.setTextColor(getResources().getColor(color));
				holder.btn_cancel.setVisibility(visibility);
				// Listeners are rebound on every call because a recycled view may have belonged to
				// another row; the final bean keeps each closure tied to its own row.
				holder.btn_detail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(AuditTerminalAdActivity.this, NetDevelopOrderDetailActivity.class);
						intent.putExtra("display_order_put", bean);
						startActivity(intent);
					}
				});
				holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// 只能取消当前账号所下的订单
						if(bean.getPersonId() == PrefsSys.getUserId()){

							// Stored in the field because CancelOrderListener holds no reference
							// to the row.
							mOrderId = bean.getOrderId();
							OrderCancelDialog dialog = new OrderCancelDialog(AuditTerminalAdActivity.this, R.style.mDialogNoFrame,new CancelOrderListener(),false);
							dialog.show();
						}else{
							new WarningView().toast(AuditTerminalAdActivity.this, "\u53ea\u80fd\u53d6\u6d88\u5f53\u524d\u8d26\u53f7\u6240\u4e0b\u8ba2\u5355");
						}

					}
				});
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_display_indate,tv_policy_statue;
			Button btn_cancel,btn_detail;
		}
	} 
	
	private class CancelOrderListener implements OrderCancelDialog.OrderConfirmListener
	{
		@Override
		public boolean onConfirm(String orderCancleReason)
		{
				showLoadingDialog();
				JSONObject jsonObj = new JSONObject();
				try {
					// The body is orderId, time and reason; the time comes from
					// GpsUtils.getDateTime and the reason from the dialog.
					jsonObj.put("orderId", mOrderId);
					jsonObj.put("time", GpsUtils.getDateTime());
					jsonObj.put("reason", orderCancleReason);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UpNetDevelopOrderCancelProtocol.getInstance().startUpNetDevelopOrder(jsonObj, new UpOrderCancelInformer());
				return true;
		}
	}
	
	 class UpOrderCancelInformer implements Informer
		{
			@Override
			public void informer(int ack, AppType obj) throws IOException
			{
				// The dialog is closed before the reply is inspected, so it closes on every ack.
				cancelLoadingDialog();
				// Success needs both the transport ack and the inner result ack to be 1; a
				// transport ack other than 1 shows no toast.
				if(ack == 1 && obj instanceof DnAckWithId)
				{
					DnAckWithId result = (DnAckWithId) obj;
					if (result != null)
					{
						if (result.getAck() == 1)
						{
							new WarningView().toast(AuditTerminalAdActivity.this, result.getMsg());
							// The handler binds to the looper of the thread that delivers the
							// callback; finish runs 1500 ms later, after the toast has been
							// posted.
							Handler handler = new Handler();
							Runnable runnable = new Runnable(){
								@Override
								public void run() {
									finish();
								}
							};
							handler.postDelayed(runnable, 1500);
						}else{
							new WarningView().toast(AuditTerminalAdActivity.this, result.getMsg());
						}
						
					}
				}
			}
		}
}

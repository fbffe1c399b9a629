/*
 * Lists the orders placed for one shop under a given policy, and lets the user open an order's
 * details or cancel their own orders that are still marked 未配送. onCreate reads the shop id, builds
 * the list, and sends one query with the policy id and shop id.
 * QueryDisplayGeneralizeOrderInformer then refills mDisplayList and refreshes the adapter. A
 * cancel press stores the order id in mOrderId and opens a reason dialog, and CancelOrderListener
 * sends the cancel request. If the server accepts it, the shop is queried again so its local flags
 * update, and the screen closes after a short delay. mProgressDialog is one shared dialog that is
 * opened and closed across these requests.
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

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.deliverorder.untils.OrderCancelDialog;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.bean.NetDevelopOrderBean;
import com.zenvotec.crm.displaymanager.protocol.UpNetDevelopOrderCancelProtocol;
import com.zenvotec.crm.displaymanager.protocol.UpNetDevelopOrderQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.shopmanage.QueryDefinedShopProtocol;
import com.zenvotec.crm.shopmanage.ShopTempDB;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "InflateParams" }) 
public class NetDevelopOrderRecordActivity extends UniversalUIActivity{
	// Read from the "ShopId" intent extra, which defaults to 0. It is sent in both the order query
	// and the shop query, and it is the key for the local shop-flag updates.
	private int mShopId;
	/** 下拉刷新listview */
	protected PullToRefreshListView mPullRefreshListView;
	private DisplayAdapter mDisplayAdapter;/** 订单记录适配器 */
	// Cleared and refilled in place by the query callback, so the adapter always reads this same
	// list instance.
	private List<NetDevelopOrderBean> mDisplayList = new ArrayList<NetDevelopOrderBean>();/** 订单记录集合 */
	// Only one loading dialog exists at a time. showLoadingDialog creates it only when this field
	// is null, and cancelLoadingDialog sets it back to null.
	private Dialog mProgressDialog;/** 进度条 */
	// Holds the order chosen by the last cancel-button press until CancelOrderListener.onConfirm
	// reads it from the dialog.
	private int mOrderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		initSubView();
		initPullListView();
		// Must run after initPullListView, because the query callback calls notifyDataSetChanged
		// on mDisplayAdapter.
		initData();
	}

	private void initData() {
		// The policy id for the query comes from this bean. If the extra is absent,
		// queryDisplayList sends no request.
		DisplayRegisterBean bean = (DisplayRegisterBean)getIntent().getSerializableExtra("display_order_put");
		// queryDisplayList calls showLoadingDialog again, but the null check means only one dialog
		// is shown.
		showLoadingDialog();
		queryDisplayList(bean);		
	}
	/**
	 * 初始化控件
	 */
	private void initSubView() {
		initLayoutAndTitle(R.layout.display_register_activity,
				"终端客情订单记录", "", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);
	}

	/**
	 * 下拉加载控件
	 */
	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(
				R.layout.common_nodata_view, null);
		((TextView) layout_order_null.findViewById(R.id.text_no_record_hint))
				.setText("暂无终端客情订单记录！");
		// The empty view shows the no-record hint whenever mDisplayList is empty, including before
		// the first reply arrives.
		lv_order.setEmptyView(layout_order_null);
		// Pulling to refresh is disabled, so the list loads once each time the screen opens.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}
	/**
	 * 查询当前店铺详情
	 */
	private void QueryShopDetail(){
		// The search filter is an array of markId/value pairs. Here it holds a single pair that
		// matches on shop id, with the id sent as a string.
		JSONArray searchInfo = new JSONArray();	
		JSONObject obj = new JSONObject();		
		try {
			obj.put("markId", "shopId");
			obj.put("value", Integer.toString(mShopId));
			searchInfo.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// QueryShopInformer handles the reply. It saves the returned shops and syncs this shop's
		// flags.
		QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(4, searchInfo, new QueryShopInformer());
	}

	/**
	 * 展示加载条
	 */
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog
					.show(this, getResources().getString(R.string.please_wait),
							getResources().getString(R.string.loading));
			// Back can dismiss the dialog. The cancel listener is empty, so dismissing does not
			// stop the pending request.
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
						}
					});
		}
	}

	/**
	 * 取消加载进度条
	 */
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			// Resetting the field lets the next showLoadingDialog create a new dialog.
			mProgressDialog = null;
		}
	}

	/**
	 * 查询订单记录
	 */
	private void queryDisplayList(DisplayRegisterBean bean) {
		if (bean != null) {

			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", bean.getPolicyId());
				// The request body is {"policyId": ..., "shopId": ...}.
				jsonObj.put("shopId", mShopId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopOrderQueryProtocol.getInstance().startNetDevelopOrder(jsonObj,
					new QueryDisplayGeneralizeOrderInformer());
		}
	}
	/**
	 * 创建适配器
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
		class ViewHolder {
			TextView tv_display_indate;// 创建时间
			TextView tv_policy_statue;// 订单状态
			Button btn_cancel;//取消订单
			Button btn_detail;//详情
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.common_display_listview_item_2, null);
				holder = new ViewHolder();
				holder.tv_display_indate = (TextView) convertView
						.findViewById(R.id.tv_display_indate);
				holder.tv_policy_statue = (TextView) convertView
						.findViewById(R.id.tv_policy_statue);
				holder.btn_cancel=(Button)convertView.findViewById(R.id.btn_cancel);
				holder.btn_detail=(Button)convertView.findViewById(R.id.btn_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mDisplayList != null && mDisplayList.size() > 0) {
				final NetDevelopOrderBean bean = mDisplayList
						.get(position);
				// These defaults apply to any state outside 0 to 3: gray 已配送 text with the cancel
				// button hidden.
				String statue = "已配送";
				int statueColor = R.color.gray;
				int hidden = View.INVISIBLE;

				// Only state 0 leaves the cancel button visible. INVISIBLE keeps the button's
				// space, so every row keeps the same layout.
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
				} else if (bean.getState() == 3) {
					statue = "配送中";
					statueColor = R.color.gray;
					hidden = View.INVISIBLE;
				}
				// Rows are numbered from 1. For example, position 0 shows "1、" followed by the
				// create time.
				holder.tv_display_indate.setText((position + 1) + "、" + bean.getCreateTime());
				holder.tv_policy_statue.setText(statue);
				holder.tv_policy_statue.setTextColor(getResources().getColor(statueColor));
				holder.btn_cancel.setVisibility(hidden);
				// Listeners are set on every bind, because a recycled row would otherwise keep the
				// handler of the bean it showed before.
				holder.btn_detail.setOnClickListener(new View.OnClickListener() {
									
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(NetDevelopOrderRecordActivity.this, NetDevelopOrderDetailActivity.class);
						intent.putExtra("display_order_put", bean);
						startActivity(intent);					
					}
				});
				holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only the logged-in user, as read from PrefsSys, may cancel an order
						// whose person id matches their own. Anyone else gets a toast.
						if(bean.getPersonId() == PrefsSys.getUserId()){
							// The id must be stored before the dialog opens, because onConfirm
							// runs later and reads it from this field.
							mOrderId = bean.getOrderId();
							new OrderCancelDialog(NetDevelopOrderRecordActivity.this ,R.style.mDialogNoFrame, new CancelOrderListener(), true).show();						
						} else {
							new WarningView().toast(NetDevelopOrderRecordActivity.this, "只能取消当前账号所下订单");
						}
					}
				});
			}

			return convertView;
		}

	}
	/**
	 * 取消订单
	 * */
	private class CancelOrderListener implements OrderCancelDialog.OrderConfirmListener {

		@Override
		public boolean onConfirm(String content) {
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("orderId", mOrderId);
				// The cancel body holds orderId, the current time from GpsUtils.getDateTime, and
				// the reason text typed into the dialog.
				jsonObj.put("time", GpsUtils.getDateTime());
				jsonObj.put("reason", content);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopOrderCancelProtocol.getInstance().startUpNetDevelopOrder(
					jsonObj, new UpOrderCancelInformer());
			return true;
		}

	}

	class UpOrderCancelInformer implements Informer {
		@Override
		public void informer(int ack, AppType object) throws IOException {
			// The dialog is closed first, so it disappears whatever the outcome.
			cancelLoadingDialog();
			// Success needs both the callback ack and the returned DnAckWithId ack to equal 1. If
			// the inner ack differs, the server message is shown as a toast. If the outer ack
			// differs, nothing is shown.
			if (ack == 1) {
				if (object instanceof DnAckWithId) {
					DnAckWithId result = (DnAckWithId) object;
					if (result != null) {
						if (result.getAck() == 1) {
							// Reloads this shop from the server so its local register-policy and
							// sign flags are refreshed before the screen closes.
							QueryShopDetail();
							new WarningView().toast(NetDevelopOrderRecordActivity.this,
									result.getMsg());
							// Finishing is delayed by 1500 ms so the toast stays readable. The
							// list is not queried again because the screen closes.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									NetDevelopOrderRecordActivity.this.finish();
								}
							}, 1500);
						} else {
							new WarningView().toast(NetDevelopOrderRecordActivity.this,
									result.getMsg());
						}
					}
				}
			}
		}
	}
	/**
	 * 查询订单记录回调
	 */
	protected class QueryDisplayGeneralizeOrderInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The list is cleared first, so a failed or empty reply leaves it empty and the empty
			// view appears.
			mDisplayList.clear();
			if (ack == 1) {
				DnArrayAck<NetDevelopOrderBean> result = (DnArrayAck<NetDevelopOrderBean>) obj;
				if (result != null) {
					ArrayList<NetDevelopOrderBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						mDisplayList.addAll(displayList);
					} else {
						new WarningView().toast(NetDevelopOrderRecordActivity.this,
								"查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(NetDevelopOrderRecordActivity.this,
							"查询有误,请重新查询!");
				}
			} else {
				// A non-1 ack is passed to WarningView with no message text.
				new WarningView().toast(NetDevelopOrderRecordActivity.this, ack, null);
			}
			// Runs on every branch, so the dialog always closes and the list always redraws.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}

	}
	
	private class QueryShopInformer implements Informer{
 
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Failed or empty shop replies are dropped without any message.
			if (ack == 1) {
			   DnFormShopArray queryResult = (DnFormShopArray)obj;
			   if(queryResult != null){
				   ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
				   if ((queryList != null) && (queryList.size() > 0)) {
						//第一步：保存到数据库的临时店铺表中
						ShopTempDB.getInstance().saveShopsToDateBase(queryList);
						
						//第二步：更新当前店铺的政策登记状态和签约状态
						FormShop mFormShop = queryList.get(0);

						// Any value other than 1 is stored as 0, which means both local flags only
						// ever hold 0 or 1.
						if(mFormShop.getHaveRegisterPolicy() == 1){
							ShopDB.getInstance().updateShopRegisterPolicyState(mShopId,
									1);
						}else{
							ShopDB.getInstance().updateShopRegisterPolicyState(mShopId,
									0);
						}
						if(mFormShop.getHaveSign() == 1){
							ShopDB.getInstance().updateShopHaveSign(mShopId,
									1);
						}else{
							ShopDB.getInstance().updateShopHaveSign(mShopId,
									0);
						}

				   }
			   }
			}
		}
	}
	
}

/*
 * Shows a shop's registered display and fee flows in a paged pull-to-refresh list and routes each
 * row's buttons to follow-on screens or server queries by flow type. The list keeps only records
 * whose put state is 1 and whose state is 1. onCreate registers a "terminal_refresh" receiver,
 * reads ShopId, builds the list and calls loadData, which resets paging and calls
 * queryDisplayRegister; QueryDisplayInformer then fills mDisplayList, which the adapter reads
 * directly. Row clicks store the chosen row in mCurDisplayRegister and the mode in mIsTerminalShow
 * before an asynchronous query, and the reply handlers read those fields back. Cancelling a
 * terminal display runs through queryTermianlDetail, OrderCancelDialog, CancelOrderListener and
 * UpOrderCancelInformer, which reloads the list, refreshes the shop's local flags and broadcasts
 * "terminal_show_cancel".
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.deliverorder.untils.OrderCancelDialog;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.bean.NetDevelopCommodityBean;
import com.zenvotec.crm.displaymanager.bean.ShopGiftDetailBean;
import com.zenvotec.crm.displaymanager.bean.TerminalOrderBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.db.DisplayRegisterDB;
import com.zenvotec.crm.displaymanager.db.NetDevelopCommodityDB;
import com.zenvotec.crm.displaymanager.protocol.UpNetDevelopCommodityQueryProtocol;
import com.zenvotec.crm.displaymanager.protocol.UpShopGiftDetailQueryProtocol;
import com.zenvotec.crm.displaymanager.protocol.UpTerminalDisplayCancelProtocol;
import com.zenvotec.crm.displaymanager.protocol.UpTerminalQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.shopmanage.QueryDefinedShopProtocol;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:终端展示登记列表
 */
@SuppressLint({"ResourceAsColor", "InflateParams", "SimpleDateFormat"})
public class DisplayRegisterActivity extends UniversalUIActivity{
	// Paging window whose start and end go with every list query; full reloads replace it with a
	// fresh PageUtil so paging restarts from the first page.
	protected PageUtil mPage = new PageUtil();
	// True means the next list reply replaces the rows, false means it appends them; reload paths
	// set it true and only the pull-up "next page" path sets it false.
	private boolean isRefresh = true;
	// Shop id read from the "ShopId" extra, 0 when absent; it is sent with every request and
	// forwarded to every screen started from here.
	private int mShopId;
	private DisplayAdapter mDisplayAdapter;
	// Rows the adapter shows; only QueryDisplayInformer changes it, clearing it on refresh and
	// adding filtered rows.
	private List<DisplayRegisterBean> mDisplayList = new ArrayList<DisplayRegisterBean>();
	// Collects the shown rows with flow type 6 and put type 1; it is cleared and filled alongside
	// mDisplayList.
	private List<DisplayRegisterBean> mTempList = new ArrayList<DisplayRegisterBean>();
	protected PullToRefreshListView mPullRefreshListView;
	// Non-null from showLoadingDialog until cancelLoadingDialog, so a second showLoadingDialog
	// call while it is set shows no second dialog.
	private Dialog mProgressDialog;
	// Created with the activity on the main thread, so the delayed reload in loadData runs on the
	// UI thread.
	private Handler mHander = new Handler();
	private BaseDbIoProtocol mBaseDbIoProtocol;
	
	private Map<Integer, DisplayAdapter.ViewHolder> mHolderMap = new HashMap<Integer, DisplayAdapter.ViewHolder>(); 
	// Row that was clicked last; queryGiftList and queryTermianlDetail set it and the reply
	// handlers read it, so a second click before a reply arrives changes which row that reply acts
	// on.
	private DisplayRegisterBean mCurDisplayRegister;
	// Mode read by QueryTerminalDeatilInformer: 2 comes from the gift button and opens the check
	// screen, 3 comes from the detail button and leads to the cancel dialog.
	private int mIsTerminalShow;
	// Detail id taken from the terminal query reply and sent in the cancel request by
	// CancelOrderListener.
	private int mDetailId;
	
	// The receiver is registered before anything else so that the unregister in onDestroy always
	// has a matching registration; the loading dialog shown here is closed by QueryDisplayInformer
	// once the first page arrives.
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBroadCast();
		mShopId = getIntent().getIntExtra("ShopId", 0);
		initSubView();
		initPullListView();
		showLoadingDialog();
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerBroadCast in onCreate; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	// Full reload used by onCreate, onActivityResult, the broadcast receiver and a successful
	// cancel; it runs after 500 ms, starts at the first page with a page size of 50 and sets
	// isRefresh so the reply replaces the rows. It does not show the loading dialog itself.
	private void loadData(){
		mHander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isRefresh = true;
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(50);
				queryDisplayRegister();
			}
		}, 500);
	}
	
	private void initSubView() {
		initLayoutAndTitle(R.layout.display_register_activity, "", "", null, null);
	}
	
	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		mPullRefreshListView.setPullUpLabel(getString(R.string.lv_sliding_more));
		mPullRefreshListView.setPullUpReleaseLabel(getString(R.string.lv_release_more));
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		((TextView) layout_order_null.findViewById(R.id.text_no_record_hint)).setText("暂无执行流程！");
		lv_order.setEmptyView(layout_order_null);
		// Pull-down does the same reset as loadData, but at once and with the loading dialog
		// shown.
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				isRefresh = true;
				showLoadingDialog();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(50);
				queryDisplayRegister();
			}
			
		});
		// Pull-up appends the next page while PageUtil is not at its end; at the end it only
		// toasts and completes the refresh so the pull indicator stops.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				if(!mPage.getIsEnd()){
					isRefresh = false;
					mPage.nextPage();
					queryDisplayRegister();
				} else {
					new WarningView().toast(DisplayRegisterActivity.this,
							getString(R.string.lv_all_data_load));
					mDisplayAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
				
			}
			
		});
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}
	
	// Adapter over mDisplayList; item ids are plain positions, so they shift whenever the list is
	// reloaded.
	private class DisplayAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).
						inflate(R.layout.common_display_listview_item_1, null);
				holder = new ViewHolder();
				
				holder.tv_display_indate = (TextView)convertView.findViewById(R.id.tv_display_indate);
				holder.tv_policy_statue = (TextView)convertView.findViewById(R.id.tv_policy_statue);
				holder.tv_display_name = (TextView)convertView.findViewById(R.id.tv_display_name);
				holder.tv_put_statue = (TextView)convertView.findViewById(R.id.tv_put_statue);
				holder.tv_franchiser = (TextView)convertView.findViewById(R.id.tv_franchiser);
				holder.tv_brand = (TextView)convertView.findViewById(R.id.tv_brand);
				holder.tv_flow_type = (TextView)convertView.findViewById(R.id.tv_flow_type);
				holder.tv_put_money = (TextView)convertView.findViewById(R.id.tv_put_money);
				holder.btn_order = (Button)convertView.findViewById(R.id.btn_order);
				holder.btn_detail = (Button)convertView.findViewById(R.id.btn_detail);
				holder.btn_gift = (Button)convertView.findViewById(R.id.btn_gift);
			
				convertView.setTag(holder);
			}  else {
			    holder = (DisplayAdapter.ViewHolder) convertView.getTag();
		    }

			// With no rows the view is returned unfilled.
			if(mDisplayList == null || mDisplayList.size() <= 0 ){
				return convertView;
			}
			holder.btn_detail.setBackgroundResource(R.drawable.button_orange);
			final DisplayRegisterBean item = mDisplayList.get(position);
			// Flow type 6 is the only type that shows the gift button; put type 1 greys that
			// button and any other put type makes it green, but its click handler is the same
			// either way.
			switch(item.getFlowType()){
			case 6:
				holder.btn_gift.setVisibility(View.VISIBLE);
				holder.btn_detail.setVisibility(View.VISIBLE);
				holder.btn_order.setText(R.string.terminal_show_do);
				holder.btn_detail.setText(R.string.cancel_put);
				if(item.getPutType() == 1){
					holder.btn_gift.setBackgroundResource(R.drawable.button_normal);
					holder.btn_gift.setTextColor(getResources().getColor(R.color.gray));
				} else {
					holder.btn_gift.setBackgroundResource(R.drawable.button_green);
					holder.btn_gift.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			case 1:
				holder.btn_gift.setVisibility(View.GONE);
				holder.btn_detail.setVisibility(View.VISIBLE);
				holder.btn_order.setText(R.string.terminal_ad_check);
				holder.btn_detail.setText(R.string.display_unregister_detail);
				break;
			case 2:
				holder.btn_gift.setVisibility(View.GONE);
				holder.btn_detail.setVisibility(View.VISIBLE);
				holder.btn_order.setText(R.string.slotting_fee_check);
				holder.btn_detail.setText(R.string.display_unregister_detail);
				break;
			case 3:
				holder.btn_gift.setVisibility(View.GONE);
				holder.btn_detail.setVisibility(View.VISIBLE);
				holder.btn_order.setText(R.string.display_order);
				holder.btn_detail.setText(R.string.display_regisger_detail);
				break;
			case 5:
				holder.btn_gift.setVisibility(View.GONE);
				holder.btn_detail.setVisibility(View.VISIBLE);
				holder.btn_order.setText(R.string.super_gift_register);
				holder.btn_detail.setText(R.string.display_unregister_detail);
				break;
			}
			
			// Each date goes through changeDateFormat and the two are joined with "~", giving for
			// example "2020/01/01~2020/12/31".
			holder.tv_display_indate.setText(new StringBuilder(changeDateFormat(item.getStartDate())).append("~").
					append(changeDateFormat(item.getEndDate())).toString());
			holder.tv_policy_statue.setText(getPolicyStatue(item.getState()));
			holder.tv_display_name.setText(item.getName());
			holder.tv_put_money.setText(getPutStatue(item.getPutState()));
			holder.tv_put_money.setTextColor(getResources().getColor(R.color.text_color));
			// The fee-type part is "" when no fee type is found or its name is null or empty, and
			// otherwise the name plus "/". For flow type 6, fee type "X" and flow number "N1" this
			// gives "终端展示/X/N1", and with no fee type it gives "终端展示/N1".
			DisplayFlowTypeBean displayFlowType = DisplayFlowTypeDB.getInstance().getSinglefeeType(item.getFeeTypeId());
			String s = (displayFlowType == null? "" : (displayFlowType.getFeeType() == null? "" : (displayFlowType.getFeeType().length() == 0? "" : (new StringBuilder(String.valueOf(displayFlowType.getFeeType())).append("/"))))).toString();
			String flowType = (new StringBuilder(String.valueOf(getFlowType(item.getFlowType())))).append("/").append(s).append(item.getFlowNo()).toString();
			
			// 流程类型名称标红
			int location = flowType.indexOf("/");
			// The label from getFlowType is always followed by "/", so the first slash marks where
			// the name ends and the red span covers exactly the name; an unknown flow type gives
			// an empty name, location 0 and an empty span.
			SpannableStringBuilder builder = new SpannableStringBuilder(flowType); 
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan, 0, location, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_flow_type.setText(builder);
			holder.tv_franchiser.setText(item.getFranchiser());
			holder.tv_brand.setText(new StringBuilder(String.valueOf(item.getMarket())).append("/").append(item.getBrand()).toString());
	
			// Only state 1 proceeds: it sets mode 2 and queries the terminal detail, which can
			// open TerminalShowCheckActivity. States 2 to 4 only toast, and any other state does
			// nothing.
			holder.btn_gift.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(item.getState() == 1){
						mIsTerminalShow = 2;
						queryTermianlDetail(item);
					} else if(item.getState() == 2){
						new WarningView().toast(DisplayRegisterActivity.this, "活动核销中,不允许操作！");
					} else if(item.getState() == 3){
						new WarningView().toast(DisplayRegisterActivity.this, "活动核销完毕,不允许操作！");
					} else if(item.getState() == 4){
						new WarningView().toast(DisplayRegisterActivity.this, "活动已取消,不允许操作！");
					}
				}
			});
			
			// For state 1 the action depends on the flow type. Types 1 and 2 open their check
			// lists and pass the row under different extra keys. Type 3 first loads the gift
			// commodity list, type 5 first queries the gift detail, and type 6 opens the execute
			// screen with only the policy id.
			holder.btn_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(item.getState() == 1){
						Intent intent;
						switch(item.getFlowType()){
						case 1:
							Intent intent_ad = new Intent();
							intent_ad.setClass(DisplayRegisterActivity.this, TerminalAdCheckListActivity.class);
							intent_ad.putExtra("ShopId", mShopId);
							intent_ad.putExtra("terminal_data", item);
							DisplayRegisterActivity.this.startActivity(intent_ad);
							break;
						case 2:
							Intent intent_fee = new Intent();
							intent_fee.setClass(DisplayRegisterActivity.this, SlottingFeeCheckListActivity.class);
							intent_fee.putExtra("ShopId", mShopId);
							intent_fee.putExtra("display_order_put", item);
							DisplayRegisterActivity.this.startActivity(intent_fee);
							break;
						case 3:
							queryGiftList(item);
							break;
						case 5:
							querySuperGift(item);
							break;
						case 6:
							intent = new Intent();
							intent.setClass(DisplayRegisterActivity.this, TerminalShowExcuteActivity.class);
							intent.putExtra("ShopId", mShopId);
							intent.putExtra("policy_id", item.getPolicyId());
							DisplayRegisterActivity.this.startActivity(intent);
							break;
						}
					} else if(item.getState() == 2){
						new WarningView().toast(DisplayRegisterActivity.this, "活动核销中,不允许操作！");
					} else if(item.getState() == 3){
						new WarningView().toast(DisplayRegisterActivity.this, "活动核销完毕,不允许操作！");
					} else if(item.getState() == 4){
						new WarningView().toast(DisplayRegisterActivity.this, "活动已取消,不允许操作！");
					}
					
				}
			});
			
			// For state 1, flow types 1, 2, 3 and 5 open detail screens with the row under
			// "display_order_put". Type 6 sets mode 3 and queries the terminal detail, and that
			// reply decides whether the cancel dialog appears.
			holder.btn_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(item.getState() == 1){
						Intent intent;
						switch(item.getFlowType()){
						case 1:
							Intent intent_ad = new Intent();
							intent_ad.setClass(DisplayRegisterActivity.this, TerminalAdPutDetailActivity.class);
							intent_ad.putExtra("display_order_put", item);
							intent_ad.putExtra("ShopId", mShopId);
							DisplayRegisterActivity.this.startActivity(intent_ad);
							break;
						case 2:
							Intent intent_fee = new Intent();
							intent_fee.setClass(DisplayRegisterActivity.this, SlottingFeePutDetailActivity.class);
							intent_fee.putExtra("display_order_put", item);
							intent_fee.putExtra("ShopId", mShopId);
							DisplayRegisterActivity.this.startActivity(intent_fee);
							break;
						case 3:
							intent = new Intent();
							intent.setClass(DisplayRegisterActivity.this, NetDevelopOrderRecordActivity.class);
							intent.putExtra("display_order_put", item);
							intent.putExtra("ShopId", mShopId);
							DisplayRegisterActivity.this.startActivity(intent);
							break;
						case 5:
							Intent intent_super = new Intent();
							intent_super.setClass(DisplayRegisterActivity.this, SuperGiftPutDetailActivity.class);
							intent_super.putExtra("display_order_put", item);
							intent_super.putExtra("ShopId", mShopId);
							DisplayRegisterActivity.this.startActivity(intent_super);
							break;
						case 6:
							mIsTerminalShow = 3;
							queryTermianlDetail(item);
							break;
						}
					} else if(item.getState() == 2){
						new WarningView().toast(DisplayRegisterActivity.this, "活动核销中,不允许操作！");
					} else if(item.getState() == 3){
						new WarningView().toast(DisplayRegisterActivity.this, "活动核销完毕,不允许操作！");
					} else if(item.getState() == 4){
						new WarningView().toast(DisplayRegisterActivity.this, "活动已取消,不允许操作！");
					}
				}
			});
			
			return convertView;
		}
			
		/**
		 * Row views looked up once at inflation and reused on later binds of the same view.
		 */
		class ViewHolder {
			TextView tv_display_indate;
			TextView tv_policy_statue;
			TextView tv_display_name;
			TextView tv_put_statue;
			TextView tv_franchiser;
			TextView tv_brand;
			TextView tv_flow_type;
			TextView tv_put_money;
			Button btn_order;
			Button btn_detail;
			Button btn_gift;
		}
	}
		
	/**
	 * 商超赠品明细查询
	 */
	private void querySuperGift(DisplayRegisterBean bean){
		// A null row sends nothing. A JSONException is only printed, and the request is still sent
		// with whatever fields were put.
		if(bean != null){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", bean.getPolicyId());
				jsonObj.put("shopId", mShopId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpShopGiftDetailQueryProtocol.getInstance().startUpShopGiftDetailQuery(jsonObj, new QueryShopGiftDetailInformer());
		}
	}
	
	// Opens CheckStoreGroupActivity with Type 19 and the detail id of the first returned record
	// only when the reply is ack 1 with at least one record; any other reply is ignored without a
	// message.
	protected class QueryShopGiftDetailInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws java.io.IOException {
			if (ack == 1) {
				@SuppressWarnings("unchecked")
				DnArrayAck<ShopGiftDetailBean> result = (DnArrayAck<ShopGiftDetailBean>) obj;
				if (result != null) {
					ArrayList<ShopGiftDetailBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						Intent intent_super = new Intent(DisplayRegisterActivity.this, CheckStoreGroupActivity.class);
						intent_super.putExtra("Type", 19);
						intent_super.putExtra("ShopId", mShopId);
						intent_super.putExtra("detail_id", displayList.get(0).getDetailId());
						DisplayRegisterActivity.this.startActivity(intent_super);
					}
				}
			}
		}
	}
			
	// Parses the date string to milliseconds with GpsUtils.dateString2Long2, then formats it as
	// yyyy/MM/dd with a new SimpleDateFormat on each call.
	private String changeDateFormat(String date){
		long temp_date = GpsUtils.dateString2Long2(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");  
		return formatter.format(new Date(temp_date));
	}
		
	/**
	 * 网点开发商品查询
	 */
	private void queryGiftList(DisplayRegisterBean bean){
		// The row is stored so that the reply handler can forward it to the next screen.
		if(bean != null){
			mCurDisplayRegister = bean;
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", bean.getPolicyId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopCommodityQueryProtocol.getInstance().startUpNetDevelopCommodity(jsonObj, new QueryDisplayCommodityQueryInformer());
		}
	}
	
	// On a non-empty reply, it clears the local commodity table, saves the new records, then
	// starts CheckStoreGroupActivity with Type 15 under request code 100. When that screen
	// returns, onActivityResult reloads the list. An empty or failed reply leaves the table as it
	// was and starts nothing.
	protected class QueryDisplayCommodityQueryInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws java.io.IOException {
			if (ack == 1) {
				@SuppressWarnings("unchecked")
				DnArrayAck<NetDevelopCommodityBean> result = (DnArrayAck<NetDevelopCommodityBean>) obj;
				if (result != null) {
					ArrayList<NetDevelopCommodityBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						NetDevelopCommodityDB.getInstance().clearTableData();
						NetDevelopCommodityDB.getInstance().saveDisplayCommodity(displayList);
						Intent intent = new Intent(DisplayRegisterActivity.this, CheckStoreGroupActivity.class);
						intent.putExtra("Type", 15);
						intent.putExtra("ShopId", mShopId);
						intent.putExtra("display_order_put", mCurDisplayRegister);
						DisplayRegisterActivity.this.startActivityForResult(intent, 100);
					}
				}
			}
		}
	}
	
	// Maps a flow-type code to its label; codes without a case, 4 among them, give "".
	public static String getFlowType(int statue) {
		String str_statue = "";
		switch (statue) {
		case 1:
			str_statue = "终端广告";
			break;
		case 2:
			str_statue = "进场费";
			break;
		case 3:
			str_statue = "终端客情";
			break;
		case 5:
			str_statue = "商超赠品费用";
			break;
		case 6:
			str_statue = "终端展示";
			break;
		}
		return str_statue;
	}
	
	// Codes without a case fall back to "待核销", the same label as code 1.
	public static String getPolicyStatue(int statue) {
		String str_statue = "待核销";
		switch (statue) {
		case 1:
			str_statue = "待核销";
			break;
		case 2:
			str_statue = "核销中";
			break;
		case 3:
			str_statue = "核销完毕";
			break;
		case 4:
			str_statue = "已取消";
			break;
		}
		return str_statue;
	}
	
	// Maps put states 0, 1 and 2 to their labels; any other code gives "".
	public static String getPutStatue(int statue) {
		String str_statue = "";
		switch (statue) {
		case 0:
			str_statue = "未投放";
			break;
		case 1:
			str_statue = "已投放";
			break;
		case 2:
			str_statue = "已取消";
			break;
		}
		return str_statue;
	}
	
	// The dialog can be cancelled with back, and the empty cancel listener only hides it. The
	// field stays set, so no new dialog appears until a reply calls cancelLoadingDialog.
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(DisplayRegisterActivity.this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					});
		}
	}
	
	private void cancelLoadingDialog(){
		if(mProgressDialog != null){
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	// Any result for request 100, the commodity screen started in
	// QueryDisplayCommodityQueryInformer, triggers a full reload whatever the result code.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 100){
			loadData();
		}
	}
	
	// Lets other screens force a reload by broadcasting "terminal_refresh" while this activity is
	// alive.
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("terminal_refresh")){
				loadData();
			}
		}
	};
	
	private void registerBroadCast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("terminal_refresh");
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	// Queries this shop with the single search filter shopId = mShopId and search type 4; a
	// non-empty reply is saved into ShopTempDB by the outer QueryShopInformer.
	private void QueryShopDetail() {
		JSONArray searchInfo = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("markId", "shopId");
			obj.put("value", Integer.toString(mShopId));
			searchInfo.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(4, searchInfo,
				new QueryShopInformer());
	}
	
	private class QueryShopInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if (ack == 1) {
				DnFormShopArray queryResult = (DnFormShopArray)obj;
				if (queryResult != null) {
					ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
					if (queryList != null && queryList.size() > 0) {
						ShopTempDB.getInstance().saveShopsToDateBase(queryList);
					}
				}
			}
		}
	}
	
	// A new protocol object and informer are made on each call; the reply, with the shop id and
	// current page window, is handled by QueryDisplayInformer.
	public void queryDisplayRegister(){
		mBaseDbIoProtocol = new BaseDbIoProtocol("M_ShopRegisterQuery", new QueryDisplayInformer());
		mBaseDbIoProtocol.startDbBaseProcess(mShopId, mPage.getStart(), mPage.getEnd());
	}
	
	protected class QueryDisplayInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws java.io.IOException {
			// The lists are cleared before the ack is checked, so a refresh that fails leaves the
			// list empty rather than showing the old rows.
			if (isRefresh) {
				mDisplayList.clear();
				mTempList.clear();
			}

			if (ack == 1) {
				if (obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol) obj;
					String resultStr = result.getResult();
					if (result.getAck() == 1 && resultStr != null
							&& resultStr.length() > 0) {
						List<DisplayRegisterBean> displayRegister = new ArrayList<DisplayRegisterBean>();
						// The parser fills displayRegister with the page's records and returns the
						// total count reported for the query.
						int mTotalCount = DisplayRegisterDB.getInstance()
								.parserDisplayRegister(ack, resultStr,
										displayRegister, mShopId);
						// 只显示已投放且待核销的记录
						for (DisplayRegisterBean displayRegisterBean : displayRegister) {
							// Rows that are put (put state 1) and pending (state 1) are shown, and
							// the shown type 6 rows with put type 1 are also collected in
							// mTempList.
							if(displayRegisterBean.getPutState() == 1 && displayRegisterBean.getState() == 1){
								mDisplayList.add(displayRegisterBean);
								if(displayRegisterBean.getFlowType() == 6 && displayRegisterBean.getPutType() == 1){
									mTempList.add(displayRegisterBean);
								}
							}
						}
						// The end check uses the reported total, not the filtered row count. For
						// example, a total of 30 with a page end of 50 marks the end, so the next
						// pull-up only toasts.
						if (mTotalCount <= mPage.getEnd()) {
							mPage.toEnd(mTotalCount);
						}
					} else {
						new WarningView().toast(DisplayRegisterActivity.this,
								"查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(DisplayRegisterActivity.this,
							"查询有误,请重新查询!");
				}
			} else {
				// WarningView gets the failing ack code and no message text.
				new WarningView().toast(DisplayRegisterActivity.this, ack, null);
			}

			// These steps run whatever the outcome, so the dialog closes, the pull indicator stops
			// and the list redraws even after an error.
			cancelLoadingDialog();
			mPullRefreshListView.onRefreshComplete();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}
	
	// Callers must set mIsTerminalShow before this call, because the reply handler branches on it.
	private void queryTermianlDetail(DisplayRegisterBean bean) {
		mCurDisplayRegister = bean;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("policyId", bean.getPolicyId());
			jsonObj.put("shopId", mShopId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpTerminalQueryProtocol.getInstance().startmUpTerminalQuery(jsonObj, new QueryTerminalDeatilInformer());
	}
	
	protected class QueryTerminalDeatilInformer implements Informer {
		@SuppressWarnings("unchecked")
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Only the first returned record is checked. Award type 2 allows the action and any
			// other type toasts "现金签收". In mode 3 a record whose gift is already sent blocks the
			// cancel; otherwise its detail id is kept and the cancel dialog opens. Mode 2 opens
			// the check screen for the stored row's policy id.
			if (ack == 1) {
				DnArrayAck<TerminalOrderBean> result = (DnArrayAck<TerminalOrderBean>) obj;
				if (result != null) {
					ArrayList<TerminalOrderBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						if(displayList.get(0).getAwardType() == 2){
							if(mIsTerminalShow == 3){
								if(displayList.get(0).getIsSendGift() == 1){
									new WarningView().toast(DisplayRegisterActivity.this, "已签收赠品,不允许取消！");
								} else {
									mDetailId = displayList.get(0).getDetailId();
									new OrderCancelDialog(DisplayRegisterActivity.this, R.style.mDialogNoFrame,
											new CancelOrderListener(), true).show();
								}
							} else if (mIsTerminalShow == 2){
								Intent intent = new Intent();
								intent.setClass(DisplayRegisterActivity.this, TerminalShowCheckActivity.class);
								intent.putExtra("ShopId", mShopId);
								intent.putExtra("policy_id", mCurDisplayRegister.getPolicyId());
								DisplayRegisterActivity.this.startActivity(intent);
							}
						} else {
							new WarningView().toast(DisplayRegisterActivity.this, "现金签收,不允许操作！");
						}
					}
				}
			}
		}
	}
	
	// onConfirm shows the loading dialog and sends the detail id, shop id, the reason typed in the
	// dialog and the current time; UpOrderCancelInformer later closes the dialog.
	private class CancelOrderListener implements OrderCancelDialog.OrderConfirmListener {

		@Override
		public boolean onConfirm(String content) {
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("detailId", mDetailId);
				jsonObj.put("shopId", mShopId);
				jsonObj.put("reason", content);
				jsonObj.put("time", GpsUtils.getDateTime());
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			UpTerminalDisplayCancelProtocol.getInstance().startUpOperTaskState(jsonObj, new UpOrderCancelInformer());
			return true;
		}
	}

	// The loading dialog is closed first on every reply. On success it toasts the server message,
	// refreshes the shop record, reloads the list and broadcasts "terminal_show_cancel"; on a
	// server-side failure it only toasts the message.
	class UpOrderCancelInformer implements Informer {
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId) obj;
				if (result != null) {
					if (result.getAck() == 1) {
						new WarningView().toast(DisplayRegisterActivity.this, result.getMsg());
						QueryShopDetail();
						loadData();
						DisplayRegisterActivity.this.sendBroadcast(new Intent("terminal_show_cancel"));
					} else {
						new WarningView().toast(DisplayRegisterActivity.this, result.getMsg());
					}
				}
			}
		}
		
		/**
		 * Same query as the outer QueryShopDetail, but QueryShopInformer here resolves to the
		 * nested class below, which also updates the shop's flags in ShopDB.
		 */
		private void QueryShopDetail() {
			JSONArray searchInfo = new JSONArray();
			JSONObject obj = new JSONObject();
			try {
				obj.put("markId", "shopId");
				obj.put("value", Integer.toString(mShopId));
				searchInfo.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(4, searchInfo,
					new QueryShopInformer());
		}
		
		private class QueryShopInformer implements Informer {
			public void informer(int ack, AppType obj) throws IOException {
				// After saving the shops, only the first shop's flags are copied: a value of 1
				// writes 1 and any other value writes 0, for both the register-policy and sign
				// states.
				if (ack == 1) {
		    		DnFormShopArray queryResult = (DnFormShopArray)obj;
					if (queryResult != null) {
						ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
						if (queryList != null && queryList.size() > 0) {
							ShopTempDB.getInstance().saveShopsToDateBase(queryList);
					        FormShop mFormShop = queryList.get(0);
				            if(mFormShop.getHaveRegisterPolicy() == 1)
				            	ShopDB.getInstance().updateShopRegisterPolicyState(mShopId, 1);
				            else
				            	ShopDB.getInstance().updateShopRegisterPolicyState(mShopId, 0);
				            if(mFormShop.getHaveSign() == 1)
			            		ShopDB.getInstance().updateShopHaveSign(mShopId, 1);
					        else
					        	ShopDB.getInstance().updateShopHaveSign(mShopId, 0);
						}
					}
				}
			}
		}
	}
}

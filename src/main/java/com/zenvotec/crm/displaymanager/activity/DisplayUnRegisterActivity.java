/*
 * Shows a paged, pull-to-refresh list of a shop's display entries fetched by a remote query,
 * keeping only entries that pass a local filter. Loading starts half a second after creation,
 * after any child activity returns, and when a "terminal_show_cancel" broadcast arrives; each of
 * these resets paging and replaces the list. Pull-down also resets the list, while pull-up
 * requests the next 50-row page and appends it. QueryDisplayInformer handles every query answer:
 * it fills the shared mDisplayList that DisplayAdapter reads, closes the loading dialog and ends
 * the refresh gesture. Each row's detail button opens a detail screen chosen by the entry's flow
 * type.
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

import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.db.DisplayRegisterDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "ResourceAsColor", "InflateParams", "SimpleDateFormat" })
public class DisplayUnRegisterActivity extends UniversalUIActivity {
	protected PullToRefreshListView mPullRefreshListView;
	// Paging window sent with each query; a fresh instance is created on every reset, so pull-up's
	// nextPage continues from the last reset.
	protected PageUtil mPage = new PageUtil();
	private DisplayAdapter mDisplayAdapter;
	private BaseDbIoProtocol mBaseDbIoProtocol;
	// True means the next answer replaces mDisplayList and false means it appends; it is set
	// before each query because the informer reads it when the answer arrives.
	private boolean isRefresh = true;
	// Written only in the answer callback, which then calls notifyDataSetChanged so the adapter
	// sees the new contents.
	private List<DisplayRegisterBean> mDisplayList = new ArrayList<DisplayRegisterBean>();
	// Read from the "ShopId" extra, defaulting to 0; it is sent as the first query argument and
	// passed on to the detail screens.
	private int mShopId;
	// Non-null only while a dialog is open, so showLoadingDialog does nothing if one already
	// exists.
	private Dialog mProgressDialog; 
	private Handler mHander = new Handler();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the first load and unregistered in onDestroy, so the pair stays
		// balanced.
		registerBroadCast();
		mShopId = getIntent().getIntExtra("ShopId", 0);
		initSubView();
        initPullListView();
		loadData();
	}
	
	private void registerBroadCast(){
		IntentFilter filter = new IntentFilter();  
		filter.addAction("terminal_show_cancel");
        registerReceiver(mBroadcastReceiver, filter); 
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	private void loadData(){
		// The initial and reload paths wait 500 ms and show no loading dialog; only pull-down
		// shows one.
		mHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				// A new PageUtil clears any end marker left by an earlier last page.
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
        ((TextView)layout_order_null.findViewById(R.id.text_no_record_hint)).setText("暂无执行流程！");
        lv_order.setEmptyView(layout_order_null);
        
        mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down sets replace mode before querying from the first page.
                isRefresh = true;
                showLoadingDialog();
	    		mPage = new PageUtil();
	    		mPage.toStart();
	    		mPage.setPageSize(50);
	    		queryDisplayRegister();
            }
        });
        
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
				// Once the end is marked, pull-up sends no query; it only shows a toast and stops
				// the refresh indicator.
				if(!mPage.getIsEnd()) {
					isRefresh = false;
					// Append mode is set, so this page's rows are added after the rows already
					// shown.
					mPage.nextPage();
					queryDisplayRegister(); 
				}
				else {
					new WarningView().toast(DisplayUnRegisterActivity.this, getString(R.string.lv_all_data_load));
	               	mDisplayAdapter.notifyDataSetChanged();
	               	mPullRefreshListView.onRefreshComplete();
				} 
            }
        });
        
        mDisplayAdapter = new DisplayAdapter();
        lv_order.setAdapter(mDisplayAdapter);
	}
	
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.loading));
			// Cancelling hides the dialog but does not stop the query; the field stays set until
			// cancelLoadingDialog runs from the answer.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}
	
	private void cancelLoadingDialog() {
		if( mProgressDialog != null ) {
			mProgressDialog.cancel();
			// Clearing the field lets the next showLoadingDialog create a new dialog.
			mProgressDialog = null;
		}
	}
	
	private String changeDateFormat(String date){
		// The date string is parsed to epoch milliseconds by the same helper the informer uses,
		// then reformatted as yyyy/MM/dd.
		long temp_date = GpsUtils.dateString2Long2(date);
        SimpleDateFormat   formatter   =   new   SimpleDateFormat   ( "yyyy/MM/dd" );
        return formatter.format(new Date(temp_date));
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every return from a child screen triggers a reload, whatever the request code or result.
		loadData();
	}
	
	public void queryDisplayRegister() {
		// Each query uses a new protocol object with its own informer and sends the shop id and
		// the current window's start and end.
		mBaseDbIoProtocol = new BaseDbIoProtocol("M_ShopRegisterQuery", new QueryDisplayInformer());
		mBaseDbIoProtocol.startDbBaseProcess(mShopId, mPage.getStart(), mPage.getEnd());
	}
	
	class DisplayAdapter extends BaseAdapter{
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
			if( convertView == null ) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_1, null);
				holder = new ViewHolder();
				holder.tv_display_indate = (TextView) convertView.findViewById(R.id.tv_display_indate);
				holder.tv_policy_statue = (TextView) convertView.findViewById(R.id.tv_policy_statue);
				holder.tv_display_name = (TextView) convertView.findViewById(R.id.tv_display_name);
				holder.tv_put_statue = (TextView) convertView.findViewById(R.id.tv_put_statue);
				holder.tv_franchiser = (TextView) convertView.findViewById(R.id.tv_franchiser);
				holder.tv_flow_type = (TextView) convertView.findViewById(R.id.tv_flow_type);
				holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
				holder.btn_order = (Button) convertView.findViewById(R.id.btn_order);
				holder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
				holder.tv_put_money = (TextView) convertView.findViewById(R.id.tv_put_money);
				holder.tv_put_require = (TextView) convertView.findViewById(R.id.tv_put_require);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if (mDisplayList != null && mDisplayList.size() > 0) {
				// The order button is always hidden in this list.
				holder.btn_order.setVisibility(View.INVISIBLE);
				final DisplayRegisterBean item = mDisplayList.get(position);
				holder.tv_display_indate.setText(new StringBuilder(changeDateFormat(item.getStartDate())).append("~").append(changeDateFormat(item.getEndDate())).toString());
				holder.tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(item.getState()));
				holder.tv_display_name.setText(item.getName());
				holder.tv_put_money.setText(DisplayRegisterActivity.getPutStatue(item.getPutState()));
				holder.tv_put_money.setTextColor(getResources().getColor(R.color.text_color));
				holder.tv_put_require.setText(new StringBuilder(getResources().getString(R.string.policy_des)).append(item.getContent()).toString());
				DisplayFlowTypeBean displayFlowType = DisplayFlowTypeDB.getInstance().getSinglefeeType(item.getFeeTypeId());
				// s is the fee type followed by "/", or empty if there is no fee type bean or its
				// fee type is null or empty.
				String s = displayFlowType == null ? "" :(displayFlowType.getFeeType() == null ? "" : (displayFlowType.getFeeType().length() == 0 ? "" : new StringBuilder(String.valueOf(displayFlowType.getFeeType())).append("/").toString()));
				// For example, flow label "A", fee type "B" and flow number 12 give "A/B/12";
				// without a fee type the result is "A/12".
				String flowType = new StringBuilder(String.valueOf(DisplayRegisterActivity.getFlowType(item.getFlowType()))).append("/").append(s).append(item.getFlowNo()).toString(); 
				// The first "/" ends the flow label, so only that label is colored red.
				int location = flowType.indexOf("/");
				SpannableStringBuilder builder = new SpannableStringBuilder(flowType);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED); 
				builder.setSpan(redSpan, 0, location, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_flow_type.setText(builder);
				holder.tv_franchiser.setText(item.getFranchiser());
				holder.tv_brand.setText(new StringBuilder(String.valueOf(item.getMarket())).append("/").append(item.getBrand()).toString());
				// The listener is set again on every bind, so a recycled row opens its current
				// item.
				holder.btn_detail.setOnClickListener(new View.OnClickListener() {
					@Override
			        public void onClick(View arg0) {
						Intent intent = new Intent();
						// The informer keeps only flow types 3 and 6, so one of these two cases
						// always matches.
						switch (item.getFlowType()) {
						case 3:
							intent.setClass(DisplayUnRegisterActivity.this, NetDevelopPutDetailActivity.class);
							break;
						case 6:
							intent.setClass(DisplayUnRegisterActivity.this, TerminalShowPutDetailActivity.class);
		                    break;
						}
						intent.putExtra("display_order_put", item);
						intent.putExtra("ShopId", mShopId);
						// Request code 100; onActivityResult reloads the list when the screen
						// returns.
						startActivityForResult(intent, 100);
			        }
			    });
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_display_indate,tv_display_name,tv_policy_statue,tv_put_statue,tv_franchiser,tv_flow_type,tv_brand,tv_put_money,tv_put_require;
			Button btn_order, btn_detail;
		}
		
	}

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
	    public void onReceive(Context context, Intent intent) {
            
	        if (intent.getAction().equals("terminal_show_cancel"))
	        {
	        	loadData();
	        }
	    }
    };
	
	protected class QueryDisplayInformer implements Informer{

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The list is cleared before ack is checked, so a failed refresh leaves the list
			// empty.
			if(isRefresh) {
               	mDisplayList.clear();
			}
			if( ack == 1 ) {
				if(obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol)obj;
					int mTotalCount = 0;
					String resultStr = result.getResult();
					if(result.getAck() == 1 && resultStr != null && resultStr.length() > 0) {
						List<DisplayRegisterBean> displayUnRegister = new ArrayList<DisplayRegisterBean>();
						// The parser fills displayUnRegister and returns a count that is later
						// compared with the page end.
						mTotalCount = DisplayRegisterDB.getInstance().parserDisplayRegister(ack, resultStr, displayUnRegister,mShopId);
						if(displayUnRegister.size() > 0){
							for (DisplayRegisterBean displayRegisterBean : displayUnRegister) {
								// Today passes through the same string conversion as the entry
								// dates before it is compared with them.
								long curDate = GpsUtils.dateString2Long2(GpsUtils.dateLong2String(GpsUtils.getCurDateLong()));
								long startDate = GpsUtils.dateString2Long2(displayRegisterBean.getStartDate());
								long endDate = GpsUtils.dateString2Long2(displayRegisterBean.getEndDate());
								// keep entries whose period overlaps the 45 days before or after today
								long beforeCurDate = curDate - 45L * 24 * 60 * 60 * 1000;
								// The L suffix keeps the arithmetic in long: 45 × 86,400,000 =
								// 3,888,000,000, which is larger than the int maximum of
								// 2,147,483,647.
								long laterCurDate = curDate + 45L * 24 * 60 * 60 * 1000;
								// An entry is kept when its flow type is 3 or 6, state is 1, put
								// state is 0, and its period overlaps the window: its start or end
								// falls inside the window, or either window edge falls inside its
								// period. For example, a period running from 100 days ago to 100
								// days ahead has neither date in the window, but the window start
								// lies inside it, so it is kept.
								if((displayRegisterBean.getFlowType() == 3 || displayRegisterBean.getFlowType() == 6) && (displayRegisterBean.getState() == 1) && (displayRegisterBean.getPutState() == 0) && ((beforeCurDate <= startDate && startDate <= laterCurDate) || (beforeCurDate <= endDate && endDate <= laterCurDate) || (startDate <= beforeCurDate && beforeCurDate <= endDate) || (startDate <= laterCurDate && laterCurDate <= endDate))){
									mDisplayList.add(displayRegisterBean);
								}
							}
						}
						// When the reported count fits within the current window's end, the page
						// is marked as the last one so pull-up stops querying. Filtering happens
						// after paging, so a page can show fewer than 50 rows.
						if( mTotalCount <= mPage.getEnd() ) {
	                		mPage.toEnd(mTotalCount);
	                	}
					}
					else {
						// This branch runs when the inner ack is not 1 or the result string is
						// null or empty.
						new WarningView().toast(DisplayUnRegisterActivity.this, "查询记录不存在,请重新查询!");
					}
				}
				else {
					new WarningView().toast(DisplayUnRegisterActivity.this, "查询有误,请重新查询!");
				}
			}
			else {
				// An outer ack other than 1 is passed to the toast as a code.
				new WarningView().toast(DisplayUnRegisterActivity.this, ack, null);
			}
			// Runs after every branch, so the dialog and the pull indicator always close and the
			// list redraws.
			cancelLoadingDialog();
			mPullRefreshListView.onRefreshComplete();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}

}

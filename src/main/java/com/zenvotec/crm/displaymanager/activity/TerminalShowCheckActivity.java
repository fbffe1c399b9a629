/*
 * Shows the terminal display orders of one shop under one policy, as fetched from the server, and
 * lets the user open gift signing for orders not yet signed. onCreate reads the shop and policy
 * ids and runs queryTermianlDetail, which shows a loading dialog and sends both ids through
 * UpTerminalQueryProtocol. QueryTerminalDeatilInformer replaces the contents of mDisplayList with
 * the result, closes the dialog and refreshes DisplayAdapter, which renders that same list.
 * Returning from TerminalShowGiftSignActivity with request code 100 repeats the query so signed
 * rows update.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.TerminalOrderBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpTerminalQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 终端展示验收Activity
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class TerminalShowCheckActivity extends UniversalUIActivity {
	
	/**列表View*/
	protected PullToRefreshListView mPullRefreshListView;
	// Shared between DisplayAdapter, which reads it, and the informer, which clears and refills
	// it; it is never reassigned, so the adapter always sees the current contents.
	private List<TerminalOrderBean> mDisplayList = new ArrayList<TerminalOrderBean>();
	private DisplayAdapter mDisplayAdapter;
	private int mShopId;
	private Dialog mProgressDialog; //进度对话框
	private int mPolicyId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		// Both ids default to 0 when their extras are absent.
		mPolicyId = getIntent().getIntExtra("policy_id", 0);
		initSubView();
		initPullListView();
		initData();
	}
	
	private void initData() {
		queryTermianlDetail(); //联网得到终端订单信息	
	}

	private void initSubView() {
		initLayoutAndTitle(R.layout.terminal_show_check_activity, "终端展示验收", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TerminalShowCheckActivity.this.finish();
			}
		}, null);
	}
    
	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		View layout_order_null = getLayoutInflater().inflate(R.layout.common_nodata_view, null);
		((TextView)layout_order_null.findViewById(R.id.text_no_record_hint)).setText("暂无记录！");
		lv_order.setEmptyView(layout_order_null);
		// Pull-to-refresh is off, so the list reloads only through queryTermianlDetail.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
		
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				TerminalOrderBean bean = (TerminalOrderBean)arg0.getAdapter().getItem(arg2);
				// Only orders whose isSendGift is 0 open the signing screen, with request code 100
				// and the bean passed as "display_order_put"; any other value shows a toast that
				// the gift is already signed.
				if (bean != null && bean.getIsSendGift() == 0) {
					Intent intent = new Intent();
					intent.setClass(TerminalShowCheckActivity.this, TerminalShowGiftSignActivity.class);
					intent.putExtra("ShopId", mShopId);
					intent.putExtra("display_order_put", bean);
					startActivityForResult(intent, 100);
				} else {
					new WarningView().toast(TerminalShowCheckActivity.this, "已签收赠品,不允许操作");
				}
			}
		});
	}
	
	/**
	 * 创建进度对话框
	 */
	protected void showLoadingDialog() {
		// A dialog is created only when none is held. If the user cancels it, the field stays set
		// until cancelLoadingDialog runs, so no second dialog appears before the informer answers.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources()
					.getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
		}
	}
	
	/**
	 * 取消进度对话框
	 */
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			// Clearing the field lets the next query create a fresh dialog.
			mProgressDialog = null;
		}
	}
	
	private void queryTermianlDetail(){
		showLoadingDialog();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("policyId", mPolicyId);
			jsonObj.put("shopId", mShopId);
		} catch (JSONException e) {
			// A JSON error is only printed, and the query is still sent with whatever fields were
			// already put.
			e.printStackTrace();
		}
		UpTerminalQueryProtocol.getInstance().startmUpTerminalQuery(jsonObj, new QueryTerminalDeatilInformer());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code triggers a reload, including a sign screen that was closed without
		// changes.
		if (requestCode == 100) {//赠品签收Activity
			initData();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled through the view tag, so a reused row keeps its previous text and
			// colors for any field the branches below do not set.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.common_display_listview_item_11, null);
				holder = new ViewHolder();
				holder.tv_display_title = (TextView) convertView.findViewById(R.id.tv_display_title);
				holder.tv_display_conent = (TextView) convertView.findViewById(R.id.tv_display_conent);
				holder.tv_gift_des = (TextView) convertView.findViewById(R.id.tv_gift_des);
				holder.layout_bg = (LinearLayout) convertView.findViewById(R.id.layout_bg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if ((mDisplayList != null) && (mDisplayList.size() > 0)) {
				TerminalOrderBean bean = mDisplayList.get(position);
				if (bean != null) {
					holder.layout_bg.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.list_item_bg_for_netdevelop));
					holder.tv_gift_des.setVisibility(View.GONE);
					// isSendGift 0 draws normal-colored text with "未签收" (unsigned), and 1 draws
					// gray text with "已签收" (signed); other values leave the status text as it was.
					if (bean.getIsSendGift() == 0) {
						holder.tv_display_title.setTextColor(getResources().getColor(R.color.text_color));
						holder.tv_display_conent.setTextColor(getResources().getColor(R.color.text_color));
						holder.tv_display_conent.setText("未签收"+"    >");
					} else if (bean.getIsSendGift() == 1) {
						holder.tv_display_title.setTextColor(getResources().getColor(R.color.gray));
						holder.tv_display_conent.setTextColor(getResources().getColor(R.color.gray));
						holder.tv_display_conent.setText("已签收"+"    >");
					}
					// The title is "position+1、fee type—show type", taken from the locally stored
					// display flow type; row 0 with types A and B reads "1、A—B". With no stored
					// type, the title is not set.
					DisplayFlowTypeBean displayFlow = DisplayFlowTypeDB.getInstance().getSingleDisplayFlowType(bean.getDisplayType());
					if (displayFlow != null) {
						final String channelName = displayFlow.getFeeType();
						final String flowName = displayFlow.getShowType();
						holder.tv_display_title.setText(new StringBuilder(String.valueOf(position+1)).append("、").append(channelName).append("—").append(flowName).toString());		
					}
				}	
			}
			return convertView;
		}
		
		 class ViewHolder {
			LinearLayout layout_bg;
			TextView tv_display_title;
			TextView tv_display_conent;
			TextView tv_gift_des;
		}
		
	}
    
    protected class QueryTerminalDeatilInformer implements Informer {

		@SuppressWarnings("unchecked")
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The list is cleared before the result is checked, so a failed or empty query leaves
			// the empty view showing.
			mDisplayList.clear();
			// An ack of 1 means success; any other code is passed to WarningView for its message.
			if (ack == 1) {
				DnArrayAck<TerminalOrderBean> result = (DnArrayAck<TerminalOrderBean>) obj;
				if (result != null) {
					ArrayList<TerminalOrderBean> displayList = result.getData();
					if ((displayList != null) && (displayList.size() > 0)) {
						mDisplayList.addAll(displayList);
					} else {
						new WarningView().toast(TerminalShowCheckActivity.this, "查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(TerminalShowCheckActivity.this, "查询有误,请重新查询!");
				}
			} else {
				new WarningView().toast(TerminalShowCheckActivity.this, ack, null);
			}
			// The dialog is closed and the adapter refreshed on every path, whether the query
			// succeeded or not.
			cancelLoadingDialog();//取消加载对话框
			mDisplayAdapter.notifyDataSetChanged();
		}
    	
    }
}

/*
 * Shows the details of one registered policy for a shop and lists its commodity lines, grouped by
 * channel. initData reads the DisplayRegisterBean and shop id, fills the header text views, then
 * queries commodities by policyId. The callback stores the raw result in NetDevelopCommodityDB. It
 * then splits each bean's commodity string on ";" into one row per item, tagged with the item's
 * index, and refreshes the adapter. Each row shows the channel title only at index 0, and
 * resetData turns "id,count" into a name, a whole-number remainder and a unit. The bottom button
 * opens CheckStoreGroupActivity with type 15, the shop id and the same bean.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.bean.NetDevelopCommodityBean;
import com.zenvotec.crm.displaymanager.db.NetDevelopCommodityDB;
import com.zenvotec.crm.displaymanager.protocol.UpNetDevelopCommodityQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "InflateParams", "SimpleDateFormat" })
public class AuditSlottingFeePutDetailActivity extends UniversalUIActivity{
	private TextView tv_policy_describe;
	private TextView tv_franchiser_and_brand;
	private TextView tv_put_statue;
	private TextView tv_display_name;
	private TextView tv_flow_type;
	private TextView tv_policy_statue;
	private TextView tv_display_indate;
	private TextView tv_project_name;
	private List<NetDevelopCommodityBean> mDisplayList = new ArrayList<NetDevelopCommodityBean>();
	private DisplayAdapter mDisplayAdapter;
	protected PullToRefreshListView mPullRefreshListView;
	private Dialog mProgressDialog;
	// When this is null, the header stays blank and no query is sent.
	private DisplayRegisterBean mBean;
	private int mShopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initSubView();
		initPullListView();
		// Must follow initSubView and initPullListView, because it writes to the text views found
		// there and its query callback refreshes mDisplayAdapter.
		initData();
	}
	
	// Results returned to this screen are ignored; the override does not call super.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	} 
	
	private void initData() {
		mBean = (DisplayRegisterBean) getIntent().getSerializableExtra("display_order_put");
		// Defaults to 0 when absent; only forwarded by the bottom button.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		
		if(mBean != null) {
			// String.valueOf makes a null project name print as "null" rather than throw.
			tv_project_name.setText(new StringBuilder(String.valueOf(mBean.getProjectName())).append("/").append(mBean.getProjectNo()).toString());
			// Displays the range as start~end, each formatted by changeDateFormat, for example
			// 2020/01/05~2020/02/05.
			tv_display_indate.setText(new StringBuilder(String.valueOf(changeDateFormat(mBean.getStartDate()))).append("~").append(changeDateFormat(mBean.getEndDate())).toString());
			tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(mBean.getState()));
			tv_display_name.setText(mBean.getName());
			tv_put_statue.setText(DisplayRegisterActivity.getPutStatue(mBean.getPutState()));
			tv_flow_type.setText(new StringBuilder(String.valueOf(DisplayRegisterActivity.getFlowType(mBean.getFlowType()))).append("/").append(mBean.getFlowNo()).toString());
			// Joins franchiser, market and brand with "/"; a null first value prints as "null".
			tv_franchiser_and_brand.setText(new StringBuilder(String.valueOf(mBean.getFranchiser())).append("/").append(mBean.getMarket()).append("/").append(mBean.getBrand()).toString());
			tv_policy_describe.setText("方案简要说明："+mBean.getContent());
			queryDisplayList();
		}
	}

	// Converts the date string to a millisecond timestamp with GpsUtils.dateString2Long2, then
	// formats it as yyyy/MM/dd in the default time zone.
	private String changeDateFormat(String date) {
		long temp_date = GpsUtils.dateString2Long2(date);
		// A new formatter is created on each call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		return formatter.format(new Date(temp_date));
	}

	/**
	 * 初始化布局、标题栏、底部按钮和各显示控件
	 */
	private void initSubView() {
		initLayoutAndTitle(R.layout.display_generalize_put_detail_activity, "终端客情投放详情", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuditSlottingFeePutDetailActivity.this.finish();
			}
		}, null);
		//初始化底部按钮，现只显示一个按钮
		initBottomButton(0,null,0,null,R.string.display_order,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuditSlottingFeePutDetailActivity.this, CheckStoreGroupActivity.class);
				intent.putExtra("Type", 15);// 代表终端客情
				intent.putExtra("ShopId", mShopId);
				// Forwards the bean under the same key this screen read it from.
				intent.putExtra("display_order_put", mBean);
				startActivity(intent);
			}
		},0, null,0,null);
		// The lookups come after initLayoutAndTitle, which sets the layout that holds these views.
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
		// Pull-to-refresh is off, so the list loads once per screen creation.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_10, null);
				holder = new ViewHolder();
				holder.tv_display_conent = (TextView) convertView.findViewById(R.id.tv_display_conent);
				holder.tv_display_title = (TextView) convertView.findViewById(R.id.tv_display_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(mDisplayList != null && mDisplayList.size() > 0) {
				NetDevelopCommodityBean bean = mDisplayList.get(position);
				if(bean!=null){
					// The callback gives the first item split from each bean position 0, so the
					// channel title appears once, above that channel's first row.
					if(bean.getPosition() == 0){
						holder.tv_display_title.setVisibility(View.VISIBLE);
					}else{
						holder.tv_display_title.setVisibility(View.GONE);
					}
					
					// The title text is set even on rows where it is hidden.
					holder.tv_display_title.setText(new StringBuilder(String.valueOf(ChannelDB.getInstance().getChannelName(bean.getChannelId()))).append("：").toString());
					holder.tv_display_conent.setText(resetData(bean));
				} 
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_display_title;
			TextView tv_display_conent;
		}
	}
	
	/**
	 * 拼接商品名称、剩余数量及单位的显示文本
	 */
	private String resetData(NetDevelopCommodityBean bean) {
		// Returns "" when the commodity string has fewer than two comma-separated parts, which
		// leaves an empty row.
		String s = "";
		String commodityName = "";
		String remainNum = "";
		String unitName = "";
		// Expects "commodityId,count", so "12,5.0" splits into "12" and "5.0".
		String[] commdity = bean.getCommodity().split(",");
		
		if (commdity != null && commdity.length > 1) {
			// The lookup runs twice. The name stays empty when the id is unknown, and parseInt
			// throws on an id that is not numeric.
			if (CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(commdity[0])) != null) {
				commodityName = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(commdity[0])).getName();
			}
			remainNum = commdity[1];
			// The count is parsed as a double and cut toward zero, so "5.7" shows as 5.
			remainNum = String.valueOf((int)Double.parseDouble(remainNum));
			
			// Uses the second unit; with fewer than two units the unit text is blank.
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(Integer.parseInt(commdity[0]));
			if(units != null && units.length > 1) {
				unitName = units[1];
			}
			// For name A, input "12,5.0" and units {x, y}, the result is "A，剩余【5】y".
			s = new StringBuilder(String.valueOf(commodityName)).append("，剩余【").append(remainNum).append("】").append(unitName).toString();
			
		} 
		return s;
	}
	
	/**
	 * 显示loading的时间显示框
	 */
	protected void showLoadingDialog() {
		if(mProgressDialog == null){
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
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
			mProgressDialog = null;
		}
	}
	
	private void queryDisplayList() {
		if(mBean != null) {
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", mBean.getPolicyId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopCommodityQueryProtocol.getInstance().startUpNetDevelopCommodity(jsonObj, new QueryDisplayCommodityQueryInformer());
		}
	}
	
	protected class QueryDisplayCommodityQueryInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The list is cleared before ack is checked, so any failure shows an empty list.
			mDisplayList.clear();
			if(ack == 1) {
				@SuppressWarnings("unchecked")
				DnArrayAck<NetDevelopCommodityBean> result = (DnArrayAck<NetDevelopCommodityBean>) obj;
				if(result != null) {
					ArrayList<NetDevelopCommodityBean> displayList = result.getData();
					if(displayList != null && displayList.size() > 0) {
						// The local table is wiped and refilled with the unsplit beans before they
						// are split for display. It ends up holding the last successful, non-empty
						// result.
						NetDevelopCommodityDB.getInstance().clearTableData();
						NetDevelopCommodityDB.getInstance().saveDisplayCommodity(displayList);
						for(NetDevelopCommodityBean bean : displayList) {
							// A bean on channel 3 with commodity "12,5;13,2" yields two rows on
							// channel 3, at positions 0 and 1.
							String[] commodity = bean.getCommodity().split(";");
							int position = 0;
							for(String str : commodity) {
								NetDevelopCommodityBean temp = new NetDevelopCommodityBean();
								temp.setChannelId(bean.getChannelId());
								temp.setCommodity(str);
								temp.setPosition(position);
								mDisplayList.add(temp);
								position++;
							}
						}
					} else {
						new WarningView().toast(AuditSlottingFeePutDetailActivity.this, "查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(AuditSlottingFeePutDetailActivity.this, "查询有误,请重新查询!");
				}
			} else {
				new WarningView().toast(AuditSlottingFeePutDetailActivity.this, ack, null);
			}
			// Runs on every path, so the dialog closes and the list redraws after any reply.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
		}
	}
}

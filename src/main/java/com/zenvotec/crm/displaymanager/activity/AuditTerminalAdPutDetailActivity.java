/*
 * Shows one display policy's header fields and, below them, the commodities it assigns to each
 * channel, with a bottom button that opens the order screen for the same shop and policy. onCreate
 * builds the views first; initData then reads the DisplayRegisterBean and shop id from the intent,
 * fills the header and queries the commodities by policy id. QueryDisplayCommodityQueryInformer
 * saves the reply to NetDevelopCommodityDB and flattens it into one row per commodity in
 * mDisplayList. DisplayAdapter shows those rows, formatting each with resetData and taking channel
 * names from ChannelDB. Without the bean extra, nothing is filled in or queried.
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

/**
 * 终端客情投放详情
 */
@SuppressLint({"ResourceAsColor","InflateParams", "SimpleDateFormat"}) 
public class AuditTerminalAdPutDetailActivity extends UniversalUIActivity {

	protected PullToRefreshListView mPullRefreshListView; 
	private Dialog mProgressDialog;//加载数据
	private TextView tv_project_name; 
	private TextView tv_display_indate; 
	private TextView tv_policy_statue; 
	private TextView tv_display_name; 
	private TextView tv_put_statue; 
	private TextView tv_flow_type; 
	private TextView tv_franchiser_and_brand; 
	private TextView tv_policy_describe; 
	private DisplayAdapter mDisplayAdapter;
	// Holds one entry per commodity, not per channel; each entry's position is its index within
	// its channel.
	private List<NetDevelopCommodityBean> mDisplayList = new ArrayList<NetDevelopCommodityBean>();
	// Set by initData and forwarded to the order screen by the bottom button, so it is null there
	// when the extra was missing.
	private DisplayRegisterBean mBean;
	private int mShopId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header TextViews must be looked up before initData writes into them.
		initSubView();
		initPullListView();
		initData();
	}
	private void initData(){
		mBean = (DisplayRegisterBean) getIntent().getSerializableExtra("display_order_put");
		mShopId = getIntent().getIntExtra("ShopId", 0);
			if(mBean != null){
				// The project shows as name/no; static helpers on DisplayRegisterActivity turn the
				// numeric state, put state and flow type into text.
				tv_project_name.setText(mBean.getProjectName()+"/"+mBean.getProjectNo());
				tv_display_indate.setText(changeDateFormat(mBean.getStartDate()) + "~"+changeDateFormat(mBean.getEndDate()));
				tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(mBean.getState()));
				tv_display_name.setText(mBean.getName());
				tv_put_statue.setText(DisplayRegisterActivity.getPutStatue(mBean.getPutState()));
				tv_flow_type.setText(DisplayRegisterActivity.getFlowType(mBean.getFlowType())+"/"+mBean.getFlowNo());
				tv_franchiser_and_brand.setText(mBean.getFranchiser()+"/"+mBean.getMarket()+"/"+mBean.getBrand());
				tv_policy_describe.setText("\u65b9\u6848\u7b80\u8981\u8bf4\u660e\uff1a"+mBean.getContent());
				queryDisplayList();
			}
	}
	
	// Parses with GpsUtils.dateString2Long2 into milliseconds, then formats as yyyy/MM/dd in the
	// default time zone; the accepted input format is whatever that parser takes.
	private String changeDateFormat(String date){
		long temp_date = GpsUtils.dateString2Long2(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		return formatter.format(new Date(temp_date));
	}
	
	private void initSubView(){
		initLayoutAndTitle(R.layout.display_generalize_put_detail_activity, "\u7ec8\u7aef\u5ba2\u60c5\u6295\u653e\u8be6\u60c5", "", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}

		}, null);
		// Only one bottom button is set, labelled display_order; it passes Type 15, the shop id
		// and the bean to CheckStoreGroupActivity.
		initBottomButton(0, null, 0, null, R.string.display_order, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuditTerminalAdPutDetailActivity.this, CheckStoreGroupActivity.class);
				intent.putExtra("Type", 15);
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("display_order_put", mBean);
				startActivity(intent);
			}
		}, 0, null, 0, null);
		
		// These lookups run after initLayoutAndTitle has set the content view.
		tv_policy_describe = (TextView) findViewById(R.id.tv_policy_describe);
		tv_franchiser_and_brand = (TextView) findViewById(R.id.tv_franchiser_and_brand);
		tv_put_statue = (TextView) findViewById(R.id.tv_put_statue);
		tv_display_name = (TextView) findViewById(R.id.tv_display_name);
		tv_flow_type = (TextView) findViewById(R.id.tv_flow_type);
		tv_policy_statue = (TextView) findViewById(R.id.tv_policy_statue);
		tv_display_indate = (TextView) findViewById(R.id.tv_display_indate);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
	}
	
	private void initPullListView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setPullToRefreshEnabled(false);//屏蔽上拉下拉
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}
	
	// 商品格式为"商品ID,数量"，转成"商品名，剩余【数量】单位"
	private String resetData(NetDevelopCommodityBean bean){
		// Stays empty when the commodity has no comma, for example a bare id.
		String returnStr = "";
		String[] commdity = bean.getCommodity().split(",");
		if(commdity != null && commdity.length > 1){
			String commdityName = "";
			// The name is looked up twice and stays empty when the id is not in CommodityDB; a
			// non-numeric id throws NumberFormatException.
			if(CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(commdity[0])) != null){
				commdityName = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(commdity[0])).getName();
			}
			String bottles = commdity[1];
			// The quantity is parsed as a double and truncated toward zero, so 12,2.9 shows a
			// quantity of 2.
			int temp_bottles = (int) Double.parseDouble(bottles);
			bottles = String.valueOf(temp_bottles);
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(Integer.parseInt(commdity[0]));
			String unit = "";
			// Uses the commodity's second unit when it has at least two, otherwise no unit.
			if(units != null && units.length > 1){
				unit = units[1];
			}
			returnStr = commdityName + "\uff0c\u5269\u4f59\u3010"+bottles+"\u3011"+unit;
		}
		return returnStr;
	}
	
	protected void showLoadingDialog(){		
		if(null == mProgressDialog){
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
			// The back key dismisses the dialog without stopping the request, whose reply still
			// fills the list.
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
	
	private void queryDisplayList(){
		if(mBean != null){
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				// The body holds only policyId; the shop id is not sent.
				jsonObj.put("policyId", mBean.getPolicyId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpNetDevelopCommodityQueryProtocol.getInstance().startUpNetDevelopCommodity(jsonObj,new QueryDisplayCommodityQueryInformer());
   
		}
	}
	
	protected class QueryDisplayCommodityQueryInformer implements Informer
	{
		@Override
		public void informer(int ack, AppType obj) throws IOException
		{
			// Cleared first, so a failed or empty reply leaves the list empty.
			mDisplayList.clear();
			if(ack == 1)
			{
				DnArrayAck<NetDevelopCommodityBean> result = (DnArrayAck<NetDevelopCommodityBean>) obj;
				if(result != null){
					ArrayList<NetDevelopCommodityBean> displayList = result.getData();
					if(displayList != null && displayList.size() > 0){
						// The local table is wiped and rewritten with the raw per-channel beans
						// before they are split for display.
						NetDevelopCommodityDB.getInstance().clearTableData();
						NetDevelopCommodityDB.getInstance().saveDisplayCommodity(displayList);
						// 每个渠道的商品以";"分隔，拆成单行显示，position为渠道内序号
						for(NetDevelopCommodityBean bean:displayList){
							int position = 0;
							// For example, commodity 5,2;7,1.0 on channel 3 becomes two rows on
							// channel 3: 5,2 at position 0 and 7,1.0 at position 1.
							String[] commodity = bean.getCommodity().split(";");
							for(String str:commodity){
								NetDevelopCommodityBean temp = new NetDevelopCommodityBean();
								temp.setChannelId(bean.getChannelId());
								temp.setCommodity(str);
								temp.setPosition(position);
								mDisplayList.add(temp);
								position++;
							}
						}
					}else{
						new WarningView().toast(AuditTerminalAdPutDetailActivity.this, "\u67e5\u8be2\u8bb0\u5f55\u4e0d\u5b58\u5728,\u8bf7\u91cd\u65b0\u67e5\u8be2!");
					}
				}else{
					new WarningView().toast(AuditTerminalAdPutDetailActivity.this, "\u67e5\u8be2\u6709\u8bef,\u8bf7\u91cd\u65b0\u67e5\u8be2!");
				}
			}else{
				new WarningView().toast(AuditTerminalAdPutDetailActivity.this, ack, null);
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
			// The row position doubles as the id.
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Row views are recycled, and the holder caches the two child lookups.
			if(null == convertView){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_10, null);
				holder = new ViewHolder();
				holder.tv_display_conent = (TextView) convertView.findViewById(R.id.tv_display_conent);
				holder.tv_display_title = (TextView) convertView.findViewById(R.id.tv_display_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(mDisplayList != null && mDisplayList.size() > 0){
				NetDevelopCommodityBean bean = mDisplayList.get(position);
				// Visibility is set in both branches because a recycled view may still carry
				// another row's setting.
				if(bean != null){
					// 渠道标题只在该渠道第一行显示
					if(bean.getPosition() == 0){
						holder.tv_display_title.setVisibility(View.VISIBLE);
					}else{
						holder.tv_display_title.setVisibility(View.GONE);
					}
					// The title text is set even on hidden rows; the channel name is looked up in
					// ChannelDB by id.
					holder.tv_display_title.setText(ChannelDB.getInstance().getChannelName(bean.getChannelId())+"\uff1a");
					// resetData turns the single id,quantity pair into the shown line.
					holder.tv_display_conent.setText(resetData(bean));
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_display_conent,tv_display_title;
		}
	}

	// Ignores all results; the bottom button uses startActivity, not startActivityForResult.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	
}

/*
 * Shows one placement order passed in the launching Intent, fills the header views from it, then
 * fetches that order's commodity list from the server by policy id and lists one row per commodity
 * entry. onCreate binds the views, then attaches the adapter, then loads the data, because
 * initData writes into those views and the query callback refreshes the adapter. The query
 * callback overwrites the local commodity table with the response. It then splits each row's
 * commodity string on ";" into per-entry beans in mDisplayList, which DisplayAdapter reads
 * directly. The bottom button opens a store-group screen only while the order state is 1, and
 * returning from it with request code 100 marks the order as placed and queries again.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.bean.NetDevelopCommodityBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.db.NetDevelopCommodityDB;
import com.zenvotec.crm.displaymanager.protocol.UpNetDevelopCommodityQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.shopmanage.QueryDefinedShopProtocol;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.noScrollListView.NoScorllListView;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 展业投放中的投放明细
 */ 
@SuppressLint({ "ResourceAsColor", "InflateParams", "SimpleDateFormat" })
public class NetDevelopPutDetailActivity extends UniversalUIActivity {
	protected NoScorllListView mPullRefreshListView;
	private DisplayAdapter mDisplayAdapter;
	private List<NetDevelopCommodityBean> mDisplayList = new ArrayList<NetDevelopCommodityBean>();
	private TextView tv_policy_describe; // 政策描述
	private TextView tv_franchiser_and_brand; // 加盟商品牌代理商
	private TextView tv_put_statue; // 投放状态
	private TextView tv_display_name;
	private TextView tv_flow_type; // 执行进度
	private TextView tv_policy_statue; // 政策状态
	private TextView tv_display_indate; // 投放时间
	private TextView tv_project_name; // 项目名称和编号
	private DisplayRegisterBean mBean;
	private int mShopId;
	private Dialog mProgressDialog;

	// The order of these three calls matters: initData sets text on views that initSubView looks
	// up, and the query it starts notifies mDisplayAdapter, which initPullListView creates.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSubView();
		initPullListView();
		initData();
	}

	private void QueryShopDetail(){
		JSONArray searchInfo = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("markId","shopId");
			obj.put("value",Integer.toString(mShopId)); // 门店编号
			searchInfo.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(4, searchInfo, new QueryShopInformer()); // 自定义查询门店信息
	}

	private void initData() {
		
		// When the order extra is missing, mBean stays null, so no header text is set and no query
		// is sent; the shop id falls back to 0.
		mBean = (DisplayRegisterBean)getIntent().getSerializableExtra("display_order_put");
		mShopId = getIntent().getIntExtra("ShopId", 0);
		if (mBean != null) {
			tv_project_name.setText(new StringBuilder().append(mBean.getProjectName()).append("/").append(mBean.getProjectNo()).toString());
			tv_display_indate.setText(new StringBuilder().append(changeDateFormat(mBean.getStartDate())).append("~").append(changeDateFormat(mBean.getEndDate())).toString());
			tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(mBean.getState())); // 政策状态
			tv_display_name.setText(mBean.getName()); // 政策名称
			tv_put_statue.setText(DisplayRegisterActivity.getPutStatue(mBean.getPutState())); // 投放状态
			// feeType is either empty or the fee type name followed by "/", so the separator only
			// appears when a name exists; flow "A", fee "B", number 7 gives "A/B/7", and with no
			// fee name it gives "A/7".
			String feeType = "";
			DisplayFlowTypeBean displayFlowType = DisplayFlowTypeDB.getInstance().getSinglefeeType(mBean.getFeeTypeId());
			if (displayFlowType == null) {
				feeType = "";
			} else if (displayFlowType.getFeeType() == null) {
				feeType = "";
			} else if (displayFlowType.getFeeType().length() == 0) {
				feeType = "";
			} else {
				feeType = new StringBuilder().append(displayFlowType.getFeeType()).append("/").toString();
			}
			String flowType = new StringBuilder().append(DisplayRegisterActivity.getFlowType(mBean.getFlowType())).append("/").append(feeType).append(mBean.getFlowNo()).toString();
			// A "/" is always appended right after the flow type, so indexOf finds it and the red
			// span covers just the flow type text; for "A/B/7" it colours "A" (0 to 1).
			int location = flowType.indexOf("/");
			SpannableStringBuilder builder = new SpannableStringBuilder(flowType);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(redSpan, 0, location, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_flow_type.setText(builder);
			tv_franchiser_and_brand.setText(new StringBuilder().append(mBean.getFranchiser()).append("/").append(mBean.getMarket()).append("/").append(mBean.getBrand()).toString());
			tv_policy_describe.setText(new StringBuilder().append(getString(R.string.policy_des)).append(mBean.getContent()).toString());
			
			queryDisplayList();
		}

	}
	
	// The date string is turned into epoch milliseconds by GpsUtils.dateString2Long2 and then
	// printed as yyyy/MM/dd; both ends of the range shown on screen go through this method.
	private String changeDateFormat(String date) {
		long temp_date = GpsUtils.dateString2Long2(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		return formatter.format(new Date(temp_date));
	}

	private void initSubView() {
		//初始化标题头和背景
		initLayoutAndTitle(R.layout.display_generalize_put_detail_activity, "终端客情投放详情", "", new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		}, null);
		
		// Editing is allowed only when the order state is exactly 1; any other state shows a
		// toast. Otherwise the store-group screen opens with Type 15, the shop id and the order
		// bean, under request code 100, which onActivityResult matches.
		initBottomButton(0, null, 0, null, R.string.display_order, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBean.getState() != 1) {
					new WarningView().toast(NetDevelopPutDetailActivity.this, "该活动已加入核销，不允许修改。");
				}else {
					Intent intent = new Intent(NetDevelopPutDetailActivity.this,CheckStoreGroupActivity.class);
					intent.putExtra("Type", 15);
					intent.putExtra("ShopId", mShopId);
					intent.putExtra("display_order_put", mBean);
					startActivityForResult(intent,100);
				}
				
			}
		}, 0, null, 0, null);

		tv_policy_describe = (TextView) this.findViewById(R.id.tv_policy_describe);
		tv_franchiser_and_brand = (TextView) this.findViewById(R.id.tv_franchiser_and_brand);
		tv_put_statue = (TextView) this.findViewById(R.id.tv_put_statue);
		tv_display_name = (TextView) this.findViewById(R.id.tv_display_name);
		tv_flow_type = (TextView)this.findViewById(R.id.tv_flow_type);
		tv_policy_statue = (TextView) this.findViewById(R.id.tv_policy_statue);
		tv_display_indate = (TextView) this.findViewById(R.id.tv_display_indate);
		tv_project_name = (TextView) this.findViewById(R.id.tv_project_name);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code is checked. Any return from the store-group screen, whatever its
		// result code, sets the status text to placed and reloads the list.
		if (requestCode == 100) {
			tv_put_statue.setText("已投放");
			queryDisplayList();
		}
	}

	private void initPullListView() {
		mPullRefreshListView = (NoScorllListView) this.findViewById(R.id.listview_result);
		mDisplayAdapter = new DisplayAdapter();
		mPullRefreshListView.setAdapter(mDisplayAdapter);

	}

	// Reads mDisplayList directly, so getCount follows every clear and add made in the query
	// callback once notifyDataSetChanged runs. Rows are recycled through a ViewHolder kept in the
	// view tag.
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

			if (mDisplayList != null && mDisplayList.size() > 0) {
				NetDevelopCommodityBean bean = mDisplayList.get(position);
				if (bean != null) {
					// Position 0 marks the first entry split from a server row, so the channel
					// name appears once, above each group of entries. Its text is still set on
					// hidden rows because recycled views can switch between shown and hidden.
					if (bean.getPosition() == 0) {
						holder.tv_display_title.setVisibility(View.VISIBLE);
					}else {
						holder.tv_display_title.setVisibility(View.GONE);
					}
					holder.tv_display_title.setText(new StringBuilder().append(ChannelDB.getInstance().getChannelName(bean.getChannelId())).append("：").toString());
					holder.tv_display_conent.setText(resetData(bean));
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_display_conent; // 内容
			TextView tv_display_title; // 标题
			
		}

	}

	// Takes one entry whose first comma-separated field is a commodity id, for example "12,3.0",
	// and returns the name of commodity 12. It returns "" when the entry has fewer than two fields
	// or the id is not in CommodityDB. A non-numeric first field throws NumberFormatException.
	private String resetData(NetDevelopCommodityBean bean) {
		String[] commdity = bean.getCommodity().split(",");
		if (commdity != null && commdity.length > 1) {
			FormCommodity formCommdity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(commdity[0]));
			if (formCommdity != null) {
				String name = formCommdity.getName();
				String bottles = commdity[1] ;
				String number = String.valueOf((int)Double.parseDouble(bottles));
				String[] units = CommodityDB.getInstance().getUnitsByCommodityID(Integer.parseInt(commdity[0]));
				String unitName = "";
				if (units != null && units.length > 1) {
					unitName = units[1]; // 获取当前物品单位。
				}
				return name;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	// Shows at most one dialog: repeat calls do nothing while mProgressDialog is set. Back cancels
	// the dialog but leaves the field set, so the later cancelLoadingDialog call from the callback
	// is what clears it.
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true); // 单击“Back”按钮关闭对话框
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

	// Sends {"policyId": ...} for the current order. The answer arrives in
	// QueryDisplayCommodityQueryInformer, which also closes the dialog opened here.
	private void queryDisplayList() {
		if (mBean != null) {
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", mBean.getPolicyId());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			UpNetDevelopCommodityQueryProtocol.getInstance().startUpNetDevelopCommodity(
					jsonObj, 
					new QueryDisplayCommodityQueryInformer()
					);
		}
	}

	protected class QueryDisplayCommodityQueryInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The list is cleared before ack is checked, so a failed, null or empty response
			// leaves the list empty. The dialog is closed and the adapter refreshed on every path.
			mDisplayList.clear();
			if (ack == 1) {
				DnArrayAck<NetDevelopCommodityBean> result = (DnArrayAck<NetDevelopCommodityBean>) obj;
				if (result != null) {
					ArrayList<NetDevelopCommodityBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						// The local table is cleared and refilled with the unsplit server rows
						// before they are expanded for display.
						NetDevelopCommodityDB.getInstance().clearTableData();
						NetDevelopCommodityDB.getInstance().saveDisplayCommodity(displayList);

						for (NetDevelopCommodityBean bean : displayList) {
							// A row with channel 4 and commodity "12,3;15,1" becomes two beans
							// with channel 4, "12,3" at position 0 and "15,1" at position 1. The
							// position counter starts again at 0 for each server row.
							String[] commodity = bean.getCommodity().split(";");
							int position = 0;
							for (String commodityPart : commodity) {
								NetDevelopCommodityBean temp = new NetDevelopCommodityBean();
								temp.setChannelId(bean.getChannelId());
								temp.setCommodity(commodityPart);
								temp.setPosition(position);
								mDisplayList.add(temp);
								position ++;
							}
						}

					}
				}
			}
			cancelLoadingDialog();

			mDisplayAdapter.notifyDataSetChanged();
		}
	}
	private class QueryShopInformer implements Informer
	{

		@Override
		public void informer(int ack, AppType obj) throws IOException 
		{
			if (ack == 1) 
			{
				DnFormShopArray queryResult = (DnFormShopArray)obj;
				if (queryResult != null)
				{
					ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
					if (queryList != null && queryList.size() > 0) 
					{
						ShopTempDB.getInstance().saveShopsToDateBase(queryList);
					}
				}
			}
		}
	}
};

/*
 * Shows the header of one display registration and the remaining commodities for its policy,
 * grouped by channel. onCreate binds the views, fills the header from the DisplayRegisterBean
 * passed in the Intent, and queries commodities by policy id. The response is stored in
 * NetDevelopCommodityDB and then flattened: each entry's commodity string is split on ";" into one
 * list item per commodity, tagged with its channel and its index in that group. DisplayAdapter
 * shows the channel title only on index 0, and resetData turns each "id,amount" item into a
 * readable line using CommodityDB. The bottom button forwards the shop id and bean to
 * CheckStoreGroupActivity.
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
 * 终端客情投放详情页面
 *
 */
@SuppressLint({ "ResourceAsColor", "InflateParams", "SimpleDateFormat" })
public class AuditSuperGiftPutDetailActivity extends UniversalUIActivity {
	protected PullToRefreshListView mPullRefreshListView;
	private TextView tv_policy_describe;
	private TextView tv_franchiser_and_brand;
	private TextView tv_put_statue;
	private TextView tv_display_name;
	private TextView tv_flow_type;
	private TextView tv_policy_statue;
	private TextView tv_display_indate;
	private TextView tv_project_name;
	private DisplayAdapter mDisplayAdapter;
	// Flattened rows: one bean per commodity, not per response entry; position marks the first row
	// of each channel group.
	private List<NetDevelopCommodityBean> mDisplayList = new ArrayList<NetDevelopCommodityBean>();
	private Dialog mProgressDialog;
	// Registration bean from the Intent; when it is null, the header stays blank and no query is
	// sent.
	private DisplayRegisterBean mBean;
	// Defaults to 0 when absent, and is passed on unchanged to the next screen.
	private int mShopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initSubView must run first, because initData writes into the text views it looks up. The
		// adapter must also exist before the query response arrives.
		initSubView();
		initPullListView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void initData() {
		mBean = (DisplayRegisterBean) this.getIntent().getSerializableExtra("display_order_put");
		mShopId = this.getIntent().getIntExtra("ShopId", 0);
		// Header fields are joined with "/" or "~". For example, project name P and project number
		// 7 give "P/7".
		if (mBean != null) {
			tv_project_name.setText(new StringBuilder(String.valueOf(mBean.getProjectName())).append("/").append(mBean.getProjectNo()).toString());
			tv_display_indate.setText(new StringBuilder(String.valueOf(changeDateFormat(mBean.getStartDate()))).append("~")
					.append(changeDateFormat(mBean.getEndDate())).toString());
			// Status and flow-type texts come from static helpers on DisplayRegisterActivity, so
			// both screens show the same wording for the same codes.
			tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(mBean.getState()));
			tv_display_name.setText(mBean.getName());
			tv_put_statue.setText(DisplayRegisterActivity.getPutStatue(mBean.getPutState()));
			tv_flow_type.setText(new StringBuilder(String.valueOf(DisplayRegisterActivity.getFlowType(mBean.getFlowType()))).append("/").append(mBean.getFlowNo())
					.toString());
			tv_franchiser_and_brand.setText(new StringBuilder(String.valueOf(mBean.getFranchiser())).append("/").append(mBean.getMarket()).append("/")
					.append(mBean.getBrand()).toString());
			tv_policy_describe.setText("方案简要说明：" + mBean.getContent());
			queryDisplayList();
		}
	}

	// Converts the date string to milliseconds with GpsUtils.dateString2Long2, then reformats it
	// in the device time zone as yyyy/MM/dd.
	private String changeDateFormat(String date) {
		long temp_date = GpsUtils.dateString2Long2(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		return formatter.format(new Date(temp_date));
	}

	private void initSubView() {
		initLayoutAndTitle(R.layout.display_generalize_put_detail_activity, "终端客情投放详情", "", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AuditSuperGiftPutDetailActivity.this.finish();
			}
		}, null);

		// The only bottom button opens CheckStoreGroupActivity, passing Type 15, the shop id and
		// the same bean under "display_order_put".
		initBottomButton(0, null, 0, null, R.string.display_order, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AuditSuperGiftPutDetailActivity.this, CheckStoreGroupActivity.class);
				intent.putExtra("Type", 15);
				intent.putExtra("ShopId", mShopId);
				intent.putExtra("display_order_put", mBean);
				AuditSuperGiftPutDetailActivity.this.startActivity(intent);
			}
		}, 0, null, 0, null);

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
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}

	// Turns one "commodityId,amount" item into "name，剩余【amount】unit". For example, "12,3.5" gives
	// the name of commodity 12, the amount "3" and that commodity's second unit.
	private String resetData(NetDevelopCommodityBean bean) {
		String[] commdity = bean.getCommodity().split(",");// 商品id,剩余数量
		String s = "";
		// An item with no comma yields an empty string, so its row shows blank content.
		if (commdity != null && commdity.length > 1) {
			String commdityName = "";
			// When the commodity is not in CommodityDB the name stays empty, but the amount is
			// still shown.
			if (CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(commdity[0])) != null) {
				commdityName = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(commdity[0])).getName();
			}
			String bottles = commdity[1];
			// The cast truncates the amount toward zero, so "3.9" is shown as 3.
			bottles = String.valueOf((int) Double.parseDouble(bottles));
			String unit = "";
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(Integer.parseInt(commdity[0]));
			// The unit is taken from index 1 of the unit array, and is left empty when fewer than
			// two units exist.
			if (units != null && units.length > 1) {
				unit = units[1];
			}
			s = new StringBuilder(String.valueOf(commdityName)).append("，剩余【").append(bottles).append("】").append(unit).toString();
		}
		return s;
	}

	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.loading));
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

	// Sends only the policy id; the response handler flattens the returned entries into rows.
	private void queryDisplayList() {

		if (mBean != null) {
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

	// On ack 1 with data, replaces the local commodity table with the response and then splits
	// each entry into per-commodity rows. Each other outcome shows a toast and leaves the list
	// empty.
	protected class QueryDisplayCommodityQueryInformer implements Informer {
		public void informer(int ack, AppType obj) throws IOException {
			mDisplayList.clear();
			if (ack == 1) {
				DnArrayAck<NetDevelopCommodityBean> result = (DnArrayAck<NetDevelopCommodityBean>) obj;
				if (result != null) {
					ArrayList<NetDevelopCommodityBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						// The table is cleared before saving, so it holds only the latest
						// response; an empty response leaves the old contents in place.
						NetDevelopCommodityDB.getInstance().clearTableData();
						NetDevelopCommodityDB.getInstance().saveDisplayCommodity(displayList);
						for (NetDevelopCommodityBean bean : displayList) {
							// commodity为剩余商品信息
							String[] commodity = bean.getCommodity().split(";");
							int position = 0;
							for (String str : commodity) {
								NetDevelopCommodityBean temp = new NetDevelopCommodityBean();
								temp.setChannelId(bean.getChannelId());
								temp.setCommodity(str);
								temp.setPosition(position);
								mDisplayList.add(temp);
								position++;
							}
						}
					} else {
						new WarningView().toast(AuditSuperGiftPutDetailActivity.this, "查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(AuditSuperGiftPutDetailActivity.this, "查询有误,请重新查询!");
				}
			} else {
				new WarningView().toast(AuditSuperGiftPutDetailActivity.this, ack, null);
			}
			// The dialog is dismissed and the list refreshed on every path, so a failed query
			// shows an empty list.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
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
		 * Rebinds each row from the flattened list, and resets the title visibility every time
		 * because recycled views may come from another group.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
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
					// Only the first commodity of a channel group shows the channel title, so each
					// group reads as one titled block.
					if (bean.getPosition() == 0) {
						holder.tv_display_title.setVisibility(View.VISIBLE);
					} else {
						holder.tv_display_title.setVisibility(View.GONE);
					}

					// The title text is set even when hidden; ChannelDB resolves the channel id to
					// its display name.
					holder.tv_display_title.setText(new StringBuilder(String.valueOf(ChannelDB.getInstance().getChannelName(bean.getChannelId()))).append("：")
							.toString());

					holder.tv_display_conent.setText(resetData(bean));

				}
			}
			return convertView;

		}

		class ViewHolder {
			TextView tv_display_conent;
			TextView tv_display_title;
		}

	}

}

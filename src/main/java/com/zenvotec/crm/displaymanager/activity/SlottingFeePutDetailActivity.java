/*
 * Shows the header fields of one display policy taken from the intent bean, and below them the
 * slotting-fee rows for that policy and shop. The rows come from the same query protocol the check
 * list uses. When a non-empty reply arrives, QueryMarketFeeDetailInformer fills the list and,
 * judging by the first row, may gray button 4. It then installs two bottom buttons. The acceptance
 * button works only for policy state 1 and opens SlottingFeeCheckListActivity. The gift-sign
 * button stops on state 2, cash payment or a gift already signed, and otherwise opens
 * CheckStoreGroupActivity with Type 18. Results from that screen rerun the query.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayFlowTypeBean;
import com.zenvotec.crm.displaymanager.bean.DisplayRegisterBean;
import com.zenvotec.crm.displaymanager.bean.MarketFeeDetailBean;
import com.zenvotec.crm.displaymanager.db.DisplayFlowTypeDB;
import com.zenvotec.crm.displaymanager.protocol.UpMarketFeeDetailQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ResourceAsColor", "InflateParams", "SimpleDateFormat" })
public class SlottingFeePutDetailActivity extends UniversalUIActivity {

	protected PullToRefreshListView mPullRefreshListView;
	private DisplayAdapter mDisplayAdapter;
	private List<MarketFeeDetailBean> mDisplayList = new ArrayList<MarketFeeDetailBean>();;
	private Dialog mProgressDialog;

	private TextView tv_project_name;
	private TextView tv_display_indate;
	private TextView tv_policy_statue;
	private TextView tv_display_name;
	private TextView tv_put_statue;
	private TextView tv_flow_type;
	private TextView tv_franchiser_and_brand;
	private TextView tv_policy_describe;
	private DisplayRegisterBean mBean;
	private Button mBtn4;
	private int mShopId;
	// Created in initData before any query and used by getView to print money with two decimals,
	// e.g. "12.5" becomes "12.50".
	private DecimalFormat mDecimalFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be found before initData writes header text into them.
		initSubView();
		initPullListView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any request or result code; super is not called.
		queryDisplayList();
	}

	private void initData() {
		mDecimalFormat = new DecimalFormat("0.00");
		mBean = (DisplayRegisterBean) getIntent().getSerializableExtra("display_order_put");
		mShopId = getIntent().getIntExtra("ShopId", 0);
		// With no bean, no header is filled and no query is sent, so the list stays empty and no
		// dialog appears.
		if(mBean != null){
			tv_project_name.setText(mBean.getProjectName() + "/" + mBean.getProjectNo());
			tv_display_indate.setText(changeDateFormat(mBean.getStartDate()) + "~" + changeDateFormat(mBean.getEndDate()));
			tv_policy_statue.setText(DisplayRegisterActivity.getPolicyStatue(mBean.getState()));
			tv_display_name.setText(mBean.getName());
			tv_put_statue.setText(DisplayRegisterActivity.getPutStatue(mBean.getPutState()));

			DisplayFlowTypeBean displayFlowType = DisplayFlowTypeDB.getInstance().getSinglefeeType(mBean.getFeeTypeId());
			// s is the fee-type name plus "/" only when that name is non-empty; every other case
			// leaves it empty.
			String s = "";
			if (displayFlowType != null) {
				if (displayFlowType.getFeeType() != null) {
					if (displayFlowType.getFeeType().length() != 0) {
						s = displayFlowType.getFeeType() + "/";
					} else {
						s = "";
					}
				} else {
					s = "";
				}
			} else {
				s = "";
			}
			// E.g. flow label "A", fee type "B" and flow number 7 give "A/B/7"; without a fee type
			// the text is "A/7".
			String flow = DisplayRegisterActivity.getFlowType(mBean.getFlowType()) + "/" + s + mBean.getFlowNo();
			// A slash is always inserted after the flow label, so i is at least 0 and the red span
			// covers just that label, e.g. "A" in "A/B/7".
			int i = flow.indexOf("/");
			SpannableStringBuilder style = new SpannableStringBuilder(flow);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(redSpan, 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_flow_type.setText(style);
			tv_franchiser_and_brand.setText(mBean.getFranchiser() + "/" + mBean.getMarket() + "/" + mBean.getBrand());
			tv_policy_describe.setText(getString(R.string.policy_des) + mBean.getContent());
			
			//查询进场费投放详情
			queryDisplayList();
		}
	}

	// yyyy/MM/dd
	private String changeDateFormat(String date) {
		// The date string goes through GpsUtils to epoch milliseconds, which are then reformatted
		// as yyyy/MM/dd.
		long temp_date = GpsUtils.dateString2Long2(date);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		String string = formatter.format(new Date(temp_date));
		return string;
	}

	private void initSubView() {
		// 初始化标题
		initLayoutAndTitle(R.layout.slotting_fee_put_detail_activity, "进场费投放详情", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

		tv_policy_describe = (TextView) findViewById(R.id.tv_policy_describe);
		tv_franchiser_and_brand = (TextView) findViewById(R.id.tv_franchiser_and_brand);
		tv_put_statue = (TextView) findViewById(R.id.tv_put_statue);
		tv_display_name = (TextView) findViewById(R.id.tv_display_name);

		tv_flow_type = (TextView) findViewById(R.id.tv_flow_type);
		tv_policy_statue = (TextView) findViewById(R.id.tv_policy_statue);
		tv_display_indate = (TextView) findViewById(R.id.tv_display_indate);
		tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		// Only restyled later by the informer; nothing here sets its text or listener.
		mBtn4 = (Button) findViewById(R.id.button_bottom_4);

	}

	private void initPullListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);

	}

	// 1支付现金 2产品抵扣
	public static String getSlottingPutType(int type) {
		String str_type = "";
		switch (type) {
		case 1:
			str_type = "【支付现金】";
			break;
		case 2:
			str_type = "【产品抵扣】";
			break;
		default:
			break;
		}
		return str_type;
	}

	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(SlottingFeePutDetailActivity.this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.loading));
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

	private void queryDisplayList() {
		if (mBean != null) {
			// One dialog per query; the informer closes it whatever the reply.
			showLoadingDialog();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("policyId", mBean.getPolicyId());
				jsonObj.put("shopId", mShopId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UpMarketFeeDetailQueryProtocol.getInstance().startUpMarketFeeDetailQuery(jsonObj, new QueryMarketFeeDetailInformer());
		}
	}

	protected class QueryMarketFeeDetailInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Unlike the check list, a failed or empty reply shows no toast: the list is left
			// empty and the bottom buttons untouched.
			mDisplayList.clear();
			if (ack == 1) {
				@SuppressWarnings("unchecked")
				DnArrayAck<MarketFeeDetailBean> result = (DnArrayAck<MarketFeeDetailBean>) obj;
				if (result != null) {
					final ArrayList<MarketFeeDetailBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						mDisplayList.addAll(displayList);
						// The first row decides: cash payment (put type 1) or an already signed
						// gift (gift state 1) changes only button 4's background and text colour.
						if(displayList.get(0).getPutType() == 1 || displayList.get(0).getGiftState() == 1){
							mBtn4.setBackgroundResource(R.drawable.button_normal);
							mBtn4.setTextColor(getResources().getColor(R.color.gray));
						}
						// Buttons are installed only when at least one row came back, so an empty
						// reply leaves them as they were.
						initBottomButton(0, null, 0, null,R.string.slotting_fee_check, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Acceptance is allowed only for policy state exactly 1; every
								// other state gets the toast.
								if(mBean.getState() != 1){
									new WarningView().toast(SlottingFeePutDetailActivity.this, "该活动已加入核销，不允许修改。");
								}else{
									Intent intent = new Intent(SlottingFeePutDetailActivity.this, SlottingFeeCheckListActivity.class);
									intent.putExtra("ShopId", mShopId);
									intent.putExtra("display_order_put", mBean);
									// Started without a result, so coming back does not reload
									// this screen.
									startActivity(intent);
								}
							}
						},R.string.gift_sign,  new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Gift signing is blocked only for state 2; any other state,
								// including ones the acceptance button refuses, goes on to the row
								// checks.
								if(mBean.getState() == 2){
									new WarningView().toast(SlottingFeePutDetailActivity.this, "该活动已加入核销，不允许修改。");
								}else{
									// displayList is captured as final, so these checks use the
									// first row of the reply that built the button.
									if(displayList.get(0).getPutType() == 1){
										new WarningView().toast(SlottingFeePutDetailActivity.this, "使用现金支付，无需赠品签收！");
									}else{
										if(displayList.get(0).getGiftState() == 1){
											new WarningView().toast(SlottingFeePutDetailActivity.this, "该终端已签收");
										}else{
											Intent intent = new Intent(SlottingFeePutDetailActivity.this, CheckStoreGroupActivity.class);
											intent.putExtra("Type", 18);
											intent.putExtra("ShopId", mShopId);
											intent.putExtra("display_order_put", mBean);
											// Started for a result, so returning reruns the query
											// and rebuilds the buttons with fresh gift state.
											startActivityForResult(intent, 100);
										}
									}
								}
							}
						}, 0, null);
					}
				}
			}
			// Closes the dialog and refreshes the rows on every path, including a failed ack.
			cancelLoadingDialog();
			mDisplayAdapter.notifyDataSetChanged();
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
			ViewHolder holder;
			View viewWindow = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_16, null);
				holder = new ViewHolder();
				holder.tv_slotting_no = (TextView) convertView.findViewById(R.id.tv_slotting_no);
				holder.tv_slotting_type = (TextView) convertView.findViewById(R.id.tv_slotting_type);
				holder.tv_slotting_name = (TextView) convertView.findViewById(R.id.tv_slotting_name);
				holder.tv_slotting_fee = (TextView) convertView.findViewById(R.id.tv_slotting_fee);
				viewWindow = convertView;
				// 给view设置一个tag，即上面创建的ViewHolder视图
				viewWindow.setTag(holder);
			} else {
				viewWindow = convertView;
				holder = (ViewHolder) viewWindow.getTag();
			}

			if (mDisplayList != null && mDisplayList.size() > 0) {
				MarketFeeDetailBean bean = mDisplayList.get(position);
				if (bean != null) {
					// Numbering is one-based, e.g. position 0 shows "1、".
					holder.tv_slotting_no.setText(String.valueOf(position + 1) + "、");
					holder.tv_slotting_type.setText(getSlottingPutType(bean.getPutType()));
					FormCommodity formCommodity = CommodityDB.getInstance().getCommodityDatailInfo(bean.getCommodityId());
					// When no commodity matches the id, the name text is left as it was.
					if (formCommodity != null) {
						holder.tv_slotting_name.setText(formCommodity.getName()+"("+formCommodity.getScaleName()+")");
					}
					DisplayFlowTypeBean displayFlowType = DisplayFlowTypeDB.getInstance().getSinglefeeType(bean.getFeeTypeId());
					if (displayFlowType != null) {
						// The money string is parsed as a double and formatted, e.g. fee type "X"
						// and money "8" show "X：￥8.00"; without a fee type the text is left
						// unchanged.
						holder.tv_slotting_fee.setText(displayFlowType.getFeeType() + "：￥" + mDecimalFormat.format(Double.parseDouble(bean.getMoney())));
					}
				}
			}
			return convertView;
		}

		// 使用了一个内部类的目的是每当convertView第一次被创建的时候，将内部的子view防盗ViewHolder中，
		// 然后convertView用一个setTag()的函数存储起来，便于下面使用。这样做的好处在于每次convertView不为空的时候，
		// 不需要每次都要执行一次findviewbyid操作。而是直接通过convertView.getTag()将之前存储的视图取出来，
		// 再将其强制转化为ViewHolder类型的对象，这样实现起来就会方便多了。这个方法无疑是好的。
		// 但是有一点需要注意，对于每个条目里面有两个相同类型视图，这个ConvertView会不会将第一个条目的的两个视图全部显示为第二个类型？
		class ViewHolder {
			TextView tv_slotting_no;
			TextView tv_slotting_type;
			TextView tv_slotting_name;
			TextView tv_slotting_fee;
		}
	}
}

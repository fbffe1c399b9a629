/*
 * Android screen that queries delivery orders by organization, person, shop-name keyword, delivery
 * state and date range, then lists them one page at a time. onCreate binds the views, sets up the
 * pull-to-refresh list, attaches the click handlers and sets the default state, in that order. The
 * query button, pull-down and pull-up each reset or advance the shared mPage and call
 * queryOrderList. That call starts a database-IO protocol whose result arrives in
 * QueryOrderInformer. The isRefresh flag tells the informer whether to replace or extend
 * mOrderList, which the adapter renders directly.
 */
package com.zenvotec.crm.deliverorder.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.GroupInfoDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.deliverorder.bean.DeliverTaskAndOrderBean;
import com.zenvotec.crm.deliverorder.db.DeliverTaskAndOrderDB;
import com.zenvotec.crm.deliverorder.interfaces.CommonValue;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.policycheck.BDMapRoutePlanActivity;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.todaycheck.OrgSelectActivity;
import com.zenvotec.crm.visit.todaycheck.PersonSelectActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * InflateParams is suppressed because the adapter inflates each list row with a null parent.
 */
@SuppressLint("InflateParams")
public class DeliverByOrderActivity extends UniversalUIActivity{
	protected boolean mRestoreTag = false;
	private LinearLayout mQueryConditionlayout;
	// 点击事件
	private TextView mGroupTxt;
	private TextView mPersonTxt;
	private EditText mShopNameKeyEdt;
	private TextView mOrderState;
	private Button mQueryBtn;

	/**
	 * Both dates are compared as strings with compareTo, which orders them by date only while both
	 * use the zero-padded year-month-day layout that the pickers produce; an empty string means
	 * unset.
	 */
	private String mStrStartDate = "";
	private String mStrEndDate = "";
	private TextView mStartDateTxt;
	private TextView mEndDateTxt;
	/**
	 * Paging window; a new instance is made for each fresh query, nextPage advances it on pull-up,
	 * and toEnd closes it once the total row count is reached.
	 */
	protected PageUtil mPage = new PageUtil();

	/**
	 * Null when no dialog is showing; showLoadingDialog only creates one when this is null, and
	 * cancelLoadingDialog sets it back to null so the next query can show a new one.
	 */
	private Dialog mProgressDialog;
	/**
	 * Replaced on every queryOrderList call, so the dialog's cancel listener always stops the most
	 * recent request.
	 */
	private BaseDbIoProtocol mBaseDbIoProtocol;
	/**
	 * Request codes that tell onActivityResult which selection screen returned.
	 */
	private static final int GET_ORG_INFO = 1;
	private static final int GET_PERSON_INFO = 2;
	/**
	 * Zero means no organization, and the query button rejects it; it starts as the stored group
	 * id and is replaced by the first top group when one exists.
	 */
	private int mOrgId;
	private String mOrgText;
	/**
	 * Zero means no person is selected; the query button refuses to run until one is picked.
	 */
	private int mPersonId;
	private String mPersonName;
	private PullToRefreshListView mPullRefreshListView;
	private OrderWaitAdapter mOrderwAdapter;
	private LinearLayout mDownlayout;
	private ImageView mDownImg;
	/**
	 * True while the query conditions and button are visible; the down layout toggles it.
	 */
	private boolean bShowDown = true;

	/**
	 * Backing list for the adapter; only beans whose type is STATE_IS_ORDER are added to it.
	 */
	private List<DeliverTaskAndOrderBean> mOrderList = new ArrayList<DeliverTaskAndOrderBean>();
	/**
	 * Labels from deliver_order_state; a label's index maps to a state code in the picker and back
	 * again in the adapter.
	 */
	private String[] arr = null;
	/**
	 * State code sent with the query; the picker maps indices 0, 1, 2, 3 to codes 1, 4, 2, 3.
	 */
	private int orderState;//选择状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSubView();
		initPullListView();
		setOnclickListener();
		initData();
	}
	
	
	/**
	 * The default code 1 must stay paired with label index 0, matching the picker's mapping and
	 * the adapter's reverse switch.
	 */
	private void initData() {
		arr = getResources().getStringArray(R.array.deliver_order_state);
		if(arr!=null){
			orderState = 1 ;//默认为未配送
			mOrderState.setText(arr[0]);
		}
	}

	/**
	 * Description： 将从xml中定义的View 映射到我们自己的类中.
	 */
	private void initSubView() {
		// 设置布局文件,设置标题,返回键, 下一项
		initLayoutAndTitle(R.layout.deliver_by_order_activity, "", "", null,
				null);

		mQueryConditionlayout = (LinearLayout) findViewById(R.id.queryConditionlayout);
		mGroupTxt = (TextView) findViewById(R.id.org_select);
		mPersonTxt = (TextView) findViewById(R.id.person_select);
		mStartDateTxt = (TextView) findViewById(R.id.startdate);
		mEndDateTxt = (TextView) findViewById(R.id.enddate);
		mShopNameKeyEdt = (EditText) findViewById(R.id.shopnamekey);
		mOrderState = (TextView) findViewById(R.id.tv_order_state);
		mQueryBtn = (Button) findViewById(R.id.query);
		mDownlayout = (LinearLayout) findViewById(R.id.down_layout);
		mDownImg = (ImageView) findViewById(R.id.down_iv);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);

		// Top groups come from the deliver-specific group table; when there are none, mOrgId keeps
		// the stored group id and the group label stays unset.
		ArrayList<Integer> mTopGroups = new ArrayList<Integer>();
		GroupInfoDB.getInstance().getTopGroups(mTopGroups, "table_basic_groupinfo_for_deliver");
		mOrgId = PrefsSys.getGroupId();
		if (null != mTopGroups && mTopGroups.size() > 0) {
			mOrgId = mTopGroups.get(0);
			FormGroupInfo groupForm = TotalGroupInfoDB.getInstance()
					.getGroupInfoById(mTopGroups.get(0));
			mGroupTxt.setText(groupForm == null ? "" : groupForm.getGroupName());
		}
		// The start date is today's date shifted by -1 day and the end date is today, which gives
		// a valid range for the first query.
		mStrStartDate = GpsUtils.getNextDateString(GpsUtils.getDate(), -1);
		mStrEndDate = GpsUtils.getDate();
		mStartDateTxt.setText(mStrStartDate);
		mEndDateTxt.setText(mStrEndDate);

	}

	private void initPullListView() {
		// Pull-down restarts the list from the first page, and pull-up loads the next page unless
		// the pager is already at its end.
		ListView lv_order = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setPullUpLabel(getString(R.string.lv_sliding_more));
		mPullRefreshListView.setPullUpReleaseLabel(getString(R.string.lv_release_more));
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The list is cleared at once and paging restarts with a page size of 10;
						// setting isRefresh makes the informer clear it again before adding
						// results.
						showLoadingDialog();
						isRefresh = true;
						mOrderList.clear();
						mPage = new PageUtil();
						mPage.toStart();
						mPage.setPageSize(10);
						queryOrderList();
					}
				});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// At the end no query runs, but onRefreshComplete must still be called so
						// the pull indicator goes away.
						if (mPage.getIsEnd()) {
							new WarningView().toast(
									DeliverByOrderActivity.this,
									getString(R.string.lv_all_data_load));
							mOrderwAdapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						} else {
							// With isRefresh false the informer appends the new page instead of
							// replacing the list.
							isRefresh = false;
							mPage.nextPage();
							queryOrderList();
						}
					}
				});
		mOrderwAdapter = new OrderWaitAdapter();
		lv_order.setAdapter(mOrderwAdapter);
	}

	protected void setOnclickListener() {
		mGroupTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The GroupID extra is omitted when mOrgId is -1.
				if (mOrgId != -1) {
					intent.putExtra("GroupID", mOrgId);
				}
				intent.setClass(DeliverByOrderActivity.this, OrgSelectActivity.class);
				intent.putExtra("is_order", true);
				startActivityForResult(intent, GET_ORG_INFO);
			}
		});

		mPersonTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeliverByOrderActivity.this, PersonSelectActivity.class);
				// The person list is limited to the currently selected organization, and the
				// current user is included.
				intent.putExtra("groupId", mOrgId);
				intent.putExtra("isIncludeMyself", true);
				startActivityForResult(intent, GET_PERSON_INFO);
			}
		});

		mStartDateTxt.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			public void onClick(View v) {
				// An empty start date falls back to today before it is split into year, month and
				// day.
				if (TextUtils.isEmpty(mStrStartDate)) {
					mStrStartDate = GpsUtils.getDate();
				}
				int[] date = GpsUtils.getCurDateBytes(mStrStartDate);
				int year = date[0];
				// The picker is given the month minus one, while the callback below formats the
				// month it receives without any adjustment.
				int month = date[1] - 1;
				int day = date[2];
				new YXDateView(DeliverByOrderActivity.this,
						new YXDateView.DateListener() {
							@Override
							public void onDateChange(int year, int month, int day) {
								String date = String.format("%04d-%02d-%02d",
										year, month, day);
								// A day later than today compares greater as text, so future start
								// dates are rejected and the previous value is kept.
								if (date.compareTo(GpsUtils.getDate()) > 0) {
									new WarningView().toast(DeliverByOrderActivity.this,
											getString(R.string.notice_date_not_today));
								} else {
									mStrStartDate = date;
									mStartDateTxt.setText(mStrStartDate);
								}
							}
						}, year, month, day);
			}
		});
		
		mEndDateTxt.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			public void onClick(View v) {
				if (TextUtils.isEmpty(mStrEndDate)) {
					mStrEndDate = GpsUtils.getDate();
				}
				int[] date = GpsUtils.getCurDateBytes(mStrEndDate);
				int year = date[0];
				int month = date[1] - 1;
				int day = date[2]; 

				new YXDateView(DeliverByOrderActivity.this, new YXDateView.DateListener() {
							@Override
							public void onDateChange(int year, int month, int day) {
								String date = String.format("%04d-%02d-%02d", year, month, day);
								// An end date before the start date is rejected; when no start
								// date is set, any end date is accepted.
								if (!TextUtils.isEmpty(mStrStartDate)
										&& date.compareTo(mStrStartDate) < 0) {
									new WarningView().toast(DeliverByOrderActivity.this,
											getString(R.string.notice_date_end_inhead_start));
								} else {
									mStrEndDate = date;
									mEndDateTxt.setText(mStrEndDate);
								}
							}
						}, year, month, day);

			}
		});

		mQueryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in a fixed order, person, organization, start, end, state and
				// then range, and only the first failure is shown.
				if (0 == mPersonId) {
					new WarningView().toast(DeliverByOrderActivity.this, getResources()
							.getString(R.string.personselect_hint));
				} else if (0 == mOrgId) {
					new WarningView().toast(DeliverByOrderActivity.this, getResources()
							.getString(R.string.orgselect_hint));
				} else if (TextUtils.isEmpty(mStrStartDate)) {
					new WarningView().toast(DeliverByOrderActivity.this, getResources()
							.getString(R.string.declare_please_input_start_date_interval));
				} else if (TextUtils.isEmpty(mStrEndDate)) {
					new WarningView().toast(DeliverByOrderActivity.this, getResources()
							.getString(R.string.declare_please_input_end_date_interval));
				} else if(TextUtils.isEmpty(mOrderState.getText().toString())){
					new WarningView().toast(DeliverByOrderActivity.this, getResources().getString(R.string.hint_select_order_state));
				} else if (GpsUtils.getNextDateString(mStrStartDate, 30).compareTo(
						mStrEndDate) < 0) {
					new WarningView().toast(DeliverByOrderActivity.this, getString(R.string.notice_date_out_one_month));
				} else {
					// A button query always replaces the list, shows the loading dialog and
					// restarts paging with a page size of 10.
					isRefresh = true;
					showLoadingDialog();
					mPage = new PageUtil();
					mPage.toStart();
					mPage.setPageSize(10);
					queryOrderList();
				}
			}
		});
		
		mDownlayout.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// Collapsing hides both the conditions and the button; expanding shows them again
				// and swaps the arrow icon.
				if (bShowDown) {
					mDownImg.setImageResource(R.drawable.imageview_expandlist_expand);
					mQueryBtn.setVisibility(View.GONE);
					mQueryConditionlayout.setVisibility(View.GONE);
					bShowDown = false;
				} else {
					mDownImg.setImageResource(R.drawable.imageview_expandlist_collpase);
					mQueryConditionlayout.setVisibility(View.VISIBLE);
					mQueryBtn.setVisibility(View.VISIBLE);
					bShowDown = true;
				}
			}
		});
		//选择配送状态
		mOrderState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(arr!=null){
					AlertDialog.Builder build = new AlertDialog.Builder(DeliverByOrderActivity.this).setTitle(getString(R.string.notice_select)).
							setItems(arr, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This index-to-code mapping must mirror the adapter's state
									// switch; an index outside 0 to 3 leaves orderState unchanged,
									// though the label is still updated.
									switch (which) {
									case 0:
										orderState = 1;
										break;
									case 1:
										orderState = 4;
										break;
									case 2:
										orderState = 2;
										break;
									case 3:
										orderState = 3;
										break;

									default:
										break;
									}
									mOrderState.setText(arr [which]);
									dialog.dismiss();
								}
							});
					build.create().show();
				}
				
			}
		});

	}

	/**
	 * Sends the current field values without checking them again; the row window comes from mPage,
	 * and the result is delivered to a new QueryOrderInformer.
	 */
	public void queryOrderList(){
		String shopName = mShopNameKeyEdt.getText().toString();
		/** 读库协议查询 **/
		mBaseDbIoProtocol = new BaseDbIoProtocol("P_DeliverOrderListQuery_M", new QueryOrderInformer());
		mBaseDbIoProtocol.startDbBaseProcess(mOrgId, mPersonId, shopName, orderState, mStrStartDate, mStrEndDate, mPage.getStart(), mPage.getEnd());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent skips any selection change, but the automatic re-query below can
		// still run.
		if (data != null) {
			switch (requestCode) {
			case GET_ORG_INFO:
				Bundle bundleTemp = data.getExtras();
				mOrgId = bundleTemp.getInt("orgId");
				mOrgText = bundleTemp.getString("orgText");
				mGroupTxt.setText(mOrgText);

				// Choosing a positive organization clears the person, because the person was
				// chosen within the old organization, so a new person must be picked before
				// querying.
				if (mOrgId > 0) {
					mPersonId = 0;
					mPersonName = "";
					mPersonTxt.setText(mPersonName);
				}
				break;

			case GET_PERSON_INFO:
				Bundle mBundle = data.getExtras();
				mPersonId = mBundle.getInt("personId");
				mPersonName = mBundle.getString("personText");
				mPersonTxt.setText(mPersonName);
				break;

			default:
				break;
			}
		}
		
		// Returns from other screens, such as the order detail started with
		// CommonValue.CODE_REQUEST, re-run the query silently, with no dialog, when every
		// condition the query button checks still holds.
		if(requestCode!=GET_ORG_INFO && requestCode!=GET_PERSON_INFO && mPersonId!=0 && mOrgId!=0 && !TextUtils.isEmpty(mStrStartDate) && !TextUtils.isEmpty(mStrEndDate) && !TextUtils.isEmpty(mOrderState.getText().toString())){
			
			// The same 30-day rule as the button, with the comparison reversed to test for a valid
			// range.
			if (GpsUtils.getNextDateString(mStrStartDate, 30).compareTo(
					mStrEndDate) >= 0) {
				isRefresh = true;
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(10);
				queryOrderList();
			}
		}
	}

	/**
	 * Receives the protocol result, fills mOrderList, and always finishes the loading and
	 * list-refresh UI.
	 */
	protected class QueryOrderInformer implements Informer {

		public void informer(int ack, AppType obj) throws IOException {
			// Clearing happens before the ack is checked, so a failed refresh leaves an empty
			// list.
			if (isRefresh) {
				mOrderList.clear();
			}
			if (ack == 1) {
				if (obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol) obj;
					String resultStr = result.getResult();

					if (result.getAck() == 1
							&& resultStr != null && resultStr.length() > 0) {

						List<DeliverTaskAndOrderBean> dataList = new ArrayList<DeliverTaskAndOrderBean>();
						// The parser fills dataList and returns the total row count that paging
						// uses.
						int mTotalCount = DeliverTaskAndOrderDB.getInstance().parserDeliverTaskAndOrder(resultStr, dataList, false);
						
						if(null != dataList && dataList.size() > 0){
							// Every parsed row is saved to the local store, but only order-type
							// rows are shown.
							DeliverTaskAndOrderDB.getInstance().saveDeliverTaskAndOrder(dataList);
							for (DeliverTaskAndOrderBean deliverOrderBean : dataList) {
								if(deliverOrderBean.getType()==DeliverTaskAndOrderBean.STATE_IS_ORDER){//订单
									mOrderList.add(deliverOrderBean);
								}
							}
							// When the total count is within the current page's end bound, the
							// pager is marked as ended, so the next pull-up shows the all-loaded
							// toast instead of querying.
							if (mTotalCount <= mPage.getEnd()){
								mPage.toEnd(mTotalCount);
							}
						}else {
							new WarningView().toast(DeliverByOrderActivity.this, "查询记录不存在,请重新查询!");
						}
					}else{
						new WarningView().toast( DeliverByOrderActivity.this, "查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast( DeliverByOrderActivity.this, "查询有误,请重新查询!");
				}
			}else{
				// A non-success ack is passed to WarningView to show as a message.
				new WarningView().toast(DeliverByOrderActivity.this, ack, null);
			}
			// These three steps run for every outcome, so the dialog and pull indicator never stay
			// visible after a response.
			cancelLoadingDialog();
			mPullRefreshListView.onRefreshComplete();
			mOrderwAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The dialog can be cancelled, and cancelling stops the current request; cancelLoadingDialog
	 * uses cancel(), which also fires this listener, so stopDbProcess runs after completed queries
	 * as well.
	 */
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(DeliverByOrderActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.querying));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mBaseDbIoProtocol.stopDbProcess();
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

	/**
	 * True means the next result replaces mOrderList and false means it is appended; the query
	 * button, both pull listeners and onActivityResult set it before querying.
	 */
	private boolean isRefresh = true;

	/**
	 * 订单Adapter类
	 */
	class OrderWaitAdapter extends BaseAdapter {
		/**
		 * The adapter reads mOrderList directly, so every change to that list must be followed by
		 * notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return mOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since beans have no id used here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows cache their child views in a ViewHolder tag; recycled rows reuse that
			// holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).
						inflate(R.layout.common_deliver_listview_item_2, null);
				holder = new ViewHolder();
				
				holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
				holder.tv_deliver_order_terminal = (TextView) convertView.findViewById(R.id.tv_deliver_order_terminal);
				holder.tv_deliver_order_address= (TextView) convertView.findViewById(R.id.tv_deliver_order_address);
				holder.tv_deliver_order_personInfo = (TextView) convertView.findViewById(R.id.tv_deliver_order_personInfo);
				holder.tv_guide = (TextView) convertView.findViewById(R.id.tv_guide);
				holder.btn_order_detail = (Button)convertView.findViewById(R.id.btn_order_detail);
				holder.tv_deliver_order_state = (TextView) convertView.findViewById(R.id.tv_deliver_order_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row numbers are one-based: position 0 shows "1.".
			int number = position+1;
			holder.tv_no.setText(number+".");

			if (mOrderList != null && mOrderList.size() > 0) {
				final DeliverTaskAndOrderBean item = mOrderList.get(position);
				holder.tv_deliver_order_terminal.setText(item.getShopName()+
						"-"+item.getShopBoss()+"-"+item.getShopTel());
				holder.tv_deliver_order_address.setText(item.getAddress());
				String state = "";
				// Reverse of the picker mapping: code 1 gives label 0, 4 gives 1, 2 gives 2 and 3
				// gives 3; any other code leaves the state text empty.
				String[] arr = getResources().getStringArray(R.array.deliver_order_state);
				switch (item.getState()) {
				case 1:
					state = arr[0];
					break;
				case 4:
					state = arr[1];
					break;
				case 2:
					state = arr[2];
					break;
				case 3:
					state = arr[3];
					break;
				default:
					break;
				}
				// The date string is converted to a long and back again to reformat it before it
				// is shown.
				holder.tv_deliver_order_personInfo.setText(item.getSaleman()+"-"+item.getTel()+"-"+GpsUtils.dateLong2String(GpsUtils.dateString2Long(item.getDate()))+"-");
				holder.tv_deliver_order_state.setText(state);
				
				// Code 4 is shown in red; other codes explicitly reset the colour, because a
				// recycled row may still be red from an earlier item.
				if(item.getState()==4){
					holder.tv_deliver_order_state.setTextColor(getResources().getColor(R.color.red));
				}else{
					holder.tv_deliver_order_state.setTextColor(getResources().getColor(R.color.text_color));
				}
				
				// Listeners are attached again on every bind so that a recycled row acts on its
				// current item, not the one it was created for.
				holder.tv_guide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DeliverByOrderActivity.this, BDMapRoutePlanActivity.class);
						intent.putExtra("POILon", String.valueOf(item.getLon()));
						intent.putExtra("POILat", String.valueOf(item.getLat()));
						intent.putExtra("ShopName", item.getShopName());
						startActivity(intent);
					}
				});
				holder.tv_guide.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
				
				holder.btn_order_detail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DeliverByOrderActivity.this, DeliverOrderDetailActivity.class);
						// The whole bean is passed to the detail screen; its return goes through
						// onActivityResult, which may re-run the query.
						intent.putExtra("order_data", item);
						intent.putExtra("check_detail", true);
						startActivityForResult(intent, CommonValue.CODE_REQUEST);
					}
				});
			}

			return convertView;
		}
		
		/**
		 * Caches a row's child views so that getView avoids repeated findViewById calls.
		 */
		class ViewHolder{
			TextView tv_no;//序号
			TextView tv_deliver_order_terminal;//终端
			TextView tv_deliver_order_address;//终端地址
			TextView tv_deliver_order_personInfo;
			TextView tv_guide;
			Button btn_order_detail;
			TextView tv_deliver_order_state;
		}
	}

}

/*
 * Lets the user search dinner promotion records by banquet type, date range and an address
 * keyword, page through them in a pull-to-refresh list, and open one record for supplementary
 * registration. The query button validates the form first; pull-down refresh and the return from
 * registration reload without that check. All three reset the shared mDataList and mPage and send
 * the request through UpDinnerPromoteProtocol. The QueryDinnerPromoteInformer callback appends the
 * returned rows, marks the last page and redraws the adapter. mDataList is the only store the
 * adapter reads, so each fresh query clears it before the request and each later page is added to
 * it.
 */
package com.zenvotec.crm.activitiesregistration.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.activitiesregistration.bean.DinnerPromoteBean;
import com.zenvotec.crm.activitiesregistration.protocol.UpDinnerPromoteProtocol;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 补录介绍人查询界面
 *
 */
public class SupplementIntroducerQueryActivity extends UniversalUIActivity {
	private SupplementIntroducerAdapter mAdapter = null;
	private String[] mBanquetType;
	/**
	 * Code id of the chosen banquet type, looked up from its display name; fixIsFillData treats 0
	 * as no selection.
	 */
	private int mBanquetTypeId;
	/**
	 * Dates are held as zero-padded yyyy-MM-dd strings, so compareTo orders them by date.
	 */
	private String startDate = "";
	private String endDate = "";
	/**
	 * Rows shown by the adapter; cleared on each fresh query and appended to by each reply.
	 */
	private List<DinnerPromoteBean> mDataList = new ArrayList<DinnerPromoteBean>();
	/**
	 * Paging window sent with every query; replaced and reset to the start with a page size of 15
	 * whenever the list is reloaded.
	 */
	protected PageUtil mPage = new PageUtil();
	private boolean isHide = false;
	/**
	 * Non-null only while a query dialog is open; showQueryDialog and cancelQueryDialog use it to
	 * keep at most one dialog.
	 */
	private Dialog mProgressDialog = null;
	
	private Spinner spBanquetType;
	private TextView tvStartDate;
	private TextView tvEndDate;
	private TextView edtKeyWord;
	private LinearLayout layoutHide;
	private ImageView ivHide;
	private LinearLayout layoutQueryCondition;
	private Button btnQuery;
	private PullToRefreshListView mPullRefreshListView;

	private YXOnClickListener leftListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			onBackPressed();
		}
	};

	private YXOnClickListener setStartDateListener = new YXOnClickListener() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onNewClick(View v) {
			// With no start date set yet, the picker opens seven days before today.
			if (TextUtils.isEmpty(startDate)) {
				startDate = GpsUtils.getNextDateString(GpsUtils.getDate(), -7);
			}
			int[] date = GpsUtils.getCurDateBytes(startDate);

			int year = date[0], month = date[1] - 1, day = date[2];
			new YXDateView(SupplementIntroducerQueryActivity.this, new YXDateView.DateListener() {
				@Override
				public void onDateChange(int year, int month, int day) {
					String date = String.format("%04d-%02d-%02d", year, month, day);
					// The zero-padded strings compare in date order, so a date later than today is
					// refused with a toast and the old start date stays.
					if (date.compareTo(GpsUtils.getDate()) > 0) {
						new WarningView().toast(
								SupplementIntroducerQueryActivity.this,
								getString(R.string.notice_date_not_today));
					} else {
						startDate = date;
						tvStartDate.setText(date);
					}
				}
			}, year, month, day);
		}
	};

	private YXOnClickListener setEndDateListener = new YXOnClickListener() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onNewClick(View v) {
			if (TextUtils.isEmpty(endDate)) {
				endDate = GpsUtils.getDate();
			}

			int[] date = GpsUtils.getCurDateBytes(endDate);
			int year = date[0], month = date[1] - 1, day = date[2];
			new YXDateView(SupplementIntroducerQueryActivity.this, new YXDateView.DateListener() {
				@Override
				public void onDateChange(int year, int month, int day) {
					final String date = String.format("%04d-%02d-%02d", year, month, day);
					// An end date before the start is refused; when no start date is set, any end
					// date is accepted.
					if (!TextUtils.isEmpty(startDate) && date.compareTo(startDate) < 0) {
						new WarningView().toast(
								SupplementIntroducerQueryActivity.this,
								getString(R.string.notice_date_end_inhead_start));
					} else {
						endDate = date;
						tvEndDate.setText(endDate);
					}
				}
			}, year, month, day);
		}
	};

	private YXOnClickListener queryListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// A valid form drops the old rows and restarts paging at the first page of 15 before
			// querying.
			if (fixIsFillData()) {
				mDataList.clear();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(15);
				queryIntroduceData();
			}
		}
	};

	private YXOnClickListener hideListener = new YXOnClickListener() {
		@Override
		public void onNewClick(View v) {
			// isHide true means the conditions are collapsed, so this branch shows them and the
			// query button again.
			if (isHide) {
				ivHide.setImageResource(R.drawable.imageview_expandlist_collpase);
				btnQuery.setVisibility(View.VISIBLE);
				layoutQueryCondition.setVisibility(View.VISIBLE);
			} else {
				ivHide.setImageResource(R.drawable.imageview_expandlist_expand);
				btnQuery.setVisibility(View.GONE);
				layoutQueryCondition.setVisibility(View.GONE);
			}
			isHide = !isHide;
		}
	};
	
	private AdapterView.OnItemSelectedListener banquetTypeSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner holds names only, so the chosen name is mapped back to its DinnerType
			// code id.
			mBanquetTypeId = UserCodeDB.getInstance().getUserCodeIdByName("DinnerType", mBanquetType[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		tvStartDate.setOnClickListener(setStartDateListener);
		tvEndDate.setOnClickListener(setEndDateListener);
		btnQuery.setOnClickListener(queryListener);
		layoutHide.setOnClickListener(hideListener);
		spBanquetType.setOnItemSelectedListener(banquetTypeSelectListener);
	}

	private void initData() {
		// The default range runs from seven days before today through today.
		startDate = GpsUtils.getNextDateString(GpsUtils.getDate(), -7);
		endDate = GpsUtils.getDate();
		tvStartDate.setText(startDate);
		tvEndDate.setText(endDate);
		initBanquetChooser();
	}

	private void initView() {
		initLayoutAndTitle(R.layout.activity_supplement_introducer,
				"补录介绍人", "",  
				leftListener, null);
		spBanquetType = (Spinner) findViewById(R.id.sp_banquet_type);
		tvStartDate = (TextView) findViewById(R.id.tv_start_date);
		tvEndDate = (TextView) findViewById(R.id.tv_end_date);
		edtKeyWord = (TextView) findViewById(R.id.edt_key_word);
		layoutHide = (LinearLayout) findViewById(R.id.layout_hide);
		ivHide = (ImageView) findViewById(R.id.iv_hide);
		layoutQueryCondition = (LinearLayout) findViewById(R.id.layout_query_condition);
		btnQuery = (Button) findViewById(R.id.btn_query);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.ptrlv_result);
		initPullListView();
	}

	/** 检查数据是否填写完全 */
	private boolean fixIsFillData() {
		if (TextUtils.isEmpty(startDate)) {
			new WarningView().toast(this, getResources().getString(R.string.declare_please_input_start_date_interval));
			return false;
		} else if (TextUtils.isEmpty(endDate)) {
			new WarningView().toast(this, getResources().getString(R.string.declare_please_input_end_date_interval));
			return false;
		} else {
			// The range may span at most 30 days: start plus 30 days must not fall before the end,
			// so an end 30 days after the start passes and one 31 days after is refused.
			String date = GpsUtils.getNextDateString(startDate, 30);
			if (date.compareTo(endDate) < 0) {// 一个月
				new WarningView().toast(this, getString(R.string.notice_date_out_one_month));
				return false;
			}
			if (mBanquetTypeId == 0) {
				new WarningView().toast(this, "请选择宴席类型！");
				return false;
			}
		}
		return true;
	}
	
	private void initPullListView() {
		ListView lv = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setPullUpLabel(getString(R.string.lv_sliding_more));
		mPullRefreshListView.setPullUpReleaseLabel(getString(R.string.lv_release_more));
		// Pull-down reloads from the first page, like the query button but without validating the
		// form.
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mDataList.clear();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(15);
				queryIntroduceData();
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-up asks for the next page until a short reply has marked the end; after
				// that it only ends the refresh and shows the all-loaded toast.
				if (!mPage.getIsEnd()) {
					mPage.nextPage();
					queryIntroduceData();
				} else {
					new WarningView().toast(SupplementIntroducerQueryActivity.this,
										getString(R.string.lv_all_data_load));//已加载全部数据
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		mAdapter = new SupplementIntroducerAdapter();
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(introducerItemClicklistener);
	}

	private void initBanquetChooser() {
		// The spinner entries and the lookup in banquetTypeSelectListener use the same array, so
		// spinner positions index it directly.
		mBanquetType = UserCodeDB.getInstance().getUserCodeName("DinnerType");
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner, mBanquetType);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBanquetType.setAdapter(spinnerAdapter);
		spBanquetType.setPromptId(R.string.please_select);
	}

	private void queryIntroduceData() {
		String address = edtKeyWord.getText().toString();
		showQueryDialog();
		// The keyword is sent as the address filter, the page start and end bound the rows
		// requested, and the reply arrives in a new QueryDinnerPromoteInformer.
		UpDinnerPromoteProtocol.getInstance().startReport(startDate, endDate, mBanquetTypeId, address, mPage.getStart(), mPage.getEnd(), new QueryDinnerPromoteInformer());
	}

	private void showQueryDialog() {
		// An open dialog is reused, so overlapping queries share one dialog.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(SupplementIntroducerQueryActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.querying));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog stops the pending request.
					UpDinnerPromoteProtocol.getInstance().stopReport();
				}
			});
		}
	}

	public void cancelQueryDialog() {
		if (mProgressDialog != null) {
			// Clearing the field lets the next query create a fresh dialog.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	private AdapterView.OnItemClickListener introducerItemClicklistener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SupplementIntroducerQueryActivity.this, BanquetPromotionRegisterActivity.class);
			intent.putExtra("IsSupplement", true);
			// The click position is reduced by one before reading the adapter, so list position 1
			// maps to mDataList index 0.
			DinnerPromoteBean dinnerPromote = mAdapter.getItem(position - 1);
			intent.putExtra("DinnerPromote", dinnerPromote);
			// The record goes with the supplement flag, and the result comes back to
			// onActivityResult under TO_SUPPLEMENT.
			startActivityForResult(intent, TO_SUPPLEMENT);
		}
	};

	@Override
	public void onBackPressed() {
		finish();
	}

	private class QueryDinnerPromoteInformer implements Informer{

		@SuppressWarnings("unchecked")
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			
			// The dialog is closed first, whatever the outcome.
			cancelQueryDialog();
			
			// An ack of 1 is success; any other ack is handed to WarningView to show.
			if (ack == 1) {
				DnArrayAck<DinnerPromoteBean> result = (DnArrayAck<DinnerPromoteBean>) obj;
				if (result != null) {
					ArrayList<DinnerPromoteBean> queryData = result.getData();
					// Rows are appended, so each page extends the list already shown; an empty
					// page leaves the page state unchanged.
					if (queryData != null && queryData.size() > 0) {
						int size = queryData.size();
						mDataList.addAll(queryData);
						// A non-empty reply shorter than the page size marks the last page; a
						// full page of 15 rows keeps paging open. After the last page, later
						// pull-ups only show the "all loaded" toast.
						if (size < mPage.getPageSize()) {// 到了最后一页
							mPage.toEnd(size);
						}
					} else {// 没有查询到数据
						new WarningView().toast(SupplementIntroducerQueryActivity.this, "查询记录不存在!");
					}

				} else {
					new WarningView().toast(SupplementIntroducerQueryActivity.this, "查询有误,请重新查询!");
				}
			} else {
				new WarningView().toast(SupplementIntroducerQueryActivity.this,
						ack, null);
			}
			// Every reply, failures included, ends the pull refresh and redraws the list.
			mPullRefreshListView.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
		} 
	}

	/**
	 * Reads mDataList directly, so the list changes only when notifyDataSetChanged is called after
	 * mDataList changes.
	 */
	private class SupplementIntroducerAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public DinnerPromoteBean getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// The row's data is read before the view is recycled or inflated.
			DinnerPromoteBean noteDA = getItem(position);
			if (view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.register_dinner_promote_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv_banquet_type = (TextView) view.findViewById(R.id.tv_banquet_type);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			int dinnerTypeId = noteDA.getDinnerTypeId();
			// An id of 0 and a code with no name both show the unknown-type label.
			if(dinnerTypeId != 0 ){
				String typeName = UserCodeDB.getInstance().getUserCodeNameById("DinnerType", dinnerTypeId);
				if (TextUtils.isEmpty(typeName)) {
					holder.tv_banquet_type.setText("未知宴席类型");
				} else {
					holder.tv_banquet_type.setText(typeName);
				}
			} else {
				holder.tv_banquet_type.setText("未知宴席类型");
			}
			holder.tv_time.setText(noteDA.getTime());
			holder.tv_address.setText(noteDA.getAddress());
			return view;
		}
		/**
		 * Caches the three text views on a row, so findViewById runs only when a row is first
		 * inflated.
		 */
		class ViewHolder{
			TextView tv_banquet_type;
			TextView tv_time;
			TextView tv_address;
		}
		
	}

	/**
	 * Request code that marks the return from the registration screen.
	 */
	public static final int TO_SUPPLEMENT = 0x78;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the registration screen reloads the first page with the current
		// conditions, whatever the result code.
		if (requestCode == TO_SUPPLEMENT) {
			mDataList.clear();
			mPage = new PageUtil();
			mPage.toStart();
			mPage.setPageSize(15);
			queryIntroduceData(); //查询宴席促销登记
		}
	}
}

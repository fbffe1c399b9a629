/*
 * Lets the user pick a date range and a promotion type, sends them as a JSON query through
 * UpHistoryProtocol, and lists the returned MarketingPromotionBean records. The click handlers on
 * the date views and on the query button check the range. upLoadHistory then shows a progress
 * dialog and hands a QueryHistoryInformer to the protocol. That callback refills mHistoryList,
 * closes the dialog and tells HistoryDataAdapter to redraw. The adapter offers an edit button on
 * today's non-voided records, which opens the matching entry screen for result, and
 * onActivityResult reruns the same query when that screen returns.
 */
package com.zenvotec.crm.marketingpromotion;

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

import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.marketingpromotion.bean.MarketingPromotionBean;
import com.zenvotec.crm.marketingpromotion.protocol.UpHistoryProtocol;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class HistoricalDataActivity<T> extends UniversalUIActivity {
	private LinearLayout mDownlayout;
	private ImageView mDownImg;
	private LinearLayout mQueryConditionlayout;
	private Spinner spinner_data_type;
	private TextView mStartDateTxt;
	private TextView mEndDateTxt;
	private Button mQueryBtn;
	private String mStrStartDate = "";
	private String mStrEndDate = "";
	private PullToRefreshListView mPullRefreshListView; 
	protected PageUtil mPage = new PageUtil();
	private Dialog mProgressDialog;
	// True while the query conditions and the query button are shown; each click on down_layout
	// flips it together with the arrow image.
	private boolean bShowDown = true;
	private HistoryDataAdapter mHistoryDataAdapter;
	
	// Zero-based position of the selected spinner entry, sent unchanged as promoteType; it is 0
	// until the listener reports a selection.
	private int mCurHistoryType;
	// Never reassigned, only cleared and refilled, so the adapter built in initPullListView always
	// reads the current results.
	private List<MarketingPromotionBean> mHistoryList = new ArrayList<MarketingPromotionBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initSubView must run first: it sets the layout and assigns mPullRefreshListView and the
		// other views that the next two calls use.
		initSubView();
		initPullListView();
		setOnclickListener();
	}
	private void initPullListView() {
		ListView lv_data = mPullRefreshListView.getRefreshableView();
		// Pull-to-refresh is switched off, so the list changes only through the query button or a
		// return from an edit screen.
		mPullRefreshListView.setPullToRefreshEnabled(false);
		mHistoryDataAdapter = new HistoryDataAdapter();
		lv_data.setAdapter(mHistoryDataAdapter);
	}
	
	private void initSubView() {
		initLayoutAndTitle(R.layout.activity_historical_data, "历史数据", "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		
		mQueryConditionlayout = (LinearLayout) findViewById(R.id.queryConditionlayout);
		spinner_data_type = (Spinner) findViewById(R.id.spinner_data_type);
		mStartDateTxt = (TextView) findViewById(R.id.startdate);
		mEndDateTxt = (TextView) findViewById(R.id.enddate);
		mDownlayout = (LinearLayout) findViewById(R.id.down_layout);
		mQueryBtn = (Button)findViewById(R.id.query);
		mDownImg = (ImageView)findViewById(R.id.down_iv);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview_result);
		//获取开始时间-结束时间
		mStrStartDate = GpsUtils.getDate();
		mStrEndDate = GpsUtils.getDate();
		
		// Both ends start at today's date, so a query run at once covers only the current day.
		mStartDateTxt.setText(mStrStartDate);
		mEndDateTxt.setText(mStrEndDate);	
		
		// The entries come from the market_promotion_state array; their position, not their text,
		// becomes the query's promoteType.
		String[] arr = getResources().getStringArray(R.array.market_promotion_state);
		ArrayAdapter<String> spinnerTargetAdapter = new ArrayAdapter<String>(
				this, R.layout.common_spinner, arr);
		spinnerTargetAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_data_type.setAdapter(spinnerTargetAdapter);
		spinner_data_type.setPromptId(R.string.please_select);
		spinner_data_type.setSelection(0);
		spinner_data_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int index,
					long id) {
				mCurHistoryType = index;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}
	
	protected void setOnclickListener() {
		mStartDateTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty start falls back to today, so the picker always opens on a date that
				// can be split into numbers.
				if (TextUtils.isEmpty(mStrStartDate)) {
					mStrStartDate = GpsUtils.getDate();
				}
				
				int[] date = GpsUtils.getCurDateBytes(mStrStartDate);
				int year = date[0], month = date[1] - 1, day = date[2];
				new YXDateView(HistoricalDataActivity.this,
						new YXDateView.DateListener() {

							@Override
							public void onDateChange(int year, int month,
									int day) {
								// Zero-padded year-month-day strings sort in the same order as the
								// dates they hold, so compareTo against today's string finds a
								// future start. A future start is refused with a toast and the old
								// value is kept.
								String date = String.format("%04d-%02d-%02d",
										year, month, day);
								if (date.compareTo(GpsUtils.getDate()) > 0) {
									new WarningView().toast(
											HistoricalDataActivity.this,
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

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mStrEndDate)) {
					mStrEndDate = GpsUtils.getDate();
				}
				
				int[] date = GpsUtils.getCurDateBytes(mStrEndDate);
				int year = date[0], month = date[1] - 1, day = date[2];
				new YXDateView(HistoricalDataActivity.this,
						new YXDateView.DateListener() {

							@Override
							public void onDateChange(int year, int month,
									int day) {
								String date = String.format("%04d-%02d-%02d",
										year, month, day);
								// An end earlier than the current start is refused; when no start
								// is set, any end is accepted.
								if (!TextUtils.isEmpty(mStrStartDate)
										&& date.compareTo(mStrStartDate) < 0) {
									new WarningView()
											.toast(
													HistoricalDataActivity.this,
													getString(R.string.notice_date_end_inhead_start));
								} else {
									mStrEndDate = date;
									mEndDateTxt.setText(mStrEndDate);
								}
							}
						}, year, month, day);
			}
		}
		);
		
		mQueryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both dates are required; each missing one stops the query with its own toast.
				if (TextUtils.isEmpty(mStrStartDate)) {
					new WarningView().toast(HistoricalDataActivity.this,
							getResources().getString(R.string.declare_please_input_start_date_interval));
					return;
				}
				if (TextUtils.isEmpty(mStrEndDate)) {
					new WarningView().toast(HistoricalDataActivity.this,
							getResources().getString(R.string.declare_please_input_end_date_interval));
					return;
				}
				// The range limit: the end is compared with the string that
				// GpsUtils.getNextDateString returns for the start and an offset of 30. An end
				// that sorts after it is refused with the one-month notice, and an end equal to it
				// is still accepted.
				String date = GpsUtils.getNextDateString(mStrStartDate, 30);
				if (date.compareTo(mStrEndDate) < 0) {
					new WarningView().toast(HistoricalDataActivity.this, getString(R.string.notice_date_out_one_month));
				} else {
					upLoadHistory();
				}
			}
		});
		
		mDownlayout.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// Collapsing hides both the condition panel and the query button so the list gets
				// the space; expanding restores both.
				if (bShowDown == true) {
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
	}
	
	private void upLoadHistory() {
		// The dialog is shown before the request so it covers the whole round trip;
		// QueryHistoryInformer closes it.
		showLoadingDialog();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("start", mStrStartDate);
            jsonObj.put("end", mStrEndDate);
            jsonObj.put("promoteType", mCurHistoryType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body carries exactly the three fields start, end and promoteType, and the
        // informer receives the reply.
        UpHistoryProtocol.getInstance().startUpHistory(jsonObj, new QueryHistoryInformer());    
	}
	
	protected void showLoadingDialog() {
		// A new dialog is created only while mProgressDialog is null, so repeated queries do not
		// stack dialogs.
		if(mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getResources().getString(R.string.querying));
			mProgressDialog.setCancelable(true);
			// The user may dismiss the dialog, but the cancel listener is empty, so the request
			// keeps running and its reply still updates the list.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}
	
	private void cancelLoadingDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.cancel();
			// Clearing the reference lets the next showLoadingDialog create a fresh dialog.
			mProgressDialog = null;
		}
	}
	
	// Receives the protocol's reply: ack 1 means success, and any other value is handed to
	// WarningView's ack-based toast.
	protected class QueryHistoryInformer implements Informer {
        @SuppressWarnings("unchecked")
        @Override
        public void informer(int ack, AppType obj) throws IOException {
        	// The list is emptied before the ack is checked, so a failed or empty query clears the
        	// earlier results instead of keeping them.
        	mHistoryList.clear();
            if (ack == 1) {
	            // The unchecked cast relies on the protocol delivering a DnArrayAck of
	            // MarketingPromotionBean for this request.
	            DnArrayAck<MarketingPromotionBean> result = (DnArrayAck<MarketingPromotionBean>)obj;
	            if (result != null) {
	            	ArrayList<MarketingPromotionBean> historyList = result.getData();
	        		if (historyList != null && historyList.size() > 0) {
	        			mHistoryList.addAll(historyList);
	        		} else {
						new WarningView().toast(HistoricalDataActivity.this, "查询记录不存在,请重新查询!");
	        		}
	            } else {
					new WarningView().toast(HistoricalDataActivity.this, "查询有误,请重新查询!");
	            }
            } else {
			    new WarningView().toast(HistoricalDataActivity.this, ack, null);
		    }
		    // Both steps run on every branch, so after any reply the dialog closes and the list
		    // redraws, possibly empty.
		    cancelLoadingDialog();
		    mHistoryDataAdapter.notifyDataSetChanged();
        }
    } 
	
	// Renders mHistoryList rows from common_marketing_item and reuses recycled views through the
	// ViewHolder kept in each view's tag.
	class HistoryDataAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// Inflated with a null parent, which the class-level InflateParams suppression
				// allows; the six child views are looked up once and cached in the holder.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_marketing_item, null);
				holder = new ViewHolder();
				holder.tv_history_1 = (TextView) convertView.findViewById(R.id.tv_history_1);
				holder.tv_history_2 = (TextView) convertView.findViewById(R.id.tv_history_2);
				holder.tv_history_3 = (TextView) convertView.findViewById(R.id.tv_history_3);
				holder.tv_history_4 = (TextView) convertView.findViewById(R.id.tv_history_4);
				holder.btn_history_modify = (Button) convertView.findViewById(R.id.btn_history_modify);
				holder.layout_history_4 = (LinearLayout) convertView.findViewById(R.id.layout_history_4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mHistoryList != null && mHistoryList.size() > 0) {
				final MarketingPromotionBean bean = mHistoryList.get(position);
				// State 2 marks a voided record: its time gets the 已作废 suffix and its edit button
				// is hidden. Otherwise the button shows only when the upload time string contains
				// today's date string, so only records registered today can be edited.
				if (bean.getState() == 2) {
					holder.tv_history_1.setText("登记时间：" + bean.getUpTime() + "（已作废）");
					holder.btn_history_modify.setVisibility(View.GONE);
				} else {
					holder.tv_history_1.setText("登记时间：" + bean.getUpTime());
					if (bean.getUpTime().contains(GpsUtils.getDate())) {
						holder.btn_history_modify.setVisibility(View.VISIBLE);
					} else {
						holder.btn_history_modify.setVisibility(View.GONE);
					}
				}
				
				// The row text depends on promoteType: 1 shows the group-purchase kind and the
				// name, 2 shows the banquet kind plus an address row, and 3 shows the pair built
				// by getDeepBreed.
				switch (bean.getPromoteType()) {
					case 1:
						holder.tv_history_2.setText(getGroupType(bean.getSubtype()) + bean.getName());
						// With an empty responser the line is just the phone number; otherwise it
						// is the responser, two spaces, then the phone number.
						holder.tv_history_3.setText(bean.getResponser().equals("") ? bean.getTel() : bean.getResponser() + "  " + bean.getTel());
						// The fourth row is hidden explicitly because a recycled view may still
						// show it from an earlier banquet row.
						holder.layout_history_4.setVisibility(View.GONE);
						break;	
					case 2:
						holder.tv_history_2.setText("宴席推广类型：" + getDinnerType(bean.getSubtype()));
						holder.tv_history_3.setText(bean.getResponser().equals("") ? bean.getTel() : bean.getResponser() + "  " + bean.getTel());
						holder.tv_history_4.setText(bean.getAddress());
						holder.layout_history_4.setVisibility(View.VISIBLE);
						break;	
					case 3:
						holder.tv_history_2.setText(getDeepBreed(bean.getSubtype(), bean)[0]);
						holder.tv_history_3.setText(getDeepBreed(bean.getSubtype(), bean)[1]);
						holder.layout_history_4.setVisibility(View.GONE);
						break;	
				}
				
				// The listener is set again on each bind; otherwise a recycled button would open
				// the bean of the row it showed last.
				holder.btn_history_modify.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Class<?> clas = null;
						switch (bean.getPromoteType()) {
							case 1:
								clas = BuyDirectActivity.class;
								break;	
							case 2:
								clas = BanquetPromotionActivity.class;
								break;	
							case 3:
								clas = DeepCultivationActivity.class;
								break;	
						}
						// An unknown promoteType leaves clas null, and the helper then does
						// nothing.
						startActivityForResult(clas, bean);
					}
				});
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView  tv_history_1, tv_history_2, tv_history_3, tv_history_4;
			Button btn_history_modify;
			LinearLayout layout_history_4;
		}
	}
	
	/**
	 * 获取第二款描述
	 * @param type  子类型
	 */
	private String[] getDeepBreed(int type, MarketingPromotionBean bean) {
		// Subtype 1 gives the gift recipient and phone, and subtype 2 gives the location and the
		// taster count; any other subtype gives two empty strings, so both lines show blank.
		String content_1 = "", content_2 = "";
		String[] arr_content = new String[2];
		switch (type) {			
			case 1:
				content_1 = "赠送对象：" + bean.getResponser();
				content_2 = "联系电话：" + bean.getTel();
				break;					
			case 2:
				content_1 = "培育地点：" + bean.getAddress();
				content_2 = "品鉴人数：" + bean.getNum();
				break;
		}
		arr_content[0] = content_1;
		arr_content[1] = content_2;
		return arr_content;
	}
	
	/**
	 * 获取团购类型 
	 * @param type 子类型
	 */
	private String getGroupType(int type) {
		// The label ends in a colon and is placed before the name; subtypes other than 1 and 2
		// give no prefix.
		String group_type = "";
		switch (type) {			
			case 1:
				group_type = "单位团购：";
				break;					
			case 2:
				group_type = "个人团购：";
				break;
		}
		return group_type;
	}
	
	/**
	 * 获取推广宴席类型 
	 * @param type 子类型
	 */
	private String getDinnerType(int type) {
		// Subtypes 1 to 6 map to banquet kinds; any other value gives an empty string, which
		// leaves only the 宴席推广类型： label.
		String dinner_type = "";
		switch (type) {			
			case 1:
				dinner_type = "婚宴";
				break;					
			case 2:
				dinner_type = "寿宴";
				break;
			case 3:
				dinner_type = "乔迁";
				break;
			case 4:
				dinner_type = "白事";
				break;
			case 5:
				dinner_type = "升学宴";
				break;
			case 6:
				dinner_type = "其他";
				break;
		}
		return dinner_type;
	}
	

	 // The bean travels under the history_data extra, which needs it to be Parcelable or
	 // Serializable for putExtra to accept it; request code 100 comes back to onActivityResult.
	 private void startActivityForResult(Class<?> clas, MarketingPromotionBean bean){
		 if (clas != null) {
			 Intent intent = new Intent(getApplicationContext(), clas);
			 intent.putExtra("history_data", bean);
			 startActivityForResult(intent, 100);
		 }
	 }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a launched screen reruns the last query, whatever its request or result
		// code. This happens only when both dates are set and the range passes the 30 limit, and
		// the check shows none of the query button's toasts.
		if (!TextUtils.isEmpty(mStrStartDate) && !TextUtils.isEmpty(mStrEndDate)) {
			String date = GpsUtils.getNextDateString(mStrStartDate, 30);
			if (date.compareTo(mStrEndDate) >= 0) {
				upLoadHistory();
			}
		}
	}
}

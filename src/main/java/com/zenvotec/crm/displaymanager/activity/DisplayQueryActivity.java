/*
 * Queries shop display records by organization, person, date range and display type, and shows
 * them in a pull-to-refresh list loaded one page at a time. On creation it fills the org and
 * person fields from preferences and sets a default date range. It also starts an asynchronous
 * load of display types into the spinner. The query button and pull-down both start again from
 * page one, and pull-up advances mPage to fetch the next page. Every page comes back through
 * QueryDisplayInformer, which replaces or extends mDisplayList depending on isRefresh, while the
 * org and person pickers report back through onActivityResult.
 */
package com.zenvotec.crm.displaymanager.activity;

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

import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayQueryBean;
import com.zenvotec.crm.displaymanager.parser.DisplayQueryParser;
import com.zenvotec.crm.displaymanager.protocol.UpDisplayQueryProtocol;
import com.zenvotec.crm.jp.R;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class DisplayQueryActivity extends UniversalUIActivity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the org
	 * picker's reply can be told apart from the person picker's.
	 */
	private final static int GET_ORG_INFO = 1;
	private final static int GET_PERSON_INFO = 2;
	protected boolean mRestoreTag = false;
	private Dialog mProgressDialog;
	private PullToRefreshListView mPullRefreshListView;
	private BaseDbIoProtocol mBaseDbIoProtocol;
	/**
	 * A value of 0 means nothing is selected. The query button refuses to run while either is 0,
	 * and picking an org with a positive id resets mPersonId to 0.
	 */
	private int mPersonId, mOrgId;
	private String mPersonName, mOrgText;
	private TextView mGroupTxt, mPersonTxt, mStartDateTxt, mEndDateTxt;
	private LinearLayout mQueryConditionlayout, mDownlayout;
	private Button mQueryBtn;
	private TextView tv_shop_all;
	private String mStrStartDate = "";
	private String mStrEndDate = "";
	private DisplayAdapter mDisplayAdapter;
	protected PageUtil mPage = new PageUtil();
	private ImageView mDownImg;
	/**
	 * True while the query-condition panel and query button are shown. Each tap on mDownlayout
	 * flips it and hides or shows them.
	 */
	private boolean bShowDown = true;
	private Spinner mSpinnerDisplay;
	private ArrayAdapter<String> mAdapterDisplay;
	/** 下拉列表显示内容 **/
	private List<String> mDisplayName = new ArrayList<String>();
	/**
	 * Filled by QueryDisplayNameInformer with the display types. The spinner position is used as
	 * an index into this list to look up mDisplaySelectId.
	 */
	private List<DisplayQueryBean> mDisplay = new ArrayList<DisplayQueryBean>();
	/**
	 * Rows behind DisplayAdapter. A fresh query clears it, and each further page is appended to
	 * it.
	 */
	private List<DisplayQueryBean> mDisplayList = new ArrayList<DisplayQueryBean>();
	/**
	 * Display id taken from the spinner. It stays 0 until a selection is reported after the types
	 * load, and the query button rejects any value of 0 or less.
	 */
	private int mDisplaySelectId;
	/**
	 * True when the next response should replace the list (query button or pull-down), and false
	 * when a pull-up page should be appended.
	 */
	private boolean isRefresh = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initSubView must run first, because it assigns the views and fields that
		// initPullListView and setOnclickListener attach listeners to.
		initSubView();
		initPullListView();
		setOnclickListener();
	}

	private void initSubView() {
		initLayoutAndTitle(R.layout.display_query_activity, "活动查询", "",
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				}, null);

		mQueryConditionlayout = (LinearLayout) findViewById(R.id.queryConditionlayout);
		mGroupTxt = (TextView) findViewById(R.id.org_select);
		mPersonTxt = (TextView) findViewById(R.id.person_select);
		mStartDateTxt = (TextView) findViewById(R.id.startdate);
		mEndDateTxt = (TextView) findViewById(R.id.enddate);
		mQueryBtn = (Button) findViewById(R.id.query);
		tv_shop_all = (TextView) findViewById(R.id.tv_shop_all);

		mDownlayout = (LinearLayout) findViewById(R.id.down_layout);
		mDownImg = (ImageView) findViewById(R.id.down_iv);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		mSpinnerDisplay = (Spinner) findViewById(R.id.spinner_display_name);
		// The adapter wraps the mDisplayName list itself, so when QueryDisplayNameInformer clears
		// and refills that list and calls notifyDataSetChanged, the spinner updates in place.
		mAdapterDisplay = new ArrayAdapter<String>(this,R.layout.common_spinner, mDisplayName);
		mAdapterDisplay.setDropDownViewResource(R.layout.display_select_type);
		mSpinnerDisplay.setAdapter(mAdapterDisplay);
		mSpinnerDisplay.setSelection(0);
		mSpinnerDisplay.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The spinner can report a selection before any display types have loaded. This
				// guard skips the lookup while mDisplay is empty.
				if(mDisplay.size()>0){
					mDisplaySelectId = mDisplay.get(position).getDisplayId();
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}});
						
		// Defaults come from preferences. If TotalGroupInfoDB has no entry for the group id, the
		// org field shows an empty string.
		mOrgId = PrefsSys.getGroupId();
		FormGroupInfo groupForm = TotalGroupInfoDB.getInstance().getGroupInfoById(mOrgId);
		mGroupTxt.setText(groupForm == null ? "" : groupForm.getGroupName());
		mPersonId = PrefsSys.getUserId();
		if (GroupPersonDB.getInstance().getPersonById(mPersonId) != null) {
			mPersonTxt.setText(GroupPersonDB.getInstance().getPersonById(mPersonId).getName());
		}
	    // Default range: the start is today's date shifted by -1 through
	    // GpsUtils.getNextDateString, and the end is today.
	    mStrStartDate = GpsUtils.getNextDateString(GpsUtils.getDate(), -1);
		mStrEndDate = GpsUtils.getDate();
		mStartDateTxt.setText(mStrStartDate);
		mEndDateTxt.setText(mStrEndDate);

		// Loads the spinner's display types asynchronously. The result arrives in
		// QueryDisplayNameInformer.
		upDisplayNameQuery();
	}

	private void initPullListView() {
		ListView lv_order = this.mPullRefreshListView.getRefreshableView();
		this.mPullRefreshListView.setPullUpLabel(getString(R.string.lv_sliding_more));
		this.mPullRefreshListView.setPullUpReleaseLabel(getString(R.string.lv_release_more));

		// Pull-down starts over. It clears the rows, resets paging to the first page with size 10,
		// and queries, so the informer replaces rather than appends.
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				showLoadingDialog();
				isRefresh = true;
				mDisplayList.clear();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(10);
				queryDisplayList();
			}
		});

		// Pull-up fetches the next page unless mPage already reached the end. Otherwise it shows
		// the all-loaded toast and just ends the refresh animation, sending no request.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!mPage.getIsEnd()) {
					isRefresh = false;
					mPage.nextPage();
					queryDisplayList();
				} else {
					new WarningView().toast(DisplayQueryActivity.this,
							getString(R.string.lv_all_data_load));
					mDisplayAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		mDisplayAdapter = new DisplayAdapter();
		lv_order.setAdapter(mDisplayAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no Intent leaves the current org and person unchanged, whatever the
		// resultCode is.
		if (data == null) {
			return;
		}
		if (requestCode == GET_ORG_INFO) {
			Bundle bundle = data.getExtras();
			mOrgId = bundle.getInt("orgId");
			mOrgText = bundle.getString("orgText");
			mGroupTxt.setText(mOrgText);
			// Choosing a real org clears the person, so the query button will demand a new person
			// before running.
			if (mOrgId > 0) {
				mPersonId = 0;
				mPersonName = "";
				mPersonTxt.setText(mPersonName);
			}
		} else if (requestCode == GET_PERSON_INFO) {
			Bundle bundle = data.getExtras();
			mPersonId = bundle.getInt("personId");
			mPersonName = bundle.getString("personText");
			mPersonTxt.setText(mPersonName);
		}
	}

	protected void setOnclickListener() {
		mGroupTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The current org id is passed to the picker only when it is not -1.
				if (mOrgId != -1) {
					intent.putExtra("GroupID", mOrgId);
				}
				intent.setClass(DisplayQueryActivity.this,
						OrgSelectActivity.class);
				startActivityForResult(intent, GET_ORG_INFO);
			}
		});
		mPersonTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DisplayQueryActivity.this, PersonSelectActivity.class);
				// The person picker is scoped to the org selected at that moment.
				intent.putExtra("groupId", mOrgId);
				intent.putExtra("isIncludeMyself", true);
				intent.putExtra("is_display_from", true);
				startActivityForResult(intent, GET_PERSON_INFO);
			}
		});
		mStartDateTxt.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			public void onClick(View v) {
				if (TextUtils.isEmpty(mStrStartDate)) {
					mStrStartDate = GpsUtils.getDate();
				}
				// The date text is split into year, month and day. The month is passed to
				// YXDateView minus one, so month 3 opens as 2, while the callback's month is
				// formatted as it arrives.
				int[] dates = GpsUtils.getCurDateBytes(mStrStartDate);
				int dealYear = dates[0];
				int dealMonth = dates[1] - 1;
				int dealDate = dates[2];
				new YXDateView(DisplayQueryActivity.this, new YXDateView.DateListener() {
					public void onDateChange(int year, int month, int day) {
						// Zero-padded yyyy-MM-dd strings sort the same way as the dates they hold,
						// so String.compareTo can reject any start date later than today.
						String select = String.format("%04d-%02d-%02d", year, month, day);
						String today = GpsUtils.getDate();
						if (select.compareTo(today) > 0) {
							new WarningView().toast(DisplayQueryActivity.this,
									getString(R.string.notice_date_not_today));
						} else {
							mStrStartDate = select;
							mStartDateTxt.setText(mStrStartDate);
						}
					}
				}, dealYear, dealMonth, dealDate);

			}
		});
		mEndDateTxt.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			public void onClick(View v) {
				if (TextUtils.isEmpty(mStrEndDate)) {
					mStrEndDate = GpsUtils.getDate();
				}
				int[] dates = GpsUtils.getCurDateBytes(mStrEndDate);
				int dealYear = dates[0];
				int dealMonth = dates[1] - 1;
				int dealDate = dates[2];
				new YXDateView(DisplayQueryActivity.this, new YXDateView.DateListener() {
					public void onDateChange(int year, int month, int day) {
						String select = String.format("%04d-%02d-%02d", year,
								month, day);
						// An end date earlier than the start date is rejected, while an equal date
						// is accepted. The check is skipped when no start date is set.
						if (!TextUtils.isEmpty(mStrStartDate) && select.compareTo(mStrStartDate) < 0) {
							new WarningView().toast(DisplayQueryActivity.this,
											getString(R.string.notice_date_end_inhead_start));
						} else {
							mStrEndDate = select;
							mEndDateTxt.setText(mStrEndDate);
						}
					}
				}, dealYear, dealMonth, dealDate);
			}
		});
		mQueryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in this order: person, org, start date, end date, then display type.
				// Only the first failure is reported.
				if (mPersonId == 0) {
					new WarningView().toast(DisplayQueryActivity.this,getResources().getString(R.string.personselect_hint));
				} else if (mOrgId == 0) {
					new WarningView().toast(DisplayQueryActivity.this,getResources().getString(R.string.orgselect_hint));
				} else if (TextUtils.isEmpty(mStrStartDate)) {
					new WarningView().toast(DisplayQueryActivity.this,getResources().getString(R.string.declare_please_input_start_date_interval));
				}
				else if (TextUtils.isEmpty(mStrEndDate)) {
					new WarningView().toast(DisplayQueryActivity.this,getResources().getString(R.string.declare_please_input_end_date_interval));
				}
				else {
					GpsUtils.getNextDateString(mStrStartDate,30);
						if(mDisplaySelectId<=0){
							new WarningView().toast(DisplayQueryActivity.this,getResources().getString(R.string.spiner_display_name));
						}else{
							// A fresh query sets isRefresh so the informer clears the old rows,
							// then requests the first page of 10.
							isRefresh = true;
							showLoadingDialog();
							mPage = new PageUtil();
							mPage.toStart();
							mPage.setPageSize(10);
							queryDisplayList();
						}
				}
			}
		});
		// Collapses or expands the condition panel and swaps the arrow image to match bShowDown.
		mDownlayout.setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View view) {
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
		
	}

	/**
	 * Builds a new protocol for every request and sends the org, person, dates, display id and the
	 * page bounds from mPage. The cancel listener in showLoadingDialog stops whichever protocol
	 * was built last.
	 */
	public void queryDisplayList() {
		this.mBaseDbIoProtocol = new BaseDbIoProtocol("M_DisplayShopInfoQuery", new QueryDisplayInformer());
		this.mBaseDbIoProtocol.startDbBaseProcess(this.mOrgId, this.mPersonId,mStrStartDate, mStrEndDate,this.mDisplaySelectId, this.mPage.getStart(),this.mPage.getEnd());
	}

	protected void showLoadingDialog() {
		// At most one dialog exists at a time. Cancelling it by hand stops the request in flight
		// through mBaseDbIoProtocol.
		if (this.mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),	getResources().getString(R.string.querying));
			this.mProgressDialog.setCancelable(true);
			this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mBaseDbIoProtocol.stopDbProcess();
				}
			});
		}
	}

	private void cancelLoadingDialog() {
		// The field is set back to null so that the next showLoadingDialog creates a new dialog.
		if (this.mProgressDialog != null) {
			this.mProgressDialog.cancel();
			this.mProgressDialog = null;
		}
	}

	/**
	 * Handles a page result. The total label is hidden first and shown again only when rows
	 * arrive, and on a refresh the list is cleared even if the request then fails.
	 */
	protected class QueryDisplayInformer implements Informer {
		public void informer(int ack, AppType obj) throws IOException {
			tv_shop_all.setVisibility(View.GONE);
			if(isRefresh){
				mDisplayList.clear();
			}
			if (ack == 1) {
				if (obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol) obj;
					String resultStr = result.getResult();
					// Rows are parsed only when the server ack is 1 and the result text is
					// non-empty. The parser fills dataList and returns the total record count,
					// which the label shows.
					if (result.getAck() == 1 && resultStr != null && resultStr.length() > 0) {
							List<DisplayQueryBean> dataList = new ArrayList<DisplayQueryBean>();
							int mTotalCount = DisplayQueryParser.getInstance().parserDisplayList(resultStr, dataList);
							if (dataList != null && dataList.size() > 0) {
								mDisplayList.addAll(dataList);
								tv_shop_all.setVisibility(View.VISIBLE);
								tv_shop_all.setText(getResources().getString(R.string.put_shop_all)+mTotalCount+"家");
								// Once the total fits within the current page end, mPage is marked
								// finished. For example, a total of 7 with a page end of 10 ends
								// paging, so the next pull-up shows the all-loaded toast instead
								// of sending a request.
								if (mTotalCount <= mPage.getEnd()) {
									mPage.toEnd(mTotalCount);
								}
							} else {
								new WarningView().toast(DisplayQueryActivity.this,"查询记录不存在,请重新查询!");
							}
					} else {
						new WarningView().toast(DisplayQueryActivity.this,"查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(DisplayQueryActivity.this,"查询有误,请重新查询!");
				}
			} else {
				// When ack is anything other than 1, the code itself is passed to WarningView to
				// choose the message.
				new WarningView().toast(DisplayQueryActivity.this, ack, null);
			}
			// Runs after every branch, so the dialog closes, the pull animation stops and the list
			// redraws even when the query fails.
			cancelLoadingDialog();
			mPullRefreshListView.onRefreshComplete();
            mDisplayAdapter.notifyDataSetChanged();
		}
	}

	// 下拉列表显示内容查询
	private void upDisplayNameQuery() {
		// The request body carries only the current user's id, sent as accountId. A JSONException
		// is printed and the request is still sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("accountId", PrefsSys.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpDisplayQueryProtocol.getInstance().startUpDisplayQuery(jsonObj,new QueryDisplayNameInformer());
	}

	/*** 下拉列表显示内容查询 ***/
	class QueryDisplayNameInformer implements Informer {
		public void informer(int ack, AppType obj) throws IOException {
			// On success, both lists are rebuilt from scratch and the spinner adapter is notified.
			// Any other ack leaves the earlier types in place.
			if (ack == 1) {
				DnArrayAck<DisplayQueryBean> result = (DnArrayAck<DisplayQueryBean>) obj;
				if (result != null) {
					mDisplayName.clear();
					mDisplay.clear();
					ArrayList<DisplayQueryBean> displayList = result.getData();
					if (displayList != null && displayList.size() > 0) {
						mDisplay.addAll(displayList);
						for (DisplayQueryBean displayQueryBean : displayList) {
							if (displayQueryBean != null) {
								mDisplayName.add(displayQueryBean.getDisplayName());
							}
						}
					}
					if (mAdapterDisplay != null) {
						mAdapterDisplay.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Reads mDisplayList directly, so each change to that list must be followed by
	 * notifyDataSetChanged to show up.
	 */
	class DisplayAdapter extends BaseAdapter {
        
		class ViewHolder {
			TextView tv_display_shop_name;
			TextView tv_display_shop_put_date;
			TextView tv_display_shop_address;
		}
        
		public int getCount() {
			return mDisplayList.size();
		}

		public Object getItem(int position) {
			return mDisplayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view. A recycled view gets its
			// TextViews back from the ViewHolder kept in its tag.
			if(convertView==null){
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.display_listview_item, null);
				holder=new ViewHolder();
				holder.tv_display_shop_name=(TextView) convertView.findViewById(R.id.tv_display_shop_name);
				holder.tv_display_shop_put_date=(TextView) convertView.findViewById(R.id.tv_display_shop_put_date);
				holder.tv_display_shop_address=(TextView) convertView.findViewById(R.id.tv_display_shop_address);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			DisplayQueryBean display = mDisplayList.get(position);
			// A null entry leaves the row's texts as they were set for its previous use.
			if(display!=null){
				holder.tv_display_shop_name.setText(display.getShopName());
				holder.tv_display_shop_put_date.setText(display.getPutDate());
				holder.tv_display_shop_address.setText(display.getShopAddress());
			}
			return convertView;
		}
	}
}

/*
 * Shows visit statistics for one person on one day, grouped by first-level channel and then by
 * sub-channel. onCreate fills in today's date and the saved group and user, then queries at once.
 * The date, org and person pickers only change mStrStartDate, mOrgId and mPersonId until the next
 * query. QueryInformer parses the reply into mForm and calls refreshAdapter. splitShopInfo and
 * calculateFirstNum then rebuild the visit list, photo counts, group rows and child rows that
 * ChannelAdapter reads by position, and tapping a count opens VisitedShopActivity with the
 * matching visits.
 */
package com.zenvotec.crm.visitstatistics;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.dbio.BaseDbIoInformer;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoData;
import com.zenvotec.crm.photomanage.PhotoDetailActivity;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.todaycheck.OrgSelectActivity;
import com.zenvotec.crm.visit.todaycheck.PersonSelectActivity;
import com.zenvotec.crm.visitstatistics.DnVisitStateQueryByChannelProtocol.RouteInfo;
import com.zenvotec.crm.visitstatistics.DnVisitStateQueryByChannelProtocol.VisitInfo;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VisitStatisticsActivity extends UniversalUIActivity {
	
	/**
	 * Selected group id. It starts from the saved group id and is replaced by an org picker
	 * result; a value of zero makes queryVisitList stop with a hint.
	 */
	protected int mOrgId;
	private ExpandableListView mEListView;
	private RelativeLayout mVisitTimeLayout, mGroupLayout, mPeopleLayout,
			mVisitNumLayout;
	private TextView mVisitTimeTxt, mPeopleTxt, mGroupTxt, mVisitNumTxt,
			mRouteNameTxt, mLightPhotoNumTxt, mProblemPhotoNumTxt, mLogTxt;
	private Button mQueryBtn;
	private BaseDbIoProtocol mBaseDbIoProtocol;
	/**
	 * Shown while a query runs; QueryInformer cancels it when the reply arrives, and a user cancel
	 * stops the request.
	 */
	private Dialog mProgressDialog;
	private Calendar mCalendar;
	/**
	 * Query date as year-MM-dd text, set in onCreate and by the date picker; the picker click
	 * falls back to the calendar when this is empty.
	 */
	private String mStrStartDate = "";
	/**
	 * Request codes that let onActivityResult tell the org picker result from the person picker
	 * result.
	 */
	private static final int GET_ORG_INFO = 1, GET_PERSON_INFO = 2;
	/**
	 * Every visit record of the last reply, each tagged with its first-level channel id; it feeds
	 * the total shop count, the photo lists and the grouping.
	 */
	private ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo> AllVisitShopInfoList = new ArrayList<VisitInfo>();
	//child data
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer,List<ContentValues>> mSecondNameMap = new HashMap<Integer,List<ContentValues>>();
	//group data
	private ArrayList<ContentValues> firstCvList = new ArrayList<ContentValues>();
	/**
	 * Keyed by first-level channel id; holds the visits whose parent channel is that id and is
	 * read when a group count is tapped.
	 */
	private HashMap<Integer,ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo>> firstInfoMap = new HashMap<Integer,ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo>>();
	/**
	 * Keyed by sub-channel id; holds that sub-channel's visits and is read when a child row is
	 * tapped.
	 */
	private HashMap<Integer,ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo>> secondInfoMap = new HashMap<Integer,ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo>>();
	private ChannelAdapter mAdapter;
	/**
	 * Parsed reply: one route info and the visit list, replaced on each successful reply.
	 */
	public DnVisitStateQueryByChannelProtocol mForm = new DnVisitStateQueryByChannelProtocol();
	/**
	 * Totals of photo ids across all visits, counted from semicolon-separated strings; for example
	 * "a;b" and "c" give 3.
	 */
	private int mLightPhotoNum = 0;
	private int mProblemPhotoNum = 0;
	private String mOrgText = "";
	/**
	 * Zero means no person is chosen; picking a new org resets it to zero, so another person must
	 * be chosen before querying.
	 */
	private int mPersonId = 0;//人员id
	private String mPersonName = "";//人员名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.visit_statisic_activity,"", "", null, null);
		mCalendar = Calendar.getInstance();
		// Builds today's date with month and day padded to two digits; Calendar.MONTH is
		// zero-based, hence the +1, so the fifth of March gives year-03-05.
		mStrStartDate = mCalendar.get(Calendar.YEAR)
				+ "-"
				+ (mCalendar.get(Calendar.MONTH) + 1 < 10 ? "0"
						+ (mCalendar.get(Calendar.MONTH) + 1) : ""
						+ (mCalendar.get(Calendar.MONTH) + 1))
				+ "-"
				+ (mCalendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
						+ mCalendar.get(Calendar.DAY_OF_MONTH) : ""
						+ mCalendar.get(Calendar.DAY_OF_MONTH));
		// initView must run before queryVisitList, because the query clears text views and
		// notifies the adapter created there.
		initView();
		setListener();
		queryVisitList();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		mVisitTimeLayout = (RelativeLayout) findViewById(R.id.visittimeLayout);
		mVisitTimeTxt = (TextView) findViewById(R.id.visittime);
		mVisitTimeTxt.setText(mStrStartDate);
		
		mGroupLayout = (RelativeLayout) findViewById(R.id.grouplayout);
		mGroupTxt = (TextView) findViewById(R.id.grouptxt);
		// Org and person default to the saved group and user, so the automatic query in onCreate
		// runs for them.
		mOrgId=PrefsSys.getGroupId();
		mPersonId=PrefsSys.getUserId();
		FormGroupInfo groupForm = TotalGroupInfoDB.getInstance().getGroupInfoById(mOrgId);
		// Shows an empty group name when the group lookup returns null.
		mGroupTxt.setText(groupForm == null ? "" : groupForm
				.getGroupName());
		mPeopleLayout = (RelativeLayout) findViewById(R.id.peoplelayout);
		mPeopleTxt = (TextView) findViewById(R.id.peopletxt);
		mPeopleTxt.setText(PrefsSys.getPersonName());
		mQueryBtn = (Button) findViewById(R.id.button);
		mVisitNumLayout = (RelativeLayout) findViewById(R.id.visitnumlayout);
		mVisitNumTxt = (TextView) findViewById(R.id.visitnumtxt);
		mRouteNameTxt = (TextView) findViewById(R.id.routenametxt);
		mLightPhotoNumTxt = (TextView) findViewById(R.id.light_photo_num);
		mProblemPhotoNumTxt = (TextView) findViewById(R.id.problem_photo_num);
		mLogTxt = (TextView) findViewById(R.id.logtxt);
		mEListView = (ExpandableListView) findViewById(R.id.expandablelistview);
		// The adapter reads firstCvList and mSecondNameMap through the fields each time, so it
		// still sees them after splitShopInfo replaces them.
		mAdapter = new ChannelAdapter();
		mEListView.setAdapter(mAdapter);
	}
	
	/**
	 * 设置各个控件的监听器
	 */
	private void setListener(){
		mVisitTimeLayout.setOnClickListener(new YXOnClickListener() {
			int year, month, day;

			@Override
			public void onNewClick(View v) {
				// The fallback uses Calendar's zero-based month, and the month parsed from
				// mStrStartDate is reduced by 1 to match it.
				year = mStrStartDate.length() == 0 ? mCalendar.get(Calendar.YEAR)
						: GpsUtils.getDateBytes(mStrStartDate)[0];
				month = mStrStartDate.length() == 0 ? mCalendar
						.get(Calendar.MONTH) : GpsUtils
						.getDateBytes(mStrStartDate)[1] - 1;
				day = mStrStartDate.length() == 0 ? mCalendar
						.get(Calendar.DAY_OF_MONTH) : GpsUtils
						.getDateBytes(mStrStartDate)[2];
				new YXDateView(VisitStatisticsActivity.this,
						new YXDateView.DateListener() {

							@Override
							public void onDateChange(int year, int month,
									int day) {
								// The "00" pattern pads single digits, so month 7 becomes 07. A
								// picked date only changes the text; nothing is queried until the
								// button is pressed.
								String parent = "00";
								DecimalFormat decimal = new DecimalFormat(parent);
								StringBuffer sb = new StringBuffer();
								sb.append(year);
								sb.append("-");
								sb.append(decimal.format(month));
								sb.append("-");
								sb.append(decimal.format(day));
								mStrStartDate = sb.toString();
								mVisitTimeTxt.setText(mStrStartDate);
							}
						}, year, month, day);

			}
		});

		mGroupLayout.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				// -1 marks no group, and only then is the GroupID extra left out.
				if(mOrgId!=-1){
				intent.putExtra("GroupID", mOrgId);
				}
				intent.setClass(VisitStatisticsActivity.this, OrgSelectActivity.class);
				startActivityForResult(intent, GET_ORG_INFO);
			}
		});

		mPeopleLayout.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VisitStatisticsActivity.this, PersonSelectActivity.class);
				// The person picker is given the current org so it can offer that org's people.
				intent.putExtra("groupId", mOrgId);
				startActivityForResult(intent, GET_PERSON_INFO);
			}
		});
		mQueryBtn.setOnClickListener(new YXOnClickListener() {

			@Override
			public void onNewClick(View v) {
				queryVisitList();
			}
		});
	}
	
	/**
	 * 开始查询拜访数据
	 */
	private void queryVisitList() {
		// Refuses a date later than today, then a missing person, then a missing org; each case
		// shows a toast and returns before any data is cleared.
		if (!GpsUtils.isStartDateBeforeEndDate(mStrStartDate,GpsUtils.getDate())) {
			new WarningView().toast(VisitStatisticsActivity.this, "拜访日期不能晚于当前日期！");
			return;
		}
		if (mPersonId == 0) {
			new WarningView().toast(this,getResources().getString(R.string.personselect_hint));
			return;
		}
		if (mOrgId == 0) {
			new WarningView().toast(this,getResources().getString(R.string.orgselect_hint));
			return;
		}
		
		//开始查询前先将所有的数据清空
		firstCvList.clear();
		// Old rows are removed right away so stale results are not shown while the new query runs.
		mSecondNameMap.clear();
		mAdapter.notifyDataSetChanged();
		
		// Summary texts are blanked too, so a failed query leaves them empty instead of showing
		// the previous result.
		mRouteNameTxt.setText("");
		mVisitNumTxt.setText("");
		mLogTxt.setVisibility(View.GONE);
		mLogTxt.setText("");
		mLightPhotoNumTxt.setText("");
		mProblemPhotoNumTxt.setText("");

		// Starts the request for the selected person and date; the reply comes back through
		// QueryInformer.
		mBaseDbIoProtocol = new BaseDbIoProtocol(
				"M_VisitStateQueryByChannel2",
				new QueryInformer());
		mBaseDbIoProtocol.startDbBaseProcess(mPersonId, mStrStartDate, 1,
				10000);
		mProgressDialog = ProgressDialog.show(this,
				getResources().getString(R.string.please_wait),
				getResources().getString(R.string.querying));
		mProgressDialog.setCancelable(true);
		// Cancelling the dialog stops the running request.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mBaseDbIoProtocol.stopDbProcess();
					}
				});
	}

	/**
	 * Handles the query reply. An ack of 1 means success; dataStr must then be a JSON array whose
	 * first element is the visit list JSON and whose second is the route list JSON, and only the
	 * first route is used. A missing element, an empty route list or any parse error ends in the
	 * toast, leaving the lists cleared.
	 */
	private class QueryInformer extends BaseDbIoInformer {

		public void onInformer(int ack, String dataStr) throws IOException {
			// The dialog is closed first, whatever the ack.
			mProgressDialog.cancel();
			if (ack == 1) {
				mForm = new DnVisitStateQueryByChannelProtocol();
				try{
					List<String> data=JSON.parseArray(dataStr, String.class);
					String visitInfo=data.get(0);
					String routeInfo=data.get(1);
					List<VisitInfo> visitInfoList=JSONArray.parseArray(visitInfo, VisitInfo.class);
					List<RouteInfo> routeInfoList=JSONArray.parseArray(routeInfo, RouteInfo.class);
					mForm.setRouteInfo(routeInfoList.get(0));
					mForm.setVisitInfo(visitInfoList);
					refreshAdapter();
				}catch (Exception e) {
					new WarningView().toast(VisitStatisticsActivity.this,
					"查询拜访数据失败！");
				}

			} else {
				new WarningView().toast(VisitStatisticsActivity.this, ack,
				"查询拜访数据失败！");
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or a result without data changes nothing.
		if (data == null || resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case GET_ORG_INFO:
			Bundle extras = data.getExtras();
			// Choosing an org clears the shown person and sets mPersonId to 0, so a person from
			// that org must be picked before the next query.
			mOrgId = extras.getInt("orgId");
			mOrgText = extras.getString("orgText");
			mGroupTxt.setText(mOrgText);
			mPeopleTxt.setText("");
			mPersonId = 0;
			break;

		case GET_PERSON_INFO:
			extras = data.getExtras();
			mPersonId = extras.getInt("personId");
			mPersonName = extras.getString("personText");
			mPeopleTxt.setText(mPersonName);
			break;
		}
	}
	
	/**
	 * Groups are the entries of firstCvList. The children of group i are mSecondNameMap.get(i),
	 * because splitShopInfo stores each child list under its group's index. All ids are 0 and not
	 * stable.
	 */
	private class ChannelAdapter extends BaseExpandableListAdapter {
		
		LayoutInflater mInflater;
		
		public ChannelAdapter(){
			mInflater = LayoutInflater.from(VisitStatisticsActivity.this);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition){
			// Returns the group's whole child list; childPosition is not used.
			return mSecondNameMap.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			ChildContainer holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.visitstatics_expandlistview_second_item,
						null);
				holder = new ChildContainer();
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.text);
				holder.subNumText = (TextView) convertView
						.findViewById(R.id.textnum);
				convertView.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (ChildContainer) convertView.getTag();
			}
			// Reads the secondID, secondname and secondNum keys written by calculateFirstNum.
			ContentValues contentValues = 
					mSecondNameMap.get(groupPosition).get(
							childPosition);
			final int id = contentValues.getAsInteger("secondID");
			final String name = contentValues.getAsString("secondname");
			final String num = contentValues.getAsString("secondNum");
			holder.nameText.setText(name + ":");
			holder.subNumText.setText(num);
			holder.subNumText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// The whole child row opens the visits of that sub-channel, looked up in secondInfoMap
			// by its id.
			holder.layout
					.setOnClickListener(new YXOnClickListener() {

						@Override
						public void onNewClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("shopData",
									(Serializable) secondInfoMap
											.get(id));
							intent.setClass(VisitStatisticsActivity.this,
									VisitedShopActivity.class);
							startActivity(intent);
						}
					});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on splitShopInfo having stored a child list for every group index.
			return mSecondNameMap.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return firstCvList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			GroupContainer holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.visitstatics_expandlistview_first_item, null);
				holder = new GroupContainer();

				holder.groupText = (TextView) convertView
						.findViewById(R.id.text);
				holder.numText = (TextView) convertView
						.findViewById(R.id.textnum);
				holder.Image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (GroupContainer) convertView.getTag();
			}
			// Reads the id, name and num keys written by splitShopInfo.
			ContentValues cv = firstCvList.get(groupPosition);
			final int id = cv.getAsInteger("id");
			final String name = cv.getAsString("name");
			final String num = cv.getAsString("num");
			holder.groupText.setText(name + ":");
			holder.numText.setText(num);
			holder.numText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Only the count text opens the visit list, so taps elsewhere on the row still expand
			// or collapse the group.
			holder.numText.setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("shopData",
							(Serializable) firstInfoMap.get(id));
					intent.setClass(VisitStatisticsActivity.this,
							VisitedShopActivity.class);
					startActivity(intent);
				}
			});
			// The arrow icon follows the list view's current expansion state for this group.
			boolean isExpand = mEListView.isGroupExpanded(groupPosition);
			if (isExpand) {
				holder.Image
						.setImageResource(R.drawable.imageview_expandlist_collpase);
			} else {
				holder.Image
						.setImageResource(R.drawable.imageview_expandlist_expand);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		private class ChildContainer {
			public TextView nameText;
			public TextView subNumText;
			public RelativeLayout layout;
		}

		private class GroupContainer {
			public TextView groupText;
			public TextView numText;
			public ImageView Image;
		}
	}

	// 刷新适配器
	public void refreshAdapter() {
		// splitShopInfo must run first, since it fills AllVisitShopInfoList and the photo counts
		// used below.
		splitShopInfo();
		mVisitNumLayout.setVisibility(View.VISIBLE);
		// Counts distinct shop ids, not visit records; two visits to shop 7 and one to shop 9 give
		// 2.
		int num = getShopNum(AllVisitShopInfoList);
		mVisitNumTxt.setText(String.valueOf(num));
		mVisitNumTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mVisitNumLayout.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("shopData", AllVisitShopInfoList);
				intent.setClass(VisitStatisticsActivity.this, VisitedShopActivity.class);
				startActivity(intent);
			}
		});
		// Route name, photo counts and log are set only when the reply carried route info.
		if (mForm.getRouteInfo() != null) {
			String routeName = mForm.getRouteInfo().getRouteName();
			if (!TextUtils.isEmpty(routeName)) {
				mRouteNameTxt.setText(routeName);
			} else {
				mRouteNameTxt.setText("");
			}
			// Tapping either photo count builds its photo list from the current visits only at
			// click time.
			mLightPhotoNumTxt.setText(String.valueOf(mLightPhotoNum));
			mLightPhotoNumTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PhotoDetailActivity.show(VisitStatisticsActivity.this,
							getLightPhoto(), "亮点照片详情");
				}
			});
			mProblemPhotoNumTxt.setText(String.valueOf(mProblemPhotoNum));
			mProblemPhotoNumTxt
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							PhotoDetailActivity.show(VisitStatisticsActivity.this,
									getProblemPhoto(), "问题照片详情");
						}
					});
			String visitLog = mForm.getRouteInfo().getVisitlog();
			if (!TextUtils.isEmpty(visitLog)) {
				// The log is split on '&': the first part is labelled as highlights, the second as
				// problems and the third as remarks, each on its own line, and further parts are
				// ignored; "a&b" gives two lines.
				String[] logArray = visitLog.split("\\&");
				if (logArray != null && logArray.length > 0) {
					StringBuffer sb = new StringBuffer();
					if (logArray.length > 0) {
						sb.append("亮点:");
						sb.append(logArray[0]);
						sb.append("\n");
					}
					if (logArray.length > 1) {
						sb.append("问题:");
						sb.append(logArray[1]);
						sb.append("\n");
					}
					if (logArray.length > 2) {
						sb.append("备注:");
						sb.append(logArray[2]);
						sb.append("\n");
					}
					mLogTxt.setVisibility(View.VISIBLE);
					mLogTxt.setText(sb.toString());
				}
			} else {
				mLogTxt.setVisibility(View.GONE);
				mLogTxt.setText("");
			}
		}
		// Notifies after splitShopInfo has replaced the group and child data.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Makes one PhotoDetail per visit whose light photo string is not empty, with ids split on ';'
	 * and the shop name and address attached.
	 */
	public List<PhotoData.PhotoDetail> getLightPhoto() {
		List<PhotoData.PhotoDetail> detailList = new ArrayList<PhotoData.PhotoDetail>();
		for (VisitInfo item : AllVisitShopInfoList) {
			String lightPhoto = item.getLightPhoto();
			if (!TextUtils.isEmpty(lightPhoto)) {
				PhotoData.PhotoDetail detail = new PhotoData.PhotoDetail();
				detail.setPhotoIds(GpsUtils.stringToList(lightPhoto, ";"));
				detail.setShopAddress(item.getShopAddress());
				detail.setShopName(item.getShopName());
				detailList.add(detail);
			}
		}
		return detailList;
	}

	/**
	 * Same as getLightPhoto, but for each visit's problem photo string.
	 */
	public List<PhotoData.PhotoDetail> getProblemPhoto() {
		List<PhotoData.PhotoDetail> detailList = new ArrayList<PhotoData.PhotoDetail>();
		for (VisitInfo item : AllVisitShopInfoList) {
			String problemPhoto = item.getProblemPhoto();
			if (!TextUtils.isEmpty(problemPhoto)) {
				PhotoData.PhotoDetail detail = new PhotoData.PhotoDetail();
				detail.setPhotoIds(GpsUtils.stringToList(item.getProblemPhoto(),
						";"));
				detail.setShopAddress(item.getShopAddress());
				detail.setShopName(item.getShopName());
				detailList.add(detail);
			}
		}
		return detailList;
	}

	// 统计不重复的门店数
	private int getShopNum(ArrayList<VisitInfo> ShopInfoList) {
		// Deduplicates through filtChannleId, so the first occurrence of each shop id is kept and
		// the size is the distinct count.
		LinkedList<Integer> shopIdList = new LinkedList<Integer>();
		int size = ShopInfoList.size();
		for (int i = 0; i < size; i++) {
			int id = ShopInfoList.get(i).getShopId();
			filtChannleId(id, shopIdList);
		}
		return shopIdList.size();
	}

	@SuppressLint("UseSparseArrays")
	private void splitShopInfo() {
		
		// Resets derived data. On a null or empty visit list it returns after this reset, leaving
		// the group rows as queryVisitList cleared them.
		AllVisitShopInfoList.clear();
		firstInfoMap.clear();
		secondInfoMap.clear();
		
		mLightPhotoNum = 0;
		mProblemPhotoNum = 0;
		LinkedList<Integer> firstChannelIdList = new LinkedList<Integer>();
		List<VisitInfo> shopList = mForm.getVisitInfo();
		if (shopList == null || shopList.size() == 0) {
			return;
		}

		for (int i = 0; i < shopList.size(); i++) {
			VisitInfo form = shopList.get(i);
			// The parent channel id is stored on the visit with setFirstId so calculateFirstNum
			// can match visits to groups.
			int firstId = ChannelDB.getInstance().getChannelParentId(form.getChannelId());
			// 一次渠道编号列表去重
			filtChannleId(firstId, firstChannelIdList);
			// 遍历大集合给VisitInfo类设置一次渠道编号,便于查找
			form.setFirstId(firstId);
			AllVisitShopInfoList.add(form);
			if (!TextUtils.isEmpty(form.getLightPhoto())) {
				// Each id in the split adds one; String.split drops trailing empty parts, so
				// "a;b;" counts 2.
				String[] ids = form.getLightPhoto().split(";");
				mLightPhotoNum += ids.length;
			}
			if (!TextUtils.isEmpty(form.getProblemPhoto())) {
				String[] ids = form.getProblemPhoto().split(";");
				mProblemPhotoNum += ids.length;
			}
		}
		//开始填充group和child数据
		mSecondNameMap = new HashMap<Integer, List<ContentValues>>();
		firstCvList = new ArrayList<ContentValues>();
		// For group index i, calculateFirstNum fills firstShopInfoList with that channel's visits
		// and stores the child rows under key i.
		for (int i = 0; i < firstChannelIdList.size(); i++) {
			
			int id = firstChannelIdList.get(i);
			ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo> firstShopInfoList = 
					new ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo>();
			//公司一次渠道下的门店数量
			int num = calculateFirstNum(id, i, firstShopInfoList);
			String name = ChannelDB.getInstance()
					.getParentChannelName(id);
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("name", name);
			cv.put("num", String.valueOf(num));
			firstCvList.add(cv);
			firstInfoMap.put(id, firstShopInfoList);
		}
	}


	// 编号不在列表中时才加入列表
	private void filtChannleId(int channelId,
			LinkedList<Integer> ChannelIdList) {
		// Adds channelId only when a linear scan does not find it, keeping first-seen order; the
		// loop ends with i equal to size only when no match broke out.
		int size = ChannelIdList.size();
		int i;
		for (i = 0; i < size; i++) {
			int id = ChannelIdList.get(i);
			if (channelId == id) {
				break;
			}
		}
		if (i >= size) {
			ChannelIdList.add(channelId);
		}
	}
	/**
	 * Collects the visits of parentId and their distinct sub-channel ids, then builds one child
	 * row per sub-channel. Visits (shop 1, channel 11), (shop 1, channel 12) and (shop 2, channel
	 * 11) under parent 10 give a group count of 2, child 11 with 2 shops and child 12 with 1 shop.
	 */
	private int calculateFirstNum(int parentId, int k,ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo> firstShopInfoList){
		LinkedList<Integer> secondChannelIdList =new LinkedList<Integer>();
		for(int i = 0;i < AllVisitShopInfoList.size();i++){
			
			DnVisitStateQueryByChannelProtocol.VisitInfo visitInfo = AllVisitShopInfoList.get(i);
			int id = visitInfo.getFirstId();
			int channleId =visitInfo.getChannelId();
			if(parentId==id){
				firstShopInfoList.add(visitInfo);
				filtChannleId(channleId, secondChannelIdList);
			}
		}
		//得到一次渠道下的门店的总数
		int count = getShopNum(firstShopInfoList);
		List<ContentValues> secondCvList = new ArrayList<ContentValues>();
		for(int j = 0;j < secondChannelIdList.size();j++){
			
			int secondId = secondChannelIdList.get(j);
			ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo> secondShopInfoList =
					new ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo>();
			
			//子渠道下的门店数
			int secondNum = calculateSecondNum(secondId,firstShopInfoList,secondShopInfoList);
			String scondname = ChannelDB.getInstance().getChannelName(secondId);
			ContentValues scv = new ContentValues();
			scv.put("secondID", secondId);
			scv.put("secondname", scondname);
			scv.put("secondNum", String.valueOf(secondNum));
			secondCvList.add(scv);
			secondInfoMap.put(secondId, secondShopInfoList);
		}
		// The key is the group's position, matching how ChannelAdapter looks up children.
		mSecondNameMap.put(k, secondCvList);
		return count;
	}
	/**
	 * Filters the parent's visits by exact sub-channel id into secondShopInfoList and returns the
	 * number of distinct shops among them.
	 */
	private int calculateSecondNum(int channleId,ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo> firstShopInfoList,
			ArrayList<DnVisitStateQueryByChannelProtocol.VisitInfo> secondShopInfoList){
		for(int i = 0;i < firstShopInfoList.size();i++){
			DnVisitStateQueryByChannelProtocol.VisitInfo visitInfo =firstShopInfoList.get(i);
			int id =visitInfo.getChannelId();
			if(channleId==id){
				secondShopInfoList.add(visitInfo);
			}
		}
		return getShopNum(secondShopInfoList);
	}
}

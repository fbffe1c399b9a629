/*
 * Shows a paged ranking for a chosen group, ranking target and date, and lets the user like
 * entries. onCreate binds views, installs listeners and fills the group and target spinners from
 * local databases. The query button and pull-down both reset paging to the first 20 rows and call
 * queryRankingList, while pull-up advances one page. QueryRankingInformer parses each reply into
 * shared lists that RankingAdapter renders, looking up persons and groups in local tables and then
 * fetching photo URLs. Liking works only when the chosen date is today, and a successful like
 * re-queries from the first page.
 */
package com.zenvotec.crm.ranking.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.DnGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.UpGeneralPhotoUrlQueryProtocol;
import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.GroupInfoDB;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.TotalGroupInfoDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.WebImageCache;
import com.zenvotec.crm.ranking.beans.RankingBean;
import com.zenvotec.crm.ranking.parser.RankingListParser;
import com.zenvotec.crm.ranking.protocol.UpLikedProtocol;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "InflateParams", "SimpleDateFormat" })
public class RankingHistoryActivity extends UniversalUIActivity{
	private LinearLayout mQueryConditionlayout ;
	private LinearLayout mDownlayout;
	private ImageView mDownImg;
	private Spinner mSpinnerGroup;
	private Spinner mSpinnerTarget;
	private TextView mStartDateTxt;
	private Button mQueryBtn;	
	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout layout_refresh;
	private RankingAdapter		mRankingAdapter;
	
	// Query date as yyyy-MM-dd; initSubView sets it to the day before today, and the date picker
	// accepts only today or up to two days back.
	private String mStrStartDate = "";
	// True while the query conditions and the query button are shown; the down layout toggles it.
	private boolean bShowDown = true;
	
	// Paging window sent with each query; every fresh query replaces it with a new PageUtil of
	// size 20 at the first page, and the informer marks it ended once the total count is reached.
	protected PageUtil mPage = new PageUtil();
	// True for a query that replaces the list, false for a pull-up that appends the next page; the
	// informer reads it to decide which lists to clear.
	private boolean isRefresh = true;
	// Group id and target code sent with each query; the spinner listeners overwrite them on
	// selection, and the group starts from the stored user group.
	private int mCurGroupId;
	private String mCurTarget = "";
	// Protocol of the query in flight, kept so that a new query or a cancelled dialog can stop it.
	private BaseDbIoProtocol  mBaseDbIoProtocol;
	private Dialog mProgressDialog;
	// Set when the reply held no entry for the current user; a zero placeholder row then stands in
	// for the user, and liking that row is refused.
	private boolean isVisitNull = true;
	private ArrayList<FormUserCode> mTargetList;
	// Spinner positions of the default target and of the user's own group, or -1 when none was
	// found, in which case no selection is set.
	private int  defaultTarget = -1;
	private int  defaultGroup = -1;
	
	private ArrayList<FormGroupInfo> mGroupInfos = new ArrayList<FormGroupInfo>();
	// mRankingList backs the adapter; mMyRankingList holds the user's own entry and is rebuilt on
	// every reply; mTotalList holds the parser's totals, whose first rank name picks the unit
	// suffix shown in each row.
	private List<RankingBean> mRankingList = new ArrayList<RankingBean>();
	private List<RankingBean> mMyRankingList = new ArrayList<RankingBean>();
	private List<RankingBean> mTotalList = new ArrayList<RankingBean>();
	// Persons found for the ranked entries; their photo ids drive the URL lookup, and the URLs are
	// written back onto them and saved.
	private ArrayList<FormGroupPerson> mPersonAll = new ArrayList<FormGroupPerson>();
	// When true, the informer suppresses its no-ranking and error toasts; only the re-query after
	// a successful like sets it.
	private boolean isFirstRefresh;
	// True only after the picker accepts today's date; the default date set in initSubView leaves
	// it false, so liking starts out blocked.
	private boolean isToday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be bound before listeners and the adapter are attached, and
		// initData needs the spinners found by initSubView. No query runs here, so the list stays
		// empty until the user queries or pulls down.
		super.onCreate(savedInstanceState);
        initSubView();
        initPullListView();
        setOnclickListener();
        initData();
	}
	
	private void initSubView(){
		initLayoutAndTitle(R.layout.ranking_history_activity,getResources().getString(R.string.history_ranking),
				"", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
		}, null);
		mQueryConditionlayout = (LinearLayout) findViewById(R.id.queryConditionlayout);
		mSpinnerGroup = (Spinner) findViewById(R.id.spinner_group);
		mSpinnerTarget = (Spinner) findViewById(R.id.spinner_ranking_target);
		mStartDateTxt = (TextView) findViewById(R.id.startdate);
		mDownlayout = (LinearLayout) findViewById(R.id.down_layout);
		mQueryBtn = (Button) findViewById(R.id.query);
		mDownImg =(ImageView) findViewById(R.id.down_iv);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
		layout_refresh =(LinearLayout) findViewById(R.id.layout_refresh) ; 
		mStrStartDate = GpsUtils.getNextDateString(GpsUtils.getDate(), -1);//从当前日期的前一天开始
		mStartDateTxt.setText(mStrStartDate);

	}
	
	protected void setOnclickListener() {
		mStartDateTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty date falls back to today so the picker always gets a valid starting
				// date.
				if(TextUtils.isEmpty(mStrStartDate)){
					mStrStartDate = GpsUtils.getDate();
				}
				int dates[] = GpsUtils.getCurDateBytes(mStrStartDate);
				int year = dates[0];
				// The picker is handed a month one lower than the parsed date part.
				int month = dates[1] - 1;
				int day = dates[2];
				new YXDateView(RankingHistoryActivity.this,
						new YXDateView.DateListener() {

							@Override
							public void onDateChange(int year, int month,
									int day) {
								String date = String.format("%04d-%02d-%02d",
										year, month, day);
								
								// Dates compare correctly as strings because both use zero-padded
								// yyyy-MM-dd; any date after today is refused.
								if(date.compareTo(GpsUtils.getDate())>0){
									new WarningView().toast(RankingHistoryActivity.this,getString(R.string.notice_date_not_today));
								}else{
									SimpleDateFormat   formatter   =   new SimpleDateFormat("yyyy-MM-dd");     
									try {
										Date startDate = formatter.parse(GpsUtils.getDate());
										Date endDate = formatter.parse(date);
										long diff = startDate.getTime() - endDate.getTime(); 
										// The limit is two days in milliseconds (1000*60*60*24*2 =
										// 172800000), so today, yesterday and the day before pass;
										// three days back gives 259200000 and is refused.
										if(diff>(1000*60*60*24*2)){
											new WarningView().toast(RankingHistoryActivity.this,getString(R.string.rank_date_out_three_day));
										}else{
											// isToday gates liking in the adapter, and it is
											// updated only for accepted dates.
											if(date.compareTo(GpsUtils.getDate())==0){
												isToday = true;
											}else{
												isToday = false;
											}
											mStrStartDate = date;
											mStartDateTxt.setText(mStrStartDate);
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}      
									
								}
							}

						}, year, month, day);
			}
		});
		
		mQueryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(mStrStartDate)) {
					new WarningView().toast(
							RankingHistoryActivity.this,
							getResources().getString(
									R.string.please_input_start_date));
				} else {
					// Same reset as pull-down: replace the list, show the dialog and restart at
					// the first page of 20 rows.
					isFirstRefresh = false;
					isRefresh = true;
					showLoadingDialog();
					mPage = new PageUtil();
					mPage.toStart();
					mPage.setPageSize(20);
					queryRankingList();
				}
			}
		});
		
		mDownlayout.setOnClickListener(new YXOnClickListener() {

			@Override
			public void onNewClick(View v) {
				// Toggles between hiding and showing the query conditions and button, swapping the
				// arrow image to match.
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
	
	// Walks up the group tree from parent, collecting each ancestor nearest first. It stops after
	// a group whose parent id is -1, or when no parent is found. For C under B under top-level A
	// it returns [B, A], and a null parent yields an empty list. The local list shadows the field
	// of the same name, which is not touched.
	private ArrayList<FormGroupInfo> getTopGroupInfo(FormGroupInfo parent){
		ArrayList<FormGroupInfo> mGroupInfos = new ArrayList<FormGroupInfo>();
		if(parent != null){
			FormGroupInfo tempParent = parent;
			do{
				tempParent = TotalGroupInfoDB.getInstance().getParentGroup(tempParent.getGroupId());
				if(tempParent != null){
					mGroupInfos.add(tempParent);
				}
			}while(tempParent != null && tempParent.getParentGroupId() != -1);
			return mGroupInfos;
		}else{
			return mGroupInfos;
		}
	}
	

	
	public void initData(){
		// Builds the group spinner from the top groups followed by the current group's ancestors,
		// and the target spinner from the achievement rank user codes.
		mGroupInfos.clear();
		mCurGroupId = PrefsSys.getGroupId();
		
		// If the stored group is missing from the local tables, the group spinner gets no adapter
		// and mCurGroupId keeps the stored id.
		FormGroupInfo curGroup = TotalGroupInfoDB.getInstance().getGroupInfoById(mCurGroupId);
		if (curGroup != null) {
			ArrayList<Integer> mTopGroups = new ArrayList<Integer>();
			GroupInfoDB.getInstance().getTopGroups(mTopGroups,"table_basic_groupinfo");
			for(Integer id : mTopGroups){
				FormGroupInfo topGroup = TotalGroupInfoDB.getInstance().getGroupInfoById(id);
				if (topGroup != null) {
					mGroupInfos.add(topGroup);
				}
			}
			mGroupInfos.addAll(getTopGroupInfo(curGroup));
			String[] mGroupAry = new String[mGroupInfos.size()];
			if(mGroupInfos != null && mGroupInfos.size() > 0){
				int pos = 0;
				for(FormGroupInfo item : mGroupInfos){
					// A later match overwrites an earlier one, so the last position holding the
					// user's group id becomes the default.
					if (item.getGroupId() == PrefsSys.getGroupId()) {
						defaultGroup = pos;
					}
					mGroupAry[pos++] = item.getGroupName();
				}
				ArrayAdapter<String> spinnerGroupAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner,mGroupAry);
				spinnerGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinnerGroup.setAdapter(spinnerGroupAdapter);
				mSpinnerGroup.setPromptId(R.string.please_select);
				if (mGroupAry != null && mGroupAry.length > defaultGroup && defaultGroup != -1){
					mSpinnerGroup.setSelection(defaultGroup);
				}
				mSpinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int index, long id) {
						// The index maps straight into mGroupInfos because the adapter array was
						// filled in the same order.
						mCurGroupId = mGroupInfos.get(index).getGroupId();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}
		mTargetList = UserCodeDB.getInstance().getUserCode("JP_AchieveRank");
		String[] mTargetAry = new String[mTargetList.size()];
		if(mTargetList != null && mTargetList.size() > 0){
			int pos = 0;
			for(FormUserCode item : mTargetList){
				// When several codes are flagged as default, the last one wins.
				if (item.getIsDefault() == 1) {
					defaultTarget = pos;
				}
				mTargetAry[pos++] = item.getName();
			}
			ArrayAdapter<String> spinnerTargetAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner,mTargetAry);
			spinnerTargetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerTarget.setAdapter(spinnerTargetAdapter);
			mSpinnerTarget.setPromptId(R.string.please_select);
			if (mTargetAry != null && mTargetAry.length > defaultTarget&& defaultTarget != -1){
				mSpinnerTarget.setSelection(defaultTarget);
			}
			mSpinnerTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int index, long id) {
					// The English code, not the display name, is what both the query and the like
					// requests send.
					mCurTarget = mTargetList.get(index).getEngCode();					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		
	}
	
	
	// Stops the previous protocol, if any, before starting a new one with the group id, target
	// code, date and the page's start and end rows; the reply arrives in a fresh
	// QueryRankingInformer.
	public void queryRankingList() {
		if (mBaseDbIoProtocol != null) {
			mBaseDbIoProtocol.stopDbProcess();
		}
		mBaseDbIoProtocol = new BaseDbIoProtocol("M_AchieveRankingList_Query2",new QueryRankingInformer());
		mBaseDbIoProtocol.startDbBaseProcess(mCurGroupId,mCurTarget,mStrStartDate,mPage.getStart(), mPage.getEnd());
	}
	
	
	private void initPullListView() {
		ListView lv_order;
		lv_order = mPullRefreshListView.getRefreshableView();

		this.mPullRefreshListView.setPullUpLabel(getString(R.string.lv_sliding_more));
		this.mPullRefreshListView.setPullUpReleaseLabel(getString(R.string.lv_release_more));
		// Pull-down restarts from the first page and replaces the list.
		this.mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isFirstRefresh = false;
				isRefresh = true;
				showLoadingDialog();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(20);
				queryRankingList();
			}
		});
		// Pull-up appends the next page while paging has not ended; otherwise it only tells the
		// user that all data is loaded and closes the refresh indicator.
		this.mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				if (!mPage.getIsEnd()) {
					isFirstRefresh = false;
					isRefresh = false;
					mPage.nextPage();
					queryRankingList();
				} else {
					new WarningView().toast(RankingHistoryActivity.this,
							getString(R.string.lv_all_data_load));
					mRankingAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
				
		mRankingAdapter = new RankingAdapter();
		lv_order.setAdapter(mRankingAdapter);
	}
	
	private void downImageUrl(){
		// Joins the photo ids of persons that have one, separated by ';', into a single request
		// string.
		StringBuffer str_buff = new StringBuffer();
		for(int i =0;i< mPersonAll.size();i++){
			if(!TextUtils.isEmpty(mPersonAll.get(i).getPhotoId())){
				str_buff.append(mPersonAll.get(i).getPhotoId());
				if(i<mPersonAll.size()-1){
					str_buff.append(";");
				}
			}
		}
		if(!TextUtils.isEmpty(str_buff.toString())){
			UpGeneralPhotoUrlQueryProtocol.getInstance().start(str_buff.toString(), new Informer() {
				@Override
				public void informer(int ack, AppType obj) throws IOException {
					// On success each returned URL is copied onto every person with the same photo
					// id, the persons are saved locally and the list redraws so that loadImage can
					// use the URLs.
					if(ack == 1 && obj != null){
						@SuppressWarnings("unchecked")
						ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = ((DnArrayAck<DnGeneralPhotoUrlQueryProtocol>)obj).getData();
						if(photoList != null){
							for (int i = 0; i < photoList.size(); i++) {
								for(FormGroupPerson item :mPersonAll){
									if(!TextUtils.isEmpty(photoList.get(i).getPhotoId())&&photoList.get(i).getPhotoId().equals(item.getPhotoId())){
										item.setPhotoUrl(photoList.get(i).getPhotoUrl());
									}
								}
							}
							GroupPersonDB.getInstance().updatePersonList(mPersonAll);//保存
							mRankingAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}
	
	protected void showLoadingDialog(){
		// Creates the dialog only if none exists, so repeated calls reuse it; cancelling it by the
		// user stops the current query.
		if(mProgressDialog == null){
			mProgressDialog = ProgressDialog.show(this, 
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
			// Nulling the field lets the next showLoadingDialog create a fresh dialog.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	private void loadImage(ImageView iv, FormGroupPerson person){

		// A person without a URL gets the default photo; otherwise the cached bitmap for the photo
		// id, possibly null, is passed with the URL to the cache loader.
		if(person != null && !TextUtils.isEmpty(person.getPhotoUrl())){
			Bitmap bmp = WebImageCache.getInstance().get(person.getPhotoId());
			WebImageCache.getInstance().loadBitmap(iv, person.getPhotoId(), person.getPhotoUrl(), bmp);
		}else{
			iv.setImageResource(R.drawable.default_photo);
		}
	}
	
	// Set while code changes a checkbox itself, so the check listener ignores those changes
	// instead of sending a like or showing a toast.
	private boolean ignoreChange;
	protected class QueryRankingInformer implements Informer {
		public void informer(int ack, AppType obj) throws java.io.IOException {
			// The user's own entry is rebuilt on every reply, while the ranked, total and person
			// lists are cleared only for a new first page; a pull-up keeps them and appends.
			mMyRankingList.clear();
			if(isRefresh){
				mRankingList.clear();
				mTotalList.clear();
				mPersonAll.clear();
			}
			if (ack == 1) {
				if (obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol)obj;
					String resultStr = result.getResult();
					if (result.getAck() == 1 && resultStr != null  && resultStr.length() > 0) {
						List<RankingBean> rankList = new ArrayList<RankingBean>();
						List<RankingBean> myRankList = new ArrayList<RankingBean>();
						List<RankingBean> totalList = new ArrayList<RankingBean>();
						// The parser fills the three lists from the reply and returns the total
						// number of ranked entries.
						int mTotalCount = RankingListParser.getInstance().parserRankingList(resultStr, rankList, myRankList,totalList);
						mTotalList.addAll(totalList);
						if (rankList != null && rankList.size() > 0) {
							layout_refresh.setVisibility(View.VISIBLE);
							mRankingList.addAll(rankList);
							// With no entry for the user, a zero placeholder ranked just after
							// everyone else is made. It joins the visible list only once every
							// ranked entry is loaded: with 25 total, after pages of 20 and 5 the
							// list holds 25 and the placeholder is added as rank 26; after only
							// the first page it is not added.
							if(myRankList != null && myRankList.size() == 0){
								isVisitNull = true;
								RankingBean rankingBean = new RankingBean();
								rankingBean.setPersonId(PrefsSys.getUserId());
								rankingBean.setMyRank(mTotalCount+1);
								rankingBean.setRank(mTotalCount+1);
								rankingBean.setMyAchieve("0");
								rankingBean.setAchieve("0");
								rankingBean.setMyLiked("0");
								rankingBean.setLiked("0");
								rankingBean.setMyLikedNum(0);
								rankingBean.setLikedNum(0);
								myRankList.add(rankingBean);
								if(mRankingList.size() == mTotalCount){
									mRankingList.add(rankingBean);
								}
								
							}else{
								isVisitNull = false;
							}
							mMyRankingList.addAll(myRankList);
							
							for(RankingBean item : mRankingList){
								FormGroupPerson person =  GroupPersonDB.getInstance().getPersonById(item.getPersonId());
								if (person != null) {
									mPersonAll.add(person);
								}
							}
							downImageUrl();
							// When the total does not exceed the window's end, toEnd marks paging
							// finished, so the next pull-up only reports that all data is loaded.
							if(mTotalCount > mPage.getEnd()){
								//do nothing
							}else{
								mPage.toEnd(mTotalCount);
							}
						}else{
							layout_refresh.setVisibility(View.GONE);
							// Empty results show a toast only for user-started queries, not for
							// the silent re-query after a like.
							if (!isFirstRefresh) {
								new WarningView().toast(RankingHistoryActivity.this,"暂无排行!");
							}
						}
					}else{
						if (!isFirstRefresh) {
							new WarningView().toast(RankingHistoryActivity.this,"暂无排行!");
						}
					}
				}else{
					if (!isFirstRefresh) {
						new WarningView().toast(RankingHistoryActivity.this,"暂无排行!");
					}
				}
			}else{
				if (!isFirstRefresh) {
					new WarningView().toast(RankingHistoryActivity.this,ack,null);
				}
			}
			// Runs for every outcome, so the dialog and refresh indicator always close and the
			// list redraws.
			cancelLoadingDialog();
			mPullRefreshListView.onRefreshComplete();
			mRankingAdapter.notifyDataSetChanged();
		}
	}
	
	class ViewHolder {
		TextView tv_no;
		TextView text_personname;
		TextView text_personpost;
		TextView tv_personWork;
		ImageView image_photo;
		CheckBox cb_liked;
	}
	
	// Renders mRankingList, recycling row views through their ViewHolder tags.
	class RankingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRankingList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRankingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(RankingHistoryActivity.this)
						.inflate(R.layout.common_ranking_view, null);
				holder = new ViewHolder();
				holder.tv_no = (TextView)convertView.findViewById(R.id.tv_no);
				holder.text_personname = (TextView) convertView.findViewById(R.id.text_personname);
				holder.text_personpost = (TextView) convertView.findViewById(R.id.text_personpost);
				holder.tv_personWork = (TextView) convertView.findViewById(R.id.tv_personWork);
				holder.image_photo = (ImageView) convertView.findViewById(R.id.image_photo);
				holder.cb_liked = (CheckBox) convertView.findViewById(R.id.cb_liked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RankingBean rank = mRankingList.get(position);
			if(rank != null){
				holder.tv_no.setText(rank.getRank()+"");
				// Person and group data are read from the local tables on each bind; with no local
				// person, the name, post, like count and photo are not set for this row.
				FormGroupPerson person = GroupPersonDB.getInstance().getPersonById(rank.getPersonId());
				
				if(person != null){
					holder.text_personname.setText(person.getName());
					FormGroupInfo curGroup = TotalGroupInfoDB.getInstance().getGroupInfoById(person.getGroupId());
					if (curGroup != null) {
						ArrayList<FormGroupInfo> groupList = getTopGroupInfo(curGroup);
						if (groupList != null && groupList.size() > 0) {
							String curGroupName = curGroup.getGroupName();
							String rankNameDes = "";
							// The post shows the person's group name if it contains 市场, else the
							// nearest ancestor's name if that contains it, else the group's own
							// name, with 保健酒 and 白酒 removed; a group with no ancestors shows its
							// name unchanged.
							if (curGroupName.contains("市场")) {
								rankNameDes = curGroupName;

							} else if (groupList.get(0).getGroupName()
									.contains("市场")) {
								rankNameDes = groupList.get(0).getGroupName();
							} else {
								rankNameDes = curGroupName;
							}
							holder.text_personpost.setText(rankNameDes.replace("保健酒", "").replace("白酒", ""));
						} else {
							holder.text_personpost.setText(curGroup.getGroupName());
						}
					}
				
					
					// Negative like counts are shown as 0.
					holder.cb_liked.setText((rank.getLikedNum()>0?rank.getLikedNum():0)+"");
					loadImage(holder.image_photo, person);
				}
	
				String type = "";
				// The unit suffix comes from the first totals entry's rank name: VisitShop,
				// Display and FWBZ give 家, NewDevelope gives 个, OrderMoney gives 元, and any other
				// gives none; a null achievement shows as 0.
				if (mTotalList != null && mTotalList.size() > 0&& mTotalList.get(0).getRankName() != null) {
					if (mTotalList.get(0).getRankName().equals("VisitShop") || mTotalList.get(0).getRankName().equals("Display") || mTotalList.get(0).getRankName().equals("FWBZ")) {
						type = "家";
					} else if (mTotalList.get(0).getRankName()
							.equals("NewDevelope")) {
						type = "个";
					} else if (mTotalList.get(0).getRankName()
							.equals("OrderMoney")) {
						type = "元";
					}
					holder.tv_personWork.setText((rank.getAchieve()==null?0:rank.getAchieve())+type);
				}
				
				final ViewHolder holder1 = holder;
				// The liked field is a ';'-separated list of user ids, and the box is checked when
				// the current user's id appears in it. The changes are wrapped in ignoreChange
				// because a recycled view still carries the previous row's listener.
				String liked_str = rank.getLiked();
				if(liked_str != null){
					String[] liked_temp = liked_str.split(";");
					if(liked_temp != null && liked_temp.length > 0){
						ignoreChange = true;
						for(String liked : liked_temp){
							if((String.valueOf(PrefsSys.getUserId()).equals(liked))){
								holder.cb_liked.setChecked(true);
								break;
							}else{
								holder.cb_liked.setChecked(false);
							}
						}
						ignoreChange = false;
					}
				}
				
				// A fresh listener per bind captures this row's bean.
				holder1.cb_liked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (!ignoreChange) {
							// Checking the user's own placeholder row is refused and undone.
							// Otherwise, for today's date, checking sends +1 and unchecking sends
							// -1; for earlier dates the change is refused and reverted to its
							// prior state.
							if (isVisitNull && (rank.getPersonId() == PrefsSys.getUserId()) && isChecked) {
								new WarningView().toast(RankingHistoryActivity.this, "无数据暂不支持点赞");
								ignoreChange = true;
								holder1.cb_liked.setChecked(false);
								ignoreChange = false;
							}else if(isToday){
								int isLiked = isChecked?1:-1;
								upLoadLiked(rank.getPersonId(),isLiked);
							}else{
								new WarningView().toast(RankingHistoryActivity.this, "历史数据暂不支持点赞");
								ignoreChange = true;
								if(isChecked){
									holder1.cb_liked.setChecked(false);
								}else{
									holder1.cb_liked.setChecked(true);
								}
								ignoreChange = false;
							}
						}
					}
				});
			}
			return convertView;
		}
	}
	
	private void upLoadLiked(int personId,int isLiked){
		// Builds the like request from the person id, the current target code as rank, and +1 or
		// -1; a JSON error is only logged and the request is still sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("personId", personId);
			jsonObj.put("rank", mCurTarget);
			jsonObj.put("isLiked", isLiked);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpLikedProtocol.getInstance().startUpLiked(jsonObj,	new UpLikedInformer());
	}
	
	// Any open dialog is closed first. A successful ack re-queries the first page silently, with
	// isFirstRefresh true, so counts and checkboxes refresh; a failed ack shows the server
	// message; other outcomes are ignored.
	class UpLikedInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId) obj;

				if (result != null) {
					if (result.getAck() == 1 ) {
						isFirstRefresh = true;
						isRefresh = true;
						mPage = new PageUtil();
						mPage.toStart();
						mPage.setPageSize(20);
						queryRankingList();
					} else {
						new WarningView().toast(RankingHistoryActivity.this,result.getMsg());
					}
				}
			}
		}
	}

}

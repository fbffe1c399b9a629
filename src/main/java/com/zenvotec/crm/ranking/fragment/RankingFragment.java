/*
 * Shows a paged leaderboard for a chosen group and ranking target, with a header for the top entry
 * and for the current user's own entry, and lets the user like people on it. Spinner picks, the
 * refresh button, pull gestures, onResume and a successful like all reset or advance mPage and
 * call queryRankingList. Its QueryRankingInformer fills mRankingList, mMyRankingList and
 * mTotalList, resolves people into mPersonAll, requests photo URLs, then renders through
 * setRankingPerson and RankingAdapter. isRefresh decides whether a result replaces or extends the
 * lists, isFirstRefresh silences empty-result handling for automatic reloads, and ignoreChange
 * keeps programmatic checkbox changes from uploading likes.
 */
package com.zenvotec.crm.ranking.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.zenvotec.crm.ranking.activity.RankingHistoryActivity;
import com.zenvotec.crm.ranking.beans.RankingBean;
import com.zenvotec.crm.ranking.parser.RankingListParser;
import com.zenvotec.crm.ranking.protocol.UpLikedProtocol;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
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
public class RankingFragment extends Fragment{
	
	/**
	 * Header and list views, bound once in initView; the header shows the top-ranked person and
	 * the current user's own entry.
	 */
	private PullToRefreshListView mPullRefreshListView;
	private TextView tv_ranking_top;
	private TextView text_personname;
	private TextView text_personpost;
	private TextView tv_personWork;
	private ImageView iv_ranking_top;
	private TextView tv_rank_type;
	private TextView tv_no;
	private ImageView image_photo;
	private TextView tv_history_ranking;
	private CheckBox cb_liked;
	private Button btn_refresh;
	private Spinner mSpinnerGroup;
	private Spinner mSpinnerTarget;
	/**
	 * Reads mRankingList directly, so any change to that list needs notifyDataSetChanged before
	 * the list view sees it.
	 */
	private RankingAdapter mRankingAdapter;
	
	/**
	 * Kept across onCreateView calls so the layout is inflated and its listeners wired only once
	 * per fragment instance.
	 */
	private View mContentView;
	/**
	 * Paging window sent with each query; every fresh query replaces it with a new PageUtil at the
	 * start with page size 20, while load-more only calls nextPage.
	 */
	protected PageUtil mPage = new PageUtil();
	/**
	 * The most recent ranking query; queryRankingList stops it before replacing it, and the
	 * dialog's cancel listener stops it too.
	 */
	private BaseDbIoProtocol mBaseDbIoProtocol;
	/**
	 * True when the next result should replace the ranking, total and person lists; false when it
	 * is appended as a further page.
	 */
	private boolean isRefresh = true;
	/**
	 * Group id sent as the first query argument; -1 until initData or a group spinner pick sets
	 * it.
	 */
	private int mCurGroupId = -1;
	/**
	 * Target code sent with each query and as "rank" in like uploads; empty until the target
	 * spinner picks one.
	 */
	private String mCurTarget = "";
	private Dialog mProgressDialog;
	/**
	 * True when the last result had no own entry for the current user, which blocks checking the
	 * like box for oneself.
	 */
	private boolean isVisitNull = true;
	/**
	 * Target codes whose order matches the target spinner's positions, so a position maps straight
	 * back to a code.
	 */
	private ArrayList<FormUserCode> mTargetList;
	private int defaultTarget = -1;
	private int defaultGroup = -1;
	/**
	 * Same order as the group spinner entries, so a selected position indexes this list.
	 */
	private ArrayList<FormGroupInfo> mGroupInfos = new ArrayList<FormGroupInfo>();
	private List<RankingBean> mRankingList = new ArrayList<RankingBean>();
	private List<RankingBean> mMyRankingList = new ArrayList<RankingBean>();
	private List<RankingBean> mTotalList = new ArrayList<RankingBean>();
	private ArrayList<FormGroupPerson> mPersonAll = new ArrayList<FormGroupPerson>();
	/**
	 * True for reloads started by onResume or a successful like; such reloads leave the header as
	 * is and show no toast when nothing comes back.
	 */
	private boolean isFirstRefresh;
	/**
	 * Set around each programmatic setChecked so the checked-change listeners ignore it instead of
	 * uploading a like.
	 */
	private boolean ignoreChange;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate and wire views only on the first call; later calls reuse the cached view.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.ranking_fragment, container, false);
			initView(mContentView);
			initPullListView();
			
		}
		
		// Detach the cached content view from its previous parent before reusing it.
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}

		return mContentView;
	}

	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview_ranking);
		tv_ranking_top = (TextView) view.findViewById(R.id.tv_ranking_top);
		text_personname = (TextView) view.findViewById(R.id.text_personname);
		text_personpost = (TextView) view.findViewById(R.id.text_personpost);
		tv_personWork = (TextView) view.findViewById(R.id.tv_personWork);
		iv_ranking_top = (ImageView) view.findViewById(R.id.iv_ranking_top);
		tv_rank_type = (TextView) view.findViewById(R.id.tv_rank_type);
		tv_no = (TextView) view.findViewById(R.id.tv_no);
		tv_history_ranking = (TextView) view.findViewById(R.id.tv_history_ranking);
		cb_liked = (CheckBox) view.findViewById(R.id.cb_liked);
		tv_no.setVisibility(View.GONE);
		image_photo = (ImageView) view.findViewById(R.id.image_photo);
		btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
		mSpinnerGroup = (Spinner) view.findViewById(R.id.spinner_group);
		mSpinnerTarget = (Spinner) view.findViewById(R.id.spinner_ranking_target);
		btn_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A manual refresh is user driven, so empty results should be reported; the paging
				// window restarts at the first page of 20.
				isFirstRefresh = false;
				isRefresh = true;
				showLoadingDialog();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(20);
				queryRankingList();
			}
		});
		tv_history_ranking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RankingHistoryActivity.class));
			}
		});
		// The header checkbox likes or unlikes the current user's own entry.
		cb_liked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!ignoreChange) {
					// With no own ranking data, checking is undone at once; ignoreChange stops
					// that setChecked(false) from re-entering this listener.
					if (isVisitNull && isChecked) {
						new WarningView().toast(getActivity(), "无数据暂不支持点赞");
						ignoreChange = true;
						cb_liked.setChecked(false);
						ignoreChange = false;
						return;
					}
					// The server receives 1 for a like and -1 for removing it.
					int isLiked;
					if (isChecked) {
						isLiked = 1;
					} else {
						isLiked = -1;
					}
					upLoadLiked(PrefsSys.getUserId(), isLiked);					
				}
			}
		});
	}
	
	/**
	 * Walks up from the given group through getParentGroup, collecting ancestors nearest first;
	 * the group itself is not included. The loop ends when no parent is found or the ancestor just
	 * added has parent id -1. Example: C under B under root A (parent -1) gives [B, A]. A null
	 * group gives an empty list.
	 */
	private ArrayList<FormGroupInfo> getTopGroupInfo(FormGroupInfo parent) {
		ArrayList<FormGroupInfo> mGroupInfos = new ArrayList<FormGroupInfo>();
		if (parent != null) {
			FormGroupInfo top = parent;
			do {
				top = TotalGroupInfoDB.getInstance().getParentGroup(top.getGroupId());
				if (top != null) {
					mGroupInfos.add(top);
				}
			} while(top != null && top.getParentGroupId() != -1);
			return mGroupInfos;
		}
		return mGroupInfos;
	}
	
	// 初始化组织分类Spinner
	public void initData() {
		// Rebuilds the group list from scratch so repeated calls do not stack entries.
		mGroupInfos.clear();
		mCurGroupId = PrefsSys.getGroupId();
		FormGroupInfo curGroup = TotalGroupInfoDB.getInstance().getGroupInfoById(mCurGroupId);
		int pos;
		if (curGroup != null) {
			ArrayList<Integer> mTopGroups = new ArrayList<Integer>();
			// Top-level group ids come first in the spinner, followed by the ancestors of the
			// user's group.
			GroupInfoDB.getInstance().getTopGroups(mTopGroups, "table_basic_groupinfo");
			// 添加总分组
			for (Integer id : mTopGroups) {
				FormGroupInfo topGroup = TotalGroupInfoDB.getInstance().getGroupInfoById(id);
				if (topGroup != null) {
					mGroupInfos.add(topGroup);
				}
			}
			
			mGroupInfos.addAll(getTopGroupInfo(curGroup));
			
			String[] mGroupAry = new String[mGroupInfos.size()];
			pos = 0;
			if (mGroupInfos != null && mGroupInfos.size() > 0) {
				for (FormGroupInfo group : mGroupInfos) {
					if (group != null) {
						if (group.getGroupId() == PrefsSys.getGroupId()) {
							// The default selection is found only when the user's own group id is
							// among the listed entries.
							defaultGroup = pos;
						}
						mGroupAry[pos++] = group.getGroupName();
					}
				}
			}
			ArrayAdapter<String> spinnerGroupAdapter = new ArrayAdapter<String>(getActivity(), R.layout.common_spinner,  mGroupAry);
			spinnerGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerGroup.setAdapter(spinnerGroupAdapter);
			mSpinnerGroup.setPromptId(R.string.please_select);
			// Preselect only when a matching entry was found and lies inside the array.
			if (mGroupAry != null && mGroupAry.length > defaultGroup && defaultGroup != -1) {
				mSpinnerGroup.setSelection(defaultGroup);
			}
			
			// Each group pick restarts paging at the first page and reloads with a loading dialog.
			mSpinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View v,
						int index, long id) {
					// Guards against a spinner position that has no matching group entry.
					if (mGroupInfos != null && index < mGroupInfos.size()) {
						FormGroupInfo groupInfo = mGroupInfos.get(index);
						if (groupInfo != null) {
							mCurGroupId = groupInfo.getGroupId();;
							isFirstRefresh = false;
							isRefresh = true;
							showLoadingDialog();
							mPage = new PageUtil();
							mPage.toStart();
							mPage.setPageSize(20);
							queryRankingList();
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
		}
		// Ranking targets come from the user codes stored under "JP_AchieveRank".
		mTargetList = UserCodeDB.getInstance().getUserCode("JP_AchieveRank");
		String[] mTargetAry = new String[mTargetList.size()];
		pos = 0;
		if (mTargetList != null && mTargetList.size() > 0) {
			for (FormUserCode target : mTargetList) {
				// When several targets are flagged as default, the last one wins.
				if (target.getIsDefault() == 1) {
					defaultTarget = pos;
				}
				mTargetAry[pos++] = target.getName();
			}
		}
		ArrayAdapter<String> spinnerTargetAdapter = new ArrayAdapter<String>(getActivity(), R.layout.common_spinner,  mTargetAry);
		spinnerTargetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerTarget.setAdapter(spinnerTargetAdapter);
		mSpinnerTarget.setPromptId(R.string.please_select);
		if (mTargetAry != null && mTargetAry.length > defaultTarget && defaultTarget != -1) {
			mSpinnerTarget.setSelection(defaultTarget);
		}
		mSpinnerTarget.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int index, long id) {
				if (mTargetList != null && mTargetList.size() > 0) {
					// Maps the spinner position to the target's English code, which the query and
					// like upload send.
					mCurTarget = mTargetList.get(index).getEngCode();;
				}
				isFirstRefresh = false;
				isRefresh = true;
				showLoadingDialog();
				mPage = new PageUtil();
				mPage.toStart();
				mPage.setPageSize(20);
				queryRankingList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reload only after base info has been parsed, because rendering looks people and groups
		// up in those tables; isFirstRefresh keeps this automatic reload quiet on empty results.
		if (PrefsSys.getIsBaseInfoParserFinish()) {
			isFirstRefresh = true;
			isRefresh = true;
			mPage = new PageUtil();
			mPage.toStart();
			mPage.setPageSize(20);
			queryRankingList();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stops any running query, then starts a new one with the group, target, GpsUtils.getDate()
	 * and the current page's start and end; results arrive in QueryRankingInformer.
	 */
	public void queryRankingList() {
		if (mBaseDbIoProtocol != null) {
			mBaseDbIoProtocol.stopDbProcess();
		}
		mBaseDbIoProtocol = new BaseDbIoProtocol(
				"M_AchieveRankingList_Query2",
				new QueryRankingInformer());
		mBaseDbIoProtocol.startDbBaseProcess(mCurGroupId, mCurTarget, GpsUtils.getDate(), mPage.getStart(), mPage.getEnd());
	}

	private void initPullListView() {
		ListView lv_order = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setPullUpLabel(getString(R.string.lv_sliding_more));
		mPullRefreshListView.setPullUpReleaseLabel(getString(R.string.lv_release_more));

		// Pulling down starts over at the first page and replaces the list.
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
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

		// Pulling up appends the next page, with no loading dialog; once paging has ended it only
		// toasts and stops the pull animation.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!mPage.getIsEnd()) {
					isFirstRefresh = false;
					isRefresh = false;
					mPage.nextPage();
					queryRankingList();
				} else {
					new WarningView().toast(getActivity(),
							getString(R.string.lv_all_data_load));
					mRankingAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});

		mRankingAdapter = new RankingAdapter();
		lv_order.setAdapter(mRankingAdapter);
	}

	/**
	 * Handles every ranking query result, success or failure, and always ends by dismissing the
	 * dialog, stopping the pull animation and redrawing the list.
	 */
	protected class QueryRankingInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// The own-rank list is rebuilt on every result, but the other lists are cleared only
			// for a first-page refresh, so load-more pages accumulate.
			mMyRankingList.clear();
			if (isRefresh) {
				mRankingList.clear();
				mTotalList.clear();
				mPersonAll.clear();
			}
			// Both the transport ack and the protocol's own ack must be 1 with a non-empty result
			// string before anything is parsed.
			if (ack == 1) {
				if (obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol) obj;
					String resultStr = result.getResult();

					if (result.getAck() == 1 && resultStr != null && resultStr.length() > 0) {
						// 解析
						List<RankingBean> rankList = new ArrayList<RankingBean>();
						List<RankingBean> myRankList = new ArrayList<RankingBean>();
						List<RankingBean> totalList = new ArrayList<RankingBean>();
						// The parser fills the page's ranking rows, the user's own entry and the
						// total entries, and returns the total count of ranked people.
						int mTotalCount = RankingListParser.getInstance().parserRankingList(resultStr, rankList, myRankList, totalList);
						mTotalList.addAll(totalList);
						if (rankList != null && rankList.size() > 0) {
							mRankingList.addAll(rankList);	
							// With no own entry, a placeholder for the current user is ranked just
							// after everyone with zero achievement and likes, so the header and
							// like box still have a person id; with 37 ranked people it shows rank
							// 38.
							if (myRankList != null && myRankList.size() == 0) {
								isVisitNull = true;
								// 给个personId，用于点赞
								RankingBean bean = new RankingBean();
								bean.setPersonId(PrefsSys.getUserId());
								bean.setMyRank(mTotalCount + 1);
								bean.setRank(mTotalCount + 1);
								bean.setMyAchieve("0");
								bean.setAchieve("0");
								bean.setMyLiked("0");
								bean.setLiked("0");
								bean.setMyLikedNum(0);
								bean.setLikedNum(0);
								
								myRankList.add(bean);
								// The placeholder is added as a list row only once every ranked
								// person is loaded. Example: 15 ranked with page size 20 gives 15
								// rows on page one, so row 16 is the user.
								if (mRankingList.size() == mTotalCount) {
									mRankingList.add(bean);
								}
							} else {
								isVisitNull = false;
							}
							
							mMyRankingList.addAll(myRankList);
							// Resolves each ranked person id to a stored person for photo lookup.
							for (RankingBean rankingBean : mRankingList) {
								FormGroupPerson person = GroupPersonDB.getInstance().getPersonById(rankingBean.getPersonId());
								if (person != null) {
									mPersonAll.add(person);
								}
							}
							downImageUrl();
							
							setRankingPerson(mRankingList, mMyRankingList);
							// When the total fits inside the current window, paging is marked
							// ended at the total; for example a total of 37 with a window ending
							// at 40 calls toEnd(37).
							if (mTotalCount <= mPage.getEnd()) {
								mPage.toEnd(mTotalCount);
							}
						} else {
							// An empty ranking clears the header and toasts only when the user
							// started the reload.
							if (!isFirstRefresh) {
								setRankingPerson(null, null);
								new WarningView().toast(getActivity(), "暂无排行!");
							}
						}
					} else {
						if (!isFirstRefresh) {
							setRankingPerson(null, null);
							new WarningView().toast(getActivity(), "暂无排行!");
						}
					}
				} else {
					if (!isFirstRefresh) {
						setRankingPerson(null, null);
						new WarningView().toast(getActivity(), "暂无排行!");
					}
				}
			} else {
				// A failed query passes its ack code to WarningView for the toast.
				if (!isFirstRefresh) {
					setRankingPerson(null, null);
					new WarningView().toast(getActivity(), ack, null);
				}
			}
			cancelLoadingDialog();
			mPullRefreshListView.onRefreshComplete();
			mRankingAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Joins the photo ids of mPersonAll with ';', skipping empty ids; a separator follows each
	 * added id unless it belongs to the last person in the list.
	 */
	private void downImageUrl() {
		StringBuffer str_buff = new StringBuffer();
		for (int i = 0; i < mPersonAll.size(); i++) {
			if (!TextUtils.isEmpty(mPersonAll.get(i).getPhotoId())) {
				str_buff.append(mPersonAll.get(i).getPhotoId());
				if (i < mPersonAll.size() - 1) {
					str_buff.append(";");
				}
			}
		}
		if (!TextUtils.isEmpty(str_buff.toString())) {
			// Requests URLs for those ids; people whose photo id matches get the URL, are saved
			// back to the database and re-rendered, so stored URLs are reused next time by
			// loadImage.
			UpGeneralPhotoUrlQueryProtocol.getInstance().start(str_buff.toString(), new Informer() {
				
				@Override
				public void informer(int ack, AppType obj) throws IOException {
					if (ack == 1 && obj != null) {
						DnArrayAck<DnGeneralPhotoUrlQueryProtocol> result = (DnArrayAck<DnGeneralPhotoUrlQueryProtocol>) obj;
						ArrayList<DnGeneralPhotoUrlQueryProtocol> photoList = result.getData();
						if (photoList == null) {
							return;
						}
						for (int i = 0; i < photoList.size(); i++) {
							for (FormGroupPerson item : mPersonAll) {
								if (!TextUtils.isEmpty(photoList.get(i).getPhotoId()) && photoList.get(i).getPhotoId().equals(item.getPhotoId())) {
									item.setPhotoUrl(photoList.get(i).getPhotoUrl());
								}
							}
						}
						// 更新数据库并刷新界面
						GroupPersonDB.getInstance().updatePersonList(mPersonAll);
						setRankingPerson(mRankingList, mMyRankingList);
						mRankingAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		
	}

	/**
	 * Renders the header from the first ranking row (the top person) and the first own-rank row,
	 * or clears it when either list is null or empty.
	 */
	private void setRankingPerson(List<RankingBean> rankList, List<RankingBean> myRankList) {
		String type = "";
		// The first total entry's rank name picks the unit suffix shown after achievements; names
		// outside the listed ones get no suffix.
		if (mTotalList != null && mTotalList.size() > 0 && mTotalList.get(0).getRankName() != null) {
			if (mTotalList.get(0).getRankName().equals("VisitShop") || mTotalList.get(0).getRankName().equals("Display") || mTotalList.get(0).getRankName().equals("FWBZ")) {
				type = "家";
			} else if (mTotalList.get(0).getRankName().equals("NewDevelope")) {
				type = "个";
			} else if (mTotalList.get(0).getRankName().equals("OrderMoney")) {
				type = "元";
			}
			tv_rank_type.setText(mTotalList.get(0).getRankName() + "排行榜：");
		}
		if (rankList != null && rankList.size() > 0 && myRankList != null && myRankList.size() > 0) {
			FormGroupPerson person = GroupPersonDB.getInstance().getPersonById(rankList.get(0).getPersonId());
			if (person != null) {
				FormGroupInfo curGroup = TotalGroupInfoDB.getInstance().getGroupInfoById(person.getGroupId());
				if (curGroup != null) {
					ArrayList<FormGroupInfo> groupList = getTopGroupInfo(curGroup);
					if (groupList != null && groupList.size() > 0) {
						String curGroupName = curGroup.getGroupName();
						String rankNameDes;
						// The label uses the group's own name when it contains the marker
						// substring, else the direct parent's name when that does, else the
						// group's name; two fixed fragments are then removed. Groups with no
						// ancestors show their plain name.
						if (curGroupName.contains("市场")) {
							rankNameDes = curGroupName;
						} else {
							if (groupList.get(0).getGroupName().contains("市场")) {
								rankNameDes = groupList.get(0).getGroupName();
							} else {
								rankNameDes = curGroupName;
							}
						}
						tv_ranking_top.setText(rankNameDes.replace("保健酒", "").replace("白酒", "") + "-" + person.getName() + "占领封面");
					} else {
						tv_ranking_top.setText(curGroup.getGroupName());
					}
				}
			}
			// loadImage falls back to the default photo when the person is null or has no URL.
			loadImage(iv_ranking_top, person);
			
			FormGroupPerson myPerson = GroupPersonDB.getInstance().getPersonById(myRankList.get(0).getPersonId());
			text_personname.setText(myPerson != null ? myPerson.getName() : "");
			text_personpost.setText("第" + myRankList.get(0).getMyRank() + "名");
			// A null achievement shows as 0, followed by the unit suffix.
			tv_personWork.setText((myRankList.get(0).getMyAchieve() == null ? 0 : myRankList.get(0).getMyAchieve()) +  type);
			// Like counts of zero or below show as 0.
			cb_liked.setText(myRankList.get(0).getMyLikedNum() > 0 ? myRankList.get(0).getMyLikedNum() + "" : 0 + "");
			// The liked field holds ';'-separated user ids; the box ends up checked only when the
			// current user's id is among them, since a match breaks out of the loop and each
			// non-match unchecks.
			String liked_str = myRankList.get(0).getMyLiked();
			if (liked_str != null) {
				String[] liked_temp = liked_str.split(";");
				if (liked_temp != null && liked_temp.length > 0) {
					for (String liked : liked_temp) {
						if (String.valueOf(PrefsSys.getUserId()).equals(liked)) {
							ignoreChange = true;
							cb_liked.setChecked(true);
							ignoreChange = false;
							break;
						} else {
							ignoreChange = true;
							cb_liked.setChecked(false);
							ignoreChange = false;
							continue;
						}
					}
				}
			}
			loadImage(image_photo, myPerson);
		} else {
			tv_ranking_top.setText("");
			text_personname.setText("");
			text_personpost.setText("");
			tv_personWork.setText("");
			cb_liked.setText("");
			ignoreChange = true;
			cb_liked.setChecked(false);
			ignoreChange = false;
			loadImage(iv_ranking_top, null);
			loadImage(image_photo, null);
		}
	}

	/**
	 * Builds one row per entry of mRankingList, with the same group label, unit suffix and like
	 * rules as the header.
	 */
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
			// Recycled rows keep their ViewHolder in the view tag so child views are looked up
			// only on inflation.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.common_ranking_view, null);
				holder = new ViewHolder();
				holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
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
			if (rank != null) {
				holder.tv_no.setText(rank.getRank() + "");
				FormGroupPerson person = GroupPersonDB.getInstance().getPersonById(rank.getPersonId());
				if (person != null) {
					holder.text_personname.setText(person.getName());
					FormGroupInfo curGroup = TotalGroupInfoDB.getInstance().getGroupInfoById(person.getGroupId());
					if (curGroup != null) {
						ArrayList<FormGroupInfo> groupList = getTopGroupInfo(curGroup);
						if (groupList != null && groupList.size() > 0) {
							String curGroupName = curGroup.getGroupName();
							String rankNameDes;
							if (curGroupName.contains("市场")) {
								rankNameDes = curGroupName;
							} else {
								if (groupList.get(0).getGroupName().contains("市场")) {
									rankNameDes = groupList.get(0).getGroupName();
								} else {
									rankNameDes = curGroupName;
								}
							}
							holder.text_personpost.setText(rankNameDes.replace("保健酒", "").replace("白酒", ""));
						} else {
							holder.text_personpost.setText(curGroup.getGroupName());
						}
					}
					holder.cb_liked.setText(rank.getLikedNum() > 0 ? rank.getLikedNum() + "" : 0 + "");
					loadImage(holder.image_photo, person);
				}
				// The unit suffix again comes from the first total entry's rank name.
				if (mTotalList != null && mTotalList.size() > 0 && mTotalList.get(0).getRankName() != null) {
					String type = "";
					if (mTotalList.get(0).getRankName().equals("VisitShop") || mTotalList.get(0).getRankName().equals("Display") || mTotalList.get(0).getRankName().equals("FWBZ")) {
						type = "家";
					} else if (mTotalList.get(0).getRankName().equals("NewDevelope")) {
						type = "个";
					} else if (mTotalList.get(0).getRankName().equals("OrderMoney")) {
						type = "元";
					}
					
					holder.tv_personWork.setText((rank.getAchieve() == null ? 0 : rank.getAchieve()) +  type);
				}
				// ignoreChange matters here because a recycled row still carries the listener from
				// its previous binding while its checked state is set.
				String liked_str = rank.getLiked();
				if (liked_str != null) {
					String[] liked_temp = liked_str.split(";");
					if (liked_temp != null && liked_temp.length > 0) {
						for (String liked : liked_temp) {
							if (String.valueOf(PrefsSys.getUserId()).equals(liked)) {
								ignoreChange = true;
								holder.cb_liked.setChecked(true);
								ignoreChange = false;
								break;
							} else {
								ignoreChange = true;
								holder.cb_liked.setChecked(false);
								ignoreChange = false;
								continue;
							}
						}
					}
				}
				final ViewHolder holder1 = holder;
				// The listener is replaced on every bind so a recycled row always likes the person
				// of its current position.
				holder.cb_liked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!ignoreChange) {
							// Only the current user's own row is blocked when there is no own
							// data; liking others stays allowed.
							if (isVisitNull && rank.getPersonId() == PrefsSys.getUserId() && isChecked) {
								new WarningView().toast(getActivity(), "无数据暂不支持点赞");
								ignoreChange = true;
								holder1.cb_liked.setChecked(false);
								ignoreChange = false;
								return;
							}
							int isLiked;
							if (isChecked) {
								isLiked = 1;
							} else {
								isLiked = -1;
							}
							upLoadLiked(rank.getPersonId(), isLiked);
						}
					}
				});

			}
			return convertView;
		}

		class ViewHolder {
			TextView text_personname;
			TextView text_personpost;
			TextView tv_personWork;
			ImageView image_photo;
			TextView tv_no;
			CheckBox cb_liked;
		}
	}
	
	/**
	 * Creates the dialog only when none is showing; if the user cancels it, the current query is
	 * stopped.
	 */
	protected void showLoadingDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(),
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.querying));
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							mBaseDbIoProtocol.stopDbProcess();
						}
					});
		}
	}

	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			// cancel() also runs the OnCancelListener from showLoadingDialog, so stopDbProcess is
			// called on the current query here too.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	/**
	 * With a URL, any cached bitmap for the photo id is passed with the URL to the cache loader
	 * for that view.
	 */
	private void loadImage(ImageView iv, FormGroupPerson person) {
		if (person == null || TextUtils.isEmpty(person.getPhotoUrl())) {
			iv.setImageResource(R.drawable.default_photo);
		} else {
			Bitmap bmp = WebImageCache.getInstance().get(person.getPhotoId());
			WebImageCache.getInstance().loadBitmap(iv, person.getPhotoId(), person.getPhotoUrl(), bmp);
		}

	}
	
	// 点赞
	private void upLoadLiked(int personId, int isLiked) {
		// Builds the like request from the person, the current target code and the +1/-1 flag.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("personId", personId);
			jsonObj.put("rank", mCurTarget);
			jsonObj.put("isLiked", isLiked);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UpLikedProtocol.getInstance().startUpLiked(jsonObj, new UpLikedInformer());
	}
	
	/**
	 * On a transport failure it toasts and re-renders from the current lists, putting the
	 * checkboxes back to the loaded state. On a server ack of 1 it reloads the first page quietly
	 * to pick up new counts. Any other server ack shows the message and unchecks the header box.
	 */
	class UpLikedInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			cancelLoadingDialog();
			if (ack != 1) {
				new WarningView().toast(getActivity(), ack, null);
				setRankingPerson(mRankingList, mMyRankingList);
				mRankingAdapter.notifyDataSetChanged();
				return;
			}
			if (ack == 1 && obj instanceof DnAckWithId) {
				DnAckWithId result = (DnAckWithId) obj;
				if (result != null) {
					if (result.getAck() == 1) {
						isFirstRefresh = true;
						isRefresh = true;
						mPage = new PageUtil();
						mPage.toStart();
						mPage.setPageSize(20);
						queryRankingList();
					} else {
						new WarningView().toast(getActivity(), result.getMsg());
						ignoreChange = true;
						cb_liked.setChecked(false);
						ignoreChange = false;
					}
				}
				
			}
		}

	}
}

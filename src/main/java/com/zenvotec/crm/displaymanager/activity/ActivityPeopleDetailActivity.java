/*
 * Shows the people assigned to one display in a pull-to-load list, fetched 50 rows at a time
 * through UpDisplayDetailQueryProtocol and filterable by person name. onCreate reads displayId and
 * displayType from the intent, builds the views and requests the first page.
 * QueryDisplayNameInformer receives each page, fills in person and group names from the local
 * databases on the main thread, appends the rows to mTotalList and sends message 1 so the adapter
 * shows the full list when no keyword is set. An expanded row shows seven counts; tapping a count
 * above zero opens ActivityTerminalInfoActivity for that person and count type, while a zero count
 * shows a toast.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupInfo;
import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupInfoDB;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayDetailBean;
import com.zenvotec.crm.displaymanager.protocol.UpDisplayDetailQueryProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase.OnRefreshListener;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityPeopleDetailActivity extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	private ListView mResultLv;
	private SearchResultAdapter mAdapter;
	private EditText mSearchEt;
	private String mSearchKeyWord;
	/**
	 * Every row received so far, in arrival order; the source both for the unfiltered list and for
	 * keyword filtering, and nulled in onDestroy.
	 */
	private ArrayList<DisplayDetailBean> mTotalList;
	private Dialog mProgressDialog;

	/**
	 * Set and cleared within the same startSearch call, so it only blocks a call made while a
	 * filter pass is still running.
	 */
	private boolean mIsSearchIng;
	/**
	 * Set by the title back button and by the system back key so that a query result arriving
	 * while the screen closes is ignored.
	 */
	private boolean mIsDestorying;
	private Handler mHandler;
	/**
	 * True from takeData until the informer has handled the result, so two page requests never
	 * overlap.
	 */
	private boolean mIsGetingData;
	/**
	 * Count of rows received; the next request covers mLoadCount + 1 to mLoadCount + 50, e.g. rows
	 * 51 to 100 after one full page.
	 */
	private int mLoadCount;
	/**
	 * Makes only the first row ever loaded start expanded; later pages never change it back.
	 */
	private boolean mIsFirstItem = true;
	private int mDisplayId;
	/**
	 * Passed on to the detail screen; the values 7 and 8 limit which counts in a row react to
	 * taps.
	 */
	private int mDisplayType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// initView creates mHandler, which takeData posts to, so the views must be built before
		// the first request.
		initView();
		// mLoadCount is still 0 here, so the first page asks for rows 1 to 50.
		takeData(mLoadCount + 1, mLoadCount + 50);
	}

	private void initView() {
		// Created on the main thread, so the runnables posted from the query callback and message
		// 1 all run on the UI thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.what == 1) {
					// A new page replaces the adapter contents only while no keyword is active, so
					// an open filter result is not overwritten by loaded rows.
					if (TextUtils.isEmpty(mSearchKeyWord)) {
						mAdapter.update(mTotalList);
					}
				}
				super.handleMessage(msg);
			}

		};
		setContentView(R.layout.activity_people_detail_activity);
		Button leftBtn = (Button) findViewById(R.id.button_common_left);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsDestorying = true;
				finish();
			}
		});
		((TextView) findViewById(R.id.text_commontitle)).setText("人员投放详情");
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mSearchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// startSearch runs before mSearchKeyWord is updated, so the handler check above
				// always sees the keyword of the last finished edit.
				String keyWord = s.toString().trim();
				startSearch(keyWord);
				mSearchKeyWord = keyWord;
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		mPullRefreshListView.setPullDownLabel("下拉加载更多");
		mPullRefreshListView.setPullDownReleaseLabel("释放加载更多");
		mPullRefreshListView.setPullUpLabel("滑动加载更多");
		mPullRefreshListView.setPullUpReleaseLabel("释放加载更多");
		// Pulling down loads nothing; it only ends the refresh indicator.
		mPullRefreshListView.setOnPullDownRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				mPullRefreshListView.onRefreshComplete();
			}
		});
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull while a page is still loading just ends the indicator instead of sending
				// a second request.
				if (mIsGetingData) {
					mPullRefreshListView.onRefreshComplete();
					return;
				}
				takeData(mLoadCount + 1, mLoadCount + 50);
			}
		});
		mResultLv = mPullRefreshListView.getRefreshableView();
		mAdapter = new SearchResultAdapter();
		mResultLv.setAdapter(mAdapter);

	}

	/**
	 * Reads the extras; a missing intent, a displayId left at the default -1, or a displayType
	 * below 1 shows a toast and finishes. mTotalList is created only when all checks pass.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			new WarningView().toast(ActivityPeopleDetailActivity.this, "数据异常");
			finish();
		} else {
			mDisplayId = intent.getIntExtra("displayId", -1);
			if (mDisplayId == -1) {
				new WarningView().toast(ActivityPeopleDetailActivity.this, "数据异常");
				finish();
			} else {
				mDisplayType = intent.getIntExtra("displayType", 0);
				if (mDisplayType < 1) {
					new WarningView().toast(ActivityPeopleDetailActivity.this, "数据异常");
					finish();
				} else {
					mTotalList = new ArrayList<DisplayDetailBean>();
				}
			}
		}
	}

	/**
	 * The query is posted to mHandler rather than started directly, so it begins on a later pass
	 * of the main loop after the loading dialog has been shown.
	 */
	private void takeData(final int beginNo, final int endNo) {
		if (!mIsGetingData) {
			mIsGetingData = true;
			showLoadingDialog(false);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					UpDisplayDetailQueryProtocol.getInstance().startQuery(beginNo, endNo, mDisplayId,
							new QueryDisplayNameInformer());
				}
			});
		}
	}

	/**
	 * Filters with a case-sensitive substring match on the person name; rows with an empty name
	 * never match. An empty keyword restores the full list. The copy in tempList is iterated, so
	 * mTotalList itself is never changed here.
	 */
	private void startSearch(String keyWord) {
		if (!mIsSearchIng) {
			mIsSearchIng = true;
			// mTotalList may still be null when initData rejected the intent, so it is created
			// here before being read.
			if (mTotalList == null) {
				mTotalList = new ArrayList<DisplayDetailBean>();
			}
			if (!TextUtils.isEmpty(keyWord)) {
				ArrayList<DisplayDetailBean> tempList = new ArrayList<DisplayDetailBean>();
				tempList.addAll(mTotalList);
				ArrayList<DisplayDetailBean> searchList = new ArrayList<DisplayDetailBean>();
				for (int i = 0; i < tempList.size(); i++) {
					DisplayDetailBean item = tempList.get(i);
					String name = item.getPersonName();
					if (!TextUtils.isEmpty(name)) {
						if (name.contains(keyWord)) {
							searchList.add(item);
						}
					}
				}
				mAdapter.update(searchList);
				mIsSearchIng = false;
			} else {
				mAdapter.update(mTotalList);
				mIsSearchIng = false;
			}
		}
	}

	/**
	 * arg 1 means success with a DnArrayAck of rows, arg 2 means failure, and any other value is
	 * shown by WarningView with no text of its own.
	 */
	private class QueryDisplayNameInformer implements Informer {

		@Override
		public void informer(int arg, AppType obj) throws IOException {
			// The dialog is dismissed before the mIsDestorying check, so it closes even when the
			// result is ignored.
			cancelLoadingDialog();
			if (!mIsDestorying) {
				if (arg == 1) {
					DnArrayAck<DisplayDetailBean> result = (DnArrayAck<DisplayDetailBean>) obj;
					if (result != null) {
						final ArrayList<DisplayDetailBean> dataList = result.getData();
						if (dataList != null && dataList.size() > 0) {
							// Name lookups, the append to mTotalList and the mLoadCount update run
							// on the main thread; mIsGetingData is cleared only once the rows are
							// added, so no new request can start before that.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									for (int i = 0; i < dataList.size(); i++) {
										DisplayDetailBean item = dataList.get(i);
										if (mIsFirstItem) {
											item.setExtend(true);
											mIsFirstItem = false;
										}
										// Person name and group name come from the local databases
										// by personId; when the person is not found, both fields
										// keep whatever the server sent.
										FormGroupPerson person = GroupPersonDB.getInstance().getPersonById(
												item.getPersonId());
										if (person != null) {
											item.setPersonName(person.getName());
											FormGroupInfo group = GroupInfoDB.getInstance().getGroupInfo(
													person.getGroupId());
											if (group != null) {
												item.setGroupName(group.getGroupName());
											}
										}
										mTotalList.add(item);
									}
									// The count grows by the rows actually received, e.g. a short
									// page of 30 after 50 makes the next request rows 81 to 130.
									mLoadCount += dataList.size();
									Message msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
									mIsGetingData = false;
								}
							});

							// The refresh indicator ends here, before the posted runnable has
							// added the rows.
							mPullRefreshListView.onRefreshComplete();
							return;
						}
					}
					// A success with no rows means the end of the list; mLoadCount is unchanged,
					// so the next pull asks for the same range again.
					new WarningView().toast(ActivityPeopleDetailActivity.this, arg, "没有更多了");
				} else if (arg == 2) {
					new WarningView().toast(ActivityPeopleDetailActivity.this, arg, "获取失败");
				} else {
					new WarningView().toast(ActivityPeopleDetailActivity.this, arg, null);
				}
				mIsGetingData = false;
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	/**
	 * Holds its own list so filtering never alters mTotalList, but the row objects are shared, so
	 * expand flags stay set across filter changes.
	 */
	private class SearchResultAdapter extends BaseAdapter {
		private ArrayList<DisplayDetailBean> mDataList = new ArrayList<DisplayDetailBean>();
		/**
		 * The row header tag holds the adapter position set in getView; the expand flag is flipped
		 * on the shared row object and the list redrawn.
		 */
		private OnClickListener mOnItemClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object object = v.getTag();
				int pos = (Integer) object;
				if (pos < mDataList.size()) {
					DisplayDetailBean display = mDataList.get(pos);
					display.setExtend(!display.isExtend());
				}
				notifyDataSetChanged();
			}
		};
		private OnClickListener mOnInfoClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Object object = v.getTag();
				// Collapsed rows carry a null tag on their count views, so taps on them are
				// ignored here.
				if (object instanceof ItemInfo) {
					ItemInfo info = (ItemInfo) object;
					if (info.num > 0) {
						Intent intent = new Intent(ActivityPeopleDetailActivity.this,
								ActivityTerminalInfoActivity.class);
						intent.putExtra("personId", info.personId);
						intent.putExtra("displayId", mDisplayId);
						intent.putExtra("displayPutType", info.type);
						intent.putExtra("displayType", mDisplayType);
						startActivity(intent);
					} else {
						String warnStr = "";
						// The type codes 1 to 7 follow the order in which getView tags the count
						// views.
						switch (info.type) {
						case 1:
							warnStr = getString(R.string.activity_detail_terminal_num) + " 0";
							break;
						case 2:
							warnStr = getString(R.string.activity_detail_join_num) + " 0";
							break;
						case 3:
							warnStr = getString(R.string.activity_detail_cancel_num) + " 0";
							break;
						case 4:
							warnStr = getString(R.string.activity_detail_execute_num) + " 0";
							break;
						case 5:
							warnStr = getString(R.string.activity_detail_unexecute_num) + " 0";
							break;
						case 6:
							warnStr = getString(R.string.activity_detail_put_num) + " 0";
							break;
						case 7:
							warnStr = getString(R.string.activity_detail_unput_num) + " 0";
							break;

						default:
							break;
						}
						new WarningView().toast(ActivityPeopleDetailActivity.this, warnStr);
					}
				}
			}
		};

		/**
		 * A null list is ignored and leaves the current contents; otherwise the contents are
		 * replaced, not appended.
		 */
		private void update(ArrayList<DisplayDetailBean> totalList) {
			if (totalList != null) {
				mDataList.clear();
				mDataList.addAll(totalList);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Listeners are attached only when a row view is inflated; recycled views keep them,
			// which holds because mDisplayType does not change during the screen's life.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.activity_people_detail_listitem, parent, false);
				holder.peopleLlyt = (LinearLayout) convertView.findViewById(R.id.people_llyt);
				holder.peopleLlyt.setOnClickListener(mOnItemClick);
				holder.extendLlyt = (LinearLayout) convertView.findViewById(R.id.extend_llyt);
				holder.mGroupTv = (TextView) convertView.findViewById(R.id.group_tv);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.mExtendIv = (ImageView) convertView.findViewById(R.id.extend_tv);
				holder.mTerminalNumTv = (TextView) convertView.findViewById(R.id.terminal_num_tv);
				holder.mJoinNumTv = (TextView) convertView.findViewById(R.id.join_num_tv);
				holder.mCancelNumTv = (TextView) convertView.findViewById(R.id.cancel_num_tv);
				holder.mExecuteNumTv = (TextView) convertView.findViewById(R.id.execute_tv);
				holder.mUnexecuteNumTv = (TextView) convertView.findViewById(R.id.unexecute_tv);
				holder.mPutNumTv = (TextView) convertView.findViewById(R.id.put_tv);
				holder.mUnputNumTv = (TextView) convertView.findViewById(R.id.unput_tv);
				// For display types 7 and 8 only the first three counts are underlined and
				// clickable; the other four stay plain.
				if (mDisplayType != 7 && mDisplayType != 8) {
					holder.mTerminalNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mJoinNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mCancelNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mExecuteNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mUnexecuteNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mPutNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mUnputNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mTerminalNumTv.setOnClickListener(mOnInfoClick);
					holder.mJoinNumTv.setOnClickListener(mOnInfoClick);
					holder.mCancelNumTv.setOnClickListener(mOnInfoClick);
					holder.mExecuteNumTv.setOnClickListener(mOnInfoClick);
					holder.mUnexecuteNumTv.setOnClickListener(mOnInfoClick);
					holder.mPutNumTv.setOnClickListener(mOnInfoClick);
					holder.mUnputNumTv.setOnClickListener(mOnInfoClick);
				} else {
					holder.mTerminalNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mJoinNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mCancelNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.mTerminalNumTv.setOnClickListener(mOnInfoClick);
					holder.mJoinNumTv.setOnClickListener(mOnInfoClick);
					holder.mCancelNumTv.setOnClickListener(mOnInfoClick);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DisplayDetailBean item = mDataList.get(position);
			// The position tag is reset on every bind because a recycled header view may still
			// hold the position of another row.
			holder.peopleLlyt.setTag(position);
			holder.mGroupTv.setText(item.getGroupName());
			holder.mNameTv.setText(item.getPersonName());
			// Only expanded rows get text and ItemInfo tags; collapsed rows clear both so stale
			// values from a recycled view cannot be tapped.
			if (item.isExtend()) {
				holder.extendLlyt.setVisibility(View.VISIBLE);
				holder.mExtendIv.setImageResource(R.drawable.imageview_expandlist_collpase);
				holder.mTerminalNumTv.setText(getString(R.string.activity_detail_terminal_num)
						+ item.getTerminalPutNums());
				holder.mJoinNumTv.setText(getString(R.string.activity_detail_join_num) + item.getHadAddNums());
				holder.mCancelNumTv.setText(getString(R.string.activity_detail_cancel_num) + item.getCancelPutNums());
				holder.mExecuteNumTv.setText(getString(R.string.activity_detail_execute_num) + item.getHadExcuteNums());
				holder.mUnexecuteNumTv
						.setText(getString(R.string.activity_detail_unexecute_num) + item.getNotExcuteNums());
				holder.mPutNumTv.setText(getString(R.string.activity_detail_put_num) + item.getHadPutNums());
				holder.mUnputNumTv.setText(getString(R.string.activity_detail_unput_num) + item.getNotPutNums());
				// Each count view carries the person, its type code and its value, so the tap
				// handler needs no lookup in the list.
				ItemInfo info1 = new ItemInfo();
				info1.position = position;
				info1.personId = item.getPersonId();
				info1.type = 1;
				info1.num = item.getTerminalPutNums();
				holder.mTerminalNumTv.setTag(info1);

				ItemInfo info2 = new ItemInfo();
				info2.position = position;
				info2.personId = item.getPersonId();
				info2.type = 2;
				info2.num = item.getHadAddNums();
				holder.mJoinNumTv.setTag(info2);

				ItemInfo info3 = new ItemInfo();
				info3.position = position;
				info3.personId = item.getPersonId();
				info3.type = 3;
				info3.num = item.getCancelPutNums();
				holder.mCancelNumTv.setTag(info3);

				ItemInfo info4 = new ItemInfo();
				info4.position = position;
				info4.personId = item.getPersonId();
				info4.type = 4;
				info4.num = item.getHadExcuteNums();
				holder.mExecuteNumTv.setTag(info4);

				ItemInfo info5 = new ItemInfo();
				info5.position = position;
				info5.personId = item.getPersonId();
				info5.type = 5;
				info5.num = item.getNotExcuteNums();
				holder.mUnexecuteNumTv.setTag(info5);

				ItemInfo info6 = new ItemInfo();
				info6.position = position;
				info6.personId = item.getPersonId();
				info6.type = 6;
				info6.num = item.getHadPutNums();
				holder.mPutNumTv.setTag(info6);

				ItemInfo info7 = new ItemInfo();
				info7.position = position;
				info7.personId = item.getPersonId();
				info7.type = 7;
				info7.num = item.getNotPutNums();
				holder.mUnputNumTv.setTag(info7);
			} else {
				holder.extendLlyt.setVisibility(View.GONE);
				holder.mExtendIv.setImageResource(R.drawable.imageview_expandlist_expand);
				holder.mTerminalNumTv.setText("");
				holder.mJoinNumTv.setText("");
				holder.mCancelNumTv.setText("");
				holder.mExecuteNumTv.setText("");
				holder.mUnexecuteNumTv.setText("");
				holder.mPutNumTv.setText("");
				holder.mUnputNumTv.setText("");
				holder.mTerminalNumTv.setTag(null);
				holder.mJoinNumTv.setTag(null);
				holder.mCancelNumTv.setTag(null);
				holder.mExecuteNumTv.setTag(null);
				holder.mUnexecuteNumTv.setTag(null);
				holder.mPutNumTv.setTag(null);
				holder.mUnputNumTv.setTag(null);
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout peopleLlyt;
			LinearLayout extendLlyt;
			TextView mGroupTv;
			TextView mNameTv;
			ImageView mExtendIv;
			TextView mTerminalNumTv;
			TextView mJoinNumTv;
			TextView mCancelNumTv;
			TextView mExecuteNumTv;
			TextView mUnexecuteNumTv;
			TextView mPutNumTv;
			TextView mUnputNumTv;
		}

		class ItemInfo {
			int position;
			int personId;
			int type;
			int num;
		}
	}

	/**
	 * Creates a dialog only when none is showing, so repeated calls keep one dialog. submiting
	 * selects the submitting text instead of the loading text. Cancelling with back only closes
	 * the dialog; the query keeps running and mIsGetingData stays set.
	 */
	private void showLoadingDialog(boolean submiting) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(ActivityPeopleDetailActivity.this, getResources().getString(
					R.string.please_wait), submiting ? getResources().getString(R.string.submitting) : getResources()
					.getString(R.string.loading));

			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});
		}
	}

	/**
	 * The field is nulled so the next showLoadingDialog builds a fresh dialog.
	 */
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Pending runnables and messages are removed so a queued query or row append cannot run after
	 * the screen is gone, and the protocol is told to stop.
	 */
	@Override
	protected void onDestroy() {
		if (mTotalList != null) {
			mTotalList.clear();
			mTotalList = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		cancelLoadingDialog();
		UpDisplayDetailQueryProtocol.getInstance().stop();
		super.onDestroy();
	}

	/**
	 * Setting the flag first makes a result that arrives before onDestroy be ignored.
	 */
	@Override
	public void onBackPressed() {
		mIsDestorying = true;
		super.onBackPressed();
	}
}

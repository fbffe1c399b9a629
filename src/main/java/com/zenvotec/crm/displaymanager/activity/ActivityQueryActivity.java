/*
 * Shows a paged, searchable list of displays fetched for the current user, and opens a detail
 * screen for the row that is tapped. onCreate requests rows 1 to 100. Each pull-up asks for the
 * next block of 100, starting after mOverdueCount. Replies arrive through one of two Informer
 * callbacks, which add the rows to mTotalList and push them to the adapter. Typing filters
 * mTotalList locally; it does not query again. The flags mIsTakeingData and mIsSearchIng keep
 * overlapping loads and searches from starting, and mIsDestorying stops callbacks from touching
 * the UI once the user leaves.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayQueryBean;
import com.zenvotec.crm.displaymanager.protocol.UpDisplayNameQuery2Protocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityQueryActivity extends UniversalUIActivity {
	private EditText mSearchEt;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mResultLv;
	private SearchResultAdapter mAdapter;
	/**
	 * Every row received so far, in arrival order; searches filter this list and an empty keyword
	 * shows it again.
	 */
	private ArrayList<DisplayQueryBean> mTotalList;
	
	private Handler mHandler;
	/**
	 * Number of rows received so far, used as the offset for the next page; it starts at 0, so the
	 * first request covers 1 to 100.
	 */
	private int mOverdueCount;
	private String mSearchKeyWord;
	/**
	 * Set when a query is posted; only the informers clear it, so no second query starts until a
	 * reply arrives.
	 */
	private boolean mIsTakeingData;
	/**
	 * Set by both back paths before finishing, so late informer callbacks skip toasts and list
	 * updates.
	 */
	private boolean mIsDestorying;
	private boolean mIsSearchIng;
	private Dialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		// Must run after initView, because takeData posts to mHandler, which initView creates.
		takeData(true, mOverdueCount + 1, mOverdueCount + 100, PrefsSys.getUserId());
	}

	private void initView() {
		mHandler = new Handler();
		initLayoutAndTitle(R.layout.activity_query_activity, "\u6d3b\u52a8\u67e5\u8be2", "",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mIsDestorying = true;
						finish();
					}
				}, null);
		
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		mPullRefreshListView.setPullDownLabel("\u4e0b\u62c9\u52a0\u8f7d\u66f4\u591a");
		mPullRefreshListView.setPullDownReleaseLabel("\u91ca\u653e\u52a0\u8f7d\u66f4\u591a");
		mPullRefreshListView.setPullUpLabel("\u6ed1\u52a8\u52a0\u8f7d\u66f4\u591a");
		mPullRefreshListView.setPullUpReleaseLabel("\u91ca\u653e\u52a0\u8f7d\u66f4\u591a");
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down only ends the refresh animation; more data is loaded solely by the
				// pull-up listener below.
				mPullRefreshListView.onRefreshComplete();
			}
		});
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// more data is only loaded while no search keyword is entered
				if (TextUtils.isEmpty(mSearchKeyWord)) {
					if (mIsTakeingData) {
						mPullRefreshListView.onRefreshComplete();
					} else {
						// Requests the block after the rows already counted; with 100 rows
						// received this asks for 101 to 200, and the informer skips display ids
						// already held.
						takeData(false, mOverdueCount + 1, mOverdueCount + 100, PrefsSys.getUserId());
					}
				} else {
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		
		mResultLv = mPullRefreshListView.getRefreshableView();
		mAdapter = new SearchResultAdapter();
		mResultLv.setAdapter(mAdapter);
		
		mResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list position is offset by the refresh header
				position = position - 1;
				if (position < mAdapter.mDataList.size()) {
					DisplayQueryBean bean = mAdapter.mDataList.get(position);
					
					int displayId = bean.getDisplayId();
					int displayType = bean.getDisplayType();
					
					Intent intent = new Intent(ActivityQueryActivity.this, ActivityTotalDetailActivity.class);
					intent.putExtra("displayId", displayId);
					intent.putExtra("displayType", displayType);
					startActivity(intent);
				}
			}
		});
		
		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String strKeyWord = s.toString().trim();
				startSearch(strKeyWord);
				// The keyword is stored after filtering, so the pull-up listener sees the current
				// text when deciding whether paging is allowed.
				mSearchKeyWord = strKeyWord;
			}
		});
	}

	private void initData() {
		mTotalList = new ArrayList<DisplayQueryBean>();
	}
	
	// isFirst selects the informer: the first load appends directly, later loads skip known display ids
	private void takeData(final boolean isFirst, final int beginNo, final int endNo, final int accountId) {
		if (!mIsTakeingData) {
			mIsTakeingData = true;
			showLoadingDialog(false);
			// The query is started from a posted Runnable rather than inline, so it runs after the
			// current call returns; onDestroy removes it if it has not run yet.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isFirst) {
						UpDisplayNameQuery2Protocol.getInstance().startQuery(beginNo, endNo, accountId, new GetDisplayNameInformer());
					} else {
						UpDisplayNameQuery2Protocol.getInstance().startQuery(beginNo, endNo, accountId, new QueryDisplayNameInformer());
					}
				}
			});
		}
	}
	
	private void startSearch(final String keyWord) {
		// A call that arrives while a search is running is dropped rather than queued.
		if (!mIsSearchIng) {
			mIsSearchIng = true;
			if (mTotalList == null) {
				mTotalList = new ArrayList<DisplayQueryBean>();
			}
			
			if (!TextUtils.isEmpty(keyWord)) {
				ArrayList<DisplayQueryBean> tempList = new ArrayList<DisplayQueryBean>();
				// Filters over a copy, so the loop works on a snapshot of mTotalList.
				tempList.addAll(mTotalList);
				
				ArrayList<DisplayQueryBean> searchList = new ArrayList<DisplayQueryBean>();
				for (int i = 0; i < tempList.size(); i++) {
					DisplayQueryBean itemData = tempList.get(i);
					String displayName = itemData.getDisplayName();
					// A plain case-sensitive substring test; a row matches on its name, or on its
					// put requirement if the name does not match, and is added at most once.
					if (!TextUtils.isEmpty(displayName) && displayName.contains(keyWord)) {
						searchList.add(itemData);
					} else {
						String putRequire = itemData.getPutRequire();
						if (!TextUtils.isEmpty(putRequire) && putRequire.contains(keyWord)) {
							searchList.add(itemData);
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

	private void showLoadingDialog(boolean isSubmit) {
		// Reuses an open dialog, so a second call before cancelLoadingDialog shows nothing new;
		// passing false selects the loading text.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog
					.show(this, 
							getResources().getString(R.string.please_wait),
							isSubmit ? getResources().getString(R.string.submitting) :
								getResources().getString(R.string.loading));
			mProgressDialog.setCancelable(true);
			// Cancelling takes no action here, so mIsTakeingData stays set until an informer reply
			// clears it.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}
	
	private void cancelLoadingDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			// Clearing the reference lets the next showLoadingDialog build a new dialog.
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mTotalList != null) {
			mTotalList.clear();
			mTotalList = null;
		}
		if (mHandler != null) {
			// Drops a posted query that has not started, so no request begins after the screen is
			// gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		cancelLoadingDialog();
		UpDisplayNameQuery2Protocol.getInstance().stop();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		mIsDestorying = true;
		super.onBackPressed();
	}
	
	private class GetDisplayNameInformer implements Informer{
		@Override
		public void informer(int result, AppType appResult) throws IOException {
			// The dialog is closed even when the screen is being left, so it does not stay on
			// screen.
			cancelLoadingDialog();
			if (!mIsDestorying) {
				// A result of 1 with a non-empty list is the only path that adds rows; 1 with no
				// rows, 2, and any other code each show a different toast.
				if (result == 1) {
					DnArrayAck<DisplayQueryBean> operareQueryAck = (DnArrayAck<DisplayQueryBean>) appResult;
					if (operareQueryAck != null) {
						ArrayList<DisplayQueryBean> dataList = operareQueryAck.getData();
						if (dataList != null && dataList.size() > 0) {
							for (int i = 0; i < dataList.size(); i++) {
								DisplayQueryBean itemData = dataList.get(i);
								mTotalList.add(itemData);
							}							
							// Counts the whole batch, so the next page starts right after these
							// rows.
							mOverdueCount += dataList.size();
							
							// Shows the full accumulated list, whatever keyword is in the search
							// box.
							mAdapter.update(mTotalList);
							
							mIsTakeingData = false;
							return;
						}
					}
					new WarningView().toast(ActivityQueryActivity.this, result,
							"\u6ca1\u6709\u6570\u636e");
				} else if (result == 2) {
					new WarningView().toast(ActivityQueryActivity.this, result,
							"\u83b7\u53d6\u5931\u8d25");
				} else {
					// Passes no text, so WarningView picks the message from the result code alone.
					new WarningView().toast(ActivityQueryActivity.this, result,
							null);
				}
				mIsTakeingData = false;
			}
		}
	}
	
	private class QueryDisplayNameInformer implements Informer{
		@Override
		public void informer(int result, AppType appResult) throws IOException {
			cancelLoadingDialog();
			if (!mIsDestorying) {
				if (result == 1) {
					DnArrayAck<DisplayQueryBean> operareQueryAck = (DnArrayAck<DisplayQueryBean>) appResult;
					if (operareQueryAck != null) {
						ArrayList<DisplayQueryBean> dataList = operareQueryAck.getData();
						if (dataList != null && dataList.size() > 0) {
							for (int i = 0; i < dataList.size(); i++) {
								DisplayQueryBean itemData = dataList.get(i);
								
								boolean isAdd = true;
								// Linear scan by display id, so each new row is checked against
								// every held row before it is added.
								for (int j = 0; j < mTotalList.size(); j++) {
									DisplayQueryBean existItem = mTotalList.get(j);
									if (existItem.getDisplayId() == itemData.getDisplayId()) {
										isAdd = false;
										break;
									}
								}
								if (isAdd) {
									mTotalList.add(itemData);
								}
							}							
							// Adds the full batch size, duplicates included, so the next page
							// offset follows the server's numbering rather than the list length.
							mOverdueCount += dataList.size();
							
							mAdapter.update(mTotalList);
							
							mIsTakeingData = false;
							// Ends the pull-up animation that started this load; the failure paths
							// below end it too.
							mPullRefreshListView.onRefreshComplete();
							return;
						}
					}
					new WarningView().toast(ActivityQueryActivity.this, result,
							"\u6ca1\u6709\u66f4\u591a\u4e86");
				} else if (result == 2) {
					new WarningView().toast(ActivityQueryActivity.this, result,
							"\u83b7\u53d6\u5931\u8d25");
				} else {
					new WarningView().toast(ActivityQueryActivity.this, result,
							null);
				}
				mIsTakeingData = false;
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}
	
	private class SearchResultAdapter extends BaseAdapter {
		/**
		 * Rows currently shown, which can be the full list or a search result; click handling
		 * indexes into this list directly.
		 */
		private ArrayList<DisplayQueryBean> mDataList;
		
		public SearchResultAdapter() {
			super();
			mDataList = new ArrayList<DisplayQueryBean>();
		}
		
		private void update(ArrayList<DisplayQueryBean> dataList) {
			// A null list is ignored, so the current rows stay; otherwise the rows are copied in,
			// so later changes to mTotalList do not show until the next update.
			if (dataList != null) {
				mDataList.clear();
				mDataList.addAll(dataList);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() {
			int count = mDataList.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not exposed here; this always returns null, and clicks read mDataList
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row index serves as the id, since rows carry no id of their own here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Builds a row and its holder only when no recycled view is given; recycled rows reuse
			// the holder stored in the tag.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.activity_query_listitem, parent, false);
				holder.noTv = (TextView) convertView.findViewById(R.id.no_tv);
				holder.themeTv = (TextView) convertView.findViewById(R.id.theme_tv);
				holder.contentTv = (TextView) convertView.findViewById(R.id.put_content_tv);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DisplayQueryBean bean = mDataList.get(position);
			
			// Numbers rows from 1 by position in the shown list, so numbers restart after a search
			// filters the rows.
			holder.noTv.setText(position + 1 + "\u3001");
			holder.themeTv.setText(bean.getDisplayName());
			holder.contentTv.setText(bean.getPutRequire());
			
			return convertView;
		}
		
		/**
		 * Holds the three text views of one row, so recycled rows skip findViewById.
		 */
		class ViewHolder{
			TextView noTv;
			TextView themeTv;
			TextView contentTv;
		}
	}
	
	
}

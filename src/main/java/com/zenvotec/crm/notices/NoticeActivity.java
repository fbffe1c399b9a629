/*
 * Shows the list of notices. onCreate first fills the list from NoticeDB and also sends a list
 * query through NoticeProtocol behind a cancellable progress dialog. On a successful reply, local
 * rows whose IDs the server no longer returns are deleted. Every returned notice is then saved,
 * the unread count is stored in PrefsSys, and the list is reloaded. Tapping a row opens
 * NoticeDetailActivity. When that screen returns an "operatedPosition", the row at that position
 * is marked read in memory. The smile layout is shown whenever the list is empty.
 */
package com.zenvotec.crm.notices;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表页面
 */
public class NoticeActivity extends UniversalUIActivity{

	/**
	 * The adapter's data source, replaced by a fresh NoticeDB.loadData() on every reload; click
	 * positions index straight into it.
	 */
	private List<DnNoticeQueryProtocol> mNoticeInfo;
	private NoticesAdapter mAdapter;//自定义适配器
	private String mTimeStamp;
	private List<DnNoticeQueryProtocol> mQueryList = new ArrayList<DnNoticeQueryProtocol>();
	private ListView mListView;
	private Dialog mProgressDialog;            // 进度条 
	private DnNoticeInfoArray mQueryNoticeListResult;
	private LinearLayout mSmileLayout;         // 笑脸布局
	/**
	 * The request code for the detail screen; onActivityResult does not check it.
	 */
	protected static final int NOTICE_DETAIL = 0;
	
	/*listview中项点击时的监听器*/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			//跳转到通知详情页面
			Intent intent = new Intent();

			// Each notice field is copied into extras so the detail screen needs no database
			// lookup; "position" lets it report back which row it handled.
			intent.putExtra("mID", mNoticeInfo.get(position).getID());
			intent.putExtra("mDate", mNoticeInfo.get(position).getDate());
			intent.putExtra("mTitle", mNoticeInfo.get(position).getTitle());
			intent.putExtra("mContent", mNoticeInfo.get(position).getContent());
			intent.putExtra("mReadState", mNoticeInfo.get(position).getReadState());
			intent.putExtra("mFile", mNoticeInfo.get(position).getFile());
			intent.putExtra("position", position);
			
			intent.setClass(NoticeActivity.this, NoticeDetailActivity.class);
			startActivityForResult(intent,NOTICE_DETAIL);
			 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayoutAndTitle(R.layout.common_listview_activity,
                R.string.notices_noticesactivity_notices, 0,
                new YXOnClickListener() {
                    @Override
                    public void onNewClick(View v) {
                        finish();
                    }
                }, null);
		
        mSmileLayout = (LinearLayout)findViewById(R.id.linearlayout_smile);
		mListView = (ListView)findViewById(R.id.listview);				  
	
		// Saved to PrefsSys only after a successful query, and may be null if the caller sent no
		// "TimeStamp" extra.
		mTimeStamp = getIntent().getStringExtra("TimeStamp");
		
		//查询通知列表
		queryNoticeList();
		
		//再调用适配器和数据库
		resetAdapter();

		//设置监听器
		mListView.setOnItemClickListener(itemClickListener);
    }




    /**
     * 向服务器发送查询通知列表请求
     */
	private void queryNoticeList() {
        mProgressDialog = ProgressDialog.show(NoticeActivity.this, getResources().getString(R.string.please_wait),
                getResources().getString(R.string.querying));

        // 设置取消按钮响应
        mProgressDialog.setCancelable(true);
        // Cancelling the dialog stops the pending request, so no callback updates the list
        // afterwards.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	NoticeProtocol.getInstance().stopQueryListNotice();
            }
        });
        // 发送查询通知列表请求
    	NoticeProtocol.getInstance().startQueryListNotice(new QueryNoticeListInfomer());
    }

    // 查询通知列表结果回调
    private class QueryNoticeListInfomer implements Informer {
		@Override
		public void informer(int result, AppType obj) throws IOException {
            // The dialog is closed for every result, success or failure.
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            
			// Only result 1 is treated as success; any other code is passed to WarningView to show
			// a matching message.
			if (result == 1) {
				if (mTimeStamp != null) {
					PrefsSys.setNoticeTime(mTimeStamp); // 存储最新时间
				}
				
				// 获取返回的对象   
				mQueryNoticeListResult = (DnNoticeInfoArray) obj;
				
				if (mQueryNoticeListResult != null) {
					// 获取结果通知列表
					mQueryList = mQueryNoticeListResult.getNoticeResultList();
					YXLog.i("noticeactivity", "num of notice is" + mQueryList.size());
                    // Collects the server's IDs so stale local notices can be found.
                    ArrayList<Integer> newIds = new ArrayList<Integer>();
                    for (DnNoticeQueryProtocol queryResult : mQueryList) {
                        newIds.add(queryResult.getID());
                    }

					// 获取原有数据库通知列表，删除服务器已不存在的通知
					mNoticeInfo = NoticeDB.getInstance().loadData(); 
                    int oldSize = mNoticeInfo.size();
                    for (int i = 0; i < oldSize; i++ ) {
                        int id = mNoticeInfo.get(i).getID();
                        // Example: local IDs 3, 5, 7 and server IDs 5, 7, 9 delete only 3; the int
                        // is boxed, so contains compares Integer values.
                        if (!newIds.contains(id)) {
                            NoticeDB.getInstance().deleteData(id);
                        }
                    }
                    
					// 保存新的通知到数据库
					for (DnNoticeQueryProtocol queryResult : mQueryList) {
						// Runs for every returned notice, including ones already stored locally.
						NoticeDB.getInstance().savdData(
								queryResult.getID(), 
							    queryResult.getContent(), 
							    queryResult.getTitle(),
							    queryResult.getDate(), 
							    queryResult.getFile(), 
							    queryResult.getReadState());
					}
					
                    // Counted after the deletions and saves, so the stored unread number matches
                    // the synced table.
                    PrefsSys.setUnreadNoticeNum(NoticeDB.getInstance().getUnreadNoticeCount());

					// 获取更新后的数据源通知列表
					mNoticeInfo = NoticeDB.getInstance().loadData();
					if (mNoticeInfo.size() == 0) {
						mSmileLayout.setVisibility(View.VISIBLE);  // 显示笑脸布局
					} else {
						mSmileLayout.setVisibility(View.GONE); // 隐藏笑脸布局
					}

					// 通知数据改变
					mAdapter.notifyDataSetChanged();
				} else 	if (mQueryNoticeListResult == null) {
					new WarningView().toast(NoticeActivity.this, getResources().getString(R.string.notices_noticesactivity_query_fail));
				}
			} else {
                new WarningView().toast(NoticeActivity.this, result, null);
            }
		}
	}

	/**
	 * Reloads from the database, shows the smile layout for a null or empty list, and installs a
	 * new adapter before clearing the NoticeDB instance.
	 */
	public void resetAdapter() {
		mNoticeInfo =NoticeDB.getInstance().loadData(); //重新获取数据库中的数据
		
		if (mNoticeInfo == null || mNoticeInfo.size() == 0) {
			mSmileLayout.setVisibility(View.VISIBLE);  // 显示笑脸布局
		} else {
			mSmileLayout.setVisibility(View.GONE); // 隐藏笑脸布局
		}
		
		mAdapter = new NoticesAdapter();
		mListView.setAdapter(mAdapter);
		
		//清空数据库实例
		NoticeDB.getInstance().clearInstance();
	}
	
	/**
	 * Sets the read state to 1 only on the in-memory item so the row's icon changes; the database
	 * is not written here.
	 */
	public void refresh(int position) {
		mNoticeInfo.get(position).setReadState(1);
		if (mNoticeInfo == null || mNoticeInfo.size() == 0) {
			mSmileLayout.setVisibility(View.VISIBLE);  // 显示笑脸布局
		} else {
			mSmileLayout.setVisibility(View.GONE); // 隐藏笑脸布局
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// data is null when the detail screen ends without a result intent, and then nothing
		// changes; a missing "operatedPosition" reads as 0.
		if (data != null) {
			Bundle bundle = data.getExtras();
			int position = bundle.getInt("operatedPosition");
			
			refresh(position);
		}
	}

	/**
	 * 通知列表自定义的ListView适配器
	 */
	private class NoticesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mNoticeInfo == null ? 0 : mNoticeInfo.size();
		}
	
		/**
		 * getItem and getItemId return placeholders; the click listener reads mNoticeInfo directly
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			LayoutInflater mInflater = LayoutInflater.from(NoticeActivity.this);
			View mView = mInflater.inflate(R.layout.common_2_line_listview_image1_item, null);

			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) mView.findViewById(R.id.imageview_two_line_item_image);
			holder.tx1 = (TextView) mView.findViewById(R.id.text_two_line_image_item_1);
			// tx2 is bound to the item_3 view and shows the date, while tx3 is bound to item_2 and
			// only shows the arrow.
			holder.tx2 = (TextView) mView.findViewById(R.id.text_two_line_image_item_3);
			holder.tx3 = (TextView) mView.findViewById(R.id.text_two_line_image_item_2);
			mView.setTag(holder);
			
			holder.tx1.setText(mNoticeInfo.get(position).getTitle());
			
			//设置设置区分消息的状态的图标
			if (mNoticeInfo.get(position).getReadState() == 0) {  
				holder.image.setImageResource(R.drawable.image_notice_unreaded);
			} else {  
				holder.image.setImageResource(R.drawable.image_notice_readed);
			}
			
			holder.tx2.setText(mNoticeInfo.get(position).getDate());
			
			//设置生成箭头图标
			holder.tx3.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_arrow));
			return mView;
		}
		
        class ViewHolder {
        	ImageView image;
        	TextView tx1;
        	TextView tx2;
        	TextView tx3;            
        }
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A still-showing dialog means the query is pending, so it is stopped here along with the
    	// dialog.
    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    		NoticeProtocol.getInstance().stopQueryListNotice();
    	}
    	NoticeDB.getInstance().clearInstance();
    }

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}

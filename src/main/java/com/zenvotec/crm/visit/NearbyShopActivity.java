/*
 * Shows shops near the device's current position in a load-more list, narrowed by a radius picked
 * in a spinner and by a typed key. A radius choice, the refresh button or reaching the list end
 * calls queryNearByShop, which reads the current fix and, only if there is one, sends the query
 * through the NearbyShopQueryProtocol singleton with the current page window. The reply comes back
 * on NearbyShopQueryInformer. mSearchResultArrays holds the received shops and
 * mSearchAdapterArrays the filtered subset that the adapter, map button and item clicks all index,
 * so refreshList must rebuild the subset after the results change.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.common.FormPosition;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.AutoLoadPull2RefreshListView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.timer.Timer;
import com.zenvotec.framework.timer.TimerListener;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NearbyShopActivity extends UniversalUIActivity implements AutoLoadPull2RefreshListView.OnLoadMoreListener,
		AutoLoadPull2RefreshListView.OnRefreshListener {

	/**
	 * Radius sent with every query: 500 at start, then 500, 1000 or 2000 as the spinner sets it.
	 */
	private int searchRadius;
	/**
	 * Shared with the refresh button's three-second cooldown; onPeriod clears it once the wait
	 * ends.
	 */
	protected Timer mTimer;
	private AutoLoadPull2RefreshListView mListView;
	private ShopListAdapter mAdapter;
	private ArrayList<DnNearbyShopQuery> mSearchResultArrays;
	/**
	 * Filtered subset of mSearchResultArrays; adapter positions index this list, not the full
	 * results.
	 */
	private ArrayList<DnNearbyShopQuery> mSearchAdapterArrays;
	private List<String> mDistanceAry;
	private TextView mAddressTv;
	private String mRightCode;
	/**
	 * A value of 0 means no fix; onLoadMore reads it right after queryNearByShop to learn whether
	 * a request went out.
	 */
	private int mGpsStatus = 0;
	/**
	 * Taken from the "TabPage" extra; when false the title is shown, the refresh, key and query
	 * views are hidden, and replies never fill the lists.
	 */
	private boolean bTabPage = false;
	
	private PageUtil mPage = new PageUtil();
	/**
	 * True while a load-more request is outstanding, so the reply appends and a failure steps the
	 * page back.
	 */
	private boolean mLoadingMore = false;
	
	/**
	 * Current filter text, used both for local filtering and as nameOrAddress in the query.
	 */
	private String mKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initParam must run first because initView builds the spinner from mDistanceAry and the
		// adapter reads the lists; showAddress needs mAddressTv from initView.
		initParam();
		initView();
		showAddress(false);
	}

	/**
	 * 获取传递过来的参数
	 */
	private void initParam() {
		mRightCode = getIntent().getStringExtra("mRightCode");
		mSearchResultArrays = new ArrayList<DnNearbyShopQuery>();
		mSearchAdapterArrays = new ArrayList<DnNearbyShopQuery>();
		mDistanceAry = Arrays.asList(getResources().getStringArray(R.array.spiner_distance));

		searchRadius = 500;
		bTabPage = getIntent().getBooleanExtra("TabPage", false);
		// The reply handler compares each reply's size to this 50 to spot the last page.
		mPage.setPageSize(50);
	}
	
	private void initView() {
		String title = "";
		if(!bTabPage){
			title="搜索周边";
		}
		initLayoutAndTitle(R.layout.nearbyshop_layout,title,"",new YXOnClickListener(){
			@Override
			public void onNewClick(View v) {
				finish();
			}},null);
		
		mListView = (AutoLoadPull2RefreshListView)findViewById(R.id.listview);
		mAdapter = new ShopListAdapter();
		mListView.setAdapter(mAdapter);
		// Pull-to-refresh is turned off and onRefresh is empty, so new pages come only through
		// onLoadMore.
		mListView.setDoRefreshOnUIChanged(false);
		mListView.setOnLoadListener(this);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setAutoLoadMore(true);
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(false);
		if(!bTabPage){
			findViewById(R.id.layout_refresh).setVisibility(View.GONE);
			findViewById(R.id.layout_edit).setVisibility(View.GONE);
			findViewById(R.id.query).setVisibility(View.GONE);
		}
		
		EditText edit = (EditText)findViewById(R.id.edit_key);
		edit.addTextChangedListener(textWatcher);
		
		mAddressTv = (TextView)findViewById(R.id.addrss_tv);
		findViewById(R.id.refresh_iv).setOnClickListener(new YXOnClickListener() {
			// Per-button flag; false during the cooldown so taps only show the warning toast.
			Boolean clickble = true; 
			
			@Override
			public void onNewClick(View v) {
				if (clickble) {
					clickble = false;
					showAddress(true);
					queryNearByShop();
					// 三秒后才允许再次刷新
					mTimer = new Timer(new TimerListener() {			
						public void onPeriod(Object obj) {
							// Stops the timer on its first period so the wait runs once, then lets
							// the button work again.
							if (mTimer.isRunning()) {
								mTimer.stop();
							}
							mTimer = null;
							Boolean b = true;
							clickble = b;
						}
					});
					
					mTimer.start(3000);
				} else {
					Toast.makeText(getApplicationContext(), "刷新过于频繁，请等待三秒后再刷新", Toast.LENGTH_SHORT).show();
				}
			}});
		
		findViewById(R.id.button_map).setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View view) {
				ArrayList<DnNearbyShopQuery> mapArrays = new ArrayList<DnNearbyShopQuery>();
				if (mSearchAdapterArrays.size() > 0) {
					int i;
					int size = mSearchAdapterArrays.size();
					// The map gets at most the first 50 filtered shops; with 70 filtered, 50 are
					// sent.
					if (size > 50) {
						size = 50;
					}

					for (i = 0; i < size; i++) {
						mapArrays.add(mSearchAdapterArrays.get(i));
					}
					Intent intent = new Intent();
					intent.setClass(NearbyShopActivity.this, NearByShopMapActivity.class);

					intent.putExtra("TrackInfo", mapArrays);
					intent.putExtra("RightCode",mRightCode);
					startActivity(intent);
				} else {
					new WarningView().toast(NearbyShopActivity.this, "无轨迹点！");
				}
			}
		});

		Spinner spinnerStatus = (Spinner)findViewById(R.id.spinner_distance);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.common_spinner,mDistanceAry);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStatus.setAdapter(adapter);
		spinnerStatus.setOnItemSelectedListener(statusItemSelListener);
		// Index 0 maps to the 500 radius in statusItemSelListener.
		spinnerStatus.setSelection(0);
	}

	public void queryNearByShop() {
		FormPosition position = Position.getCurPos();
		// Stored before the check so onLoadMore can see whether this call sent anything.
		mGpsStatus = position.getStatus();
		if (mGpsStatus == 0) {
			new WarningView().toast(this, "当前未定位，请稍后再试！");
		} else {
			// The page window from mPage and the current key go with the fix; the reply arrives
			// later on the informer.
			NearbyShopQueryProtocol.getInstance().startNearbyShopQuery(
					position.getLat(), position.getLon(),
					searchRadius, mKey,mPage.getStart(), mPage.getEnd(),new NearbyShopQueryInformer());
		}

	}
	
	/**
	 * Reads the address from the GpsBaidu singleton and puts in a placeholder when it is empty.
	 * Since the placeholder fills an empty address, only a zero status picks the failure toast.
	 */
	private void showAddress(boolean bToast) {
		FormPosition mPosForm = Position.getCurPos();
		String address = GpsBaidu.getInstance().getPositionAddress();
		if(TextUtils.isEmpty(address)){
			address = "未知位置，请重新获取!";
		}
		int mStatus = 0;
		if (null != mPosForm){
			mStatus = mPosForm.getStatus();
		}
		if(bToast){
			if(mStatus==0||TextUtils.isEmpty(address)){
				this.toast(false);
			}else{
				this.toast(true);
			}
		}
		mAddressTv.setText("当前地址:"+address);
	}
	
	private void toast(boolean bSuccess) {
		String toast = "未知位置，请重新获取!";
		if(bSuccess){
			toast="定位成功!";
		}
		new WarningView().toast(this, toast);
	}
	
    private class ShopListAdapter extends BaseAdapter {
    	/**
    	 * Read once per adapter; appended to the "already" label for visit state 2.
    	 */
    	String visit = SystemCodeDB.getInstance().getVisitTag();
		@Override
		public int getCount() {
			return mSearchAdapterArrays == null?0:mSearchAdapterArrays.size();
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
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered and caches its four text views
			// in a ViewHolder tag.
			if(convertView == null){
				convertView = LayoutInflater.from(NearbyShopActivity.this).inflate(R.layout.common_2_line_listview_item,null);
				holder = new ViewHolder();
				holder.tx1 = (TextView)convertView.findViewById(R.id.text_two_line_item_1);
				holder.tx2 = (TextView)convertView.findViewById(R.id.text_two_line_item_5);
				holder.tx3 = (TextView)convertView.findViewById(R.id.text_two_line_item_3);
				holder.tx4 = (TextView)convertView.findViewById(R.id.text_two_line_item_8);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			DnNearbyShopQuery item = mSearchAdapterArrays.get(position);
			holder.tx1.setText(item.getCustomerName());
			holder.tx2.setText(item.getCustomerAddress());
			holder.tx4.setText("约"+GpsUtils.getDistanceDesc(item.getDistance()));
			holder.tx3.setVisibility(View.VISIBLE);
			holder.tx4.setVisibility(View.VISIBLE);
			
			// State 1, 2 and 3 each get their own label and any other value blanks the text, which
			// is needed because recycled rows keep the old label.
			int state = VisitedShopDB.getInstance().getShopVisitState(item.getId());
			if (state == 1) {
				holder.tx3.setText(R.string.visit_visitmainlineactivity_already_jump);
			}else if (state == 2){
				holder.tx3.setText(getResources().getString(R.string.visit_already)+visit);
			}else if (state == 3){
				holder.tx3.setText(R.string.visit_visitmainlineactivity_already_order);
			}else{
				holder.tx3.setText("");
			}

			holder.tx2.setTextColor(getResources().getColor(R.drawable.list_item_texview_gray_color));
			holder.tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_list_small));
			return convertView;
		}
		
		class ViewHolder {
			TextView tx1;
			TextView tx2;
			TextView tx3;
			TextView tx4;
		}
	}

	private AdapterView.OnItemSelectedListener statusItemSelListener = new AdapterView.OnItemSelectedListener() {
 		@Override
 		public void onItemSelected(AdapterView<?> parent,
  				View view, int position, long id) {
 			// Position 1 gives 1000, 2 gives 2000, anything else 500; paging and the last-page
 			// flags are then reset so the new radius starts from the first page.
 			switch(position){
 			case 1: 
 				searchRadius = 1000;
 				break;
 			case 2: 
 				searchRadius = 2000;
 				break;
 			default: 
 				searchRadius = 500;
 				break;
 			}
 			mPage.toStart();
 			mLoadingMore = false;
 			mListView.setAutoLoadMore(true);
 			mListView.setmIsLastPage(false);
 			queryNearByShop();
 		}
 		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Subtracts one from the list position, so position 1 reads element 0 of the filtered
			// list.
			DnNearbyShopQuery nearbyShop = mSearchAdapterArrays.get(position - 1);
			Intent intent = new Intent();
			int shopId = nearbyShop.getId();
			boolean isOnLine = false;
			String strSelection = "id=?";
			String[] strSelectionArgs = new String[]{ Integer.toString(shopId)};

			// When ShopDB has no row with this id, the detail screen is told to load the shop
			// online.
			if(!ShopDB.getInstance().isHasShopFitCondition(strSelection, strSelectionArgs)){
				//线上拜访，门店表中没有门店，需从接口获取
				isOnLine = true;
			}
			intent.putExtra("ShopId", shopId);
			intent.putExtra("IsTempVisit", true);
			intent.putExtra("RightCode", mRightCode);
			intent.putExtra("isOnLine", isOnLine);
			intent.setClass(NearbyShopActivity.this, ShopDetailActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onLoadMore() {
		// Once mPage reports the end, the list is only told loading is done and no request is
		// sent.
		if(!mPage.getIsEnd()){
			mPage.nextPage();
			mLoadingMore = true;
			queryNearByShop();
			// With no fix, queryNearByShop sends nothing and no reply will arrive, so the loading
			// view has to be hidden here and the page goes back for the next try.
			if(mGpsStatus == 0){
				mLoadingMore = false;
				mPage.setStart(mPage.getStart() - mPage.getPageSize());
				mPage.setEnd(mPage.getEnd() - mPage.getPageSize());
				mListView.hideLoadingView();
			}
		}else{
			mListView.onLoadMoreComplete();
		}
	}
	
	private class NearbyShopQueryInformer implements Informer {
		@Override
		public void informer(int cmdId, AppType result) throws IOException {
			switch (cmdId) {
			case 1:
				DnNearbyShopArray nearbyShopList = (DnNearbyShopArray) result;
				// Captured before clearing so the code below still knows whether this reply is a
				// load-more page.
				boolean append = mLoadingMore;
				mLoadingMore = false;
				ArrayList<DnNearbyShopQuery> nearbyShopResultList = nearbyShopList.getNearbyShopList();
				// An empty reply shows a toast and leaves both lists as they were.
				if (nearbyShopResultList.size() == 0) {
					new WarningView().toast(NearbyShopActivity.this,"没有搜索到附近的门店");
					mListView.onLoadMoreComplete();

				} else {
					// A short page marks the end: with 30 rows against a page size of 50,
					// toEnd(30) runs and auto-load stops.
					if(nearbyShopList.getNearbyShopList().size()<mPage.getPageSize()){
						mPage.toEnd(nearbyShopList.getNearbyShopList().size());
						mListView.setAutoLoadMore(false);
						mListView.setmIsLastPage(true);
					}
					mListView.onLoadMoreComplete();
					
					// Only the tab-page screen copies replies into the lists. Otherwise a reply
					// only updates paging and the list's loading state. A load-more reply is
					// appended to the received results, any other reply replaces them, and the
					// current key filter is then applied again.
					if(bTabPage){
						/** 新增数据加入集合  刷新界面 */
						if(!append){
							mSearchResultArrays.clear();
						}
						mSearchAdapterArrays.clear();
						mSearchResultArrays.addAll(nearbyShopResultList);
						mSearchAdapterArrays.addAll(mSearchResultArrays);
						refreshList(mKey);
					}
				}
				break;
			default:
				// A failed load-more page goes back, so the next load asks for it again.
				if(mLoadingMore){
					mLoadingMore = false;
					mPage.setStart(mPage.getStart() - mPage.getPageSize());
					mPage.setEnd(mPage.getEnd() - mPage.getPageSize());
				}
				mListView.onLoadMoreComplete();
				break;
			}
		}
	}

	/**
	 * onTextChanged keeps the latest text in temp and afterTextChanged applies it as the key and
	 * filters again.
	 */
	TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		private CharSequence temp;

		@Override
		public void afterTextChanged(Editable s) {
			mKey = temp.toString();
			refreshList(mKey);
		}
	};

	/**
	 * With no received results it returns at once, leaving the adapter list and display untouched.
	 */
	private void refreshList(String key) {
		if(mSearchResultArrays == null||mSearchResultArrays.size()==0){
			return;
		}
		mSearchAdapterArrays.clear();
		// An empty key copies every result back into the adapter list.
		if (key.length() == 0) {
			for (int i = 0; i < mSearchResultArrays.size(); i++) {
				DnNearbyShopQuery item = mSearchResultArrays.get(i);
				mSearchAdapterArrays.add(item);
			}
		} else {
			boolean isSZM = false; // 判断是否为字母
			// Only the first byte of the key decides the mode: an ASCII letter such as "a" or "Z"
			// selects the GpsUtils.isContainSZM match, anything else a plain substring match on
			// name or address.
			if ((key.getBytes()[0] >= 97 && key.getBytes()[0] <= 122)
					|| (key.getBytes()[0] >= 65 && key.getBytes()[0] <= 90)) {
				isSZM = true;
			}
			for (int i = 0; i < mSearchResultArrays.size(); i++) {
				DnNearbyShopQuery item = mSearchResultArrays.get(i);
				String shopName = item.getCustomerName();
				String shopAddress = item.getCustomerAddress();

				if (isSZM == false) { // 汉字筛选
					if (((shopName != null) && shopName.contains(key))
							|| ((shopAddress != null) && shopAddress.contains(key))) {

						mSearchAdapterArrays.add(item);
					}
				} else {
					// 汉字的拼音筛选
					if (GpsUtils.isContainSZM(key, shopName)
							|| GpsUtils.isContainSZM(key, shopAddress)) {
						mSearchAdapterArrays.add(item);
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Redraws without filtering again; getView asks VisitedShopDB for each row's state on every
	 * draw.
	 */
	public void refreshData(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
    }
}

/*
 * Lists shops, or routes instead, for a temporary visit, and filters them as the user types.
 * getShopData loads all shops and routes from the local databases. When the display filter is not
 * 2, it keeps only routes whose shops do, or do not, carry the register-policy flag. refreshList
 * then copies or filters those full lists into the current lists by keyword. The adapter and the
 * click listener both read the current lists and mIsSearchRoute, so all of these must be updated
 * together before the adapter is notified. The data is reloaded on resume and when the started
 * screen returns, and the keyword, the mode and the lists are kept across instance-state saving.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CalendarDB;
import com.zenvotec.crm.basicinfo.FormMyShopLastVisit;
import com.zenvotec.crm.basicinfo.FormRoute;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.MyShopLastVisitDB;
import com.zenvotec.crm.basicinfo.RouteDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.HighLevelQueryShopActivity;
import com.zenvotec.crm.shopmanage.ShopQuerySchemeDB;
import com.zenvotec.crm.shopmanage.ShopRecentQueryDB;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TempVisitQueryShopListActivity extends UniversalUIActivity {

	/**
	 * Created in initCtrl and null before that, which is why refreshData checks it.
	 */
	private AlreadyReportedAdapter mAdapter;
	private ListView mListView;
	private LinearLayout mLayoutDisplay;//显示筛选区域
	private RadioGroup mRg_display; // 显示筛选
	private RadioButton mRb_all; // 全部
	private RadioButton mRb_yes; // 有显示
	private RadioButton mRb_no; // 无显示 

	// 所有的门店信息
	private ArrayList<FormShop> mAllShopArrays = new ArrayList<FormShop>();
	// 显示的门店信息
	private ArrayList<FormShop> mCurShopArrays = new ArrayList<FormShop>();
	// 是否搜索线路
	private boolean mIsSearchRoute = false;
	// 所有的线路信息
	private ArrayList<FormRoute> mAllRouteArrays = new ArrayList<FormRoute>();
	// 显示的线路信息
	private ArrayList<FormRoute> mCurRouteArrays = new ArrayList<FormRoute>();
	
	//有显示的线路信息
	private ArrayList<FormRoute> mAllRouteArraysHasDisplay = new ArrayList<FormRoute>();
    //无显示的线路信息
    private ArrayList<FormRoute> mAllRouteArraysNoDisplay = new ArrayList<FormRoute>();
    
	/**
	 * Current search text. It is kept so that mode toggles, filter changes and reloads reapply the
	 * same filter, and an empty value means no filtering.
	 */
	private String mKey = "";// 关键字的变换
	
  //选择的是否有显示还是无显示
    private int mDisplaySelect = 2;//2：全部；1：有显示；0：无显示
    private Spinner spinner_display;
    private List<String> mDisplayAry; // 显示的数组
    
	/**
	 * Shop source taken from the visit scheme for mRightCode, or 0 when there is no scheme. The
	 * value 2 enables the visited-shop title button and the nearby search button, and adds
	 * recent-query shops to the list.
	 */
	private int mShopSource;
	private String mRightCode;// 功能权限
	private String mTitle;//标题
	/**
	 * When true, recent-query shops are not added and the advanced query button stays hidden.
	 */
	private boolean mTabPage;//在tab下还是单独显示
	private boolean bShowTitle;//是否需要显示标题
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initParam loads data before initCtrl creates the adapter, so refreshData skips its
		// notify on that first load; initCtrl then refreshes again once the adapter exists.
		initParam();
		initTitle();
		initCtrl();
	}
	
	private void initParam() {
		mRightCode = getIntent().getStringExtra("RightCode");
		mTitle = getIntent().getStringExtra("Title");
		mTabPage = getIntent().getBooleanExtra("TabPage", false);
		bShowTitle = getIntent().getBooleanExtra("ShowTitle", true);
		
		 mDisplayAry = Arrays.asList(getResources().getStringArray(R.array.spiner_display));
		
		getShopData(mDisplaySelect);
	}

	private void initTitle() {
		VisitSchemeInfo visitSchemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(mRightCode);
		// Falls back to shop source 0 when the right code has no visit scheme.
		mShopSource = (visitSchemeInfo == null) ? 0 : visitSchemeInfo.getShopSource();
		
		String isVistedStr = "";
		// With shop source 2 the right title button reads 已拜访 and opens the visited-shop list.
		// Otherwise its text is empty and a click on it does nothing.
		if(mShopSource == 2){
			isVistedStr = "已拜访";
		}

		if (mTitle != null && mTitle.length() > 0) {
			initLayoutAndTitle(R.layout.common_listview3_activity, mTitle,
					isVistedStr, new YXOnClickListener() {

						@Override
						public void onNewClick(View v) {
							finish();
						}
					}, new YXOnClickListener() {
						
						@Override
						public void onNewClick(View v) {
							if(mShopSource == 2){
								Intent intent = new Intent();
								intent.setClass(TempVisitQueryShopListActivity.this, TempVistedShopListActivity.class);
								intent.putExtra("RightCode", mRightCode);
								startActivity(intent);
							}
						}
					});
		} else {
			String temp = "";
			if (bShowTitle) {
				// Without an explicit title, the heading is the visit_temp string plus the
				// configured visit tag, or empty when ShowTitle is false, and no right-button
				// listener is set.
				temp = getResources().getString(R.string.visit_temp)
						+ SystemCodeDB.getInstance().getVisitTag();
			}
			initLayoutAndTitle(R.layout.common_listview3_activity, temp, "",
					new YXOnClickListener() {

						@Override
						public void onNewClick(View v) {
							finish();
						}
					}, null);
		}
	}

	// 获取所有的门店
	private void getShopData(int displayType) {
		// The full lists are rebuilt from scratch on each load, so a changed filter or a reload
		// starts from fresh database rows.
		mAllShopArrays.clear();
		mAllRouteArrays.clear();
		mAllRouteArraysHasDisplay.clear();
		mAllRouteArraysNoDisplay.clear();
		mAllShopArrays = ShopDB.getInstance().getAllShopInfo("last_visittime", displayType);
		if (mShopSource == 2 && !mTabPage) {
			mAllShopArrays.addAll(ShopRecentQueryDB.getInstance().getAllShopInfo());
		}
		mAllRouteArrays = RouteDB.getInstance().getAllRouteInfo();
		// A route counts as having display when at least one of its ';'-separated shop ids
		// resolves to a shop whose register-policy flag is 1, and checking stops at the first such
		// shop. Routes with no ids, or whose shops are all missing or unflagged, go to the
		// no-display group. Example: ids "3;7" with shop 7 flagged put the route in the
		// has-display group.
		if(mDisplaySelect != 2){//不是全部
			//按线路内门店是否有显示对线路分组
			for(FormRoute routeInfo:mAllRouteArrays){
				int []mCurShopIds = GpsUtils.stringToArray(routeInfo.getShopIds(), ';');
				//表示该线是否满足筛选条件
				boolean isDisplay = false;
				if(mCurShopIds != null && mCurShopIds.length > 0)
				{
					for(int shopId:mCurShopIds)
					{
						FormShop shop = ShopDB.getInstance().getShopDetailInfo(shopId);
						if(shop != null && shop.getHaveRegisterPolicy() == 1)
						{
							mAllRouteArraysHasDisplay.add(routeInfo);
							isDisplay = true;
							break;
						}
					}
				}
				if(!isDisplay)
				{
					mAllRouteArraysNoDisplay.add(routeInfo);
				}
			}
			
			// The full route list is replaced by the group that matches the filter: 1 keeps
			// has-display routes and 0 keeps no-display routes.
			mAllRouteArrays.clear();
			//只显示有显示的线路
			if(mDisplaySelect == 1)
			{
				mAllRouteArrays.addAll(mAllRouteArraysHasDisplay);
			}
			//只显示无显示的线路
			else if(mDisplaySelect == 0)
			{
				mAllRouteArrays.addAll(mAllRouteArraysNoDisplay);
			}
		}
		
		// Reapplies the current keyword to the freshly loaded lists.
		refreshList(mKey);
	}

	private void initCtrl() {

		mListView = (ListView) findViewById(R.id.listview);
		mLayoutDisplay = (LinearLayout)findViewById(R.id.layout_display);
		mRg_display = (RadioGroup)findViewById(R.id.rg_display);
		mRb_all = (RadioButton)findViewById(R.id.rb_all);
		mRb_yes = (RadioButton)findViewById(R.id.rb_yes);
		mRb_no = (RadioButton)findViewById(R.id.rb_no);
		
		mLayoutDisplay.setVisibility(View.VISIBLE);
		
		mRg_display.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the three radio buttons to the filter codes 2, 1 and 0, then reloads. Any
				// other id leaves the previous value in place.
				switch(checkedId)
				{
				case R.id.rb_all:
					mDisplaySelect = 2;
					break;
				case R.id.rb_yes: 
					mDisplaySelect = 1;
					break;
				case R.id.rb_no: 
					mDisplaySelect = 0;
					break;
				}
				getShopData(mDisplaySelect);
			}
		});
		
		mListView.setOnItemClickListener(itemClickListener);
		
		final EditText edit = (EditText)findViewById(R.id.edit_key);
		final String hint = SystemCodeDB.getInstance().getShopTag() 
				+ getResources().getString(R.string.visit_tempvisitqueryshoplistactivity_keyword_search);
		edit.setHint(hint);
		Button btnClear = (Button)findViewById(R.id.button_clearedit);
		Button imageChoose = (Button)findViewById(R.id.button_choose);
		imageChoose.setVisibility(View.VISIBLE);
		imageChoose.setOnClickListener(new YXOnClickListener() {
			
			@Override
			public void onNewClick(View v) {
				// Switches between shop search and route search. The hint changes, the current
				// keyword is reapplied, and the adapter switches which list it counts and draws.
				mIsSearchRoute = !mIsSearchRoute;
				if (mIsSearchRoute) {
					edit.setHint(SystemCodeDB.getInstance().getShopTag() 
							+ getResources().getString(R.string.visit_tempvisitqueryshoplistactivity_route_search));
				} else {
					edit.setHint(hint);
				}
				refreshList(mKey);
			}
		});
		// The nearby search button is shown and wired only for shop source 2.
		if (mShopSource == 2) {
			
			Button nearbySearch = (Button)findViewById(R.id.button_nearsearch);
			nearbySearch.setVisibility(View.VISIBLE);
			nearbySearch.setOnClickListener(new YXOnClickListener() {
				
				@Override
				public void onNewClick(View v) {
					Intent intent = new Intent(TempVisitQueryShopListActivity.this, NearbyShopActivity.class);
					intent.putExtra("mRightCode", mRightCode);
					startActivity(intent);
				}
			});
		}
		
		if (mTitle != null && mTitle.length() > 0) {
			imageChoose.setVisibility(View.GONE);//有标题时只搜索门店不需要搜索线路
		}
		
		edit.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remembers the latest text so afterTextChanged can read it.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refilters with the full text, and the clear button is shown only
				// while there is text.
				mKey = temp.toString();
				refreshList(mKey);

				if (mKey.length() == 0) {
					btnClear.setVisibility(View.GONE);
				} else {
					btnClear.setVisibility(View.VISIBLE);
				}
			}
		});
		mAdapter = new AlreadyReportedAdapter();
		mListView.setAdapter(mAdapter);
		
		btnClear.setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View v) {
				// Setting empty text fires the watcher, which empties mKey, shows the full list
				// and hides this button.
				edit.setText("");
			}
		});
		
		final Button btnHighLever = (Button)findViewById(R.id.button_highlevel);
		btnHighLever.setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View v) {
			    Intent intent = new Intent();
			    intent.putExtra("IsTempVisit", true);
			    intent.putExtra("RightCode", mRightCode);
				intent.setClass(TempVisitQueryShopListActivity.this, HighLevelQueryShopActivity.class);
				startActivity(intent);
			}
		});
		
		// The advanced query button appears only when at least one shop query scheme exists and
		// the screen is not inside a tab.
		if (ShopQuerySchemeDB.getInstance().getShopQuerySchemeData().size() > 0 && !mTabPage) {
			btnHighLever.setVisibility(View.VISIBLE);
		}
		
		// Fills the current lists now that the adapter exists; the refresh inside getShopData ran
		// before it did.
		refreshList(mKey);
		
		mAdapter.notifyDataSetChanged();
	}
	

	protected void refreshList(String key) {

		mCurShopArrays.clear();
		mCurRouteArrays.clear();

		// init the list
		if (key.length() == 0) {
			// With an empty key the current lists become shallow copies of the full lists, so
			// every loaded shop and route is shown.
			mCurShopArrays = (ArrayList<FormShop>) mAllShopArrays.clone();
			mCurRouteArrays = (ArrayList<FormRoute>) mAllRouteArrays.clone();
		} else {
			boolean isSZM = false;// 是否是首字母
			// The first byte of the key chooses the match mode: an ASCII letter (65-90 or 97-122)
			// means matching pinyin initials, and anything else means a plain substring match.
			// Example: "bj" starts with byte 98, so initials are used, while a Chinese character
			// such as 北 encodes to a first byte outside both ranges, so a substring match is used.
			if ((key.getBytes()[0] >= 97 && key.getBytes()[0] <= 122)
					|| (key.getBytes()[0] >= 65 && key.getBytes()[0] <= 90)){// 判断是否首字母
				isSZM = true;
			}

			if (mIsSearchRoute) {
				if ((key.getBytes()[0] >= 97 && key.getBytes()[0] <= 122)
						|| (key.getBytes()[0] >= 65 && key.getBytes()[0] <= 90)) {// 判断是否首字母
					isSZM = true;
				}

				// Route search uses the whole key and checks only the route name.
				for (int i = 0; i < mAllRouteArrays.size(); i++) {
					if (!isSZM) {
						if (mAllRouteArrays.get(i).getName() != null
								&& mAllRouteArrays.get(i).getName()
										.contains(key)) {// 直接判断
							mCurRouteArrays.add(mAllRouteArrays.get(i));
						}
					} else {// 查看首字
						if (isContainSZM(key, mAllRouteArrays.get(i).getName())) {
							mCurRouteArrays.add(mAllRouteArrays.get(i));
						}
					}
				}
			} else {
				mCurShopArrays.clear();
				// Shop search splits the key at ';' into alternatives, each with its own match
				// mode. A shop is kept when any alternative matches its name, address or code, so
				// the result is a union. Example: "bj;北京" keeps shops whose initials contain BJ
				// plus shops whose fields contain 北京.
				String[] keys = GpsUtils.yxStringSplit(key, ';');
				for (int i = 0; i < keys.length; i++) {
					if (keys[i] != null && keys[i].length() != 0) {
						isSZM  = false;
						if ((keys[i].getBytes()[0] >= 97 && keys[i].getBytes()[0] <= 122)
								|| (keys[i].getBytes()[0] >= 65 && keys[i].getBytes()[0] <= 90)){
							isSZM = true;
						}

						for (int j = 0; j < mAllShopArrays.size(); j++) {
							boolean isAdd = false;
							if (!isSZM) {
								if ((mAllShopArrays.get(j).getCustomerAddress() != null && mAllShopArrays.get(j).getCustomerAddress().contains(keys[i]))
										|| (mAllShopArrays.get(j).getCustomerName() != null && mAllShopArrays.get(j).getCustomerName().contains(keys[i]))
										|| (mAllShopArrays.get(j).getCustomerCode() != null && mAllShopArrays.get(j).getCustomerCode().contains(keys[i]))) {// 直接判断
									isAdd = true;
								}
							} else {// 查看首字
								boolean isShopNameContain = isContainSZM(keys[i], mAllShopArrays.get(j).getCustomerName());
								boolean isAddressContain  = isContainSZM(keys[i], mAllShopArrays.get(j).getCustomerAddress());
								boolean isShopCodeContain = isContainSZM(keys[i], mAllShopArrays.get(j).getCustomerCode());
								if (isShopNameContain || isAddressContain || isShopCodeContain) {
									isAdd = true;
								}
							}

							if (isAdd) {
								// A shop matched by more than one alternative is added only once,
								// found by comparing ids with the rows already added.
								for (int k = 0; k < mCurShopArrays.size(); k++) {
									// 找到这个
									if (mCurShopArrays.get(k).getId() == mAllShopArrays
											.get(j).getId()) {
										isAdd = false;
										break;
									}
								}
								// 判断这个店是否被加入
								if (isAdd)
								{
									mCurShopArrays.add(mAllShopArrays.get(j));
								}
							}
						}
					}
				}
			}
		}
		// Redraws the list from the new current lists.
		refreshData();
	}
	// 是否包含首字
	private boolean isContainSZM(String key, String searchStr) {
		// Compares the key with the pinyin-initials string that GpsUtils.GB2PinyinSzmStr returns
		// for searchStr. The key is split at spaces, and every non-blank word must occur in that
		// string, either upper-cased or as typed; the first miss returns false. A null key, null
		// text, or a key of only spaces gives false. Example: "bj sh" matches only if both BJ and
		// SH occur.
		boolean isContain = false;
		if (key != null && searchStr != null) {
			String pingyin = GpsUtils.GB2PinyinSzmStr(searchStr);

			String[] keyWordStr = key.split(" ");
			for (int k = 0; k < keyWordStr.length; k++) {
				if (keyWordStr[k].trim().length() != 0) {
					if (pingyin.contains(keyWordStr[k].toUpperCase())
							|| pingyin.contains(keyWordStr[k])) {
						isContain = true;
					} else {
						isContain = false;
						break;
					}
				}
			}
		}
		return isContain;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, so shop and visit changes made
		// on other screens show up here.
		refreshShopInfo();
	}

	public void refreshShopInfo() {
		// Reloads only in shop mode; in route mode the lists stay as they are.
		if (!mIsSearchRoute) {
			getShopData(mDisplaySelect);
			refreshList(mKey);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the keyword, the search mode, and both the full and current lists under their
		// field names, which onRestoreInstanceState reads back with the same keys.
		outState.putString("mKey", mKey);
		outState.putSerializable("mAllShopArrays", mAllShopArrays);
		outState.putSerializable("mCurShopArrays", mCurShopArrays);
		outState.putBoolean("mIsSearchRoute", mIsSearchRoute);
		outState.putSerializable("mAllRouteArrays", mAllRouteArrays);
		outState.putSerializable("mCurRouteArrays", mCurRouteArrays);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the lists built in onCreate with the saved ones. onResume runs after this and,
		// in shop mode, reloads them from the database again.
		mKey = savedInstanceState.getString("mKey");
		mAllShopArrays = (ArrayList<FormShop>) savedInstanceState
				.getSerializable("mAllShopArrays");
		mCurShopArrays = (ArrayList<FormShop>) savedInstanceState
				.getSerializable("mCurShopArrays");
		mIsSearchRoute = savedInstanceState.getBoolean("mIsSearchRoute");
		mAllRouteArrays = (ArrayList<FormRoute>) savedInstanceState
				.getSerializable("mAllRouteArrays");
		mCurRouteArrays = (ArrayList<FormRoute>) savedInstanceState
				.getSerializable("mCurRouteArrays");
	}

	public void refreshData() {
		// Null until initCtrl creates the adapter, as happens when getShopData runs from
		// initParam.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads after the route or shop screen started with request code 100 returns, whatever
		// the result.
		refreshShopInfo();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @ClassName: AlreadyReportedAdapter
	 * @Description: 门店/线路显示adapter
	 * 
	 */
	private class AlreadyReportedAdapter extends BaseAdapter {

		/**
		 * The visit tag is read once, when the adapter is created, and is used in the visited
		 * label.
		 */
		String visit = SystemCodeDB.getInstance().getVisitTag();

		@Override
		public int getCount() {
			// The row count follows the active mode, so the mode flag and the current lists must
			// be changed before notifying.
			return mIsSearchRoute ? mCurRouteArrays.size() : mCurShopArrays.size();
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
			// A row is inflated only when no recycled view is passed in, and its text views are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(TempVisitQueryShopListActivity.this);
				convertView = inflater.inflate(
						R.layout.common_2_line_listview_item, parent, false);
				holder = new ViewHolder();
				holder.tx1 = (TextView) convertView
						.findViewById(R.id.text_two_line_item_1);
				holder.tx2 = (TextView) convertView
						.findViewById(R.id.text_two_line_item_5);
				holder.tx3 = (TextView) convertView
						.findViewById(R.id.text_two_line_item_3);
				holder.tx4 = (TextView) convertView
						.findViewById(R.id.text_two_line_item_4);
				//显示
				holder.text_dispaly = (TextView) convertView.findViewById(R.id.text_dispaly);
				//签到信息
				holder.text_sign = (TextView) convertView.findViewById(R.id.text_sign);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Route rows show the name and the code. Each visibility is set explicitly in both
			// branches, because a recycled row may carry settings from the other mode.
			if (mIsSearchRoute) {
				holder.tx1.setText(mCurRouteArrays.get(position).getName());
				holder.tx2.setText(mCurRouteArrays.get(position).getCode());
				holder.tx3.setVisibility(View.INVISIBLE);
				holder.tx4.setVisibility(View.GONE);
				holder.text_sign.setVisibility(View.GONE);
				
				//线路有显示还是无显示
				int []mCurShopIds = GpsUtils.stringToArray(mCurRouteArrays.get(position).getShopIds(), ';');
				// Uses the same has-display test as getShopData: the badge stays visible once a
				// flagged shop is found and is hidden when no shop qualifies.
				if(mCurShopIds != null && mCurShopIds.length > 0)
				{
					for(int shopId:mCurShopIds)
					{
						FormShop shop = ShopDB.getInstance().getShopDetailInfo(shopId);
						if(shop != null && shop.getHaveRegisterPolicy() == 1)
						{
							holder.text_dispaly.setVisibility(View.VISIBLE);
							break;
						}
						else
						{
							holder.text_dispaly.setVisibility(View.GONE);
						}
					}
					
				}
				else
				{
					holder.text_dispaly.setVisibility(View.GONE);
				}
			} else {
				holder.tx3.setVisibility(View.VISIBLE);
				holder.tx4.setVisibility(View.GONE);
				
				FormShop item = mCurShopArrays.get(position);
				//是否有显示
				if(item.getHaveRegisterPolicy() == 1){
					holder.text_dispaly.setVisibility(View.VISIBLE);
				}else{	
					holder.text_dispaly.setVisibility(View.GONE);
				}
				
				//是否已签到
				if(item.getHaveSign() == 1){
					holder.text_sign.setVisibility(View.VISIBLE);
				}else{	
					//未签到不显示
					holder.text_sign.setVisibility(View.GONE);
				}
				
				String str = item.getCustomerAddress();
				FormMyShopLastVisit lastVisit = MyShopLastVisitDB.getInstance().getLastVisitByShopId(item.getId());
				// The second line is the address plus the last visit. When a visitor id above 0 is
				// recorded, it shows the department in 【】, the visitor's name and the time;
				// otherwise it shows a no-record note.
				if (lastVisit.getVisitPersonId() > 0) {
					String personName = GroupPersonDB.getInstance().getPersonById(lastVisit.getVisitPersonId()).getName();
					str +=String.format("\n【%s】 %s %s", lastVisit.getDepartName(), personName, lastVisit.getVisitTime());
				} else {
					str +="\n无最近拜访记录";
				}
				
				holder.tx1.setText(item.getCustomerName());
				holder.tx2.setText(str);
				// Visit states 1, 2 and 3 map to the already_jump string, visit_already plus the
				// visit tag, and the already_order string. Any other value clears text left over
				// from a recycled row.
				int state = VisitedShopDB.getInstance().getShopVisitState(item.getId());
				if(state == 1){
					holder.tx3.setText(R.string.visit_visitmainlineactivity_already_jump);
				} else if(state == 2){
					holder.tx3.setText(getResources().getString(R.string.visit_already) + visit);
				} else if(state == 3){
					holder.tx3.setText(R.string.visit_visitmainlineactivity_already_order);
				} else{
					holder.tx3.setText("");
				}
			}
			// The second line is restyled on every row with the gray color and the small list text
			// size.
			holder.tx2.setTextColor(getResources().getColor(
					R.drawable.list_item_texview_gray_color));
			holder.tx2.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(
							R.dimen.text_size_list_small));
			return convertView;
		}

		class ViewHolder {
			TextView tx1;
			TextView tx2;
			TextView tx3;
			TextView tx4;
			
			TextView text_dispaly;
			TextView text_sign;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long arg3) {
			Intent intent = new Intent();

			// A route opens its shop list with its name, shop ids and right code. IsTodayRoute is
			// set only when the route's id equals the route scheduled in the calendar for the
			// current work date.
			if (mIsSearchRoute) {
				intent.putExtra("Name", mCurRouteArrays.get(position).getName());
				intent.putExtra("ShopIds", mCurRouteArrays.get(position).getShopIds());
				intent.putExtra("RightCode", mRightCode);

				int routeId = CalendarDB.getInstance().getRouteIdByDate(GpsUtils.getWorkDate());
				if (routeId == mCurRouteArrays.get(position).getId()) {
					intent.putExtra("IsTodayRoute", true);
				}
				intent.setClass(TempVisitQueryShopListActivity.this,SingleRouteShopListActivity.class);
			} else {
				
				//门店状态，删除待审核的门店不能进入
				int status = mCurShopArrays.get(position).getStatus();
				if(status == 1 || status == 2){
					new WarningView().toast(TempVisitQueryShopListActivity.this, "该门店处于删除待审核状态");
					return;
				}
				
				// Other shops open the detail screen as a temporary visit, passing the shop object
				// itself as well as its id.
				intent.putExtra("ShopId", mCurShopArrays.get(position).getId());
				intent.putExtra("IsTempVisit", true);
				intent.putExtra("RightCode", mRightCode);
				intent.putExtra("form_shop", (Serializable) mCurShopArrays.get(position));
				intent.setClass(TempVisitQueryShopListActivity.this, ShopDetailActivity.class);
			}
			// Request code 100 makes onActivityResult reload the lists when the started screen
			// returns.
			startActivityForResult(intent, 100);
		}
	};
	
    
}

/*
 * Shows the shop list for a visit route on one day of the current week and opens shop detail, map,
 * temporary-visit search or route management screens from it. onCreate resolves the work date's
 * route through CalendarDB and RouteDB into mCurShopIds, filterShopList copies the ids that have a
 * name into mShopIdList, and RouteAdapter draws rows from mShopIdList. If the visit scheme has
 * route visiting off, the activity forwards straight to a shop search screen and finishes. The
 * week dialog, onResume and the saved-state methods all rewrite the shared mCurShopIds,
 * mShopIdList and mIsCurDay, then refresh the list and buttons.
 */
package com.zenvotec.crm.visit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CalendarDB;
import com.zenvotec.crm.basicinfo.FormRoute;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.RouteDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.routemanage.RouteManageListActivity;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.views.CommonActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;

public class VisitMainLineActivity extends CommonActivity{
	private String[] mCurWeek;
	private SpinnerAdapter mAdapter;
	private TextView mTextRoute;
	private RouteAdapter mRouteAdapter;
	/**
	 * Parsed from the route's semicolon-separated shop id string; replaced with an empty array
	 * when the chosen day has no route, and RouteAdapter scans it to tell route shops from
	 * temporary ones.
	 */
	private int mCurShopIds[] = new int[0];				//当前路线客户ID
	private FormRoute formRoute;

	private Button mBtnTempVisit;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int LIST_DIALOG = 275;
	/**
	 * Backing list of RouteAdapter, so every rebuild must be followed by notifyDataSetChanged; row
	 * positions index into it.
	 */
	private ArrayList<Integer> mShopIdList = new ArrayList<Integer>();//当前拜访客户ID数组
	private VisitSchemeInfo mVisitSchemeInfo;
	private Button mBtnRight;
	private String mTitle;
	/**
	 * True while entry 0 of mCurWeek is selected; gates visit-state labels, the temporary-visit
	 * button, IsCurShop and the reload in onResume.
	 */
	private boolean mIsCurDay = true;
	/**
	 * A value of 1 routes searches to TempVisitQueryShopListActivity; any other value routes them
	 * to TempVistQueryShopTabActivity.
	 */
	private int mShopSource;
	
	public VisitMainLineActivity(){
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String rightcode = getIntent().getStringExtra("RightCode");
		mTitle = getIntent().getStringExtra("Title");
		mCurWeek = GpsUtils.getCurWeekDate();
		// A route id of 0 or less means no route is bound for the date, leaving mCurShopIds as the
		// empty array.
		int routeId = CalendarDB.getInstance().getRouteIdByDate(
				GpsUtils.getWorkDate());
		if (routeId > 0) {
			formRoute = RouteDB.getInstance().getRouteInfoById(routeId);
			// The id check skips a route record that came back without an id.
			if (formRoute.getId() > 0) {
				mCurShopIds = GpsUtils.stringToArray(formRoute.getShopIds(),';');
			}
		}
		filterShopList();
		mVisitSchemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(rightcode);
		if(mVisitSchemeInfo == null) {
			mVisitSchemeInfo = new VisitSchemeInfo();
		}
		// Read after the fallback, so a default VisitSchemeInfo supplies the source when none is
		// stored.
		mShopSource = mVisitSchemeInfo == null ? 0 : mVisitSchemeInfo.getShopSource();
		// With route visiting off, a transparent layout is set, the search screen starts with the
		// same right code and title, and initCtrl never runs, so the view fields stay null.
		if (mVisitSchemeInfo.getIsRouteVisit() == 0) {
			setContentView(R.layout.common_transparent_layout);
			Intent intent = new Intent();
			intent.putExtra("RightCode", mVisitSchemeInfo.getRightCode());
			intent.putExtra("Title", mTitle);
			if(mShopSource == 1) {
				intent.putExtra("TabPage", true);
				intent.setClass(this, TempVisitQueryShopListActivity.class);
			} else {
				intent.setClass(this, TempVistQueryShopTabActivity.class);
			}			
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.visit_visitmainline_activity);
			initCtrl();
		}
	}

	/**
	 * Must run after the route layout is set and filterShopList has filled mShopIdList, because it
	 * hides the map button when that list is empty.
	 */
	private void initCtrl() {
		mTextRoute = (TextView) findViewById(R.id.text_route);
		mTextRoute.setText(mCurWeek[0] + "(" + GpsUtils.getWeekdayChineseName(mCurWeek[0]) + ")");
		mBtnTempVisit = (Button) findViewById(R.id.button_tempvisit);
		if (mVisitSchemeInfo.getCanTempVisit() == 1){
			String temp = getResources().getString(R.string.visit_temp);
			temp += SystemCodeDB.getInstance().getVisitTag();
			mBtnTempVisit.setText(temp);
		}
		Button btnLeft = (Button) findViewById(R.id.button_common_left);
		btnLeft.setOnClickListener(new YXOnClickListener(){

			@Override
			public void onNewClick(View v) {
				finish();
			}
			
		});
		mBtnRight = (Button) findViewById(R.id.button_common_right);
		mBtnRight.setOnClickListener(new YXOnClickListener(){

			@Override
			public void onNewClick(View v) {
				// Arrays are sized to the list so queryCurPoint fills them by the same index; a
				// shop with no detail record leaves a null name and zero coordinates.
				String[] name = new String[mShopIdList.size()];
				int[] lon = new int[mShopIdList.size()];
				int[] lat = new int[mShopIdList.size()];
				queryCurPoint(mShopIdList, name, lon, lat);
				Intent intent = new Intent();
				intent.putExtra("POIName",name);
				intent.putExtra("POILon",lon);
				intent.putExtra("POILat",lat);
				intent.putExtra("RightCode", mVisitSchemeInfo.getRightCode());
				intent.putExtra("ShopSource", mVisitSchemeInfo.getShopSource());
				// The map offers temporary visits only for the current day and only when the
				// scheme allows them.
				if(mIsCurDay && mVisitSchemeInfo.getCanTempVisit() == 1){
					intent.putExtra("IsShowTempVisit",true);
				}else{
					intent.putExtra("IsShowTempVisit",false);
				}
				intent.putExtra("isCurDay", mIsCurDay);
				intent.putExtra("Title", mTextRoute.getText().toString());
				// BtnName is sent only for these two titles; any other title sends none.
				if(!TextUtils.isEmpty(mTitle) && mTitle.equals("终端拜访")) {
					intent.putExtra("BtnName", "终端拜访");
				} else if(!TextUtils.isEmpty(mTitle) && mTitle.equals("在线拜访")) {
					intent.putExtra("BtnName", "在线拜访");
				}
				intent.setClass(VisitMainLineActivity.this,BDMapActivity.class);
				startActivity(intent);
			}
			
		});
		if(mShopIdList.size() == 0) {
			mBtnRight.setVisibility(View.GONE);
		}
		mAdapter = new SpinnerAdapter();
		mTextRoute.setOnClickListener(	new YXOnClickListener() {

			@Override
			public void onNewClick(View v) {
				showDialog(LIST_DIALOG);
			}
		});

		mRouteAdapter = new RouteAdapter();
		ListView listview = (ListView) findViewById(R.id.listview_route);
		listview.setAdapter(mRouteAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int status = ShopDB.getInstance().getShopStatus(mShopIdList.get(position));
				// Shops with status 1 or 2 are pending deletion review and only get a toast
				// instead of opening.
				if(status == 1 || status == 2) {
					new WarningView().toast(VisitMainLineActivity.this, "该门店处于删除待审核状态");
				} else {
					Intent intent = new Intent();
					intent.putExtra("ShopId", mShopIdList.get(position));
					boolean iscurshop = false;
					// IsCurShop is always false on other days; on the current day it is true when
					// random visits are allowed, otherwise only while position <= numarray[2] +
					// numarray[4], e.g. counts 2 and 1 allow rows 0 to 3 and row 4 opens as not
					// current.
					if(mIsCurDay){
						if(mVisitSchemeInfo.getCanRandomVisit() == 1){
							iscurshop = true;
						}else{
							int numarray[]  = VisitedShopDB.getInstance().getTodayVisitNum();
							if(position <= numarray[2] + numarray[4]){
								iscurshop = true;
							}else{
								iscurshop = false;
							}
						}
					}
					intent.putExtra("IsCurShop", iscurshop);
					intent.putExtra("RightCode", mVisitSchemeInfo.getRightCode());
					intent.setClass(VisitMainLineActivity.this,
							ShopDetailActivity.class);
					startActivity(intent);
				}
			}

		});

		mBtnTempVisit.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// With temporary visits allowed this opens a search screen chosen by shop source;
				// otherwise the button acts as route management with IsBindDirectly, matching the
				// label onResume gives it when no route is bound.
				if (mVisitSchemeInfo.getCanTempVisit() == 1) {
					Intent intent = new Intent();
					intent.putExtra("RightCode", mVisitSchemeInfo.getRightCode());
					int shopSource = mVisitSchemeInfo.getShopSource();
					if(shopSource == 1) {
						intent.putExtra("TabPage", true);
						// Only the 终端拜访 title gets the 终端搜索 title; other titles start the list
						// search without one.
						if(!TextUtils.isEmpty(mTitle) && mTitle.equals("终端拜访")) {
							intent.putExtra("Title", "终端搜索");
						}
						intent.setClass(VisitMainLineActivity.this, TempVisitQueryShopListActivity.class);
					} else {
						intent.putExtra("Title", "在线搜索");
						intent.setClass(VisitMainLineActivity.this, TempVistQueryShopTabActivity.class);
					}
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("IsBindDirectly", true);
					intent.setClass(VisitMainLineActivity.this, RouteManageListActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog dialog = null;
		switch (id) {
		case LIST_DIALOG:
			// Android caches a dialog created through showDialog, so this builder and its listener
			// are built once per id and mAdapter is reused on later openings.
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setAdapter(mAdapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes mCurWeek in the same order as the SpinnerAdapter rows.
					int routeId = CalendarDB.getInstance().getRouteIdByDate(mCurWeek[which]);
					if (routeId > 0) {
						formRoute = RouteDB.getInstance().getRouteInfoById(routeId);
						if (formRoute.getId() > 0) {
							mCurShopIds = GpsUtils.stringToArray(formRoute.getShopIds(),';');
						} else {
							// Reset to empty so a day without a route does not keep the previous
							// day's shops.
							mCurShopIds = new int[0];
						}
					} else {
						mCurShopIds = new int[0];
					}
					filterShopList();
					// Any day other than index 0 is view-only: the temporary-visit button and hint
					// are hidden.
					if(which != 0) {
						mIsCurDay = false;
						mBtnTempVisit.setVisibility(View.GONE);
						findViewById(R.id.hint_text).setVisibility(View.GONE);
					} else {
						mIsCurDay = true;
						if (mVisitSchemeInfo.getCanTempVisit() == 1) {
							mBtnTempVisit.setVisibility(View.VISIBLE);
						} else {
							View v = findViewById(R.id.hint_text);
							// Without temporary visits, the button (labelled as route management
							// by onResume) and the hint show only when the current day has no
							// shops.
							if(mShopIdList.size() == 0) {
								mBtnTempVisit.setVisibility(View.VISIBLE);
								v.setVisibility(View.VISIBLE);
							} else {
								mBtnTempVisit.setVisibility(View.GONE);
								v.setVisibility(View.GONE);
							}
						}
					}
					// 添加临拜门店
					if (mIsCurDay) {
						// Called only for the current day, after filterShopList has rebuilt the
						// list and before the adapter refresh.
						VisitedShopDB.getInstance().addTempVisit(mShopIdList);
					}
					mRouteAdapter.notifyDataSetChanged();
					// The map button is hidden when there is nothing to plot.
					if(mShopIdList.size() == 0) {
						mBtnRight.setVisibility(View.GONE);
					} else {
						mBtnRight.setVisibility(View.VISIBLE);
					}
					mTextRoute.setText(mCurWeek[which] + "(" + GpsUtils.getWeekdayChineseName(mCurWeek[which]) + ")");
				}
			});
			dialog = b.create();
			break;
		}
		return dialog;
	}

	/**
	 * 查询客户的名称及经纬度
	 */
	protected void queryCurPoint(ArrayList<Integer> shopIdList,String[] name,int[] lon,int[] lat) {
		// name, lon and lat must each hold at least shopIdList.size() entries; slots for shops
		// with no detail record keep their defaults.
		for(int i=0;i<shopIdList.size();i++){
			FormShop formshopItem = ShopDB.getInstance().getShopDetailInfo(shopIdList.get(i));
			if(formshopItem != null){
				name[i] = formshopItem.getCustomerName();
				lon[i] = formshopItem.getX();
				lat[i] = formshopItem.getY();
			}
		}
	}

	/**
	 * 过滤客户列表，把无效客户信息去掉
	 */
	private void filterShopList(){
		// Cleared first so each call rebuilds from mCurShopIds; an id is kept when either ShopDB
		// or ShopTempDB has a name for it, and duplicate ids are kept as given.
		mShopIdList.clear();
		if(mCurShopIds == null || mCurShopIds.length == 0) {
			return;
		}
		for(int i=0; i < mCurShopIds.length; i++){
			// 是否是无效门店
			int shopId = mCurShopIds[i];
			if (ShopDB.getInstance().getShopName(shopId).length() <= 0
					&& TextUtils.isEmpty(ShopTempDB.getInstance().getShopName(shopId))) {
				continue;
			}
			mShopIdList.add(mCurShopIds[i]);
		}	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only the current day is reloaded, so another chosen day survives a return from a detail
		// screen; the adapter is refreshed either way to show new visit states.
		if(mIsCurDay){
			int routeId = CalendarDB.getInstance().getRouteIdByDate(GpsUtils.getWorkDate());
			if (routeId > 0) {
				formRoute = RouteDB.getInstance().getRouteInfoById(routeId);
				if (formRoute.getId() > 0) {
					mCurShopIds = GpsUtils.stringToArray(formRoute.getShopIds(),';');
				}
			}
			filterShopList();
			// 添加临拜门店
			VisitedShopDB.getInstance().addTempVisit(mShopIdList);
			// Without temporary visits and with no shops today, the hint tells the user no route
			// is bound today and to bind one in route management, and the button is relabelled as
			// route management; otherwise both are hidden.
			if (mVisitSchemeInfo.getCanTempVisit() == 0) {
				TextView v = (TextView) findViewById(R.id.hint_text);
				if(mIsCurDay && mShopIdList.size() == 0) {
					v.setText("您当天未绑定线路，请点击线路管理进行线路绑定");
					v.setVisibility(View.VISIBLE);
					mBtnTempVisit.setText(getResources().getString(R.string.routemanage_routemanage));
				} else {
					v.setVisibility(View.GONE);
					mBtnTempVisit.setVisibility(View.GONE);
				}
				
			} else {
				String temp = getResources().getString(R.string.visit_temp);
				// Label choice: a shop source other than 1 gives 在线搜索, the 终端拜访 title gives 终端搜索,
				// and anything else gives the visit_temp string plus the visit tag.
				if(mShopSource != 1) {
					temp = "在线搜索";
				} else if(!TextUtils.isEmpty(mTitle) && mTitle.equals("终端拜访")){
					temp = "终端搜索";
				} else {
					temp += SystemCodeDB.getInstance().getVisitTag();
				}
				mBtnTempVisit.setText(temp);
				mBtnTempVisit.setVisibility(View.VISIBLE);
			}
		}
		mRouteAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selected day, both id lists and the header text are saved so another chosen day can
		// be restored after recreation.
		outState.putBoolean("mIsCurDay", mIsCurDay);
		outState.putIntegerArrayList("mShopIdList", mShopIdList);
		outState.putIntArray("mCurShopIds", mCurShopIds);
		outState.putCharSequence("mRouteText", mTextRoute.getText());
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mIsCurDay = savedInstanceState.getBoolean("mIsCurDay");
		mShopIdList = savedInstanceState.getIntegerArrayList("mShopIdList");
		// For the current day only the list is restored here; onResume reloads the current day
		// after this anyway.
		if(!mIsCurDay) {
			mCurShopIds = savedInstanceState.getIntArray("mCurShopIds");
			mTextRoute.setText(savedInstanceState.getCharSequence("mRouteText"));
			mBtnTempVisit.setVisibility(View.GONE);
			findViewById(R.id.hint_text).setVisibility(View.GONE);
			mBtnRight.setVisibility(mShopIdList.size() == 0 ? View.GONE : View.VISIBLE);
		}
	}
	/**
	 * Seven rows, one per mCurWeek entry, each showing the date, weekday and route name or a
	 * no-route string; row 0 is drawn in green. Every call inflates a new view and overwrites the
	 * activity's formRoute field.
	 */
	public class SpinnerAdapter extends BaseAdapter {
		private GroupContainer holder = null;
		@Override
		public int getCount() {
			// Fixed at 7, so mCurWeek must hold at least seven dates.
			return 7;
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
				View view = LayoutInflater.from(VisitMainLineActivity.this).inflate(
						R.layout.common_1_line_round_listview_item, null);
				holder = new GroupContainer();
				holder.tv1 = (TextView) view.findViewById(R.id.text_one_line_item_1);
				holder.tv2 = (TextView) view.findViewById(R.id.text_one_line_item_3);
				holder.tv2.setVisibility(View.VISIBLE);
				view.setTag(holder);

				int routeId = CalendarDB.getInstance().getRouteIdByDate(mCurWeek[position]);
				if (routeId > 0) {
					formRoute = RouteDB.getInstance().getRouteInfoById(routeId);
					if (formRoute.getId() > 0) {
						holder.tv2.setText(formRoute.getName());
					} else {
						holder.tv2.setText(R.string.visit_no_route);
					}
				} else {
					holder.tv2.setText(R.string.visit_no_route);
				}
				holder
						.tv1.setText(mCurWeek[position] + "(" + GpsUtils.getWeekdayChineseName(mCurWeek[position]) + ")");
				// 改变字体颜色
				if (position == 0) {
					holder.tv1
							.setTextColor(VisitMainLineActivity.this
							.getResources().getColor(
									R.color.table_text_green_color));
					holder.tv2
					.setTextColor(VisitMainLineActivity.this
							.getResources().getColor(
									R.color.table_text_green_color));
				}
			return view;
		}

		private class GroupContainer {
			public TextView tv1;
			public TextView tv2;
		}
	}

	/**
	 * Rows are shops in mShopIdList; route shops are numbered and other shops get the (临) suffix,
	 * with visit state shown only for the current day.
	 */
	public class RouteAdapter extends BaseAdapter {
		private GroupContainer holder = null;

		@Override
		public int getCount() {
			return mShopIdList.size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(VisitMainLineActivity.this).inflate(
						R.layout.common_1_line_listview_item, null);
				TextView textView = (TextView) convertView.findViewById(R.id.text_one_line_item_1);
				holder = new GroupContainer();
				holder.tv1 = textView;
				TextView textView2 = (TextView) convertView.findViewById(R.id.text_one_line_item_3);
				holder.tv2 = textView2;
				holder.tv2.setVisibility(View.VISIBLE);
				holder.text_dispaly = (TextView)convertView.findViewById(R.id.text_dispaly);
				holder.text_sign = (TextView)convertView.findViewById(R.id.text_sign);
				convertView.setTag(holder);
			} else {
				holder = (GroupContainer) convertView.getTag();
			}
			boolean isRoute = false;
			// Linear scan of mCurShopIds for each row to decide whether the shop belongs to the
			// route.
			if(mCurShopIds != null && mCurShopIds.length > 0) {
				int i = 0;
				for(i = 0; i < mCurShopIds.length; i++) {
					if(mCurShopIds[i] == mShopIdList.get(position)) {
						isRoute = true;
						break;
					}
				}
			}
			FormShop formShop = ShopDB.getInstance().getShopDetailInfo(mShopIdList.get(position));
			// Falls back to the temporary shop table when the main shop table has no name for the
			// id.
			if(formShop.getCustomerName() == null || formShop.getCustomerName().length() == 0) {
				formShop = ShopTempDB.getInstance().getShopDetailInfo(mShopIdList.get(position));
			}
			String shopName = formShop.getCustomerName();
			if(formShop.getHaveRegisterPolicy() == 1){
				holder.text_dispaly.setVisibility(View.VISIBLE);
			}else{
				holder.text_dispaly.setVisibility(View.GONE);
			}
			if(formShop.getHaveSign() == 1){
				holder.text_sign.setVisibility(View.VISIBLE);
			}else{
				holder.text_sign.setVisibility(View.GONE);
			}
			
			if(!isRoute) {
				holder.tv1.setText(shopName + "(临)");
			} else {
				// The number is list position + 1, so shops dropped by filterShopList shift the
				// numbering of later rows.
				holder.tv1.setText((position + 1) + "." + shopName);
			}
			if(mIsCurDay) {
				int state = VisitedShopDB.getInstance().getShopVisitState(mShopIdList.get(position));
				// State 1 is shown as jumped, 2 as visited plus the visit tag, 3 as ordered; any
				// other value clears the text.
				if (state == 1) {
					// 已跳跃
					holder.tv2.setText(R.string.visit_visitmainlineactivity_already_jump);
				} else if(state == 2){
					// 已拜访
					String visitHint = getResources().getString(R.string.visit_already);
					visitHint +=SystemCodeDB.getInstance().getVisitTag();
					holder.tv2.setText(visitHint);
				} else if(state == 3){
					// 已下单
					holder.tv2.setText(R.string.visit_visitmainlineactivity_already_order);
				} else {
					holder.tv2.setText("");
				}
			} else {
				holder.tv2.setText("");
			}
			return convertView;
		}

		private class GroupContainer {
			public TextView tv1;
			public TextView tv2;
			public TextView text_dispaly;//是否有政策标识提示
			public TextView text_sign;//是否有签到标识提示
		}
	}
	
}

/*
 * Shows shops near the device's current position in a paged list, and lets the user open a shop's
 * detail screen, view up to 50 results on a map, or add a shop that is not in the local shop table
 * to their own terminals. The query button resets the pager and list, then calls queryNearByShop,
 * which sends the current latitude and longitude, radius, keyword, display filter and page window
 * to NearbyShopQueryProtocol. NearbyShopQueryInformer appends each page, caches it in ShopTempDB
 * and advances or ends the pager, and onLoadMore asks for the next window. Adding a shop runs from
 * the confirm dialog to openAddShopDialog, then through an optional detail query
 * (QueryShopDetailInformer) and an upload whose reply, upLocalInformer, writes the shop into
 * ShopDB. The requests share one mProgressDialog field, and mSelIndex carries the tapped row from
 * the add button to the upload reply.
 */
package com.zenvotec.crm.visit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.common.FormPosition;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.shopmanage.QueryDefinedShopProtocol;
import com.zenvotec.crm.shopmanage.QueryShopListActivity;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.views.AutoLoadPull2RefreshListView;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.timer.Timer;
import com.zenvotec.framework.timer.TimerListener;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both list callbacks, but only load-more does work, because initView turns
 * pull-to-refresh off.
 */
public class NearByShopTabActivity extends UniversalUIActivity implements
		AutoLoadPull2RefreshListView.OnLoadMoreListener,
		AutoLoadPull2RefreshListView.OnRefreshListener {
	/**
	 * Every result page received so far, in display order. The adapter, the map button, row clicks
	 * and the add flow all index into this one list.
	 */
	private ArrayList<DnNearbyShopQuery> mSearchAdapterArrays;
	private ShopListAdapter mAdapter;
	private AutoLoadPull2RefreshListView mListView;
	private EditText mEdit;
	private Spinner mSpinner;
	private TextView mAddressTv;
	private ImageView mRefreshImg;
	private Button mMapBtn;
	private Button mQueryBtn;
	private List<String> mDistanceAry;
	/**
	 * Radius passed to the query, set from the distance spinner's position: 0 gives 500, 1 gives
	 * 1000, 2 gives 2000, and anything else falls back to 500.
	 */
	private int searchRadius;
	/**
	 * Status read in the last queryNearByShop call; 0 means no position fix, and onLoadMore checks
	 * it to hide the loading footer.
	 */
	private int mGpsStatus = 0;
	/**
	 * One dialog reference shared by the nearby query, the detail query and the upload, so only
	 * the most recently shown dialog can be cancelled through it.
	 */
	private Dialog mProgressDialog;
	private String mRightCode;
	/**
	 * Pager for the nearby query. Its page size is set in initParam, the query button resets it,
	 * and NearbyShopQueryInformer advances or ends it.
	 */
	private PageUtil mPage = new PageUtil();
	/**
	 * Keyword captured when the query button is pressed; load-more pages reuse it, so editing the
	 * text box alone does not change later pages.
	 */
	private String mKey = "";
	/**
	 * Display filter sent with each query: 3 for the all button, 1 for yes, 2 for no.
	 */
	private int mDisplaySelect = 3;
	private RadioGroup mRg_display;
	private RadioButton mRb_all;
	private RadioButton mRb_yes;
	private RadioButton mRb_no;
	private LinearLayout mLayoutDisplay;
	private List<String> mDisplayAry;
	private Spinner spinner_display;
	/**
	 * Adapter position of the last tapped add button, read later by openAddShopDialog and
	 * upLocalInformer.
	 */
	private int mSelIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which builds the distance spinner adapter from mDistanceAry.
		initParam();
		initLayoutAndTitle(R.layout.nearbyshop_layout, "", "",
				new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						finish();
					}
				}, null);
		initView();
		initListener();
		// Fills the address label without a toast; no shop query runs until the user presses the
		// query button.
		showAddress(false);
	}

	protected Timer mTimer;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the finished activity.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	private void initParam() {
		mRightCode = this.getIntent().getStringExtra("mRightCode");
		mSearchAdapterArrays = new ArrayList<DnNearbyShopQuery>();
		mDistanceAry = Arrays.asList(getResources().getStringArray(
				R.array.spiner_distance));
		// Matches spinner position 0, which initView selects.
		searchRadius = 500;
		// 100 shops per page; a reply shorter than this is treated as the last page.
		mPage.setPageSize(100);
		mDisplayAry = Arrays.asList(getResources().getStringArray(
				R.array.spiner_display));
	}

	private void initView() {
		mListView = (AutoLoadPull2RefreshListView) findViewById(R.id.listview);
		mAdapter = new ShopListAdapter();
		mListView.setAdapter(mAdapter);
		// Only automatic load-more is enabled and refresh is off, so onLoadMore is the sole driver
		// of paging after the first query.
		mListView.setDoRefreshOnUIChanged(false);
		mListView.setOnLoadListener(this);
		mListView.setAutoLoadMore(true);
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(false);
		mEdit = (EditText) findViewById(R.id.edit_key);
		mAddressTv = (TextView) findViewById(R.id.addrss_tv);
		mRefreshImg = (ImageView) findViewById(R.id.refresh_iv);
		mMapBtn = (Button) findViewById(R.id.button_map);
		mQueryBtn = (Button) findViewById(R.id.query);
		mSpinner = (Spinner) findViewById(R.id.spinner_distance);
		ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(this,
				R.layout.common_spinner, mDistanceAry);
		addressAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(addressAdapter);
		mSpinner.setSelection(0);

		mLayoutDisplay = (LinearLayout) findViewById(R.id.layout_display);
		mRg_display = (RadioGroup) findViewById(R.id.rg_display);
		mRb_all = (RadioButton) findViewById(R.id.rb_all);
		mRb_yes = (RadioButton) findViewById(R.id.rb_yes);
		mRb_no = (RadioButton) findViewById(R.id.rb_no);
		mLayoutDisplay.setVisibility(View.VISIBLE);
		mRg_display.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unmatched id leaves mDisplaySelect unchanged, and a new choice only takes
				// effect at the next query.
				switch (checkedId) {
				case R.id.rb_all:
					mDisplaySelect = 3;
					break;
				case R.id.rb_yes:
					mDisplaySelect = 1;
					break;
				case R.id.rb_no:
					mDisplaySelect = 2;
					break;
				}
			}
		});

	}

	private void initListener() {
		// 刷新
		mRefreshImg.setOnClickListener(new YXOnClickListener() {
			// Per-listener flag that blocks further address refreshes until the timer started with
			// 3000 fires its first period.
			Boolean clickble = true;

			@Override
			public void onNewClick(View v) {
				if (clickble) {
					clickble = false;
					showAddress(true);
					// The period callback stops and drops the timer and re-enables the flag, so
					// repeated taps before then only toast.
					mTimer = new Timer(new TimerListener() {
						public void onPeriod(Object o) {
							if (mTimer.isRunning()) {
								mTimer.stop();
							}
							mTimer = null;
							clickble = true;
						}

					});
					mTimer.start(3000);
				} else {
					Toast.makeText(getApplicationContext(), "刷新过于频繁，请等待三秒后再刷新", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 地图模式
		mMapBtn.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// Copies at most the first 50 results into the intent. For example, 130 results
				// send 50 and 20 results send all 20; an empty list only toasts.
				ArrayList<DnNearbyShopQuery> mapArrays = new ArrayList<DnNearbyShopQuery>();
				if (mSearchAdapterArrays.size() > 0) {
					int size = mSearchAdapterArrays.size();
					if (size > 50) {
						size = 50;
					}
					for (int i = 0; i < size; ++i) {
						mapArrays.add(mSearchAdapterArrays.get(i));
					}
					Intent intent = new Intent();
					intent.setClass(NearByShopTabActivity.this,
							NearByShopMapActivity.class);
					intent.putExtra("TrackInfo", mapArrays);
					intent.putExtra("RightCode", mRightCode);
					startActivity(intent);
				} else {
					new WarningView().toast(NearByShopTabActivity.this,
							"无轨迹点！");
				}
			}

		});

		// Changing the radius does not re-query; the next query, including load-more pages of the
		// current search, uses the new value.
		this.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					searchRadius = 500;
					break;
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
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		this.mQueryBtn.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				// Starts a fresh search: new keyword, empty list, pager back to the start and
				// last-page flag cleared, all before the first page is requested.
				mKey = mEdit.getText().toString().trim();
				mSearchAdapterArrays.clear();
				mAdapter.notifyDataSetChanged();
				mPage.toStart();
				mListView.setmIsLastPage(false);
				queryNearByShop();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one ahead of the index in mSearchAdapterArrays, so list
				// row 1 maps to element 0.
				int shopId = mSearchAdapterArrays.get(position - 1).getId();
				boolean isOnLine = false, // 是否为在线的，true-是在线门店，false-是本地门店
						isMyShop = true; // 是否为我的门店，true-是，false-否
				
				String selection = "id=?";
				String[] args = { Integer.toString(shopId) };
				// A shop missing from ShopDB is opened as an online shop that is not the user's;
				// one found there is opened as a local shop of the user's.
				if (!ShopDB.getInstance().isHasShopFitCondition(selection,
						args)) {
					isOnLine = true;
					isMyShop = false;
				}
				Intent intent = new Intent();
				intent.putExtra("ShopId", shopId); // 门店id，int
				intent.putExtra("IsTempVisit", true);
				intent.putExtra("RightCode", mRightCode);

				intent.putExtra("isOnLine", isOnLine); // 是否为在线的，true-是在线门店，false-是本地门店
				intent.putExtra("isMyShop", isMyShop); // 是否为我的门店，true-是，false-否
				DnNearbyShopQuery dn = mSearchAdapterArrays.get(position - 1);
				// Builds the FormShop handed to ShopDetailActivity from the clicked result's
				// fields.
				FormShop shop = new FormShop();
				if (dn != null) {
					shop.setId(dn.getId());
					shop.setCustomerName(dn.getCustomerName()); // 客户名称
					shop.setCustomerAddress(dn.getCustomerAddress()); // 客户地址
					shop.setX(dn.getX()); // X坐标
					shop.setY(dn.getY()); // Y坐标
					shop.setVisitPersonId(dn.getVisitPersonId()); // 最近拜访人员ID
					shop.setStartTime(dn.getStartTime()); // 最近一次拜访时间
					shop.setDepartName(dn.getDepartName()); // 最近一次拜访人员部门名称
					shop.setHaveRegisterPolicy(dn.getHaveRegisterPolicy());
					shop.setHaveSign(dn.getHaveSign());
					shop.setLinkMan(dn.getLinkMan());
					shop.setLinkMobile(dn.getLinkMobile());
					shop.setChannelId(dn.getChannelId());
					shop.setFranchiser(dn.getFranchiser());
					shop.setCustomerCode(dn.getCustomerCode());
					shop.setCountyId(dn.getCountyId());
					shop.setStreet(dn.getStreet());
					shop.setPostCode(dn.getPostcode());
					shop.setPosition(dn.getPosition());
					shop.setPolicyId(dn.getPolicyId());
					shop.setKaId(dn.getKaId());
					shop.setPhotoId(dn.getPhotoId());
					shop.setS(dn.getS());
					shop.setStatus(dn.getStatus());
					shop.setDefined(dn.getDefined());
					shop.setFlag(dn.getFlag());
				}

				intent.putExtra("form_shop", shop);
				intent.setClass(NearByShopTabActivity.this,
						ShopDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests one page of nearby shops for the current position. Replies arrive in
	 * NearbyShopQueryInformer, which appends them to the list.
	 */
	public void queryNearByShop() {
		// Sends ACTION_CANCEL to the list so any touch gesture in progress ends before the request
		// starts.
		mListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock
				.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_CANCEL, 0, 0, 0));
		FormPosition position = Position.getCurPos();
		// 获取当前位置
		mGpsStatus = position.getStatus();
		// Without a fix it only toasts: no request is sent and the pager is untouched.
		if (mGpsStatus == 0) { // 未定位
			new WarningView().toast(NearByShopTabActivity.this, "当前未定位，请稍后再试！");
		} else {
			// Cancels any earlier dialog before showing a new one, so the field never loses track
			// of a visible dialog here.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			mProgressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.please_wait), getResources().getString(
					R.string.querying));
			// Cancelling the dialog also stops the in-flight nearby query.
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							NearbyShopQueryProtocol.getInstance()
									.stopNearByShopQuery();
						}
					});

			// The page window comes from mPage.getStart and mPage.getEnd, which the informer moves
			// after each page.
			NearbyShopQueryProtocol.getInstance().startNearbyShopQuery(
					position.getLat(), position.getLon(), searchRadius, mKey,
					mDisplaySelect, mPage.getStart(), mPage.getEnd(),
					new NearbyShopQueryInformer());
		}
	}

	/**
	 * Sets the address label from GpsBaidu, using a fallback text when the address is empty. When
	 * bToast is true it also toasts success or failure.
	 */
	private void showAddress(boolean bToast) {
		FormPosition mPosForm = Position.getCurPos();
		String address = GpsBaidu.getInstance().getPositionAddress();
		if (TextUtils.isEmpty(address)) {
			address = "未知位置，请重新获取!";
		}
		int mStatus = 0;
		if (mPosForm != null) {
			mStatus = mPosForm.getStatus();
		}

		if (bToast) {
			// The fallback above makes address non-empty, so in practice the outcome rests on the
			// position status being other than 0.
			if (mStatus != 0 && !TextUtils.isEmpty(address)) {
				toast(true);
			} else {
				toast(false);
			}
		}
		mAddressTv.setText("当前地址:" + address);
	}

	private void toast(boolean bSuccess) {
		String toast = "未知位置，请重新获取!";
		if (bSuccess) {
			toast = "定位成功!";
		}
		new WarningView().toast(NearByShopTabActivity.this, toast);
	}

	/**
	 * Handles the reply for one page of nearby results and always dismisses the progress dialog
	 * first.
	 */
	private class NearbyShopQueryInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
			// Any ack other than 1 closes the dialog and ends the loading footer, and the list and
			// pager stay as they were.
			if (ack == 1) {
				DnNearbyShopArray nearbyShopList = (DnNearbyShopArray) obj;
				ArrayList<DnNearbyShopQuery> nearbyShopResultList = nearbyShopList
						.getNearbyShopList();
				if (nearbyShopResultList.size() != 0) {
					// With page size 100, a reply of 37 shops calls toEnd(37), turns off auto
					// load-more and marks the last page. A reply of 100 calls nextPage, so the
					// next load-more asks for the following window.
					if (nearbyShopList.getNearbyShopList().size() < mPage
							.getPageSize()) {
						mPage.toEnd(nearbyShopList.getNearbyShopList().size());
						mListView.setAutoLoadMore(false);
						mListView.setmIsLastPage(true);
					} else {
						mPage.nextPage();
					}
					mListView.onLoadMoreComplete();
					// Appends rather than replaces, so pages accumulate until the query button
					// clears the list.
					mSearchAdapterArrays.addAll(nearbyShopResultList);
					// Each result also gets a FormShop copy saved to ShopTempDB, which the add
					// flow later reads back by shop id.
					ArrayList<FormShop> queryList = new ArrayList<FormShop>();
					for (DnNearbyShopQuery dn : nearbyShopResultList) {
						FormShop shop = new FormShop();
						if (dn != null) {
							shop.setId(dn.getId());
							shop.setCustomerName(dn.getCustomerName()); // 客户名称
							shop.setCustomerAddress(dn.getCustomerAddress()); // 客户地址
							shop.setX(dn.getX()); // X坐标
							shop.setY(dn.getY()); // Y坐标
							shop.setVisitPersonId(dn.getVisitPersonId()); // 最近拜访人员ID
							shop.setStartTime(dn.getStartTime()); // 最近一次拜访时间
							shop.setDepartName(dn.getDepartName()); // 最近一次拜访人员部门名称
							shop.setHaveRegisterPolicy(dn
									.getHaveRegisterPolicy());
							shop.setHaveSign(dn.getHaveSign());
							shop.setLinkMan(dn.getLinkMan());
							shop.setLinkMobile(dn.getLinkMobile());
							shop.setChannelId(dn.getChannelId());
							shop.setFranchiser(dn.getFranchiser());
							shop.setCustomerCode(dn.getCustomerCode());
							shop.setCountyId(dn.getCountyId());
							shop.setStreet(dn.getStreet());
							shop.setPostCode(dn.getPostcode());
							shop.setPosition(dn.getPosition());
							shop.setPolicyId(dn.getPolicyId());
							shop.setKaId(dn.getKaId());
							shop.setPhotoId(dn.getPhotoId());
							shop.setS(dn.getS());
							shop.setStatus(dn.getStatus());
							shop.setDefined(dn.getDefined());
							shop.setFlag(dn.getFlag());
							shop.setSaleCommodity(dn.getSaleCommodity());
						}
						queryList.add(shop);
					}
					ShopTempDB.getInstance().saveShopsToDateBase(queryList);
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty page toasts and ends the loading footer without moving the pager.
					new WarningView().toast(NearByShopTabActivity.this,
							"没有搜索到附近的门店");
					mListView.onLoadMoreComplete();
				}
			} else {
				mListView.onLoadMoreComplete();
			}

		}
	}

	/**
	 * Binds mSearchAdapterArrays to two-line rows. getItem returns null, so callers read the list
	 * directly.
	 */
	private class ShopListAdapter extends BaseAdapter {
		/**
		 * Visit tag read once, when the adapter is created, and appended to the visited label.
		 */
		String visit = SystemCodeDB.getInstance().getVisitTag();

		@Override
		public int getCount() {
			return mSearchAdapterArrays == null ? 0 : mSearchAdapterArrays
					.size();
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
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(NearByShopTabActivity.this);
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
						.findViewById(R.id.text_two_line_item_8);
				holder.tx5 = (TextView) convertView
						.findViewById(R.id.text_two_line_item_4);
				holder.text_dispaly = (TextView) convertView
						.findViewById(R.id.text_dispaly);
				holder.text_sign = (TextView) convertView
						.findViewById(R.id.text_sign);
				holder.layout_right = (LinearLayout) convertView
						.findViewById(R.id.layout_right);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Re-shows these views on every bind because rows are recycled.
			holder.tx3.setVisibility(View.VISIBLE);
			holder.tx4.setVisibility(View.VISIBLE);
			holder.tx5.setVisibility(View.VISIBLE);
			DnNearbyShopQuery item = mSearchAdapterArrays.get(position);

			if (item.getHaveRegisterPolicy() == 1) {
				holder.text_dispaly.setVisibility(View.VISIBLE);
			} else {
				holder.text_dispaly.setVisibility(View.GONE);
			}
			if (item.getHaveSign() == 1) {
				holder.text_sign.setVisibility(View.VISIBLE);
			} else {
				holder.text_sign.setVisibility(View.GONE);
			}

			String addressText = item.getCustomerAddress();
			// A positive visitor id adds a second line with the department, the visitor's name
			// from GroupPersonDB and the start time; otherwise a no-recent-visit line is added.
			if (item.getVisitPersonId() > 0) {
				GroupPersonDB groupPersonDB = GroupPersonDB.getInstance();
				String personName = groupPersonDB.getPersonById(
						item.getVisitPersonId()).getName();
				addressText += String.format("\n【%s】 %s %s", item
						.getDepartName(), personName, item.getStartTime());
			} else {
				addressText += "\n无最近拜访记录";
			}

			holder.tx1.setText(item.getCustomerName());
			holder.tx2.setText(addressText);
			String distance = "约" + GpsUtils.getDistanceDesc(item.getDistance());
			holder.tx4.setText(distance);

			int rt = VisitedShopDB.getInstance().getShopVisitState(item.getId());
			// Visit states 1, 2 and 3 choose a label; any other value clears the text so a
			// recycled row keeps no old label.
			if (rt == 1) {
				holder.tx3.setText(R.string.visit_visitmainlineactivity_already_jump);
			} else if (rt == 2) {
				holder.tx3.setText(getResources().getString(
						R.string.visit_already)
						+ visit);
			} else if (rt == 3) {
				holder.tx3
						.setText(R.string.visit_visitmainlineactivity_already_order);
			} else {
				holder.tx3.setText("");
			}

			holder.tx2.setTextColor(getResources().getColor(
					R.drawable.list_item_texview_gray_color));
			holder.tx2.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(
							R.dimen.text_size_list_small));

			boolean ismyshop = false;
			// 是否为我的门店
			String selection = "id=?";
			String[] args = { Integer.toString(item.getId()) };
			// Whether the shop is already in ShopDB decides if the right-hand area offers the add
			// action.
			ismyshop = ShopDB.getInstance().isHasShopFitCondition(selection,
					args);
			if (!ismyshop) {
				holder.layout_right.setClickable(true);
				// The position is stored in the tag so the click handler reads the row it belongs
				// to at click time; a new listener is set on each bind.
				holder.layout_right.setTag(position);
				holder.tx5.setText("");
				holder.tx5.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.imageview_add));
				holder.layout_right.setOnClickListener(new YXOnClickListener() {
					@Override
					public void onNewClick(View v) {
						// Records the row before the confirm dialog opens, because the add flow
						// and its reply read mSelIndex later.
						mSelIndex = (Integer) v.getTag();
						DialogImpl confirmDialog = new DialogImpl();
						DialogView dialogView = new DialogView(
								NearByShopTabActivity.this,
								confirmDialog,
								new DialogImpl_Cancel(),
								"确定添加到我的终端？");
						dialogView.show();
					}
				});
			} else {
				holder.tx5.setBackgroundDrawable(null);
				// Shops already in ShopDB get no add icon and a non-clickable right-hand area.
				holder.layout_right.setClickable(false);
				ArrayList<FormShop> arr = ShopDB.getInstance()
						.getShopFitCondition(selection, args);
				if (arr.get(0).getIsMainMan() == 1) {
					holder.tx5.setText("");
				} else {
					holder.tx5.setText("");
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tx1;
			TextView tx2;
			TextView tx3; // 拜访状态
			TextView tx4;
			TextView tx5;
			TextView text_dispaly;
			TextView text_sign;
			LinearLayout layout_right;
		}
	}

	/**
	 * Adds the shop at mSelIndex to the user's terminals. If ShopTempDB has no name for it, the
	 * shop's details are queried first and QueryShopDetailInformer starts the upload; otherwise
	 * the upload starts at once.
	 */
	private void openAddShopDialog() {
		int shopId = mSearchAdapterArrays.get(mSelIndex).getId();

		String shopname = ShopTempDB.getInstance().getShopName(shopId);
		if (TextUtils.isEmpty(shopname)) {
			// Search info is a one-element array, for example shop 57 gives
			// [{"markId":"shopId","value":"57"}], sent with query type 4.
			JSONArray searchInfo = new JSONArray();
			JSONObject obj = new JSONObject();
			try {
				obj.put("markId", "shopId");
				obj.put("value", Integer.toString(shopId));
				searchInfo.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mProgressDialog = ProgressDialog.show(NearByShopTabActivity.this,
					getResources().getString(R.string.please_wait),
					"正在查询门店信息详情...");
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							QueryDefinedShopProtocol.getInstance()
									.stopRequire();
						}
					});
			QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(4,
					searchInfo, new QueryShopDetailInformer());
		} else {
			mProgressDialog = ProgressDialog.show(NearByShopTabActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.submitting));
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							UpAddShopToLocalProtocol.getInstance().stop();
						}
					});
			// The upload reply is handled by upLocalInformer, which also serves the path through
			// the detail query.
			UpAddShopToLocalProtocol.getInstance().start(shopId,
					new upLocalInformer());
		}
	}

	/**
	 * Confirm button of the add-to-terminals dialog; it starts the add flow for the row in
	 * mSelIndex.
	 */
	private class DialogImpl implements DialogView.ConfirmListener {
		@Override
		public void onClick() {
			openAddShopDialog();
		}
	}

	/**
	 * Cancel button of the same dialog; it closes the dialog without doing anything else.
	 */
	private class DialogImpl_Cancel implements DialogView.CancelListener {
		@Override
		public void onClick() {
		}
	}

	/**
	 * Left empty because initView disables pull-to-refresh.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// queryNearByShop sets mGpsStatus before returning, so the check below sees this attempt's
		// status and hides the footer when no request was sent.
		if (!mPage.getIsEnd()) {
			queryNearByShop();
			if (mGpsStatus == 0) {
				mListView.hideLoadingView();
			}
		} else {
			mListView.onLoadMoreComplete();
		}

	}

	/**
	 * Rebinds visible rows, which re-reads ShopDB, so a newly added shop loses its add icon.
	 */
	public void refreshData() { // 刷新界面
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class upLocalInformer implements Informer {

		/**
		 * 门店添加到本地的应答处理
		 */
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// Unlike the other replies, it leaves the field pointing at the cancelled dialog.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			// Success needs both the informer's ack of 1 and an ack of 1 inside the reply. An
			// inner failure shows the reply's error message, and an outer one passes ack to
			// WarningView.
			if (ack == 1) {
				DnAddShopToLocalAck resultInfo = (DnAddShopToLocalAck) obj;
				if (resultInfo.getAck() == 1) {
					new WarningView().toast(NearByShopTabActivity.this,
							"门店提交成功！");
					// Relies on mSelIndex and the list being unchanged since the add button was
					// tapped.
					int shopId = mSearchAdapterArrays.get(mSelIndex).getId();
					FormShop shop = ShopTempDB.getInstance().getShopDetailInfo(
							shopId);

					// Marks the user as not the main staff member and appends the user id plus ";"
					// to the other-staff list, so "12;" becomes "12;34;" for user 34 and an empty
					// list becomes "34;".
					shop.setIsMainMan(0);
					String otherStaffList = shop.getOtherStaffList();
					if (otherStaffList != null && otherStaffList.length() > 0) {
						shop.setOtherStaffList(otherStaffList
								+ PrefsSys.getUserId() + ";");
					} else {
						shop.setOtherStaffList(PrefsSys.getUserId() + ";");
					}
					// Writes the shop into ShopDB with mode 3, which is what makes the row read as
					// the user's own on the next bind.
					ShopDB.getInstance().saveShopInfo(3, shop);

					refreshData();
					// Flags QueryShopListActivity to reload its list.
					QueryShopListActivity.mIsRefresh = true;

				} else {
					new WarningView().toast(NearByShopTabActivity.this,
							resultInfo.getErrMsg());
				}
			} else {
				new WarningView().toast(NearByShopTabActivity.this, ack, null);
			}
		}
	}

	/**
	 * Handles the detail query reply and always dismisses the progress dialog first.
	 */
	private class QueryShopDetailInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}

			if (ack == 1) {
				DnFormShopArray queryResult = (DnFormShopArray) obj;
				if (queryResult != null) {
					ArrayList<FormShop> queryList = queryResult
							.getQueryFormShopResultList();
					if (queryList.size() > 0) {
						// A non-empty result is cached in ShopTempDB, and the first shop's id is
						// uploaded with a new cancelable dialog; the upload reply goes to
						// upLocalInformer.
						mProgressDialog = ProgressDialog.show(
								NearByShopTabActivity.this,
								getResources().getString(R.string.please_wait),
								getResources()
										.getString(R.string.submitting));
						mProgressDialog.setCancelable(true);
						mProgressDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										UpAddShopToLocalProtocol.getInstance()
												.stop();
									}
								});
						ShopTempDB.getInstance().saveShopsToDateBase(queryList);
						UpAddShopToLocalProtocol.getInstance().start(
								queryList.get(0).getId(), new upLocalInformer());

					} else {
						// An empty list and a null result both show the same no-shop hint, ending
						// with the shop tag.
						String hint = getResources()
								.getString(
										R.string.shopmanage_highleverqueryactivity_querynoshop)
								+ SystemCodeDB.getInstance().getShopTag();
						new WarningView().toast(NearByShopTabActivity.this,
								hint);
					}
				} else if (queryResult == null) {
					String hint = getResources()
							.getString(
									R.string.shopmanage_highleverqueryactivity_querynoshop)
							+ SystemCodeDB.getInstance().getShopTag();
					new WarningView().toast(NearByShopTabActivity.this, hint);
				}
			} else {
				new WarningView().toast(NearByShopTabActivity.this, ack, null);
			}
		}

	}
}

/*
 * Builds a shop search form from the stored shop query scheme, sends the filled-in conditions to a
 * paged server query, and lists the returned shops in a pull-to-refresh list whose expanded row
 * can start an order or return flow or open shop details. onCreate must filter
 * mFormShopQueryInfos, then run initCompositeCtlID, then createCtrols, because createCtrols and
 * shopNetSearch read mCompositCtlList at the same index as mFormShopQueryInfos. The built
 * conditions stay in mSearchInfo and the paging state stays in mPage, so pull-down and pull-up
 * reuse the last search. QueryShopInformer either replaces or appends results depending on
 * bUpRefresh. The channel spinner, the channel chooser result and shopNetSearch all share the
 * parallel lists mChannelname and mChannelid.
 */
package com.zenvotec.crm.ordermanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.ChannelDB;
import com.zenvotec.crm.basicinfo.DistrictDB;
import com.zenvotec.crm.basicinfo.FormFranchiser;
import com.zenvotec.crm.basicinfo.FormKACode;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FormUserCode;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.KACodeDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.ChooseChannelActivity;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.shopmanage.QueryDefinedPageShopProtocol;
import com.zenvotec.crm.shopmanage.ShopQuerySchemeDB;
import com.zenvotec.crm.shopmanage.ShopSchemeDB;
import com.zenvotec.crm.shopmanage.ShopSchemeDefineInfo;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXAreaView;
import com.zenvotec.crm.views.YXDateTimeView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.views.YXTimeView;
import com.zenvotec.crm.views.diycontrol.DIYCompositeModuleCtrl;
import com.zenvotec.crm.views.diycontrol.DIYCtrlData;
import com.zenvotec.crm.views.diycontrol.DIYCtrlParamsType;
import com.zenvotec.crm.views.diycontrol.DIYCtrlType;
import com.zenvotec.crm.views.diycontrol.DIYFieldInfo;
import com.zenvotec.crm.views.diycontrol.DIYLinearLayout;
import com.zenvotec.crm.views.diycontrol.DIYRelativeLayout;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.visit.ShopDetailActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class OrderManageShopOnlineQueryActivity extends UniversalUIActivity {

	// Read from the "renturn" extra. It picks the call button label and the Type extra (2 when
	// true, 3 when false) sent to CheckStoreGroupActivity, and it is forwarded under the same key.
	private boolean isReturn;
	// Set only by shopNetSearch when a request starts. It is cancelled and cleared by
	// QueryShopInformer when the reply arrives, or by onDestroy.
	private Dialog mProgressDialog;
	// One entry per kept query field, in the same order as mFormShopQueryInfos. Each entry carries
	// its layout id, item id, extra id, control type and, once createCtrols has run, the control
	// that holds the entered value.
	private ArrayList<DIYCompositeModuleCtrl> mCompositCtlList = new ArrayList<DIYCompositeModuleCtrl>();
	
	// Filled only when the form has a franchiser field. Tapping a row toggles that entry's flag
	// between 0 and 1, and FranchiserAdapter draws the flag as an unselected or selected mark.
	private ArrayList<FormFranchiser> mFranshierArray = new ArrayList<FormFranchiser>();
	// Parallel to mChannelid: the name at index i belongs to the id at index i. Selecting the last
	// index opens the channel chooser instead of storing a channel.
	private ArrayList<String> mChannelname = new ArrayList<String>();
	private ArrayList<Integer> mChannelid = new ArrayList<Integer>();
	// Policy codes of kind "ShopGrade". The spinner shows a leading "nothing" item, so spinner
	// index k maps to entry k - 1 here.
	private ArrayList<FormUserCode> mPolicyArray = new ArrayList<FormUserCode>();
	// KA codes, offset by one against the spinner index in the same way as mPolicyArray.
	protected ArrayList<FormKACode> mKaArray = new ArrayList<FormKACode>();

	// Every field definition from ShopSchemeDB. getShopSchemeDefineItem looks up mark ids here, so
	// it must be loaded before mFormShopQueryInfos is filtered.
	protected ArrayList<ShopSchemeDefineInfo> mFieldDefInfos;
	// Mark ids of the query fields that survived filtering in onCreate. Their positions index
	// mCompositCtlList.
	protected ArrayList<String> mFormShopQueryInfos;

	private ScrollView mSv;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mQueryResultLv;
	private QueryShopAdapter mShopAdapter;
	private ArrayAdapter<String> mAdapter;

	private BaseAdapter mFranchiserAdapter;
	
	private Spinner mChannelSpinner;
	
	// Rows shown in the result list. A new search or a pull-down replaces them; a pull-up appends
	// to them.
	private ArrayList<FormShop> mQueryShopAdapterInfos;

	// True while the field panel and search button are visible. The arrow bar flips it on each
	// tap.
	private boolean bShowDown = true;
	// Passed unchanged to every QueryDefinedPageShopProtocol.start call.
	private int mShopRange = 3;
	// Page window for the query. onCreate sets the size to 100, and QueryShopInformer compares
	// each reply's row count against getPageSize to detect the last page.
	private PageUtil mPage = new PageUtil();
	// False makes the next reply replace the list; true makes it append to the list.
	private boolean bUpRefresh = false;
	// Conditions built by shopNetSearch and reused as-is by both pull listeners. It stays null
	// until the first search.
	private JSONArray mSearchInfo;
	
	//当前的通路名称和ID
	private String mCurName;
	// Last channel id picked directly in the spinner or returned by the chooser.
	private int mCurId;
	// Spinner index of the last direct channel pick. It is restored when the chooser returns
	// channel id 0.
	private int mCurIndex;

	// Area id from the area picker, sent as the countyId value. It stays 0 until a nonzero area is
	// picked, and it is also passed to the picker as the starting area.
	private int mAreaID;

	private static final int SUBACTIVITY_CHOOSE_CHANNAL = 0;
	
	// Adapter row whose divider and action buttons are shown; -1 means no row is expanded.
	private int mSelectIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra key is spelled "renturn", matching the key this class writes when it starts
		// CheckStoreGroupActivity.
		isReturn = intent.getBooleanExtra("renturn", false);
		// Page size 100 is the threshold QueryShopInformer uses to mark the last page.
		mPage.setPageSize(100);
		
		initLayoutAndTitle(R.layout.common_selfdefineactivity,
				"",
				"",
				new YXOnClickListener(){
					@Override
					public void onNewClick(View v) {
						finish();	
					}
				}, null);

		// 获取原始的门店信息数据
		mFieldDefInfos = ShopSchemeDB.getInstance().getShopModuleData();
		// Only scheme ids that getShopSchemeDefineItem resolves are kept. This drops "photoId",
		// ids with no definition, and definitions with isDefined 1, so every kept id has a
		// definition for initCompositeCtlID to match.
		ArrayList<String> formShopQueryInfos = ShopQuerySchemeDB.getInstance()
				.getShopQuerySchemeData();

		// 求门店查询
		mFormShopQueryInfos = new ArrayList<String>();
		for (int i = 0; i < formShopQueryInfos.size(); i++) {
			ShopSchemeDefineInfo info = getShopSchemeDefineItem(formShopQueryInfos
					.get(i));
			if (info == null) {
				continue;
			} else {
				mFormShopQueryInfos.add(formShopQueryInfos.get(i));
			}
		}
		// Views must be found first: createCtrols adds into mSv, and initPullRefreshView
		// configures mPullRefreshListView.
		findViews();

		// The channel lists must be filled before createCtrols, because setItemArgs builds the
		// channel spinner items from mChannelname.
		ChannelDB.getInstance().setChannelName(this, mChannelname, mChannelid);
		
		// Ids and types must exist before createCtrols, which reads mCompositCtlList.get(i) for
		// each field.
		initCompositeCtlID();
		createCtrols();
		
		mQueryShopAdapterInfos = new ArrayList<FormShop>();
		
		// This also assigns mQueryResultLv, which the next lines give the adapter and click
		// listener.
		initPullRefreshView();
		mShopAdapter = new QueryShopAdapter();
		mQueryResultLv.setAdapter(mShopAdapter);
		mQueryResultLv.setOnItemClickListener(itemClickListener);
	}
	
	// Wires the two pull gestures. Pull-down reruns the last search from a fresh page; pull-up
	// fetches the next page until mPage reports the end.
	private void initPullRefreshView() {
		mPullRefreshListView.setPullUpLabel("滑动加载更多");
		mPullRefreshListView.setPullUpReleaseLabel("释放加载更多");

		mPullRefreshListView
				.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						bUpRefresh = false;
						// A new PageUtil restarts the window at the first page. bUpRefresh false
						// makes the reply replace the current rows.
						mPage = new PageUtil();
						QueryDefinedPageShopProtocol.getInstance().start(mPage.getStart(),
								mPage.getEnd(), mShopRange, mSearchInfo,  new QueryShopInformer());// 请求服务器搜索数据

					}
				});

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				bUpRefresh = true;
				
				// getIsEnd becomes true after QueryShopInformer calls toEnd on a short page, so a
				// pull-up after the last page sends no request.
				if (!mPage.getIsEnd()) {// 如果查询分页主动伸到最底部
					mPage.nextPage();
					QueryDefinedPageShopProtocol.getInstance().start(mPage.getStart(),
							mPage.getEnd(), mShopRange, mSearchInfo,  new QueryShopInformer());// 请求服务器搜索数据
				} else {
					// With no request sent, the refresh indicator has to be closed here, or it
					// would keep spinning.
					new WarningView().toast(OrderManageShopOnlineQueryActivity.this,"所有数据已下发");
					mShopAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});

		mQueryResultLv = mPullRefreshListView.getRefreshableView();
	}

	// Redraws the result list. The null check covers calls made before onCreate has created the
	// adapter.
	public void refreshData() {
		if (mShopAdapter != null) {
			mShopAdapter.notifyDataSetChanged();
		}

	}
	
	private void findViews() {
		mSv = (ScrollView) findViewById(R.id.sv_view);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending search dialog so that it is not left on a destroyed activity.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	

	/**
	 * 给根据查询条件来查找布局ID和每个控件ID
	 */
	private void initCompositeCtlID() {
		// Layout and item ids share one counter, so the first field gets layout 1 and item 2, and
		// the second gets layout 3 and item 4. The extra ids step by 2 from 20000: 20000, 20002,
		// and so on. clickListener finds a field by comparing the clicked view's id with these
		// layout ids.
		int baseid = 1;
		int otherCtlId = 20000;
		for (int i = 0; i < mFormShopQueryInfos.size(); i++) {
			String markId = mFormShopQueryInfos.get(i);
			// 获取原始的类型
			for (int j = 0; j < mFieldDefInfos.size(); j++) {
				// 找到匹配的markID才进行操作
				if (markId.equals(mFieldDefInfos.get(j).getMarkId())) {
					ShopSchemeDefineInfo modelTypeInfo = mFieldDefInfos.get(j);
					DIYCompositeModuleCtrl itemIDInfo = new DIYCompositeModuleCtrl();
					itemIDInfo.setType(modelTypeInfo.getType());// 记录类型
					itemIDInfo.setLayoutID(baseid++);// 设置控件布局id
					itemIDInfo.setItemID(baseid++);
					itemIDInfo.setOtherCtrlID(otherCtlId);
					otherCtlId += 2;
					mCompositCtlList.add(itemIDInfo);
					break;
				}
			}

		}
	}

	/**
	 * 获取相应条目数据
	 */
	private ShopSchemeDefineInfo getShopSchemeDefineItem(String markId) {
		// Returns the first definition whose mark id matches. It returns null for "photoId", for
		// ids with no definition, and for definitions marked isDefined 1.
		ShopSchemeDefineInfo modelTypeInfo;
		// 拍照功能需要过滤掉
		if (markId.equals("photoId")) {
			return null;
		}
		for (int j = 0; j < mFieldDefInfos.size(); j++) {
			if (markId.equals(mFieldDefInfos.get(j).getMarkId())) {
				modelTypeInfo = mFieldDefInfos.get(j);
				if (modelTypeInfo.getIsDefined() == 1) {
					modelTypeInfo = null;
				}
				return modelTypeInfo;
			}
		}
		return null;
	}

	private void createCtrols() {
		
		// The outer vertical layout holds the rounded field panel, the optional franchiser chooser
		// and the arrow/search bar, and it becomes the single child added to mSv at the end.
		LinearLayout wholeLayout = new LinearLayout(this);
		wholeLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams wholeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		wholeLayout.setLayoutParams(wholeParams);
		
		// Declared final because the arrow bar's listener hides and shows this panel.
		final LinearLayout whitecornerLayout = new LinearLayout(this);
		whitecornerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams whitecornerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		whitecornerParams.setMargins(GpsUtils.dip2px(10), GpsUtils.dip2px(10),
				GpsUtils.dip2px(10), GpsUtils.dip2px(0));
		whitecornerLayout.setLayoutParams(whitecornerParams);
		whitecornerLayout.setBackgroundResource(R.drawable.corners_bg);
		
		whitecornerLayout.setPadding(GpsUtils.dip2px(2), GpsUtils.dip2px(5),
				GpsUtils.dip2px(2), GpsUtils.dip2px(5));
		
		// Assigned only in the ComboBox branch and read only when a ComboBox row is added.
		DIYRelativeLayout relativeLayout = null;
		wholeLayout.addView(whitecornerLayout);
		
		boolean isHasFranchiser = false;
		for (int i = 0; i < mFormShopQueryInfos.size(); i++) {
			DIYLinearLayout diyLayout = new DIYLinearLayout(this,
					LinearLayout.HORIZONTAL);
			// 得到对应位置的ShopSchemedefineInfo
			// 也可能匹配不到
			ShopSchemeDefineInfo shopSchemeInfo = getShopSchemeDefineItem(mFormShopQueryInfos
					.get(i));
			if (shopSchemeInfo == null) {
				continue;
			}
			DIYCtrlData diyCtrlData = null;
			// Index i works here because mCompositCtlList was built in the same order as
			// mFormShopQueryInfos.
			DIYCompositeModuleCtrl idInfo = mCompositCtlList.get(i);
			diyLayout.setGravity(Gravity.CENTER_VERTICAL);

			// 对基础类型的短名称进行判断
			int isDefine = shopSchemeInfo.getIsDefined();
			String type = shopSchemeInfo.getType();
			// 对基础类型进行修改

			DIYFieldInfo itemInfo = new DIYFieldInfo();
			itemInfo.setArgs(shopSchemeInfo.getArgs());
			itemInfo.setMarkID(shopSchemeInfo.getMarkId());
			itemInfo.setName(shopSchemeInfo.getName());
			itemInfo.setType(type);

			// Built-in fields (isDefined 0) get a type from their mark id, replacing the scheme
			// type. For example, "postcode" becomes Number with maxLen 6, and "countyId" becomes
			// District. Ids not listed keep the scheme type. setMaxLen and setItemArgs overwrite
			// the args copied from the scheme.
			if (isDefine == 0) {
				String markId = shopSchemeInfo.getMarkId();
				// 这些类型与原有的类型不符合
				if (markId.equals("street") || markId.equals("linkMan")
						|| markId.equals("customerName") || markId.equals("customerCode")) {
					type = "TextBox";
					setMaxLen(itemInfo,markId);
				} else if (markId.equals("linkMobile")) {
					type = "Telephone";
					setMaxLen(itemInfo,markId);
				} else if (markId.equals("postcode")) {
					type = "Number";
					setMaxLen(itemInfo,markId);
				} else if (markId.equals("channelId") || markId.equals("policyId") || markId.equals("kaId") ) {
					type = "ComboBox";
					setItemArgs(itemInfo,markId);
				} else if (markId.equals("countyId")) {  //县级值特殊处理
					type = "District";
				} else if(markId.equals("customerAddress")){
					type = "TextBox";//详细地址的处理
					setMaxLen(itemInfo,markId);
				} else if(markId.equals("franchiser")) {
					isHasFranchiser = true;
					type = "ShopFranchiser";
				}
				// The override is stored on the entry as well, because clickListener dispatches on
				// the entry's type.
				idInfo.setType(type);
				itemInfo.setType(type);
			}

			if (type == null || type.length() == 0) {
				continue;
			}
			// 根据类型来创建每个控件
			diyLayout.setLayoutID(idInfo.getLayoutID());
			if (type.equals("TextBox") || type.equals("Email")
					|| type.equals("Number") || type.equals("Telephone")) {
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
			} else if (type.equals("Date") || type.equals("DateTime") || type.equals("Time") || type.equals("District")) {
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
				diyLayout.getDIYLinearLayout().setOnClickListener(clickListener);
			} else if (type.equals("Lable")) {
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
			} else if (type.equals("MultiLine")) {
				// A multi-line field needs a vertical row, so the horizontal row made above is
				// replaced and the layout id is set again.
				diyLayout = new DIYLinearLayout(this, LinearLayout.VERTICAL);
				diyLayout.setLayoutID(idInfo.getLayoutID());
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
			} else if (type.equals("ComboBox")) {
				// A combo field is built in a relative layout. Its spinner gets the selection
				// handling in setSpinnerListener.
				relativeLayout = new DIYRelativeLayout(this);
				relativeLayout.getDIYRelativeLayout().setOnClickListener(clickListener);
				relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
				diyCtrlData = relativeLayout.createCtrl(itemInfo, idInfo, null);
				relativeLayout.setLayoutID(idInfo.getLayoutID());
				setSpinnerListener(diyCtrlData,shopSchemeInfo.getMarkId());
			} else if (type.equals("CheckBox")) {
				diyLayout = new DIYLinearLayout(this, LinearLayout.VERTICAL);
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
			} else if (type.equals("RadioBox")) {
				diyLayout = new DIYLinearLayout(this, LinearLayout.VERTICAL);
				diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, null);
			}
			
			// Types with no branch above, such as ShopFranchiser, leave diyCtrlData null. They add
			// no row, and their entry keeps a null control, which shopNetSearch skips.
			if(diyCtrlData != null){
				diyCtrlData.setHint(getResources().getString(R.string.please_input));
				if (type.equals("ComboBox")) {
					diyCtrlData.setHint(getResources().getString(R.string.please_select));
				}
				// Storing the control lets shopNetSearch read the entered text or spinner index
				// later.
				mCompositCtlList.get(i).setObj(diyCtrlData);
				if (type.equals("ShopAddress") || type.equals("ComboBox")) {
					whitecornerLayout.addView(relativeLayout.getDIYRelativeLayout());
				} else {
					LinearLayout linearLayout = diyLayout.getDIYLinearLayout();
					whitecornerLayout.addView(linearLayout);
				}
				
				// 如果是高级查询最后的条目，则不采用添加线隔开
				if (!ShopQuerySchemeDB.getInstance().isHighQueryLastCtrl(shopSchemeInfo.getMarkId())) {
					diyLayout = new DIYLinearLayout(this, LinearLayout.HORIZONTAL);
					DIYCtrlData ctlLine = new DIYCtrlData(this,
							DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
					ctlLine.setHeight(1);
					ctlLine.setBackgroundResource(R.color.frame_color);
					ctlLine.setMargins(0, GpsUtils.dip2px(5), 0,  GpsUtils.dip2px(5));
					ctlLine.setParams();
					diyLayout.addCtlItem(ctlLine);
					whitecornerLayout.addView(diyLayout.getDIYLinearLayout());
				}
			}
		}
		
		// The franchiser chooser is a collapsible list under the field panel. Its header toggles
		// the list's visibility and the arrow image, and tapping a row flips that franchiser's
		// flag between 0 and 1.
		if(isHasFranchiser) {
			LayoutInflater lInflater =  (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = lInflater.inflate(R.layout.shopmanage_opershopactivity_franshierchoose, null, false);
			final ListView listview = (ListView)v.findViewById(R.id.listview_franshier);
			View layout = v.findViewById(R.id.relativelayout_down_franshier);
			final ImageView image = (ImageView)v.findViewById(R.id.image_image);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listview.isShown()){
						listview.setVisibility(View.GONE);
						image.setImageResource(R.drawable.imageview_expandlist_collpase);
					} else {
						listview.setVisibility(View.VISIBLE);
						image.setImageResource(R.drawable.imageview_expandlist_expand);
					}
				}
			});
            mFranshierArray = FranchiserDB.getInstance().getFranshier();
	    	mFranchiserAdapter = new FranchiserAdapter();
	    	listview.setAdapter(mFranchiserAdapter);
	    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					FormFranchiser form = mFranshierArray.get(position);
					int flag = form.getFlag();
					if(flag==0) {
						form.setFlag(1);
					} else {
						form.setFlag(0);
					}
					mFranchiserAdapter.notifyDataSetChanged();
				}
			});
	    	wholeLayout.addView(v);
		}
		
		LayoutInflater downIconInflate =  (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View downIconView = downIconInflate.inflate(R.layout.shop_down_arrow_layout, null, false); 
		LinearLayout downLayout = (LinearLayout)downIconView.findViewById(R.id.down_layout);
		final Button searchBtn = (Button)downIconView.findViewById(R.id.button_search);
		final ImageView downIv = (ImageView)downIconView.findViewById(R.id.down_iv);
		// Tapping the arrow bar hides or shows both the field panel and the search button, and
		// bShowDown tracks which state is current.
		downLayout.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				if(bShowDown)
				{
					downIv.setImageResource(R.drawable.imageview_expandlist_expand);
					searchBtn.setVisibility(View.GONE);
					whitecornerLayout.setVisibility(View.GONE);
					bShowDown=false;
				}
				else {
					downIv.setImageResource(R.drawable.imageview_expandlist_collpase);
					whitecornerLayout.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.VISIBLE);
					bShowDown=true;
					
				}
			}
		});
		searchBtn.setOnClickListener(new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				shopNetSearch();
			}
		});
		wholeLayout.addView(downIconView);
		// A ScrollView takes a single direct child, so createCtrols can only run once per
		// activity.
		mSv.addView(wholeLayout);
	}
	
	// Only the channel, KA and policy spinners get a listener. The channel spinner is also kept in
	// mChannelSpinner so onActivityResult can change its items and selection.
	private void setSpinnerListener(DIYCtrlData diyCtrlData, final String markId) {
		if (markId.equals("channelId") || markId.equals("kaId") || markId.equals("policyId")) {
			Spinner spinner = (Spinner) diyCtrlData.getCtlObj();
			if(markId.equals("channelId")){
				mChannelSpinner = (Spinner)diyCtrlData.getCtlObj();
			}
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					TextView tv = (TextView) view;
					// Position 0 is drawn as gray "please select" text. The view can be null here,
					// hence the check.
					if (position == 0 && tv != null) {
						tv.setTextColor(getResources().getColor(R.color.gray_background));
						tv.setText(getResources().getString(R.string.please_select));
					}
					if(markId.equals("channelId"))
					{
						// The last channel entry opens ChooseChannelActivity instead of being
						// stored. With five names, picking position 4 starts the chooser, while
						// position 2 stores index 2 and that entry's id and name.
						if(position == mChannelname.size()-1)
						{
							Intent intent = new Intent();
							intent.setClass(OrderManageShopOnlineQueryActivity.this, ChooseChannelActivity.class);
							startActivityForResult(intent, SUBACTIVITY_CHOOSE_CHANNAL);
						}
						else
						{
							mCurIndex=position;
							mCurId=mChannelid.get(position);
							mCurName=mChannelname.get(position);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});						
		}
	}

	// Builds spinner args of the form {"item":[...]}. Policy and KA lists start with a "nothing"
	// item, so spinner index k maps to code k - 1. The channel list has no leading item, so its
	// spinner index maps straight into mChannelid.
	private void setItemArgs(DIYFieldInfo itemInfo, String markId) {
		if (markId.equals("policyId")) {
			
			mPolicyArray = UserCodeDB.getInstance().getUserCode("ShopGrade");

			
			JSONArray text = new JSONArray();
			text.put(getResources().getString(R.string.nothing));
			JSONObject obj = new JSONObject();

			int size = mPolicyArray.size();
			for (int i = 0; i < size; i++) {
				text.put(mPolicyArray.get(i).getName());
			}
			try {
				obj.put("item", text);
			} catch (JSONException e) {
				// On a JSON failure the args are still set, from an object without "item".
				e.printStackTrace();
			}
			itemInfo.setArgs(obj.toString());
		} 
		else if (markId.equals("channelId")) {
			JSONArray text = new JSONArray();
			JSONObject obj = new JSONObject();

			int size = mChannelname.size();
			for (int i = 0; i < size; i++) {
				text.put(mChannelname.get(i));
			}
			try {
				obj.put("item", text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			itemInfo.setArgs(obj.toString());
		}
		else if (markId.equals("kaId")) {
			
			mKaArray = KACodeDB.getInstance().getKACodes();

			
			JSONArray text = new JSONArray();
			text.put(getResources().getString(R.string.nothing));
			JSONObject obj = new JSONObject();

			int size = mKaArray.size();
			for (int i = 0; i < size; i++) {
				text.put(mKaArray.get(i).getName());
			}
			try {
				obj.put("item", text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			itemInfo.setArgs(obj.toString());
		}
		
	}
	
	private void setMaxLen(DIYFieldInfo itemInfo, String markId) {
		// Replaces the field's args with {"maxLen": n}. For example, "linkMobile" gives
		// {"maxLen":15}, and an id not listed gives an empty object. Any failure is ignored and
		// the object built so far is used.
		JSONObject obj = new JSONObject();
		try {
			if (markId.equals("customerAddress")) {
				obj.put("maxLen", 40);
			}else if (markId.equals("linkMan")) {
				obj.put("maxLen", 10);
			} else if (markId.equals("linkMobile")) {
				obj.put("maxLen", 15);
			} else if (markId.equals("street")) {
				obj.put("maxLen", 25);
			} else if (markId.equals("customerName")) {
				obj.put("maxLen", 40);
			} else if (markId.equals("postcode")) {
				obj.put("maxLen", 6);
			} else if (markId.equals("customerCode")) {
				obj.put("maxLen", 50);
			}
		} catch (Exception e) {}
		itemInfo.setArgs(obj.toString());
	}

	// Shared by every picker row. It scans all entries and opens the picker that matches the type
	// of the entry whose layout id equals the clicked view's id.
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			for (int i = 0; i < mCompositCtlList.size(); i++) {
				final DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
				if (info.getLayoutID() == id) {
					String type = info.getType();
					if (type.equals("Time")) {
						typeTimeClick(info);
					} else if (type.equals("Date")) {
						typeDateClick(info);
					} else if (type.equals("DateTime")) {
						typeDateTimeClick(info);
					} else if (type.equals("District")) {
						typeCountyClick(info);
					}
				}
			}
		}

		private void typeDateClick(final DIYCompositeModuleCtrl info) {
			// The picker starts on the date already in the field, or on today when the field is
			// empty. It is given month - 1, so month 3 is passed as 2, and the chosen values are
			// written back as four-digit year, two-digit month and two-digit day.
			String date = info.getObj().getText();
			int[] curDate;
			int year;
			int month;
			int day;
			if (date != null && date.length() > 0) {
				curDate = GpsUtils.getCurDateBytes(date);
				year = curDate[0];
				month = curDate[1];
				day = curDate[2];
			} else {
				curDate = GpsUtils.getCurDateBytes();
				year = curDate[0];
				month = curDate[1];
				day = curDate[2];
			}
			new YXDateView(OrderManageShopOnlineQueryActivity.this, new YXDateView.DateListener() {
				@Override
				public void onDateChange(int year, int month, int day) {
					String temp = String.format("%04d-%02d-%02d", year, month, day);
					info.getObj().setText(temp);
				}
			}, year, month - 1, day, 0).show();
		}

		private void typeTimeClick(final DIYCompositeModuleCtrl info) {
			// Despite their names, minute and second hold the first and second colon-separated
			// parts of the current "hh:mm" text, or of GpsUtils.getDTime when the field is empty.
			// Both are passed to the time picker as its start values.
			String time = info.getObj().getText();
			String[] timearray;
			int minute;
			int second;
			if (time != null && time.length() > 0) {
				timearray = GpsUtils.stringToArray(time,":");
				minute = GpsUtils.strToInt(timearray[0]);
				second = GpsUtils.strToInt(timearray[1]);
			} else {
				timearray = GpsUtils.stringToArray(GpsUtils.getDTime(),":");
				minute = GpsUtils.strToInt(timearray[0]);
				second = GpsUtils.strToInt(timearray[1]);
			}

			new YXTimeView(OrderManageShopOnlineQueryActivity.this, new YXTimeView.TimeListener() {
				@Override
				public void onTimeChange(int hour, int minute) {
					// The "00" pattern pads each part to two digits, so 9 and 5 become "09:05".
					String parten = "00";
					DecimalFormat decimal = new DecimalFormat(
							parten);
					String str = decimal.format(hour) + ":"
							+ decimal.format(minute);
					info.getObj().setText(str);
				}
			}, minute, second);
		}
		
		private void typeDateTimeClick(final DIYCompositeModuleCtrl info) {
			// The field holds "yyyy-MM-dd HH:mm", so ":00" is added before parsing, matching the
			// seconds that are cut off when a value is written back.
			String strEndTime = info.getObj().getText();
			if(strEndTime != null && strEndTime.length() > 0){
				strEndTime = strEndTime + ":00";
			}
			int year;
			if (strEndTime != null && strEndTime.length() != 0) {
				year = GpsUtils.getDateTimeBytes(strEndTime)[0];
			} else {
				year = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[0];
			}
			int month;
			if (strEndTime != null && strEndTime.length() != 0) {
				// The picker is given month - 1, for the stored text and for the current time
				// alike.
				month = GpsUtils.getDateTimeBytes(strEndTime)[1] - 1;
			} else {
				month = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[1] -1;
			}
			int day;
			if (strEndTime != null && strEndTime.length() != 0) {
				day = GpsUtils.getDateTimeBytes(strEndTime)[2];
			} else {
				day = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[2];
			}
			int hour;
			if (strEndTime != null && strEndTime.length() != 0) {
				hour = GpsUtils.getDateTimeBytes(strEndTime)[3];
			} else {
				hour = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[3];
			}
			int minutes;
			if (strEndTime != null && strEndTime.length() != 0) {
				minutes = GpsUtils.getDateTimeBytes(strEndTime)[4];
			} else {
				minutes = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[4];
			}
			
			new YXDateTimeView(OrderManageShopOnlineQueryActivity.this, new YXDateTimeView.DateTimeListener() {
					@Override
					public void onDateTimeChange(int year, int month, int day, int hour, int minutes) {
						// The formatted string is 19 characters long with seconds. substring(0,
						// 16) drops ":00", so the field keeps the 16-character minute form that
						// this method parses on the next open.
						String str = String.format("%04d-%02d-%02d %02d:%02d:00", year, month, day, hour, minutes);
						info.getObj().setText(str.substring(0, 16));
					}
				}, year, month, day, hour, minutes
			);
		}

		// The picker starts at mAreaID. A nonzero result is remembered for shopNetSearch and shown
		// as DistrictDB's full area name; an id of 0 keeps the picker's text and leaves mAreaID
		// unchanged.
		private void typeCountyClick(final DIYCompositeModuleCtrl info) {
			new YXAreaView(OrderManageShopOnlineQueryActivity.this,
					new YXAreaView.AreaListener() {
						@Override
						public void onDateChange(String areaStr, int areaId) {
							if (areaId != 0) {
								mAreaID = areaId;
								areaStr = DistrictDB.getInstance()
										.getAreaFullNameByID(mAreaID);
							}
							info.getObj().setText(areaStr);
						}
					}, mAreaID, true);

		}
	};
	
	// Row views cached on each recycled list row so that getView avoids repeated findViewById
	// calls.
	class ViewHolder {
		private TextView shopNameTv;
		private TextView addressTv;
		private TextView shopTypeTv;
		private View line;
		private Button callBtn;
		private Button shopDetailBtn;
		private LinearLayout bottomLayout;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The stored value is one less than the clicked list position. getView expands only
			// the row whose adapter position equals it, so a click at list position 3 expands
			// adapter row 2.
			mSelectIndex = position - 1;
			mShopAdapter.notifyDataSetChanged();
			
		}
	};

	// Draws each found shop. Only the row at mSelectIndex shows its divider and its buttons for
	// ordering and shop details.
	private class QueryShopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mQueryShopAdapterInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mQueryShopAdapterInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderManageShopOnlineQueryActivity.this).inflate(
						R.layout.order_manage_shop_online_adapter_layout, null);
				holder = new ViewHolder();
				holder.shopNameTv = (TextView) convertView.findViewById(R.id.shop_name_tv);
				holder.addressTv = (TextView) convertView.findViewById(R.id.shop_address_tv);
				holder.shopTypeTv = (TextView) convertView.findViewById(R.id.shop_type_tv);
				holder.line = convertView.findViewById(R.id.line_tv);
				holder.callBtn = (Button) convertView.findViewById(R.id.call_btn);

				holder.shopDetailBtn = (Button) convertView.findViewById(R.id.shop_detail_btn);
				holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottom_layout);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The call button reads as a sales return or as an order, depending on isReturn.
			if (isReturn) {
				holder.callBtn.setText(R.string.sales_return);
            } else {
            	holder.callBtn.setText(R.string.ordermanage_shopinquiryactivity_have_call_order);
            }
			holder.shopNameTv.setText(mQueryShopAdapterInfos.get(position).getCustomerName());
			holder.addressTv.setText(mQueryShopAdapterInfos.get(position).getCustomerAddress());
			String defined = mQueryShopAdapterInfos.get(position).getDefined();
			// defined is a JSON array of {markId, value} objects. The length check skips null,
			// empty and "[]" strings. The shop tag is shown only when the "item1" entry's value is
			// "是".
			if(defined != null && defined.length() > 2) {
				String value = "";
				try {
					JSONArray ary = new JSONArray(defined);
					for(int i=0; i< ary.length(); i++) {
						JSONObject obj = ary.getJSONObject(i);
						if(obj.optString("markId").equals("item1")) {
							value = obj.optString("value");
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(value.equals("是")) {
					holder.shopTypeTv.setVisibility(View.VISIBLE);
					holder.shopTypeTv.setText("跟踪终端 ");
				} else {
					holder.shopTypeTv.setVisibility(View.GONE);
				}
			} else {
				holder.shopTypeTv.setVisibility(View.GONE);
			}
			
			// Listeners are set again on every getView with the final position, so a recycled row
			// acts on the shop it currently shows.
			holder.callBtn.setOnClickListener(new YXOnClickListener() {
				@Override
				public void onNewClick(View v) {
					int shopId = mQueryShopAdapterInfos.get(position).getId();
					// The order or return flow starts only when FranchiserDB allows ordering for
					// this shop id. Otherwise a toast says no franchiser can take the order.
					if(FranchiserDB.getInstance().isCanOrder(shopId)) {
						Intent intent = new Intent();
						if (isReturn) {
							intent.putExtra("Type", 2);

	                    } else {
	                    	intent.putExtra("Type", 3);
	                    }
	                    intent.putExtra("ShopId", shopId);
	                    intent.putExtra("renturn", isReturn);
	                    intent.setClass(OrderManageShopOnlineQueryActivity.this, CheckStoreGroupActivity.class);
	                    startActivity(intent);
					} else {
						new WarningView().toast(OrderManageShopOnlineQueryActivity.this,getResources().getString(R.string.ordermanage_shopinquiryactivity_cannot_find_agency_to_order));
					}
                   
				}
			});
			
			holder.shopDetailBtn.setOnClickListener(new YXOnClickListener() {
				
				@Override
				public void onNewClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ShopId", mQueryShopAdapterInfos.get(position).getId());
					intent.setClass(OrderManageShopOnlineQueryActivity.this, ShopDetailActivity.class);
					startActivity(intent);				
				}
			});
			
			if(mSelectIndex == position)
			{
				holder.line.setVisibility(View.VISIBLE);
				holder.bottomLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.line.setVisibility(View.GONE);
				holder.bottomLayout.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 门店查询结果
	 */
	private class QueryShopInformer implements Informer {

		@Override
		public void informer(int ack, AppType obj) throws IOException {
			if (ack == 1) {
				DnFormShopArray queryResult = (DnFormShopArray) obj;
				if (queryResult != null) {
					ArrayList<FormShop> queryList = queryResult
							.getQueryFormShopResultList();

					// An empty page only shows a "no shops" toast, which ends with the shop tag,
					// and leaves the current rows in place.
					if (queryList.size() == 0) {
						String hint =  getResources().getString(R.string.shopmanage_highleverqueryactivity_querynoshop) + SystemCodeDB.getInstance().getShopTag();
						
						new WarningView().toast(OrderManageShopOnlineQueryActivity.this, hint);
					} else {
						// show the shop list
						findViewById(R.id.linearlayout_list).setVisibility(
								View.VISIBLE);
						if (!bUpRefresh) {
							mQueryShopAdapterInfos.clear();
						}
						mQueryShopAdapterInfos.addAll(queryList);
						// A short page marks the end. With page size 100 and 37 rows returned,
						// toEnd(37) is called, and the next pull-up shows the "all data loaded"
						// toast instead of sending a request.
						if (queryList.size() < mPage.getPageSize()) {
							mPage.toEnd(queryList.size());
						}
						// The toast reports the total rows now listed across all loaded pages, not
						// just this page.
						new WarningView().toast(OrderManageShopOnlineQueryActivity.this, 
								"已加载门店" + mQueryShopAdapterInfos.size() + "家");
					}

				} else {
					
					if (queryResult == null) {
						String hint =  getResources().getString(R.string.shopmanage_highleverqueryactivity_querynoshop) 
					+ SystemCodeDB.getInstance().getShopTag();
						
						new WarningView().toast(OrderManageShopOnlineQueryActivity.this, hint);
					}
				}
				// Refresh and close the pull indicator for any successful reply, including an
				// empty one.
				mShopAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				new WarningView().toast(OrderManageShopOnlineQueryActivity.this, ack, null);
			}

			// cancel progress dialog
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				mProgressDialog = null;
			}
		}
	}

	// Starts a new search from the first page. It builds one {markId, value} object for every
	// field that has a control, and sends the request only if at least one field has non-empty
	// text.
	private void shopNetSearch() {
		mPage.toStart();
		boolean isHaveContent = false;
		bUpRefresh = false;
		mSearchInfo = new JSONArray();
		// The loop runs over mFormShopQueryInfos and reads mCompositCtlList at the same index,
		// relying on the two lists having the same order and length.
		for (int i = 0; i < mFormShopQueryInfos.size(); i++) {
			DIYCtrlData et = mCompositCtlList.get(i).getObj();
			if (et != null) {
				if (et.getText() != null && et.getText().length() > 0) {
					isHaveContent = true; 
				}
				try {
					JSONObject obj = new JSONObject();

					obj.put("markId", mFormShopQueryInfos.get(i));

					// 特殊控件处理
					String queryinfo = mFormShopQueryInfos.get(i);
					if (queryinfo.equals("channelId")) {
						// The channel value is the id at the spinner's index, read from the
						// parallel mChannelid list.
						obj.put("value", Integer.toString(mChannelid.get(et.getSelectIndex())));
					} else if (queryinfo.equals("countyId")) {
						// The county value is mAreaID, so it is "0" until an area with a nonzero
						// id has been picked.
						obj.put("value", Integer.toString(mAreaID));
					} else if (queryinfo.equals("kaId")) {
						int index = et.getSelectIndex();
						// Index 0 is the leading "nothing" item and is sent as "0". Index 3 sends
						// the id of mKaArray entry 2.
						if (index > 0) {
							obj.put("value", Integer.toString(mKaArray.get(index - 1).getId()));
						} else {
							obj.put("value", "0");
						}
					} else if (queryinfo.equals("policyId")) {
						int index = et.getSelectIndex();
						if (index > 0) {
							obj.put("value", Integer.toString(mPolicyArray.get(index - 1).getId()));
						} else {
							obj.put("value", "0");
						}
					} else {
						obj.put("value", et.getText());
					}
					mSearchInfo.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error stops the whole search, without a request or a toast.
					return;
				}
			}
		}
		if(!isHaveContent){
			new WarningView().toast(OrderManageShopOnlineQueryActivity.this, R.string.please_input_searchcondition);
		}
		else {
			mProgressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.querying));
			// The user can cancel the dialog, which stops the pending request through stopRequire.
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							QueryDefinedPageShopProtocol.getInstance().stopRequire();
						}
					});
			QueryDefinedPageShopProtocol.getInstance().start(mPage.getStart(),
					mPage.getEnd(), mShopRange, mSearchInfo, 
					new QueryShopInformer());// 请求服务器搜索数据
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the channel chooser result. A returned channel id is selected in the spinner,
		// and one not yet listed is first added to the spinner's items.
		switch (requestCode) {
			case SUBACTIVITY_CHOOSE_CHANNAL:
				if (data == null) {
					return;
				}
				Bundle extras = data.getExtras();
				if (resultCode == RESULT_OK && extras != null) {
					mCurId = extras.getInt("ChannelId");
					mCurName = extras.getString("ChannelName");

					// Channel id 0 puts the spinner back on the index of the last direct pick.
					if (mCurId == 0) {
						mChannelSpinner.setSelection(mCurIndex);
					} else if (mChannelid.contains(mCurId)) {
						mChannelSpinner.setSelection(mChannelid.indexOf(mCurId));
					} else {
						// A channel not yet listed is inserted before the trailing entry, which is
						// then re-added as the "all channels" label with id 0. Names [A, B, X]
						// with ids [1, 2, 5] and a chosen id 7 named C become [A, B, C, all] with
						// ids [1, 2, 7, 0], and index 2 is selected.
						mChannelname.remove(mChannelname.size() - 1);
						mChannelname.add(mCurName);
						mChannelname.add(getResources().getString(R.string.all_channels));

						mChannelid.remove(mChannelid.size() - 1);
						mChannelid.add(mCurId);
						mChannelid.add(0);

						mAdapter = new ArrayAdapter<String>(this,
								R.layout.common_spinner, mChannelname);
						mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						
						mChannelSpinner.setAdapter(mAdapter);
						mChannelSpinner.setPrompt(getResources().getString(R.string.please_select_channel));
						mChannelSpinner.setSelection(mChannelid.size() - 2, true);
					}
				}
				break;
			default:
				break;
		}
	}
	// Draws the franchiser choices from mFranshierArray, showing a selected mark when an entry's
	// flag is not 0.
	public class FranchiserAdapter extends BaseAdapter {
		private GroupContainer holder = null;

		private class GroupContainer {
			public TextView tv;
			public ImageView chooseImage;
		}

		@Override
		public int getCount() {
			return mFranshierArray.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mFranshierArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderManageShopOnlineQueryActivity.this).inflate(
														R.layout.common_second_select_listview_item, null);
				ImageView chooseImage = (ImageView) convertView
														.findViewById(R.id.image_is_select);
				TextView textView = (TextView) convertView.findViewById(R.id.text_commodityname);
				holder = new GroupContainer();
				holder.chooseImage = chooseImage;
				holder.tv = textView;

				convertView.setTag(holder);
			} else {
				holder = (GroupContainer) convertView.getTag();
			}
		 	
			String s = mFranshierArray.get(position).getName();
			holder.tv.setText(s);
			// A flag of 0 is drawn as unselected, and any other value as selected.
			if(mFranshierArray.get(position).getFlag()==0) {
				holder.chooseImage.setImageResource(R.drawable.imageview_multi_unsel);
			} else {
				holder.chooseImage.setImageResource(R.drawable.imageview_multi_sel);
			}
			return convertView;
		}
	}
}

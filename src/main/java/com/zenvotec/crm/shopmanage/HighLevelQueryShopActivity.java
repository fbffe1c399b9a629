/*
 * Builds a shop search form from the configured query fields and runs the search against the local
 * shop table or through a server query, depending on the right code passed in. onCreate keeps the
 * usable mark ids and assigns view ids, and createCtrols renders one control per field, storing it
 * in mCompositCtlList at the same index as its mark id in mFormShopQueryInfos; the search methods
 * rely on that match. Local search builds an SQL selection, network search a JSON condition array
 * whose informer fills a paged list or opens a result screen. In tab-page mode, results stay here
 * and non-local shops can be added.
 */
package com.zenvotec.crm.shopmanage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.KACodeDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.routemanage.PickRouteShopActivity;
import com.zenvotec.crm.views.DialogView;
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
import com.zenvotec.crm.visit.DnAddShopToLocalAck;
import com.zenvotec.crm.visit.ShopDetailActivity;
import com.zenvotec.crm.visit.UpAddShopToLocalProtocol;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.visit.VisitSchemeInfo;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.crm.visit.definescheme.DefineSchemeActivity;
import com.zenvotec.crm.visit.definescheme.FormSchemeDB;
import com.zenvotec.crm.visit.definescheme.FormSchemeInfo;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the advanced shop search; its state sits in the fields below, which the search,
 * paging and add-shop flows share.
 */
public class HighLevelQueryShopActivity extends UniversalUIActivity
{	
	/**
	 * One entry per displayed query field, in the same order as mFormShopQueryInfos; each holds
	 * the field type, generated view ids and, after createCtrols, the input control (getObj) that
	 * the search methods read by index.
	 */
	ArrayList<DIYCompositeModuleCtrl> mCompositCtlList = new ArrayList<DIYCompositeModuleCtrl>();	
	/**
	 * Franchisers shown in the expandable picker; tapping an item flips its flag between 0
	 * (unselected) and 1 (selected).
	 */
	ArrayList<FormFranchiser> mFranshierArray = new ArrayList<FormFranchiser>();
	/**
	 * Request code for ChooseChannelActivity, matched in onActivityResult to update the channel
	 * spinner.
	 */
	private static final int SUBACTIVITY_CHOOSE_CHANNAL		= 0;
	private Spinner mChannelSpinner;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Channel names for the channel spinner, parallel to mChannelid by index; selecting the last
	 * entry opens ChooseChannelActivity, and onActivityResult inserts newly chosen channels just
	 * before it.
	 */
	private ArrayList<String> mChannelname = new ArrayList<String>();
	/**
	 * Channel ids parallel to mChannelname; both searches look up the id at the spinner's selected
	 * index.
	 */
	private ArrayList<Integer> mChannelid = new ArrayList<Integer>();
	private BaseAdapter mFranchiserAdapter;
	private String selectStr = "";
    private ArrayList<FormUserCode> mPolicyArray = new ArrayList<FormUserCode>();
    protected ArrayList<FormKACode> mKaArray = new ArrayList<FormKACode>();
	/**
	 * Shop field definitions, used to decide which query mark ids can be shown and which control
	 * type each gets.
	 */
	protected ArrayList<ShopSchemeDefineInfo> mFieldDefInfos;
	private boolean mIsTempVisit;
    private String mRightCode;
    /**
     * Mark ids of the query fields kept by the filter in onCreate; their order fixes the order of
     * the controls and of the search conditions.
     */
    protected ArrayList<String> mFormShopQueryInfos;
    private boolean mIsRouteShopHighLevelSearch = false;//是否从线路门店高级查询进入的
    private boolean mIsModifyRouteFlag = false; //是否修改状态的线路
    private String mShopIds = "";
    private int mRouteId ;
    private String mCode = "";
    private String mName = "";
    /**
     * Whether the form card is expanded in tab-page mode; starts true and is flipped by the header
     * toggle built in createCtrols.
     */
    private boolean bShowDown = true;
    private ScrollView mSv;
	/**
	 * Current channel id, index and name from the channel spinner or the channel chooser; saved
	 * and restored with the instance state.
	 */
	private int mCurId;
	private int mCurIndex;
	private String mCurName;
	/**
	 * Selected area id: starts from the GPS province, city and district, is replaced by the area
	 * picker and is sent as the countyId value; while it is 0, setEditValue may fill it from the
	 * last saved query.
	 */
	private int mAreaID;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mQueryResultLv;
	/**
	 * Rows of the tab-page result list; refilled by a local search or filled page by page by
	 * QueryShopInformer.
	 */
	private ArrayList<FormShop> mQueryShopAdapterInfos;
	private QueryShopAdapter mShopAdapter;
	/**
	 * Adapter position of the row whose add button was tapped; openAddShopDialog and
	 * upLocalInformer read the shop at this index.
	 */
	private int mSelIndex;
	/**
	 * Paging window for the server query; onCreate sets 100 rows per page, pull-up moves to the
	 * next page, and a short page marks the end.
	 */
	private PageUtil mPage = new PageUtil();
	/**
	 * True while a pull-up load is running, so QueryShopInformer appends rows instead of replacing
	 * them.
	 */
	private boolean bUpRefresh = false;
	private Dialog mProgressDialog;
	/**
	 * Shop range sent with the server query; set in shopSearch from the visit or form scheme, or
	 * to 3 for the M_D_MDGL right code.
	 */
	private int mShopRange;
	/**
	 * JSON conditions built by shopNetSearch and sent again unchanged by the pull-down and pull-up
	 * paging requests.
	 */
	private JSONArray mSearchInfo;
	/**
	 * When true, the form and a pull-to-refresh result list share this screen; when false, results
	 * open in HighLeverQueryResultActivity and a bottom query button is shown.
	 */
	private boolean bTabPage;
	/**
	 * Collects 'markId,value;' pieces during shopNetSearch; stored in PrefsSys so the next opening
	 * can prefill the form.
	 */
	private String mHighQueryResult = "";
	private List<String> mDisplayAry;
	private Spinner spinner_display;
	/**
	 * Display filter sent with paged queries; the display spinner maps positions 0, 1, 2 to 3, 1,
	 * 2, so the default 3 matches its first item.
	 */
	private int mDisplaySelect = 3;
	private boolean mIsShowDisplay;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The page size is set before any paged request, because QueryShopInformer compares each
		// result count with it to detect the last page.
		mPage.setPageSize(100);
		// Launch options: temp-visit mode, entry from route shop selection, the display spinner,
		// the already chosen shop ids and route data for returning to PickRouteShopActivity, and
		// the right code that picks local or server search.
		mIsTempVisit = getIntent().getBooleanExtra("IsTempVisit", false);
		mIsRouteShopHighLevelSearch = getIntent().getBooleanExtra("mIsRouteShopHighLevelSearch", false);
		mIsShowDisplay = getIntent().getBooleanExtra("isShowDisplay", false);
		mShopIds = getIntent().getStringExtra("mShopIds");
		mRouteId = getIntent().getIntExtra("mRouteId", 0);
		mIsModifyRouteFlag = getIntent().getBooleanExtra("mIsModifyRouteFlag", false);
		mCode = getIntent().getStringExtra("RouteCode");
		mName = getIntent().getStringExtra("RouteName");
        mRightCode = getIntent().getStringExtra("RightCode");
        bTabPage = getIntent().getBooleanExtra("TabPage", false);
        
		// The title stays empty in tab-page mode and is the high-level-search string otherwise.
		String title = "";
		if(!bTabPage)
		{
			title = getResources().getString(R.string.high_level_search);
		}
		
		initLayoutAndTitle(R.layout.common_selfdefineactivity, title, "",
				new YXOnClickListener()
				{
					// Title-bar back action: when this screen was entered from route shop
					// selection, it reopens PickRouteShopActivity with the route state it received
					// and the high-level flag cleared, then finishes in every case.
					public void onNewClick(View v)
					{
						if (mIsRouteShopHighLevelSearch)
						{
							Intent intent = new Intent();
							intent.putExtra("mShopIds", mShopIds);//已经选择过的门店id
							intent.putExtra("mIsRouteShopHighLevelSearch", false);
							intent.putExtra("mRouteId", mRouteId == -1?-1:mRouteId);
							intent.putExtra("RouteCode", mCode);
							intent.putExtra("RouteName", mName);
							intent.putExtra("mIsModifyRouteFlag", mIsModifyRouteFlag);
							intent.setClass(HighLevelQueryShopActivity.this, PickRouteShopActivity.class);
							startActivity(intent);
						}
						finish();
					}
				}, null);
		if(!bTabPage)
		{
			// Only the stand-alone screen gets the bottom query button; tab-page mode adds its own
			// search button inside createCtrols.
			initBottomButton(0, null, 0, null, 0, null, R.string.query, new YXOnClickListener()
			{
				public void onNewClick(View v)
				{
					shopSearch();
				}
			}, 0, null);
		}
		
		// Definitions load first because getShopSchemeDefineItem, called in the loop below, looks
		// mark ids up in them.
		mFieldDefInfos = ShopSchemeDB.getInstance().getShopModuleData();
        ArrayList<String> formShopQueryInfos = ShopQuerySchemeDB.getInstance().getShopQuerySchemeData();
        mFormShopQueryInfos = new ArrayList<String>();
        // Keeps only mark ids that are not photoId, have a definition and whose definition is not
        // marked defined (isDefined 1); a photoId entry or an unknown id is dropped. Every kept id
        // therefore has a definition, so initCompositeCtlID builds exactly one control entry for
        // each.
        for(int i=0; i<formShopQueryInfos.size(); i++)
        {
            ShopSchemeDefineInfo info = getShopSchemeDefineItem(formShopQueryInfos.get(i));
            if(info != null)
            {
                mFormShopQueryInfos.add(formShopQueryInfos.get(i));
            }
        }
        
		// Views are bound before createCtrols, which adds the form to mSv and, in tab-page mode,
		// before initPullRefreshView.
		findViews();
		
        mDisplayAry = Arrays.asList(getResources().getStringArray(R.array.spiner_display));
        
		// Channel lists are filled before createCtrols, because setItemArgs builds the channel
		// spinner items from mChannelname.
		ChannelDB.getInstance().setChannelName(this, mChannelname, mChannelid);
		
		// The GPS location gives the default area for the District field; when the lookup yields
		// 0, the field starts without an area name.
		String province = GpsBaidu.getInstance().getLocationProvince();
        String city = GpsBaidu.getInstance().getLocationCity();
        String district = GpsBaidu.getInstance().getLocationDistrict();    
        mAreaID = DistrictDB.getInstance().getAreaIdByName(province, city, district);
        // Ids are assigned before createCtrols, which reads mCompositCtlList by index and stores
        // each created control back into it.
        initCompositeCtlID();
        createCtrols();
        
		// The result list exists only in tab-page mode; initPullRefreshView also sets
		// mQueryResultLv, so it runs before the adapter and click listener are attached.
		if(bTabPage)
		{
			mQueryShopAdapterInfos = new ArrayList<FormShop>();
			
			initPullRefreshView();
			
			mShopAdapter = new QueryShopAdapter();
			mQueryResultLv.setAdapter(mShopAdapter);
			mQueryResultLv.setOnItemClickListener(itemClickListener);
		}
	}
	
	/**
	 * 门店查询结果列表下拉刷新初始化
	 */
	private void initPullRefreshView()
	{
		mPullRefreshListView.setPullUpLabel("滑动加载更多");
		mPullRefreshListView.setPullUpReleaseLabel("释放加载更多");
		// Pull-down restarts at the first page with a new PageUtil and resends the last
		// mShopRange, mSearchInfo and mDisplaySelect; bUpRefresh false makes the informer replace
		// the list.
		mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			public void onRefresh() 
			{
				bUpRefresh = false;
				mPage = new PageUtil();
				QueryDefinedPageShopProtocol.getInstance().start(mPage.getStart(), mPage.getEnd(),
																 mShopRange, mSearchInfo, mDisplaySelect,new QueryShopInformer());
			}
			
		});
		// Pull-up requests the next page while more remain; once the end is reached no request is
		// sent, so this branch closes the refresh indicator itself after the toast.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			public void onRefresh() 
			{
				bUpRefresh = true;
				if(!mPage.getIsEnd())
				{
					mPage.nextPage();
					QueryDefinedPageShopProtocol.getInstance().start(mPage.getStart(), mPage.getEnd(),
							 														 mShopRange, mSearchInfo, mDisplaySelect,new QueryShopInformer());
				}
				else
				{
					new WarningView().toast(HighLevelQueryShopActivity.this, "所有数据已下发");
					mShopAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
			
		});
		mQueryResultLv = mPullRefreshListView.getRefreshableView();
	}
	
	/**
	 * Shared click handler for picker rows: finds the control entry whose layout id equals the
	 * clicked view's id and opens the picker for its type. Time, Date, DateTime and District are
	 * handled; other types do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{	
			int id = v.getId();
			for(int i = 0; i < mCompositCtlList.size(); i++)
			{
				DIYCompositeModuleCtrl info = mCompositCtlList.get(i);
				if(info.getLayoutID() == id)
				{
					String type = info.getType();
					
					if(type.equals("Time"))
					{
						typeTimeClick(info);
					}
					else if(type.equals("Date"))
					{
						typeDateClick(info);
					}
					else if(type.equals("DateTime"))
					{
						typeDateTimeClick(info);
					}
					else if(type.equals("District"))
					{
						typeCountyClick(info);
					}
				}		
			}				
		}
		private void typeDateClick(final DIYCompositeModuleCtrl info)
		{
			String date = info.getObj().getText();
			int year,month,day;
			
			// A non-empty value is parsed with GpsUtils.getCurDateBytes to seed the picker; an
			// empty field starts from the current date.
			if(date != null && date.length() > 0)
			{
				int[] curDate = GpsUtils.getCurDateBytes(date);
				
				year = curDate[0];
				month = curDate[1];
				day = curDate[2];
			}
			else
			{
				int[] curDate = GpsUtils.getCurDateBytes();
				
				year = curDate[0];
				month = curDate[1];
				day = curDate[2];
			}
			
			// The picker receives the month minus one, and the chosen date is written back
			// zero-padded in yyyy-MM-dd form.
			new  YXDateView(
					HighLevelQueryShopActivity.this, 
					new YXDateView.DateListener()
					{
						public void onDateChange(int year,int month,int day)
						{
							String temp = String.format("%04d-%02d-%02d",year,month,day);
							info.getObj().setText(temp);
						}
					}, 
					year,
					month - 1,
					day, 0).show();
		}
		private void typeTimeClick(final DIYCompositeModuleCtrl info)
		{
			String time = info.getObj().getText();
			int minute,second;
			
			// A non-empty HH:mm value is split on ':' and its two parts seed the picker; an empty
			// field uses the current time from GpsUtils.getDTime.
			if(time != null && time.length() > 0)
			{
				String timearray[] = GpsUtils.stringToArray(time, ":");
				minute = GpsUtils.strToInt(timearray[0]);
				second = GpsUtils.strToInt(timearray[1]);
			}
			else
			{			
				String timearray[] = GpsUtils.stringToArray(GpsUtils.getDTime(), ":");
				minute = GpsUtils.strToInt(timearray[0]);
				second = GpsUtils.strToInt(timearray[1]);
			}
									
			new  YXTimeView(HighLevelQueryShopActivity.this,
					new YXTimeView.TimeListener()
					{
						public void onTimeChange(int hour,int minute)
						{
							// DecimalFormat "00" pads each part to two digits, so 9 and 5 become
							// "09:05".
							String parten = "00"; 
							DecimalFormat decimal = new DecimalFormat(parten); 
							String str = decimal.format(hour) + ":" + decimal.format(minute);
							
							info.getObj().setText(str);
						}
					},minute,second);
		}
		private void typeDateTimeClick(final DIYCompositeModuleCtrl info)
		{
			int year,month,day,hour,minute;
			String strEndTime = info.getObj().getText();
			
			// The field shows yyyy-MM-dd HH:mm, so ":00" is appended to form the full date-time
			// that getDateTimeBytes parses; an empty field uses the current date-time for every
			// part.
			if(strEndTime != null && strEndTime.length() > 0)
			{
				strEndTime = strEndTime + ":00";
			}
			
			if(strEndTime == null || strEndTime.length() == 0)
			{
				year = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[0];
			}
			else
			{
				year = GpsUtils.getDateTimeBytes(strEndTime)[0];
			}
			
			// As in the date picker, the month is passed minus one.
			if(strEndTime == null || strEndTime.length() == 0)
			{
				month = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[1] - 1;
			}
			else
			{
				month = GpsUtils.getDateTimeBytes(strEndTime)[1] - 1;
			}
			
			if(strEndTime == null || strEndTime.length() == 0)
			{
				day = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[2];
			}
			else
			{
				day = GpsUtils.getDateTimeBytes(strEndTime)[2];
			}
			
			if(strEndTime == null || strEndTime.length() == 0)
			{
				hour = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[3];
			}
			else
			{
				hour = GpsUtils.getDateTimeBytes(strEndTime)[3];
			}
			
			if(strEndTime == null || strEndTime.length() == 0)
			{
				minute = GpsUtils.getDateTimeBytes(GpsUtils.getDateTime())[4];
			}
			else
			{
				minute = GpsUtils.getDateTimeBytes(strEndTime)[4];
			}
			
			new YXDateTimeView(HighLevelQueryShopActivity.this,
					new YXDateTimeView.DateTimeListener()
					{
						public void onDateTimeChange(int year,int month,int day ,int hour,int minute)
						{
							// The result is formatted with ":00" seconds and cut to its first 16
							// characters, yyyy-MM-dd HH:mm, the same form this method reads back.
							String str = String.format("%04d-%02d-%02d %02d:%02d:00",year,month,day,hour,minute);
							info.getObj().setText(str.substring(0,16));
						}
					},year,month,day,hour,minute);
		}
		private void typeCountyClick(final DIYCompositeModuleCtrl info)
		{
			// The area picker opens at mAreaID. A nonzero pick replaces mAreaID, which both
			// searches send, and shows the area's full name. A pick of 0 keeps mAreaID and shows
			// the text returned by the picker.
			new YXAreaView(HighLevelQueryShopActivity.this, new YXAreaView.AreaListener()
			{
				public void onDateChange(String areaStr, int areaId)
				{			
					if(areaId != 0)
					{
						mAreaID = areaId;
						areaStr = DistrictDB.getInstance().getAreaFullNameByID(mAreaID);
					}
					info.getObj().setText(areaStr);
					
				}
			}, mAreaID,true);
		}
	};
	
	private void findViews()
	{
		mSv = (ScrollView) findViewById(R.id.sv_view);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_result);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Cancels a progress dialog left open by a pending request so it does not outlive the
		// activity.
		if (mProgressDialog != null)
        {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
	}
	
	private void initCompositeCtlID()
	{
	    // Each field takes two consecutive ids from baseid and an other-control id stepping by 2
	    // from 20000: the first field gets layout 1, item 2 and other 20000, the second 3, 4 and
	    // 20002. clickListener matches clicked views against the layout id.
	    int baseid = 1;
	    int otherCtlId = 20000;
        for(int i=0; i< mFormShopQueryInfos.size(); i++)
        {
            String markId = mFormShopQueryInfos.get(i);
            
            for(int j=0; j< mFieldDefInfos.size(); j++)
            {
                // The break keeps one entry per mark id even if several definitions share it, so
                // entries stay aligned with mFormShopQueryInfos.
                if(markId.equals(mFieldDefInfos.get(j).getMarkId()))
                {
                    ShopSchemeDefineInfo modelTypeInfo = mFieldDefInfos.get(j);
                    DIYCompositeModuleCtrl itemIDInfo = new DIYCompositeModuleCtrl();
                    itemIDInfo.setType(modelTypeInfo.getType());
                    itemIDInfo.setLayoutID(baseid++);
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
	 * Returns the first definition whose mark id matches, or null when the id is photoId, has no
	 * definition, or its definition has isDefined equal to 1.
	 */
	private ShopSchemeDefineInfo getShopSchemeDefineItem(String markId)
    {
        if(markId.equals("photoId"))
        {
            return null;
        }
        else
        {
            for(int j=0; j< mFieldDefInfos.size(); j++)
            {
                if(markId.equals(mFieldDefInfos.get(j).getMarkId()))
                {
                    ShopSchemeDefineInfo modelTypeInfo = mFieldDefInfos.get(j);
                    if(modelTypeInfo.getIsDefined() == 1)
                    {
                        modelTypeInfo = null;
                    }
                    return modelTypeInfo;
                }
            }
        }
        
        return null;
    }
	
	private void createCtrols()
	{				
		// Builds the form: an outer vertical layout holding a rounded card with one row per query
		// field, plus optional display spinner, franchiser picker and tab-page toggle. The result
		// goes into the scroll view and is then prefilled from the saved query.
		LinearLayout wholeLayout = new LinearLayout(this);
		wholeLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams wholeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		wholeLayout.setLayoutParams(wholeParams);
				
		final LinearLayout whitecornerLayout = new LinearLayout(this);
		whitecornerLayout.setOrientation(LinearLayout.VERTICAL);		
		LinearLayout.LayoutParams whitecornerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		whitecornerParams.setMargins(GpsUtils.dip2px(10), GpsUtils.dip2px(10), GpsUtils.dip2px(10), GpsUtils.dip2px(0));
		whitecornerLayout.setLayoutParams(whitecornerParams);	
		whitecornerLayout.setBackgroundResource(R.drawable.corners_bg);
		whitecornerLayout.setPadding(GpsUtils.dip2px(2), GpsUtils.dip2px(5), GpsUtils.dip2px(2), GpsUtils.dip2px(5));		
		wholeLayout.addView(whitecornerLayout);	
		
		DIYLinearLayout diyLayout;
		DIYRelativeLayout relativeLayout = null;
		boolean isHasFranchiser = false;
		// Index i addresses both mFormShopQueryInfos and mCompositCtlList; each field starts with
		// a new horizontal row, which some types replace with a vertical one.
		for (int i = 0; i < mFormShopQueryInfos.size(); i++)
		{
			diyLayout = new DIYLinearLayout(this, LinearLayout.HORIZONTAL);
			
			ShopSchemeDefineInfo shopSchemeInfo = getShopSchemeDefineItem(mFormShopQueryInfos.get(i));
			if(shopSchemeInfo != null)
			{
				DIYCompositeModuleCtrl idInfo = mCompositCtlList.get(i);
				diyLayout.setGravity(Gravity.CENTER_VERTICAL);
				int isDefine = shopSchemeInfo.getIsDefined();
				String type = shopSchemeInfo.getType();
				DIYFieldInfo itemInfo = new DIYFieldInfo();
	            itemInfo.setArgs(shopSchemeInfo.getArgs());
	            itemInfo.setMarkID(shopSchemeInfo.getMarkId());
	            itemInfo.setName(shopSchemeInfo.getName());
				itemInfo.setType(type);		           	  			
				
				// For built-in fields (isDefined 0), the mark id decides the control type instead
				// of the definition: text fields get length limits, channel, policy and KA get
				// spinner items, countyId a district picker. The new type is also stored in the
				// control entry, which clickListener checks.
				if(isDefine == 0)
				{
				    String markId = shopSchemeInfo.getMarkId();
                    if(markId.equals("street") || markId.equals("linkMan") || markId.equals("customerName") || markId.equals("customerCode"))
                    {
                        type = "TextBox";
                        setMaxLen(itemInfo, markId);
                    }
                    else if(markId.equals("linkMobile"))
                    { 
                        type = "Telephone";
                        setMaxLen(itemInfo, markId);
                    }
                    else if(markId.equals("postcode"))
                    {
                        type = "Number";
                        setMaxLen(itemInfo, markId);
                    }
                    else if(markId.equals("channelId") || markId.equals("policyId") || markId.equals("kaId"))
                    {
                        type = "ComboBox";
                        setItemArgs(itemInfo,markId);
                    }
                    else if(markId.equals("countyId"))
                    {
                        type = "District";
                    }
                    else if(markId.equals("customerAddress"))
                    {
                        type = "TextBox";
                        setMaxLen(itemInfo, markId);
                    }
                    else if(markId.equals("franchiser"))
                    {
                        // ShopFranchiser matches none of the control branches below, so it creates
                        // no row; the franchiser picker is appended after the loop instead.
                        type = "ShopFranchiser";
                        isHasFranchiser = true;
                    }
				    
				    idInfo.setType(type);                    
                    itemInfo.setType(type);
				}
				
				// A field without a type adds no row and leaves its entry without a control.
				if(type == null || type.length() ==0)
				{
					continue;
				}
				
				diyLayout.setLayoutID(idInfo.getLayoutID());

				DIYCtrlData diyCtrlData = null;

				if (type.equals("TextBox") || type.equals("Email")
						|| type.equals("Number")  || type.equals("Telephone"))
				{
					String value = null;
									
					diyCtrlData = diyLayout.createCtrl(itemInfo,idInfo,value);

				}
                else if (type.equals("Date") || type.equals("DateTime")
                        || type.equals("Time")|| type.equals("District"))
                {
                    String value = null;
                    if(mAreaID > 0)
                    {
                        if(type.equals("District"))
                        {
                            value = DistrictDB.getInstance().getAreaFullNameByID(mAreaID);
                        }
                    }
                    
                    diyCtrlData = diyLayout.createCtrl(itemInfo,idInfo,value);
                    diyLayout.getDIYLinearLayout().setOnClickListener(clickListener);
                }
				else if (type.equals("Lable"))
				{
					diyCtrlData = diyLayout.createCtrl(itemInfo,idInfo, null);
				}				
				else if(type.equals("MultiLine"))				
				{
					// Replacing the row drops its layout id, so the new vertical row sets it
					// again.
					diyLayout = new DIYLinearLayout(this, LinearLayout.VERTICAL);
					diyLayout.setLayoutID(idInfo.getLayoutID());
					String value = null;
					diyCtrlData = diyLayout.createCtrl(itemInfo, idInfo, value);
				}
				else if (type.equals("ComboBox"))
				{
					// Spinners sit in a relative layout kept in relativeLayout, which the add step
					// below attaches to the card.
					relativeLayout = new DIYRelativeLayout(this);
					
					relativeLayout.getDIYRelativeLayout().setOnClickListener(clickListener);
					relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
					diyCtrlData = relativeLayout.createCtrl(itemInfo, idInfo,null);				
					relativeLayout.setLayoutID(idInfo.getLayoutID());					
					
					setSpinnerListener(diyCtrlData,shopSchemeInfo.getMarkId());
				}												
				else if(type.equals("CheckBox"))
				{
					diyLayout = new DIYLinearLayout(this, LinearLayout.VERTICAL);
					diyCtrlData = diyLayout.createCtrl(itemInfo,idInfo,null);
				}
				else if (type.equals("RadioBox"))
				{
					diyLayout = new DIYLinearLayout(this, LinearLayout.VERTICAL);
					diyCtrlData = diyLayout.createCtrl(itemInfo,idInfo,null);					
				}
				
                // A row is added only when a control was created: it gets an input or select hint,
                // and it is stored in entry i for the search methods.
                if(diyCtrlData != null)
				{
                    diyCtrlData.setHint(getResources().getString(R.string.please_input));
                    if(type.equals("ComboBox"))
                    {
                        diyCtrlData.setHint(getResources().getString(R.string.please_select));
                    }
					mCompositCtlList.get(i).setObj(diyCtrlData);
					// ComboBox rows come from relativeLayout; other types come from the current
					// linear row.
					if (type.equals("ShopAddress") || type.equals("ComboBox"))
					{
						whitecornerLayout.addView(relativeLayout.getDIYRelativeLayout());
					}
					else
					{
						LinearLayout linearLayout = diyLayout.getDIYLinearLayout();
						whitecornerLayout.addView(linearLayout);
					}
					
					// The field the query scheme marks as last gets no divider; each other row is
					// followed by a line of height 1 in the frame colour with 5 dp vertical
					// margins.
					if(ShopQuerySchemeDB.getInstance().isHighQueryLastCtrl(shopSchemeInfo.getMarkId()))
    				{
    					continue;
    				}
					diyLayout = new DIYLinearLayout(this, LinearLayout.HORIZONTAL);	
					DIYCtrlData ctlLine = new DIYCtrlData(this, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
					ctlLine.setHeight(1);
					ctlLine.setBackgroundResource(R.color.frame_color);
					ctlLine.setMargins(0, GpsUtils.dip2px(5), 0, GpsUtils.dip2px(5));
					ctlLine.setParams();					
					diyLayout.addCtlItem(ctlLine);
					whitecornerLayout.addView(diyLayout.getDIYLinearLayout());
				}
			}		
		}
		
		// With isShowDisplay, a divider and the display spinner are appended; its selection sets
		// mDisplaySelect for paged queries.
		if(mIsShowDisplay)
		{
    		diyLayout = new DIYLinearLayout(this, LinearLayout.HORIZONTAL);	
            DIYCtrlData ctlLine = new DIYCtrlData(this, DIYCtrlType.CTL_TEXTVIEW_TYPE, DIYCtrlParamsType.l_fw);
            ctlLine.setHeight(1);
            ctlLine.setBackgroundResource(R.color.frame_color);
            ctlLine.setMargins(0, GpsUtils.dip2px(5), 0, GpsUtils.dip2px(5));
            ctlLine.setParams();                    
            diyLayout.addCtlItem(ctlLine);
            whitecornerLayout.addView(diyLayout.getDIYLinearLayout());
		      
    		LayoutInflater lInflaterDisplay = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View v_display = lInflaterDisplay.inflate(R.layout.spinner_display_layout,null,false);
    		spinner_display = (Spinner)v_display.findViewById(R.id.spinner_display);
    		ArrayAdapter<String> adapterDisplay = new ArrayAdapter<String>(HighLevelQueryShopActivity.this, 
    			     R.layout.common_spinner, mDisplayAry);
    		adapterDisplay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		spinner_display.setAdapter(adapterDisplay);
    		spinner_display.setSelection(0);
    		spinner_display.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    		{
    
    			@Override
    			public void onItemSelected(AdapterView<?> parent, View view,
    					int position, long id)
    			{
    				// Positions map 0 to 3, 1 to 1 and 2 to 2; any other position keeps the
    				// previous value.
    				switch(position)
    				{
    					case 0:
    						mDisplaySelect = 3;
    						break;
    					case 1:
    						mDisplaySelect = 1;
    						break;
    					case 2:
    						mDisplaySelect = 2;
    						break;
    				}
    			}
    			@Override
    			public void onNothingSelected(AdapterView<?> parent)
    			{
    				
    			}});
    		whitecornerLayout.addView(v_display);
		}
		
		if(isHasFranchiser)
		{
			// The franchiser picker is added to the outer layout below the card; tapping its
			// header shows or hides the list and swaps the arrow icon.
			LayoutInflater lInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = lInflater.inflate(R.layout.shopmanage_opershopactivity_franshierchoose,null,false);
			final ListView listview = (ListView) v.findViewById(R.id.listview_franshier);	
			View chooseview = v.findViewById(R.id.relativelayout_down_franshier);
			final ImageView image = (ImageView)v.findViewById(R.id.image_image);
			chooseview.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(listview.isShown())
					{
						listview.setVisibility(View.GONE);
						image.setImageResource(R.drawable.imageview_expandlist_collpase);
					}
					else
					{
						listview.setVisibility(View.VISIBLE);
						image.setImageResource(R.drawable.imageview_expandlist_expand);
					}
				}
			});
			
			mFranshierArray = FranchiserDB.getInstance().getFranshier();
			mFranchiserAdapter = new FranchiserAdapter();
			listview.setAdapter(mFranchiserAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3)
				{
					FormFranchiser form = mFranshierArray.get(arg2);
					int flag = form.getFlag();
					// A flag of 0 becomes 1 and any other value becomes 0; the adapter then
					// redraws the tick images.
					if(flag == 0)
					{
						form.setFlag(1);
					}
					else
					{
						form.setFlag(0);
					}
					mFranchiserAdapter.notifyDataSetChanged();
				}
				
			});
			
			wholeLayout.addView(v);
		}
		
		if(bTabPage)
		{
			// In tab-page mode, a header row hides or shows the card and the search button
			// together and records the state in bShowDown; its button runs the same shopSearch as
			// the bottom button.
			LayoutInflater downIconInflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View downIconView = downIconInflate.inflate(R.layout.shop_down_arrow_layout,null,false);
			LinearLayout downLayout = (LinearLayout)downIconView.findViewById(R.id.down_layout);
			final Button searchBtn = (Button)downIconView.findViewById(R.id.button_search);
			final ImageView downIv = (ImageView)downIconView.findViewById(R.id.down_iv);
			downLayout.setOnClickListener(new YXOnClickListener()
			{
				public void onNewClick(View v)
				{
					if(bShowDown)
					{
						downIv.setImageResource(R.drawable.imageview_expandlist_expand);
						searchBtn.setVisibility(View.GONE);
						whitecornerLayout.setVisibility(View.GONE);
						bShowDown = false;
					}
					else
					{
						downIv.setImageResource(R.drawable.imageview_expandlist_collpase);
						whitecornerLayout.setVisibility(View.VISIBLE);
						searchBtn.setVisibility(View.VISIBLE);
						bShowDown = true;
					}
				}
			});
			searchBtn.setOnClickListener(new YXOnClickListener()
			{
				public void onNewClick(View v)
				{
					shopSearch();
				}
			});
			wholeLayout.addView(downIconView);
		}
		
		// Prefill runs after all controls exist, because setEditValue writes into the stored
		// controls.
		mSv.addView(wholeLayout);
		setQueryRecordValue();
	}
	
	private void setSpinnerListener(DIYCtrlData diyCtrlData,final String markId)
	{
		// Only channel, KA and policy spinners get this listener; the channel spinner is also kept
		// in mChannelSpinner so onActivityResult can change its items and selection.
		if(markId.equals("channelId") || markId.equals("kaId") || markId.equals("policyId"))
		{
			Spinner spinner = (Spinner)diyCtrlData.getCtlObj();
			if(markId.equals("channelId"))
			{
				mChannelSpinner = (Spinner)diyCtrlData.getCtlObj();
			}
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					TextView tv = (TextView) arg1;  
					
					// The first item is drawn in gray with the please-select text; the view is
					// checked for null before it is changed.
					if(arg2 == 0)  
			        {  
						if(tv !=null)  
						{  
							tv.setTextColor(getResources().getColor(R.color.gray_background));  
							tv.setText(getResources().getString(R.string.please_select));  
						}  
			        }
					
					// On the channel spinner, the last entry opens ChooseChannelActivity instead
					// of being used; any other pick records its index, id and name, and
					// onActivityResult returns to that index when the chooser gives back id 0.
					if(markId.equals("channelId"))
					{
						if(arg2 == mChannelname.size() - 1)
						{	
							Intent intent = new Intent();
							intent.setClass(HighLevelQueryShopActivity.this, ChooseChannelActivity.class);
							startActivityForResult(intent, SUBACTIVITY_CHOOSE_CHANNAL);
						}
						else
						{
							mCurIndex = arg2;
							mCurId = mChannelid.get(arg2);
							mCurName = mChannelname.get(arg2);
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
					
				}});
		}
	}
	
	private void setItemArgs(DIYFieldInfo itemInfo,String markId)
	{
		// Spinner items are stored as {"item": [...]} in the field's args. The policy and KA lists
		// begin with a "nothing" entry before the names from their tables, so spinner index n maps
		// to list element n-1.
		if(markId.equals("policyId"))
		{
			// Kept in a field so both searches can turn a selected index back into a policy id.
			mPolicyArray = UserCodeDB.getInstance().getUserCode("ShopGrade");
			JSONArray text = new JSONArray();
			
			text.put(getResources().getString(R.string.nothing));
			
			JSONObject obj = new JSONObject();
			int size = mPolicyArray.size();
			for(int i =0; i < size; i++)
			{
				text.put(mPolicyArray.get(i).getName());
			}
			try
			{
				obj.put("item",text);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			itemInfo.setArgs(obj.toString());
		}
		else if(markId.equals("channelId"))
		{
			// Channel items are mChannelname as is, so spinner indexes equal indexes into
			// mChannelid.
			JSONArray text = new JSONArray();
			
			JSONObject obj = new JSONObject();
			
			int size = mChannelname.size();
			
			for(int i =0; i < size; i++)
			{
				text.put(mChannelname.get(i));
			}
			try
			{
				obj.put("item",text);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			itemInfo.setArgs(obj.toString());
		}
		else if(markId.equals("kaId"))
		{
			// Kept in a field so both searches can turn a selected index back into a KA id.
			mKaArray = KACodeDB.getInstance().getKACodes();
			JSONArray text = new JSONArray();
			
			text.put(getResources().getString(R.string.nothing));
			
			JSONObject obj = new JSONObject();
			int size = mKaArray.size();
			for(int i =0; i < size; i++)
			{
				text.put(mKaArray.get(i).getName());
			}
			try
			{
				obj.put("item",text);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			itemInfo.setArgs(obj.toString());
		}
	}
	
	/**
	 * Sets args to {"maxLen": n} for the listed text fields, replacing args copied from the
	 * definition: customerName gives 40, postcode 6, linkMobile 15. An unlisted mark id gets an
	 * empty JSON object.
	 */
	private void setMaxLen(DIYFieldInfo itemInfo, String markId)
	{
		JSONObject obj = new JSONObject();
		
		try
		{
			if(markId.equals("customerAddress"))
			{
				obj.put("maxLen",40);
			}
			else if(markId.equals("linkMan"))
			{
				obj.put("maxLen",10);
			}
			else if(markId.equals("linkMobile"))
			{
				obj.put("maxLen",15);
			}
			else if(markId.equals("street"))
			{
				obj.put("maxLen",25);
			}
			else if(markId.equals("customerName"))
			{
				obj.put("maxLen",40);
			}
			else if(markId.equals("postcode"))
			{
				obj.put("maxLen",6);
			}
			else if(markId.equals("customerCode"))
            {
                obj.put("maxLen",50);
            }
		}
		catch(Exception e)
		{
			
		}
		
		itemInfo.setArgs(obj.toString());
	}
	
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the channel choice, area, channel lists and field list so a recreated activity
		// keeps the user's choices and any channels added from the chooser.
		outState.putInt("curIndex",mCurIndex);
		outState.putInt("mCurId",mCurId);
		outState.putString("curName", mCurName);
		outState.putInt("mAreaID", mAreaID);
		outState.putString("selectStr", selectStr);
		outState.putStringArrayList("mChannelname", mChannelname);
        outState.putStringArrayList("mFormShopQueryInfos", mFormShopQueryInfos);
		outState.putIntegerArrayList("mChannelid", mChannelid);
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate on recreation, so these values replace what onCreate just built,
		// while the controls it created stay as they are.
		mCurIndex = savedInstanceState.getInt("curIndex");
		mCurId = savedInstanceState.getInt("mCurId");
		mCurName = savedInstanceState.getString("curName");
		mAreaID = savedInstanceState.getInt("mAreaID");
		selectStr = savedInstanceState.getString("selectStr");
		mChannelname = savedInstanceState.getStringArrayList("mChannelname");
        mFormShopQueryInfos = savedInstanceState.getStringArrayList("mFormShopQueryInfos");
		mChannelid = savedInstanceState.getIntegerArrayList("mChannelid");
	}
	
	protected void shopLocalSearch()
	{
		// Builds a SQL selection from each control with text, joined with "and". Text fields use
		// "like ?" with the value wrapped in %, while channel, county, KA and policy use "= ?"
		// with an id. Example: customerName "abc" and channel index 2 give "customerName like ?
		// and channelId = ? " with args "%abc%" and mChannelid[2].
		StringBuffer sb = new StringBuffer();		
		ArrayList<String> argsarray = new ArrayList<String>();
		// For a city-level area, countyId adds no condition and no arg. If it is the first filled
		// field, argsarray stays empty, so the next field also gets no leading "and".
		boolean mIsCity = DistrictDB.getInstance().isCityByID(mAreaID);
		String[] ss = new String[mFormShopQueryInfos.size()];
		boolean isHaveContent = false;//搜索条件是否输入还是下拉结果
		for(int i = 0; i < mFormShopQueryInfos.size(); i++)
		{
			DIYCtrlData et = mCompositCtlList.get(i).getObj();
			if(et != null && et.getText() != null && et.getText().length() > 0)
			{
			    isHaveContent = true;
			    // 城市级地区不作为条件，此时不追加连接词
				if(argsarray.size() > 0 && !(mIsCity && mFormShopQueryInfos.get(i).equals("countyId")))
				{
					sb.append("and ");
				}
				if(mFormShopQueryInfos.get(i).equals("customerName"))
				{
					sb.append("customerName like ? ");
				}
				else if(mFormShopQueryInfos.get(i).equals("linkMan"))
				{
					sb.append("linkMan like ? ");
				}
				else if(mFormShopQueryInfos.get(i).equals("channelId"))
				{
					sb.append("channelId = ? ");
				}	
				else if(mFormShopQueryInfos.get(i).equals("linkMobile"))
				{
					sb.append("linkMobile like ? ");
				}
				else if(mFormShopQueryInfos.get(i).equals("postcode"))
				{
					sb.append("postcode like ? ");
				}
				else if(mFormShopQueryInfos.get(i).equals("customerAddress"))
				{
					sb.append("customerAddress like ? ");
				}
				else if(mFormShopQueryInfos.get(i).equals("position"))
				{
					sb.append("position like ? ");
				}				
				else if(mFormShopQueryInfos.get(i).equals("countyId"))
				{
					if (!mIsCity)
						sb.append("countyId = ? ");
				}
				else if(mFormShopQueryInfos.get(i).equals("street"))
				{
					sb.append("street like ? ");
				}
				else if(mFormShopQueryInfos.get(i).equals("kaId"))
				{
					sb.append("kaId = ? ");
				}
				else if(mFormShopQueryInfos.get(i).equals("policyId"))
				{
					sb.append("policyId = ? ");
				}
				else if(mFormShopQueryInfos.get(i).equals("customerCode"))
				{
					sb.append("customerCode like ? ");
				}
				
				if(mFormShopQueryInfos.get(i).equals("channelId"))
				{
					argsarray.add(Integer.toString(mChannelid.get(et.getSelectIndex())));
				}
				else if(mFormShopQueryInfos.get(i).equals("countyId"))
				{
					if (!mIsCity)
						argsarray.add(Integer.toString(mAreaID));
				}
				else if(mFormShopQueryInfos.get(i).equals("kaId"))
				{
					// Index 0 (the "nothing" item) sends id 0; index n sends the id of element n-1
					// of mKaArray, and the policy branch works the same way with mPolicyArray.
					int index = et.getSelectIndex();
					if(index > 0)
					{
						argsarray.add(Integer.toString(mKaArray.get(index - 1).getId()));
					}
					else
					{
						argsarray.add("0");
					}
				}
				else if(mFormShopQueryInfos.get(i).equals("policyId"))
				{
					int index = et.getSelectIndex();
					if(index > 0)
					{
						argsarray.add(Integer.toString(mPolicyArray.get(index - 1).getId()));
					}
					else
					{
						argsarray.add("0");
					}
				}
				else
				{
					// Other text fields match as substrings, so "ab" is sent as "%ab%".
					argsarray.add("%" + et.getText() + "%");
				}				
			}
		}
		String selection;
		String[] args;
		if(!isHaveContent)
		{
		    // 地区、渠道可能有选择值，再次修改为无条件查询
	        selection = null;
	        args = null;
		}
		else
		{
            selection = sb.toString();    
            args = GpsUtils.getStringArraybyArraylist(argsarray);
		}
		
		// With matches, route selection passes the full list in a bundle and replaces this screen
		// with PickRouteShopActivity, tab-page mode refills its own list, and otherwise the
		// selection and args go to HighLeverQueryResultActivity. Without matches, a toast shows
		// the no-shop text with the shop tag.
		if(ShopDB.getInstance().isHasShopFitCondition(selection, args))
		{	
			Intent intent = new Intent();
			
			if (mIsRouteShopHighLevelSearch)
			{
				ArrayList<FormShop> mCurShopArrays = ShopDB.getInstance().getShopFitCondition(selection, args);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mCurShopArrays", mCurShopArrays);
				
				bundle.putString("mShopIds", mShopIds);//已经选择过的门店id
				bundle.putBoolean("mIsRouteShopHighLevelSearch", true);
				bundle.putInt("mRouteId", mRouteId == -1?-1:mRouteId);
				bundle.putString("RouteCode", mCode);
				bundle.putString("RouteName", mName);
				bundle.putBoolean("mIsModifyRouteFlag", mIsModifyRouteFlag);
				intent.putExtras(bundle);
				intent.setClass(this, PickRouteShopActivity.class);
				startActivity(intent);
				finish();
			}
			else if(bTabPage)
			{
				mQueryShopAdapterInfos.clear();
				mQueryShopAdapterInfos.addAll(ShopDB.getInstance().getShopFitCondition(selection, args));
				mShopAdapter.notifyDataSetChanged();
			}
			else
			{
				intent.putExtra("Selection", selection);
				intent.putExtra("Args", args);
				intent.putExtra("IsTempVisit", mIsTempVisit);
		        intent.putExtra("RightCode", mRightCode);
				intent.setClass(HighLevelQueryShopActivity.this,HighLeverQueryResultActivity.class);
				startActivity(intent);
			}
		}
		else
		{
			String hint = getResources().getString(R.string.shopmanage_highleverqueryactivity_querynoshop) + SystemCodeDB.getInstance().getShopTag();
			new WarningView().toast(HighLevelQueryShopActivity.this, hint);
		}
	}
	
	private void shopNetSearch(int range)
	{
		// Starts a server search at the first page, clears the saved-query string and marks the
		// load as a fresh one rather than a pull-up.
		mPage.toStart();
		mHighQueryResult = "";
		bUpRefresh = false;
		boolean isHaveContent = false;//搜索条件是否输入还是下拉结果
		// forenish shop query need shopname
		boolean isShopNameInput = true;

		mSearchInfo = new JSONArray();
		// Each control becomes a {markId, value} entry: spinners send ids (KA and policy via
		// index-1, or 0 for the first item), countyId sends mAreaID, and other fields send their
		// text even when empty. Only an empty customerName is left out.
		for (int i = 0; i < mFormShopQueryInfos.size(); i++)
		{
			DIYCtrlData et = mCompositCtlList.get(i).getObj();
			if(et != null)
			{
			    if(et.getText() != null && et.getText().length() > 0)
                {
                    isHaveContent = true;
                }
			    else if (mFormShopQueryInfos.get(i).equals("customerName"))
			    {
			        isShopNameInput = false;
			        // The continue also skips saveHighQueryRecord, so an empty shop name is not
			        // remembered.
			        continue;
			    }
			    
				JSONObject obj;
				try
				{
					obj = new JSONObject();
					obj.put("markId", mFormShopQueryInfos.get(i));
					String queryinfo = mFormShopQueryInfos.get(i);
					if (queryinfo.equals("channelId"))
					{
						obj.put("value", Integer.toString(mChannelid.get(et.getSelectIndex())));
					}
					else if (queryinfo.equals("countyId"))
					{
						obj.put("value", Integer.toString(mAreaID));
					}
					else if(queryinfo.equals("kaId"))
					{
						int index = et.getSelectIndex();
						if(index > 0)
						{
							obj.put("value", Integer.toString(mKaArray.get(index - 1).getId()));
						}
						else
						{
							obj.put("value", "0");
						}
					}
					else if(queryinfo.equals("policyId"))
					{
						int index = et.getSelectIndex();
						if(index > 0)
						{
							obj.put("value", Integer.toString(mPolicyArray.get(index - 1).getId()));
						}
						else
						{
							obj.put("value", "0");
						}
					}
					else
					{
						obj.put("value", et.getText());
					}
					mSearchInfo.put(obj);
					saveHighQueryRecord(queryinfo,et);
				}
				catch (JSONException e)
				{	
					e.printStackTrace();
					// A JSON error abandons the search before the query string is saved or any
					// request is sent.
					return;
				}
			}
		}
		// Saved before the send decision, so the entered values are remembered even when the
		// search is refused below.
		PrefsSys.setHighLevelQuery(mHighQueryResult);
		boolean needCommit;
		// The ENNISHI build needs a shop name; other builds need at least one field with text.
		// Example: on ENNISHI with only linkMobile filled, needCommit is false and the
		// please-input-shop toast is shown.
		if (Config.getEnID() != Config.EnID.ENNISHI)
		{
            if (isHaveContent)
            {
                needCommit = true;
            }
            else
            {
                needCommit = false;
            }
		}
		else
		{
		    if (isShopNameInput)
		    {
		        needCommit = true;
		    }
		    else
		    {
		        needCommit = false;
		    }
		}

		if (needCommit)
		{
    		// Cancelling the dialog stops the request of whichever protocol the current mode uses.
    		mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.querying));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if(bTabPage)
					{
						QueryDefinedPageShopProtocol.getInstance().stopRequire();
					}
					else
					{
						QueryDefinedShopProtocol.getInstance().stopRequire();
					}
				}
			});
			if (bTabPage)
			{
				// Tab-page mode requests the current page window with the display filter;
				// stand-alone mode sends the range passed in without paging.
				QueryDefinedPageShopProtocol.getInstance().start(mPage.getStart(), mPage.getEnd(),mShopRange, mSearchInfo,mDisplaySelect, new QueryShopInformer());
			}
			else
			{
				QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(range, mSearchInfo, new QueryShopInformer());
			}
		}
		else
		{
		    if (!isShopNameInput && Config.getEnID() == Config.EnID.ENNISHI)
            {
		        new WarningView().toast(this, R.string.ordermanage_ordermanageactivity_please_input_shop);
            }
		    else
		    {
		        new WarningView().toast(this, R.string.please_input_searchcondition);
		    }
		}
	}
	
	private void saveHighQueryRecord(String markId,DIYCtrlData et)
	{
		// Records only customerName, linkMobile, countyId and customerAddress; countyId is stored
		// as the area id rather than the shown name, so setEditValue can look the name up again.
		String value = et.getText();
		if(markId.equals("customerName"))
		{
			setHighQueryRecord(markId,value);
		}
		else if(markId.equals("linkMobile"))
		{
			setHighQueryRecord(markId,value);
		}
		else if(markId.equals("countyId"))
		{
			setHighQueryRecord(markId,Integer.toString(mAreaID));
		}
		else if(markId.equals("customerAddress"))
		{
			setHighQueryRecord(markId,value);
		}
	}
	
	private void setHighQueryRecord(String markId,String value)
	{
		// Appends one piece per field: customerName "abc" then countyId 12 give
		// "customerName,abc;countyId,12;".
		mHighQueryResult += markId + "," + value + ";";
	}
	
	private void setQueryRecordValue()
	{
		String result = PrefsSys.getHighLevelQueryResult();
		if(!TextUtils.isEmpty(result))
		{
			// Reads the string saved by shopNetSearch and splits it on ';' into pieces, then each
			// piece on ','.
			String[] resultArray = GpsUtils.stringToArray(result, ";");
			if(resultArray != null)
			{
				for(String s : resultArray)
				{
					String[] infoArray = GpsUtils.stringToArray(s, ",");
					// Only pieces that split into exactly a mark id and a value are applied; a
					// value that itself held ',' splits into more parts and is skipped.
					if(infoArray != null && infoArray.length == 2)
					{
						String markId = infoArray[0];
						String value = infoArray[1];
						setEditValue(markId,value);
					}
				}
			}
		}
	}
	
	private void setEditValue(String markId,String value)
	{
		// Writes the value into the first control with that mark id. For countyId, the saved area
		// id is used only while mAreaID is 0, so a GPS-derived area wins; the field then shows the
		// area's full name.
		for(int i = 0; i < mFormShopQueryInfos.size(); i++)
		{
			DIYCtrlData et = mCompositCtlList.get(i).getObj();
			String infoMarkId = mFormShopQueryInfos.get(i);
			if(et != null && markId.equals(infoMarkId))
			{
				if(infoMarkId.equals("countyId"))
				{
					if(mAreaID == 0)
					{
						mAreaID = Integer.valueOf(value);
						et.setText(DistrictDB.getInstance().getAreaFullNameByID(mAreaID));
					}
				}
				else
				{	
					et.setText(value);
				}
				break;
			}
		}
	}
	
    /**
     * Description:点击查询或搜索按钮触发,根据权限决定网络查询还是本地查询<br>
     */
	private void shopSearch()
	{
        // Range starts at 0 and the source at local. A visit right code takes the range from its
        // visit scheme and searches the server; a self-defined right code takes the range from its
        // form scheme. Otherwise the search is local, except that M_D_MDGL forces a server search
        // with range 3.
        int range = 0;
        mShopRange = range;
        int shopSource = 1;
        
        //访销录入
        if(Constant.isVisitRightStr(mRightCode))
        {
            VisitSchemeInfo visitSchemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(mRightCode);
            mShopRange = (visitSchemeInfo != null ? visitSchemeInfo.getShopRange() : range);
            shopSource = 2;
            
        }
        //自定义录入
        else if(Constant.isSelfDefineRightStr(mRightCode))
        {
            FormSchemeInfo schemeInfo = FormSchemeDB.getInstance().getDefineSchemeDataByRightCode(mRightCode);
            mShopRange = (schemeInfo != null ? schemeInfo.getShopRange() : range);
            shopSource = 1;
        }
		if(shopSource == 2)
		{
			shopNetSearch(mShopRange);
		}
        else
        {
        	// forenish shop query->all or selected
        	if(!TextUtils.isEmpty(mRightCode) && mRightCode.equals("M_D_MDGL"))
        	{
        		mShopRange = 3;
        		shopNetSearch(mShopRange);
        	}
        	else
        	{
        		shopLocalSearch();
        	}
        }
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back key does the same as the title-bar back action: reopen route shop selection when
		// entered from it, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mIsRouteShopHighLevelSearch)
			{
				Intent intent = new Intent();
				intent.putExtra("mShopIds", mShopIds);//已经选择过的门店id
				intent.putExtra("mIsRouteShopHighLevelSearch", false);
				intent.putExtra("mRouteId", mRouteId == -1?-1:mRouteId);
				intent.putExtra("RouteCode", mCode);
				intent.putExtra("RouteName", mName);
				intent.putExtra("mIsModifyRouteFlag", mIsModifyRouteFlag);
				intent.setClass(HighLevelQueryShopActivity.this, PickRouteShopActivity.class);
				startActivity(intent);
			}
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles the channel chooser's result. Id 0 returns to the last recorded pick and a
		// listed id selects its index. An unlisted id is inserted before a rebuilt trailing
		// all-channels entry with id 0, then selected: names A, B, X with ids 1, 2, 0 and returned
		// id 7 named C become A, B, C, all-channels with ids 1, 2, 7, 0, selecting index 2.
		if(data != null)
		{
			Bundle extras = data.getExtras();
			switch (requestCode)
			{			
				case SUBACTIVITY_CHOOSE_CHANNAL:
					if (resultCode == Activity.RESULT_OK && extras != null)
					{
						mCurId = extras.getInt("ChannelId");
						mCurName = extras.getString("ChannelName");
						if (mCurId == 0)
						{
							mChannelSpinner.setSelection(mCurIndex);
						}
						else
						{
							if (mChannelid.contains(mCurId))
							{
								mChannelSpinner.setSelection(mChannelid.indexOf(mCurId));
							}
							else
							{
								mChannelname.remove(mChannelname.size() - 1);
								mChannelname.add(mCurName);
								mChannelname.add(getResources().getString(
										R.string.all_channels));
	
								mChannelid.remove(mChannelid.size() - 1);
								mChannelid.add(mCurId);
								mChannelid.add(0);
	
								mAdapter = new ArrayAdapter<String>(HighLevelQueryShopActivity.this, R.layout.common_spinner,
										mChannelname);
								mAdapter.setDropDownViewResource(
										android.R.layout.simple_spinner_dropdown_item);
								mChannelSpinner.setAdapter(mAdapter);
								mChannelSpinner.setPrompt(getResources().getString(R.string.please_select_channel));
								mChannelSpinner.setSelection(mChannelid.size() - 2, true);
							}
						}
					}
					break;
				default:
					break;				
			}	
		}
	}
	
	public class FranchiserAdapter extends BaseAdapter
	{
		/**
		 * Lists mFranshierArray with a tick image from each item's flag: 0 shows unselected, any
		 * other value selected.
		 */
		private GroupContainer holder1 = null;
		@Override
		public int getCount()
		{
			return mFranshierArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mFranshierArray.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView chooseImage  = null;
			TextView textView = null;
			
			// Rows are recycled through a holder kept as the view tag, so only new rows inflate
			// and look up their child views.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(HighLevelQueryShopActivity.this).inflate(
						R.layout.common_second_select_listview_item, null);

				chooseImage = (ImageView) convertView.findViewById(R.id.image_is_select);
				textView = (TextView) convertView.findViewById(R.id.text_commodityname);
				
				holder1 = new GroupContainer();			
				holder1.chooseImage = chooseImage;
				holder1.tv = textView;
				convertView.setTag(holder1);
			}
			else
			{
				holder1 = (GroupContainer) convertView.getTag();
			}
			
			String s = mFranshierArray.get(position).getName();
			holder1.tv.setText(s);
			if(mFranshierArray.get(position).getFlag() == 0)
			{
				holder1.chooseImage.setImageResource(R.drawable.imageview_multi_unsel);
			}
			else
			{
				holder1.chooseImage.setImageResource(R.drawable.imageview_multi_sel);				
			}
			
			return convertView;
		}
		
		private class GroupContainer
	    {
	        public ImageView chooseImage;
	        public TextView tv;
	    }
		
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Position 0 is ignored and position p opens list element p-1. Shops with status 1 or
			// 2 are refused with a toast.
			if(position != 0)
			{
				int status = mQueryShopAdapterInfos.get(position - 1).getStatus();
				if (status == 1 || status == 2)
                {
                    new WarningView().toast(HighLevelQueryShopActivity.this, "该门店处于删除待审核状态");
                    return;
                }
				int shopId = mQueryShopAdapterInfos.get(position - 1).getId();
		        boolean isOnLine = false;
		        boolean isMyShop = true;
		        String selection = "id=?";
		        String[] args = { Integer.toString(shopId) };
		        // A shop absent from the local ShopDB opens as online and not the user's. Temp
		        // visits open the scheme form for self-defined rights and shop details otherwise;
		        // other visits open the edit screen for own shops and details for others.
		        if (!ShopDB.getInstance().isHasShopFitCondition(selection, args))
		        {
		            isOnLine = true;
		            isMyShop = false;
		        }
		        
		        Intent intent = new Intent();
                intent.putExtra("ShopId", shopId);
				intent.putExtra("form_shop", (Serializable)mQueryShopAdapterInfos.get(position - 1));
		        intent.putExtra("IsTempVisit", mIsTempVisit);
		        intent.putExtra("RightCode", mRightCode);
		        intent.putExtra("isOnLine", isOnLine);
		        intent.putExtra("isMyShop", isMyShop);
                if (mIsTempVisit)
                {
                    if (Constant.isSelfDefineRightStr(mRightCode))
                    {
                        intent.putExtra("isSecondIn", true);
                        intent.setClass(HighLevelQueryShopActivity.this, DefineSchemeActivity.class);
                    }
                    else
                    {
                        intent.setClass(HighLevelQueryShopActivity.this, ShopDetailActivity.class);
                    }
                }
                else
                {
                    if (isMyShop)
                    {
                        intent.putExtra("IsModify", true);
                        intent.setClass(HighLevelQueryShopActivity.this, OperShopGroupActivity.class);
                    }
                    else
                    {
                        intent.setClass(HighLevelQueryShopActivity.this, ShopDetailActivity.class);
                    }
                }
                
		        startActivity(intent);
			}
		}
		
	};
	
	private class QueryShopAdapter extends BaseAdapter
	{
		/**
		 * Read once when the adapter is built; appended to the "visited" label for visit state 2.
		 */
		String visit = SystemCodeDB.getInstance().getVisitTag();
		@Override
		public int getCount()
		{
			return mQueryShopAdapterInfos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mQueryShopAdapterInfos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		class ViewHolder
		{
			TextView tx1;
			TextView tx2;
			TextView tx3;
			TextView tx4;
			TextView text_dispaly;
			TextView text_sign;
			LinearLayout layout_right;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{			
			ViewHolder holder;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(HighLevelQueryShopActivity.this).inflate(R.layout.common_2_line_listview_item, null);
				holder = new ViewHolder();
				holder.tx1 = (TextView) convertView.findViewById(R.id.text_two_line_item_1);
				holder.tx2 = (TextView) convertView.findViewById(R.id.text_two_line_item_5);
				holder.tx3 = (TextView) convertView.findViewById(R.id.text_two_line_item_3);
				holder.tx4 = (TextView) convertView.findViewById(R.id.text_two_line_item_4);
				holder.text_dispaly = (TextView) convertView.findViewById(R.id.text_dispaly);
				holder.text_sign = (TextView) convertView.findViewById(R.id.text_sign);
				holder.layout_right = (LinearLayout)convertView.findViewById(R.id.layout_right);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Visibilities and texts are set on every bind, because a recycled row may still show
			// another shop's state.
			holder.tx3.setVisibility(View.VISIBLE);
			holder.tx4.setVisibility(View.VISIBLE);
			
			FormShop item = mQueryShopAdapterInfos.get(position);
			if(item.getHaveRegisterPolicy() == 1)
			{
				holder.text_dispaly.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.text_dispaly.setVisibility(View.GONE);
			}
			
			if(item.getHaveSign() == 1)
			{
				holder.text_sign.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.text_sign.setVisibility(View.GONE);
			}
			
			String str = item.getCustomerAddress();
			// The address line gets the last visit's department, the person name from
			// GroupPersonDB and the start time, or a no-visit note when the person id is not above
			// 0.
			if(item.getVisitPersonId() > 0)
			{
				String personName = GroupPersonDB.getInstance().getPersonById(item.getVisitPersonId()).getName();
				str += String.format("\n【%s】 %s %s", item.getDepartName(), personName, item.getStartTime());
			}
			else
			{
				str += "\n无最近拜访记录";
			}
			holder.tx1.setText(item.getCustomerName());
			holder.tx2.setText(str);
			
			int state = VisitedShopDB.getInstance().getShopVisitState(mQueryShopAdapterInfos.get(position).getId());
            // States 1, 2 and 3 select the skipped, visited and ordered labels; any other value
            // clears the text.
            if (state == 1)
            {
                holder.tx3.setText(R.string.visit_visitmainlineactivity_already_jump);
            }
            else if (state == 2)
            {
                holder.tx3.setText(getResources().getString(R.string.visit_already) + visit);
            }
            else if (state == 3)
            {
                holder.tx3.setText(R.string.visit_visitmainlineactivity_already_order);
            }
            else
            {
                holder.tx3.setText("");
            }
            
			holder.tx2.setTextColor(getResources().getColor(R.drawable.list_item_texview_gray_color));
			holder.tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.text_size_list_small));
			
	        String selection = "id=?";
	        int shopId = mQueryShopAdapterInfos.get(position).getId();
	        String[] args = { Integer.toString(shopId) };
	        // Each bind checks ShopDB by id. Shops not found get a clickable add icon whose tag is
	        // the row position; a tap stores it in mSelIndex and asks for confirmation before
	        // openAddShopDialog.
	        boolean ismyshop = ShopDB.getInstance().isHasShopFitCondition(selection, args);
	        if (!ismyshop)
	        {
	        	holder.layout_right.setClickable(true);
				holder.layout_right.setTag(position);
				holder.tx4.setText("");
				holder.tx4.setBackgroundDrawable(getResources().getDrawable(R.drawable.imageview_add));
				holder.layout_right.setOnClickListener(new YXOnClickListener()
				{
					public void onNewClick(View v)
					{
						mSelIndex = (Integer)v.getTag();
						new DialogView(HighLevelQueryShopActivity.this, new DialogView.ConfirmListener()
						{
							public void onClick()
							{
								openAddShopDialog();
							}
						}, new DialogView.CancelListener()
						{
							public void onClick()
							{
								
							}
						}, "确定添加到我的终端？").show();
					}
				});
	        }
	        else
	        {
				holder.tx4.setBackgroundDrawable(null);
				holder.layout_right.setClickable(false);
	            FormShop info = ShopDB.getInstance().getShopFitCondition(selection, args).get(0);
	            if (info.getIsMainMan() == 1)
	            {
	            	holder.tx4.setText("");
	            }
	            else
	            {
	            	holder.tx4.setText("");
	            }
	        }
			
			return convertView;
		}
		
	}
	
	private void openAddShopDialog()
    {
		// Adds the shop at mSelIndex to the user's shops. If ShopTempDB has no name for it, its
		// details are fetched first with a shopId condition and range 4, and
		// QueryShopDetailInformer continues with the upload; otherwise the upload starts at once.
		// Each step's cancelable dialog stops the running protocol.
		int shopId = mQueryShopAdapterInfos.get(mSelIndex).getId();
		if(TextUtils.isEmpty(ShopTempDB.getInstance().getShopName(shopId)))
		{
			JSONArray searchInfo = new JSONArray();
	        JSONObject obj = new JSONObject();
	        try
	        {
	            obj.put("markId", "shopId");
	            obj.put("value", Integer.toString(shopId));
	            searchInfo.put(obj);
	        }
	        catch (JSONException e)
	        {           
	            e.printStackTrace();
	        }
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),"正在查询门店信息详情...");
	        mProgressDialog.setCancelable(true);
	        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	        {
	            @Override
	            public void onCancel(DialogInterface dialog)
	            {
	                QueryDefinedShopProtocol.getInstance().stopRequire();
	            }
	        });
			QueryDefinedShopProtocol.getInstance().startQueryDefinedShop(4, searchInfo, new QueryShopDetailInformer());
		}
		else
		{
			mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
					getResources().getString(R.string.submitting));
	        mProgressDialog.setCancelable(true);
	        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	        {
	            public void onCancel(DialogInterface dialog)
	            {
	            	UpAddShopToLocalProtocol.getInstance().stop();
	            }
	        });
			
			UpAddShopToLocalProtocol.getInstance().start(shopId, new upLocalInformer());
		}
    }
	
	public void refreshData()
	{
		// The null check covers stand-alone mode, where no result adapter is created.
		if(mShopAdapter != null)
		{
			mShopAdapter.notifyDataSetChanged();
		}
	}
	
	//查询门店
	private class QueryShopInformer implements Informer
    {
        @Override
        public void informer(int ack, AppType obj) throws IOException
        {
            // Ack 1 with rows replaces ShopRecentQueryDB's contents and saves the rows to
            // ShopTempDB, which openAddShopDialog later reads. Tab-page mode then shows and
            // updates its list, and stand-alone mode passes the rows to
            // HighLeverQueryResultActivity. Empty or missing results show the no-shop toast, and
            // other acks show the ack's message.
            if (ack == 1)
            {
            	DnFormShopArray queryResult = (DnFormShopArray)obj;
            	if (queryResult != null)
                {
            	    ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
            		if (queryList.size() == 0)
                    {
                        String hint = getResources().getString(
                                R.string.shopmanage_highleverqueryactivity_querynoshop)
                                + SystemCodeDB.getInstance().getShopTag();
                        
                        new WarningView().toast(HighLevelQueryShopActivity.this, hint);
                    }
                    else
                    {
                        ShopRecentQueryDB.getInstance().clearAllData();
                        ShopRecentQueryDB.getInstance().saveShopInfo(queryList);
                        ShopTempDB.getInstance().saveShopsToDateBase(queryList);
                        if(bTabPage)
                        {
                        	findViewById(R.id.linearlayout_list).setVisibility(View.VISIBLE);
                        	// New searches and pull-down replace the rows; pull-up appends them.
                        	if(!bUpRefresh)
                        	{
                        		mQueryShopAdapterInfos.clear();
                        	}
                        	mQueryShopAdapterInfos.addAll(queryList);
                        	// A page shorter than the page size is the last: with 100 per page, a
                        	// page of 37 rows marks the end, so the next pull-up only shows a
                        	// toast.
                        	if(queryList.size() < mPage.getPageSize())
                        	{
                        		mPage.toEnd(queryList.size());
                        	}
                        	new WarningView().toast(HighLevelQueryShopActivity.this, "已加载门店" + 
                        								mQueryShopAdapterInfos.size() + "家");
                        }
                        else
                        {
                        	Intent intent = new Intent();
                            intent.putExtra("HighLeverQueryResult", queryList);
                            intent.putExtra("IsTempVisit", mIsTempVisit);
                            intent.putExtra("RightCode", mRightCode);
                            intent.setClass(HighLevelQueryShopActivity.this, HighLeverQueryResultActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                else if (queryResult == null)
                {
                    String hint = getResources().getString(
                            R.string.shopmanage_highleverqueryactivity_querynoshop)
                            + SystemCodeDB.getInstance().getShopTag();                    
                    new WarningView().toast(HighLevelQueryShopActivity.this, hint);
                }
            	
                // In tab-page mode the list is redrawn and the refresh indicator closed whether or
                // not rows came back.
                if(bTabPage)
                {
                	mShopAdapter.notifyDataSetChanged();
                	mPullRefreshListView.onRefreshComplete();
                }
            }
            else
            {
                new WarningView().toast(HighLevelQueryShopActivity.this, ack, null);
                if(bTabPage)
                {
                	mPullRefreshListView.onRefreshComplete();
                }
            }
            
            // The progress dialog is closed last, after every branch above.
            if (mProgressDialog != null)
            {
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
        }
    }
	
	//查询门店详情
    private class QueryShopDetailInformer implements Informer
    {
        @Override
        public void informer(int ack, AppType obj) throws IOException
        {
            // 若有进度条，则关闭进度条
            if (mProgressDialog != null)
            {
                // The fetch dialog is closed first because a success reuses mProgressDialog for
                // the upload dialog.
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
            
            if (ack == 1)
            {
                DnFormShopArray queryResult = (DnFormShopArray)obj;
                if (queryResult != null)
                {
                    // The fetched details are saved to ShopTempDB, then the upload starts for the
                    // first row's id; no rows or a failed ack only show a toast.
                    ArrayList<FormShop> queryList = queryResult.getQueryFormShopResultList();
                    if (queryList.size() > 0)
                    {
                    	mProgressDialog = ProgressDialog.show(HighLevelQueryShopActivity.this, getResources().getString(R.string.please_wait),
        						getResources().getString(R.string.submitting));
						mProgressDialog.setCancelable(true);
						mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface dialog)
							{
								UpAddShopToLocalProtocol.getInstance().stop();
							}
						});
						
                    	ShopTempDB.getInstance().saveShopsToDateBase(queryList);
                        UpAddShopToLocalProtocol.getInstance().start(
                        		queryList.get(0).getId(), new upLocalInformer());
                    }
                    else
                    {
                        String hint = getResources().getString(
                                R.string.shopmanage_highleverqueryactivity_querynoshop)
                                + SystemCodeDB.getInstance().getShopTag();
                        
                        new WarningView().toast(HighLevelQueryShopActivity.this, hint);
                    }
                }
                else if (queryResult == null)
                {
                    String hint = getResources().getString(
                            R.string.shopmanage_highleverqueryactivity_querynoshop)
                            + SystemCodeDB.getInstance().getShopTag();
                    
                    new WarningView().toast(HighLevelQueryShopActivity.this, hint);
                }
            }
            else                
            {
                new WarningView().toast(HighLevelQueryShopActivity.this, ack, null);
            }
        }
    }
	
    //门店添加至我的
	private class upLocalInformer implements Informer
	{
		@Override
		public void informer(int ack, AppType obj) throws IOException
		{
			// Closes whichever dialog the add flow opened last.
			if(mProgressDialog != null)
			{
				mProgressDialog.cancel();
			}
			
			if (ack == 1)
            {
				DnAddShopToLocalAck resultInfo = (DnAddShopToLocalAck)obj;
				// Success needs both the transport ack and the reply's own ack to be 1; a reply
				// ack other than 1 shows the server's error message.
				if (resultInfo.getAck() == 1)
                {
					new WarningView().toast(HighLevelQueryShopActivity.this, "门店提交成功！");
					
					// mSelIndex still names the tapped row, so the row order must stay unchanged
					// between the tap and this reply.
					int shopId = mQueryShopAdapterInfos.get(mSelIndex).getId();
					FormShop shop = ShopTempDB.getInstance().getShopDetailInfo(shopId);
					// The shop is copied from ShopTempDB into ShopDB (save type 3) as a
					// non-main-man shop with the current user added to its staff list.
					shop.setIsMainMan(0);
					String otherStaffList = shop.getOtherStaffList();
					if(otherStaffList != null && otherStaffList.length() > 0)
					{
						// Staff ids end with ';', so list "a;" plus user u becomes "a;u;", and an
						// empty list becomes "u;".
						shop.setOtherStaffList(otherStaffList + PrefsSys.getUserId() + ";");
					}
					else
					{
						shop.setOtherStaffList(PrefsSys.getUserId() + ";");
					}
					ShopDB.getInstance().saveShopInfo(3, shop);
					
					// The shop is now found in ShopDB, so its add icon goes away on redraw; the
					// flag tells QueryShopListActivity to reload.
					refreshData();
					QueryShopListActivity.mIsRefresh = true;
                }
                else
                {
    				new WarningView().toast(HighLevelQueryShopActivity.this, resultInfo.getErrMsg());
                }
            }
            else
            {
                new WarningView().toast(HighLevelQueryShopActivity.this, ack, null);
            }
		}
	}
}

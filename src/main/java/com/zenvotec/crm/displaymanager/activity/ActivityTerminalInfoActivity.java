/*
 * Shows a paged, pull-to-refresh list of entries for one display record, and lets the user filter
 * it locally and open a detail or visit screen for a row. When the display type is 7 or 8 the rows
 * are DisplayShopInfoBean objects fetched through UpDisplayShopInfoQuery3Protocol; otherwise they
 * are FormShop objects fetched through UpDisplayShopInfoQuery2Protocol. Each type has its own
 * cache list and adapter. A query's informer appends the returned page to the cache, advances
 * mLoadCount and pushes the cache to the adapter. mIsTakeingData allows only one query at a time.
 * The rights stored in PrefsSys decide which visit modules a FormShop row can open.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.displaymanager.bean.DisplayShopInfoBean;
import com.zenvotec.crm.displaymanager.protocol.UpDisplayShopInfoQuery2Protocol;
import com.zenvotec.crm.displaymanager.protocol.UpDisplayShopInfoQuery3Protocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.DnFormShopArray;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.ShopDetailActivity;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 终端信息列表
 *
 */
public class ActivityTerminalInfoActivity extends UniversalUIActivity
{
	private EditText mSearchEt;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mResultLv;
	private SearchResultAdapter mAdapter;
	private SearchResult3Adapter mAdapter3;
	/**
	 * Cache of every FormShop page received so far; the keyword filter reads from it and the
	 * adapter gets a copy of it.
	 */
	private ArrayList<FormShop> mFormShopList;
	/**
	 * Same role as mFormShopList, but for the display types 7 and 8.
	 */
	private ArrayList<DisplayShopInfoBean> mShopInfoList;
	private int mPersonId;
	private int mDisplayId;
	private int mDisplayPutType;
	private int mDisplayType;
	/**
	 * Count of rows received so far. The next page asks for rows mLoadCount+1 to mLoadCount+50;
	 * after two full pages of 50 it is 100, so the third request is 101..150.
	 */
	private int mLoadCount;
	private String mSearchKeyWord;
	private Dialog mProgressDialog;
	/**
	 * Set while startSearch runs; a text change that arrives during a filter pass is dropped.
	 */
	private boolean mIsSearchIng;
	/**
	 * Visit modules the user may open, filled by getModuleRight with zero, one or two entries; its
	 * size picks the branch taken in go2Visit.
	 */
	private ArrayList<RigthModule> mModuleList = new ArrayList<RigthModule>();
	private final String M_D_KAXC = "M_D_KAXC";
	/**
	 * True from the moment a query is sent until its informer handles the answer; it keeps paging
	 * requests from overlapping.
	 */
	private boolean mIsTakeingData;
	/**
	 * Lets an empty first page show a different toast from an empty later page.
	 */
	private boolean mIsFirstTakeData=true;
	/**
	 * Set before the screen closes, so that a query answer arriving late is dropped instead of
	 * touching the list.
	 */
	private boolean mIsDestorying;
	/**
	 * Shop whose two visit records SpinnerAdapter shows; it must be set before that adapter's rows
	 * are drawn.
	 */
	private  FormShop mCheckFormShop;
	private SpinnerAdapter mSpinnerAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	// initData must run before initView, because initView reads mDisplayType to pick the
    	// adapter. Calling finish() in initData does not stop this method, so the next steps still
    	// run with the default values.
    	initData();
    	initView();
    	// First page: rows 1 to 50, since mLoadCount starts at 0.
    	takeData(true,mLoadCount+1,mLoadCount+50);
    	getModuleRight();
    	
    }
    
    private void initView()
    {
    	initLayoutAndTitle(R.layout.activity_terminal_info_activity,"投放终端信息", "", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsDestorying=true;
				finish();
			}
		},null);
    	
    	mSearchEt=(EditText) findViewById(R.id.search_et);
    	
    	mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.pullrefresh);
    	mPullRefreshListView.setPullDownLabel("下拉加载更多");
        mPullRefreshListView.setPullDownReleaseLabel("释放加载更多");
        mPullRefreshListView.setPullUpLabel("滑动加载更多");
        mPullRefreshListView.setPullUpReleaseLabel("释放加载更多");
    	mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener()
    	{
            @Override
            public void onRefresh()
            {
            	mPullRefreshListView.onRefreshComplete();
            }
        });
    	// Pulling up loads the next page only while the search box is empty, so a filtered view
    	// never has new rows appended to it. In every other case the refresh indicator is just
    	// closed.
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
    	{
            @Override
            public void onRefresh()
            {
            	 if(TextUtils.isEmpty(mSearchKeyWord))
            	 {
            		 // A query is already running; close the indicator so it doesn't spin with no
            		 // answer coming.
            		 if(mIsTakeingData)
            		 {
            			 mPullRefreshListView.onRefreshComplete(); 
            			 return;
            		 }
            		 takeData(false,mLoadCount+1,mLoadCount+50);
            	 }
            	 else
            	 {
            		 mPullRefreshListView.onRefreshComplete();
            	 }
            }
        });
    	
    	mResultLv=mPullRefreshListView.getRefreshableView();
    	// The same test on types 7 and 8 is repeated in takeData, startSearch and the click
    	// handler, so each one uses the adapter chosen here.
    	if(mDisplayType==7||mDisplayType==8)
    	{
    		mAdapter3=new SearchResult3Adapter();
    		mResultLv.setAdapter(mAdapter3);
    		mSearchEt.setHint("请输入终端名称或手工地址关键字");
    	}
    	else
    	{
    		mAdapter=new SearchResultAdapter();
        	mResultLv.setAdapter(mAdapter);
        	mSearchEt.setHint("请输入门店名称或手工地址关键字");
    	}
    	
    	
    	mResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// position 0 is the list header
				if(mDisplayType==7||mDisplayType==8)
				{
					// The list's position 0 is the header, so position 1 maps to row 0. The bounds
					// check ignores taps on the header or past the end.
					int index=position-1;
					if(index>=0&&index<mAdapter3.mDataList.size())
					{
						DisplayShopInfoBean itemInfo=mAdapter3.mDataList.get(index);
						Intent intent=new Intent(ActivityTerminalInfoActivity.this,ActivityInfoActivity.class);
						intent.putExtra("displayId", mDisplayId);
						intent.putExtra("detailId", itemInfo.getDetailId());
						startActivity(intent);
					}
				}
				else
				{
					int newPosition=position-1;
					if(newPosition>=0&&newPosition<mAdapter.mDataList.size())
					{
						FormShop formShop=mAdapter.mDataList.get(newPosition);
						go2Visit(formShop);
					}
				}
			}
		});
    	
    	mSearchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String keyword=s.toString().trim();
				// startSearch runs before mSearchKeyWord is updated; the pull-up listener reads
				// the stored keyword to decide whether to page.
				startSearch(keyword);
				mSearchKeyWord=keyword;
			}
		});
    	
    }
    
    private void initData()
    {
    	Intent intent=getIntent();
    	// Every failure branch here shows a toast and closes the screen. An id, put type or
    	// display type that is missing from the intent defaults to 0, and 0 is rejected.
    	if(intent==null)
    	{
    		new WarningView().toast(this,"数据异常");
    		finish();
    	}
    	else
    	{
    		mPersonId=intent.getIntExtra("personId", 0);
    		mDisplayId=intent.getIntExtra("displayId", 0);
    		mDisplayPutType=intent.getIntExtra("displayPutType", 0);
    		if(mDisplayId==0||mDisplayPutType==0)
        	{
        		new WarningView().toast(this,"数据异常");
        		finish();
        	}
    		else
    		{
    			mDisplayType=intent.getIntExtra("displayType", 0);
    			if(mDisplayType<1)
    			{
    				new WarningView().toast(this,"数据异常");
    				finish();
    			}
    			else
    			{
    				// The cache lists are created only on the success path; startSearch recreates
    				// them if they are null.
    				mFormShopList=new ArrayList<FormShop>();
    				mShopInfoList=new ArrayList<DisplayShopInfoBean>();
    			}
    		}
    		
    	}
    	
    	
    }
    
    /**
     * isFirst is not read here; whether a result is the first one is tracked by mIsFirstTakeData.
     * beginNo and endNo are the inclusive row range passed on to the protocol.
     */
    private void takeData(boolean isFirst,int beginNo,int endNo)
    {
    	if(mIsTakeingData)
    	{
    		return;
    	}
    	mIsTakeingData=true;
    	// Passing false picks the loading message rather than the submitting one.
    	showLoadingDialog(false);
    	if(mDisplayType==7||mDisplayType==8)
    	{
    		UpDisplayShopInfoQuery3Protocol.getInstance().startQuery(beginNo, endNo, mPersonId, mDisplayId, mDisplayPutType, new QueryDisplayName3Informer());
    	}
    	else
    	{
    		UpDisplayShopInfoQuery2Protocol.getInstance().startQuery(beginNo, endNo, mPersonId, mDisplayId, mDisplayPutType, new QueryDisplayNameInformer());
    	}
    }
    
    /**
     * Filters only rows that are already in the cache, with case-sensitive String.contains on the
     * name first and then on the address. An empty keyword shows the whole cache again.
     */
    private void startSearch(String keyWord)
    {
    	if(mIsSearchIng)
    	{
    		return;
    	}
    	mIsSearchIng=true;
    	
    	if(mDisplayType==7||mDisplayType==8)
    	{
    		if(mShopInfoList==null)
        	{
        		mShopInfoList=new ArrayList<DisplayShopInfoBean>();
        	}
        	
        	if(!TextUtils.isEmpty(keyWord))
        	{
        		// The cache is copied before it is scanned, so the loop works on a fixed snapshot.
        		ArrayList<DisplayShopInfoBean> cacheList=new ArrayList<DisplayShopInfoBean>();
        		cacheList.addAll(mShopInfoList);
        		ArrayList<DisplayShopInfoBean> resultList=new ArrayList<DisplayShopInfoBean>();
        		int cacheListSize=cacheList.size();
        		for(int i=0;i<cacheListSize;i++)
        		{
        			DisplayShopInfoBean info=cacheList.get(i);
        			String name=info.getTerminalName();
        			// The else branch means each entry is added at most once. For keyword "Rd", an
        			// entry with no name but address "5 Rd" still matches.
        			if(!TextUtils.isEmpty(name)&&name.contains(keyWord))
        			{
        				resultList.add(info);
        			}
        			else
        			{
        				String customerAddressString=info.getDisplayAddr();
        				if(!TextUtils.isEmpty(customerAddressString)&&customerAddressString.contains(keyWord))
        				{
        					resultList.add(info);
        				}
        			}
        		}
        		mAdapter3.update(resultList);
        		mIsSearchIng=false;
        	}
        	else
        	{
        		mAdapter3.update(mShopInfoList);
        		mIsSearchIng=false;
        	}
    	}
    	else
    	{
    		if(mFormShopList==null)
        	{
        		mFormShopList=new ArrayList<FormShop>();
        	}
        	
        	if(!TextUtils.isEmpty(keyWord))
        	{
        		// Same filter as above, using the customer name and customer address of FormShop.
        		ArrayList<FormShop> cacheList=new ArrayList<FormShop>();
        		cacheList.addAll(mFormShopList);
        		ArrayList<FormShop> resultList=new ArrayList<FormShop>();
        		int cacheListSize=cacheList.size();
        		for(int i=0;i<cacheListSize;i++)
        		{
        			FormShop formShop=cacheList.get(i);
        			String name=formShop.getCustomerName();
        			if(!TextUtils.isEmpty(name)&&name.contains(keyWord))
        			{
        				resultList.add(formShop);
        			}
        			else
        			{
        				String customerAddressString=formShop.getCustomerAddress();
        				if(!TextUtils.isEmpty(customerAddressString)&&customerAddressString.contains(keyWord))
        				{
        					resultList.add(formShop);
        				}
        			}
        		}
        		mAdapter.update(resultList);
        		mIsSearchIng=false;
        	}
        	else
        	{
        		mAdapter.update(mFormShopList);
        		mIsSearchIng=false;
        	}
    	}
    }
    
  
	/**
	 * For each of the two right codes, parses PrefsSys.getRight() as a JSON array and takes the
	 * first object whose "code" equals that code. It adds a module named after that object's
	 * "tag", but skips it when the tag is empty. M_D_KAXC is checked first, so it always comes
	 * before M_XCJH in the list.
	 */
	private void getModuleRight()
	{
		if (Constant.CRM_RIGHT_ARRAY != null)
		{
			// A plain substring test on the raw rights string; the exact match on code happens in
			// the loop below.
			if (PrefsSys.getRight().contains(M_D_KAXC))
			{
				JSONArray rightArray=new JSONArray();
				try
				{
					// If parsing fails, rightArray stays the empty array created above, so the
					// loop is skipped and no module is added.
					rightArray = new JSONArray(PrefsSys.getRight());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (rightArray != null && rightArray.length() > 0)
				{
					for (int i = 0; i < rightArray.length(); i++)
					{
						String localcode = rightArray.optJSONObject(i).optString("code");
						if (!TextUtils.isEmpty(localcode) && localcode.equals(M_D_KAXC))
						{
							String name = rightArray.optJSONObject(i).optString("tag");
							if (!TextUtils.isEmpty(name))
							{
								RigthModule rigthModule = new RigthModule();
								rigthModule.mode = M_D_KAXC;
								rigthModule.name = name;
								mModuleList.add(rigthModule);
							}
							break;
						}
					}
				}
			}
			
	
			
			// The same steps as the M_D_KAXC block, but for code M_XCJH.
			if (PrefsSys.getRight().contains("M_XCJH"))
			{
				JSONArray rightArray=new JSONArray();
				try
				{
					 rightArray = new JSONArray(PrefsSys.getRight());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			
				if (rightArray != null && rightArray.length() > 0)
				{
					for (int i = 0; i < rightArray.length(); i++)
					{
						String localcode = rightArray.optJSONObject(i).optString("code");
						if (!TextUtils.isEmpty(localcode) && localcode.equals("M_XCJH"))
						{
							String name = rightArray.optJSONObject(i).optString("tag");
							if (!TextUtils.isEmpty(name))
							{
								RigthModule rigthModule = new RigthModule();
								rigthModule.mode = "M_XCJH";
								rigthModule.name = name;
								mModuleList.add(rigthModule);
							}
							break;
						}
					}
				}
			}
		
		}
	}
	/**
	 * With two or more modules the user picks one from a dialog; with exactly one it opens at
	 * once; with none a toast is shown.
	 */
	private void go2Visit(final FormShop formShop)
	{
		if (mModuleList.size() > 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择一个拜访模块");
			final String moduleArray[] = new String[mModuleList.size()];
			for (int i = 0; i < mModuleList.size(); i++)
			{
				moduleArray[i] = mModuleList.get(i).name;
			}
			builder.setItems(moduleArray, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						// The chosen label is mapped back to a module by name, so if two modules
						// had the same tag the first one would win.
						String select = moduleArray[which];
						for (int i = 0; i < mModuleList.size(); i++)
						{
							if (mModuleList.get(i).name.equals(select))
							{
								if (mModuleList.get(i).mode.equals(M_D_KAXC))
								{
									// M_D_KAXC opens the visit path, which doesn't need a module
									// name; M_XCJH passes its tag on.
									go2ShopDetail(formShop,true,"");
								}
								else if (mModuleList.get(i).mode.equals("M_XCJH"))
								{
									go2ShopDetail(formShop,false,mModuleList.get(i).name);
								}
								break;
							}
						}
					}
					catch (Exception e)
					{
						Log.e("aa", e.toString());
					}

				}
			});
			builder.show();
		}
		else if (mModuleList.size() == 1)
		{
			if (mModuleList.get(0).mode.equals(M_D_KAXC))
			{
				go2ShopDetail(formShop,true,"");
			}
			else if (mModuleList.get(0).mode.equals("M_XCJH"))
			{
				go2ShopDetail(formShop,false,mModuleList.get(0).name);
			}
		}
		else
		{
			new WarningView().toast(this, "您没有拜访权限");
		}
	}
	
	/**
	 * isVisit true opens ShopDetailActivity under M_D_KAXC. isVisit false goes through go2Detail2
	 * under M_XCJH, where the shop's manager range decides which visit record is linked. In both
	 * paths a status of 1 or 2 only shows a toast.
	 */
	private void go2ShopDetail(FormShop formShop,boolean isVisit,String moduleName)
	{
		if(isVisit)
		{
			if (formShop.getStatus() == 1
					|| formShop.getStatus() == 2)
			{
				new WarningView().toast(this, "该门店处于删除待审核状态");
			}
			else
			{
				boolean isOnLine=false;
				boolean isMyShop=true;
				String selection="id=?";
				String selectionArgs[]=new String[]{Integer.toString(formShop.getId())};
				// A shop whose id isn't in the local ShopDB is opened with isMyShop false and
				// isOnLine true; a shop found there is opened with isMyShop true and isOnLine
				// false.
				if(!ShopDB.getInstance().isHasShopFitCondition(selection, selectionArgs))
				{
					isMyShop=false;
					isOnLine=true;
				}
				Intent intent = new Intent();
				intent.setClass(this, ShopDetailActivity.class);
				intent.putExtra("ShopId", formShop.getId());
				intent.putExtra("form_shop", formShop);
				intent.putExtra("IsTempVisit", true);
				intent.putExtra("RightCode", M_D_KAXC);
				intent.putExtra("isOnLine", isOnLine);
				intent.putExtra("isMyShop", isMyShop);
				startActivity(intent);
			}
		}
		else
		{
			if (formShop.getStatus() == 1
					|| formShop.getStatus() == 2)
			{
				new WarningView().toast(this, "该门店处于删除待审核状态");
			}
			else if (formShop.getManagerRange() == 3)
			{
				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						this);
				builder2.setTitle("请选择要巡检的记录");
				// Must be set before show(), because SpinnerAdapter.getView reads this field.
				mCheckFormShop=formShop;
				mSpinnerAdapter=new SpinnerAdapter();
				builder2.setAdapter(mSpinnerAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						go2Detail2(formShop, which + 1);
					}
				});
				builder2.show();
			}
			else if (formShop.getManagerRange() == 1)
			{
				go2Detail2(formShop, 1);
			}
			else if (formShop.getManagerRange() == 2)
			{
				go2Detail2(formShop, 2);
			}
			else
			{
				new WarningView().toast(this, "没有权限");
			}
		}
	}
	/**
	 * Range 1 links the Bjj visit and scheme ids, and range 2 links the Bj ones. Any other value
	 * opens the screen with no related ids.
	 */
	private void go2Detail2(FormShop formShop, int selectManagerRange)
	{
		Intent intent = new Intent();
		if (selectManagerRange == 1)
		{
			intent.putExtra("RelatedVisitId", formShop.getBjjVisitId());
			intent.putExtra("RelatedSchemeId", formShop.getBjjSchemeId());
		}
		else if(selectManagerRange==2)
		{
			intent.putExtra("RelatedVisitId", formShop.getBjVisitId());
			intent.putExtra("RelatedSchemeId", formShop.getBjSchemeId());
		}
		
		intent.putExtra("ShopId", formShop.getId());
		intent.putExtra("IsCheckVisit", 1);
		intent.putExtra("IsTempVisit", true);
		intent.putExtra("RightCode", "M_XCJH");
		intent.setClass(this, ShopDetailActivity.class);
		startActivity(intent);
	}
    /**
     * Creates a dialog only when none is tracked, so repeated calls don't stack dialogs. isSubmit
     * picks the submitting message over the loading one.
     */
    private void showLoadingDialog(boolean isSubmit)
	{
		if(mProgressDialog==null)
		{
		    mProgressDialog = ProgressDialog.show(
		    		this, getResources().getString(R.string.please_wait), 
		    		isSubmit?getResources().getString(R.string.submitting)
		    		:getResources().getString(R.string.loading));
		    mProgressDialog.setCancelable(true);
		    // The cancel listener does nothing, so cancelling only closes the dialog;
		    // mProgressDialog keeps its reference until cancelLoadingDialog runs.
		    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
		}
	}
	
	private void cancelLoadingDialog()
	{
		if(mProgressDialog!=null)
		{
			mProgressDialog.cancel();
			// Clearing the reference lets the next showLoadingDialog create a new dialog.
			mProgressDialog=null;
		}
	}
	
    @Override
	protected void onDestroy()
	{
		if(mFormShopList!=null)
		{
			mFormShopList.clear();
			mFormShopList=null;
		}
		
		if(mShopInfoList!=null)
		{
			mShopInfoList.clear();
			mShopInfoList=null;
		}
		if(mModuleList!=null)
		{
			mModuleList.clear();
			mModuleList=null;
		}
		cancelLoadingDialog();
		// Both protocol singletons are stopped, whichever one this screen used.
		UpDisplayShopInfoQuery3Protocol.getInstance().stop();
		UpDisplayShopInfoQuery2Protocol.getInstance().stop();
		super.onDestroy();
	}
    
    @Override
    public void onBackPressed()
    {
    	mIsDestorying=true;
    	super.onBackPressed();
    }
	 
    /**
     * A visit module: mode holds the right code and name holds the tag shown in the chooser.
     */
    private class RigthModule
	{
		String mode;

		String name;
	}
    
    /**
     * Fixed two-row adapter for the record chooser. Row 0 shows mCheckFormShop's Bjj visit and row
     * 1 its Bj visit, each with the visiting person's name and the visit time, or a placeholder
     * when there is no visit time.
     */
    private class SpinnerAdapter extends BaseAdapter
	{

		private GroupContainer holder1 = null;

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public Object getItem(int position)
		{

			return null;
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{

				convertView = LayoutInflater.from(ActivityTerminalInfoActivity.this).inflate(R.layout.common_1_line_round_listview_item, parent, false);

				TextView textView1 = (TextView) convertView.findViewById(R.id.text_one_line_item_1);
				holder1 = new GroupContainer();
				holder1.tv1 = textView1;
				TextView textView2 = (TextView) convertView.findViewById(R.id.text_one_line_item_3);
				holder1.tv2 = textView2;
				holder1.tv2.setVisibility(View.GONE);
				convertView.setTag(holder1);

			}
			else
			{
				holder1 = (GroupContainer) convertView.getTag();
			}

			String temp = null;
			if (position == 0)
			{
				temp = "【保健酒】 ";
				if (TextUtils.isEmpty(mCheckFormShop.getBjjVisitTime()))
				{
					temp += "无最近拜访记录";
				}
				else
				{
					// The person is looked up by the id stored on the shop, and only when a visit
					// time is present.
					FormGroupPerson personForm = GroupPersonDB.getInstance().getPersonById(mCheckFormShop.getBjjPersonId());

					temp += personForm.getName() + "\n拜访时间:" + mCheckFormShop.getBjjVisitTime();
				}
			}
			else
			{
				temp = "【健康白酒】 ";
				if (TextUtils.isEmpty(mCheckFormShop.getBjVisitTime()))
				{
					temp += "无最近拜访记录";
				}
				else
				{
					FormGroupPerson personForm = GroupPersonDB.getInstance().getPersonById(mCheckFormShop.getBjPersonId());

					temp += personForm.getName() + "\n拜访时间:" + mCheckFormShop.getBjVisitTime();
				}
			}
			holder1.tv1.setText(temp);
			return convertView;
		}

		private class GroupContainer
		{
			public TextView tv1;
			public TextView tv2;
		}
	}
    
    /**
     * Adapter for the FormShop rows. It holds its own list, so filtering or appending to the cache
     * doesn't change the view until update is called.
     */
    private class SearchResultAdapter extends BaseAdapter
    {
    	private ArrayList<FormShop> mDataList=new ArrayList<FormShop>();
    	
    	private void update(ArrayList<FormShop> dataList)
    	{
    		// A null list is ignored and the current rows are kept.
    		if(dataList!=null)
    		{
    			mDataList.clear();
    			mDataList.addAll(dataList);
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
			ViewHolder holder;
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.activity_terminal_info_listitem, parent,false);
				holder.storeNameTv=(TextView) convertView.findViewById(R.id.title_tv);
				holder.addressTv=(TextView) convertView.findViewById(R.id.content_tv);
				holder.dateTv=(TextView) convertView.findViewById(R.id.desc_tv);
				holder.signTv=(TextView) convertView.findViewById(R.id.sign1_tv);
				holder.eventTv=(TextView) convertView.findViewById(R.id.sign2_tv);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			
			FormShop formShop=mDataList.get(position);
			holder.storeNameTv.setText(formShop.getCustomerName());
			holder.addressTv.setText(formShop.getCustomerAddress());
			// An empty department name shows a placeholder; otherwise the row shows the department
			// in brackets followed by the start time.
			if(TextUtils.isEmpty(formShop.getDepartName()))
			{
				holder.dateTv.setText("无最近拜访记录");
			}
			else
			{
				holder.dateTv.setText("【"+formShop.getDepartName()+"】 "+formShop.getStartTime());
			}
			// Both branches set visibility because rows are reused; a badge left visible from an
			// earlier shop would otherwise show on this one. Only a value of 1 shows the badge.
			if(formShop.getHaveRegisterPolicy()==1)
			{
				holder.eventTv.setText("活");
				holder.eventTv.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.eventTv.setText("");
				holder.eventTv.setVisibility(View.GONE);
			}
			if(formShop.getHaveSign()==1)
			{
				holder.signTv.setText("签");
				holder.signTv.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.signTv.setText("");
				holder.signTv.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class ViewHolder
		{
			TextView storeNameTv;
			TextView addressTv;
			TextView dateTv;
			TextView signTv;
			TextView eventTv;
		}
    }
    
    /**
     * Adapter for the display types 7 and 8. It uses the same item layout but always hides both
     * badges and shows the booker and the display time.
     */
    private class SearchResult3Adapter extends BaseAdapter
    {
    	private ArrayList<DisplayShopInfoBean> mDataList=new ArrayList<DisplayShopInfoBean>();
    	
    	private void update(ArrayList<DisplayShopInfoBean> dataList)
    	{
    		if(dataList!=null)
    		{
    			mDataList.clear();
    			mDataList.addAll(dataList);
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
			ViewHolder holder;
			if(convertView==null)
			{
				holder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.activity_terminal_info_listitem, parent,false);
				holder.storeNameTv=(TextView) convertView.findViewById(R.id.title_tv);
				holder.addressTv=(TextView) convertView.findViewById(R.id.content_tv);
				holder.dateTv=(TextView) convertView.findViewById(R.id.desc_tv);
				holder.signTv=(TextView) convertView.findViewById(R.id.sign1_tv);
				holder.eventTv=(TextView) convertView.findViewById(R.id.sign2_tv);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			
			DisplayShopInfoBean item=mDataList.get(position);
			holder.storeNameTv.setText(item.getTerminalName());
			holder.addressTv.setText(item.getDisplayAddr());
			
			holder.dateTv.setText(item.getBooker()+" "+item.getDisplayTime());
			holder.eventTv.setVisibility(View.GONE);
			holder.signTv.setVisibility(View.GONE);
			return convertView;
		}
		
		class ViewHolder
		{
			TextView storeNameTv;
			TextView addressTv;
			TextView dateTv;
			TextView signTv;
			TextView eventTv;
		}
    }
    
    /**
     * Handles an answer from UpDisplayShopInfoQuery2Protocol. ack 1 with a DnFormShopArray appends
     * the page; ack 2 and other codes show an error toast. Every path that isn't dropped clears
     * mIsTakeingData and closes the refresh indicator, which allows the next page to be requested.
     */
    private class QueryDisplayNameInformer implements Informer
	{
		@Override
		public void informer(int ack, AppType obj) throws IOException
		{
			// The dialog is closed before the mIsDestorying check, so it is also dismissed when
			// the screen is closing.
			cancelLoadingDialog();
			if(mIsDestorying)
			{
				return;
			}
			if (ack == 1)
			{
				if (obj instanceof DnFormShopArray)
				{
					DnFormShopArray result = (DnFormShopArray) obj;
					if (result != null)
					{
						ArrayList<FormShop> resultList =result.getQueryFormShopResultList();
						if(resultList!=null&&resultList.size()>0)
						{
							for(int i=0;i<resultList.size();i++)
							{
								try
								{
									FormShop formShop=resultList.get(i);
								
									mFormShopList.add(formShop);
								}
								catch(Exception e)
								{
									e.printStackTrace();
									Log.e("aa", e.toString());
								}
							}
							// Advancing by the number of rows received, not by 50, means a short
							// page of 30 rows after 50 makes the next request 81..130.
							mLoadCount+=resultList.size();
							mAdapter.update(mFormShopList);
							mIsFirstTakeData=false;
						}
						else
						{
							// An empty first answer means the query found nothing; an empty later
							// answer means paging reached the end.
							if(mIsFirstTakeData)
							{
								mIsFirstTakeData=false;
								new WarningView().toast(ActivityTerminalInfoActivity.this, ack, "没有数据");
							}
							else
							{
								new WarningView().toast(ActivityTerminalInfoActivity.this, ack, "没有更多了");
							}
						}
						mIsTakeingData=false;
						mPullRefreshListView.onRefreshComplete();
						return;
					}
				}
				// Reached when ack is 1 but obj is not a DnFormShopArray.
				new WarningView().toast(ActivityTerminalInfoActivity.this, ack, "数据异常");

			}
			else if (ack == 2)
			{
				new WarningView().toast(ActivityTerminalInfoActivity.this, ack, "获取失败");
			}
			else
			{
				new WarningView().toast(ActivityTerminalInfoActivity.this, ack, null);
			}
			mIsTakeingData=false;
			mPullRefreshListView.onRefreshComplete();
		}
	}
    
    /**
     * Same flow as QueryDisplayNameInformer, but it fills mShopInfoList and mAdapter3. It accepts
     * any non-null obj and casts it to DnArrayAck without checking the type.
     */
    private class QueryDisplayName3Informer implements Informer
	{
		@Override
		public void informer(int ack, AppType obj) throws IOException
		{
			cancelLoadingDialog();
			if(mIsDestorying)
			{
				return;
			}
			if (ack == 1)
			{
				if (obj != null)
				{
					@SuppressWarnings("unchecked")
					DnArrayAck<DisplayShopInfoBean> result = (DnArrayAck<DisplayShopInfoBean>) obj;
					if (result != null)
					{
						ArrayList<DisplayShopInfoBean> resultList = result.getData();
						if(resultList!=null&&resultList.size()>0)
						{
							for(int i=0;i<resultList.size();i++)
							{
								DisplayShopInfoBean shopInfoBean=resultList.get(i);
								mShopInfoList.add(shopInfoBean);
							}
							mLoadCount+=resultList.size();
							mAdapter3.update(mShopInfoList);
							mIsFirstTakeData=false;
						}
						else
						{
							if(mIsFirstTakeData)
							{
								mIsFirstTakeData=false;
								new WarningView().toast(ActivityTerminalInfoActivity.this, ack, "没有数据");
							}
							else
							{
								new WarningView().toast(ActivityTerminalInfoActivity.this, ack, "没有更多了");
							}
						}
						mIsTakeingData=false;
						mPullRefreshListView.onRefreshComplete();
						return;
					}
				}
				new WarningView().toast(ActivityTerminalInfoActivity.this, ack, "数据异常");

			}
			else if (ack == 2)
			{
				new WarningView().toast(ActivityTerminalInfoActivity.this, ack, "获取失败");
			}
			else
			{
				new WarningView().toast(ActivityTerminalInfoActivity.this, ack, null);
			}
			mIsTakeingData=false;
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
}

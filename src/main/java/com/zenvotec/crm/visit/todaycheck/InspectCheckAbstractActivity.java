/*
 * Shows a paged, pull-to-refresh list of shops to inspect, and leaves the actual query, the
 * listeners and the post-load display to subclasses. A pull gesture or a subclass call runs
 * queryVisitShopList, and its response arrives in QueryShopInformer. The informer parses the shops
 * and a managerRange value, merges the shops into mShopInformList, updates mPage and refreshes the
 * list. Tapping a row opens ShopDetailActivity directly, or, when managerRange is 3, first asks
 * through a two-row dialog which of the shop's two scheme records to use. mShopInformList,
 * mSelIndex, mPage and mManagerRange are shared between the click handlers, the dialog, both
 * adapters and the callback.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.policycheck.BDMapRoutePlanActivity;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshBase;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.crm.visit.ShopDetailActivity;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.visit.VisitSchemeInfo;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InspectCheckAbstractActivity extends UniversalUIActivity {
	protected String mRightCode;
	/**
	 * Subclasses must set this before the progress dialog is shown, because cancelling that dialog
	 * calls stopDbProcess on it.
	 */
	protected BaseDbIoProtocol mBaseDbIoProtocol;
	/**
	 * Set before LIST_DIALOG is shown, so the dialog's rows and its click handler both read the
	 * same shop.
	 */
	private int mSelIndex; // 列表当前选择的行号
	
	protected PageUtil mPage = new PageUtil(); // 记录所有的页
	public Dialog mProgressDialog;
	/**
	 * Read from each successful query response. A value of 3 routes row taps through the chooser
	 * dialog, 1 uses getSchemeId, and any other value uses getBjSchemeId.
	 */
	private int mManagerRange; // 管理范围
	public LayoutInflater mInflater;
	
	protected QueryShopAdapter mShopAdapter;
	public List<VisitShopQueryForm> mShopInformList = new ArrayList<VisitShopQueryForm>();
	/**
	 * When set, the next successful response resets mPage to the start and clears the list before
	 * merging. cancelProgress clears the flag again.
	 */
	protected boolean mRestoreTag = false; // 恢复标志
	/**
	 * When false, a response replaces the list (pull down); when true, it is appended (pull up).
	 */
	protected boolean bUpRefresh = false; // 列表刷新类型
	public int mTotalCount; // 查询到的门店个数
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	public static final int LIST_DIALOG = 275;
	private ListView mQueryResultLv;
	
	protected PullToRefreshListView mPullRefreshListView;
	private SpinnerAdapter mSpinnerAdapter;
	
	protected abstract void setListener();
	protected abstract void queryVisitShopList();
	protected abstract void showShopList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fifty rows per page; the pull-down listener rebuilds mPage with the same size.
		mPage.setPageSize(50);
		
		// The activity must be hosted inside InpectCheckTabActivity, since any other parent makes
		// this cast throw.
		InpectCheckTabActivity tabActivity = (InpectCheckTabActivity)getParent();
		mRightCode = tabActivity.mRightCode;
	}
	
    /**
     * Must run after subclasses assign mPullRefreshListView, because it wires both pull listeners,
     * the adapter and the row click handler onto that view.
     */
    protected void initPullRefreshView() {
    	mPullRefreshListView.setPullUpLabel("滑动加载更多");
    	mPullRefreshListView.setPullUpReleaseLabel("释放加载更多");

    	// Pull down监听器
    	mPullRefreshListView.setOnPullDownRefreshListener(new PullToRefreshBase.OnRefreshListener() {
    		public void onRefresh() {
    			// A pull down starts again from a fresh first page, and with bUpRefresh false the
    			// response replaces the list.
    			bUpRefresh = false;
    			mPage = new PageUtil();
    			mPage.setPageSize(50);
    			queryVisitShopList();
    		}
    	});
    	// Pull up 监听器
    	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
    		public void onRefresh() {
    			bUpRefresh = true;
    			// Pull up fetches the next page only while paging is not marked finished. Once
    			// QueryShopInformer has called toEnd, it just shows a toast and ends the refresh
    			// animation without querying.
    			if (!mPage.getIsEnd()) {
    				mPage.nextPage();
    				queryVisitShopList();
    			} else {
    				// 下发给提示
    				new WarningView().toast(InspectCheckAbstractActivity.this, "所有数据已下发");
    				mShopAdapter.notifyDataSetChanged();
    				mPullRefreshListView.onRefreshComplete();
    			}
    		}
    	});
    	
    	// 设置item 监听器
    	mQueryResultLv = mPullRefreshListView.getRefreshableView();
    	mShopAdapter = new QueryShopAdapter();
    	mQueryResultLv.setAdapter(mShopAdapter);
    	mQueryResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// The clicked position is shifted down by one before indexing the data. The range
    			// check ignores positions outside the list, such as position 0, which becomes -1.
    			mSelIndex = position - 1;
    			if (mSelIndex >= 0 && mSelIndex < mShopInformList.size()) {
    				VisitShopQueryForm form = mShopInformList.get(mSelIndex);
    				// 管理范围为全部时，需选择要巡检的记录
    				if (mManagerRange == 3) {
    					mSpinnerAdapter = new SpinnerAdapter();
    					showDialog(LIST_DIALOG);
    				}
    				else {
    					// Range 1 opens the getSchemeId record with the first scheme name. Any
    					// other range except 3 opens the getBjSchemeId record with the second
    					// name; for example, range 2 opens the Bj scheme.
    					int schemeId = 0;
    					String name = "";
    					if(mManagerRange == 1){
    						schemeId = form.getSchemeId();
    						name = "终端拜访";
    					}else{
    						schemeId = form.getBjSchemeId();
    						name = "在线拜访";
    					}
    					displayShopInfo(mSelIndex, schemeId, name);
    				}
    			}
    		}
    	});
    } 
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
    	// Only LIST_DIALOG is built here; any other id returns null.
    	Dialog dialog = null;
    	switch (id) {
    	case LIST_DIALOG:
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setAdapter(mSpinnerAdapter, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				int schemeId = 0;
    				String name = "";
    				// Row 0 of SpinnerAdapter stands for the getSchemeId record and row 1 for the
    				// getBjSchemeId one, matching the order in which SpinnerAdapter builds its
    				// text.
    				if (which == 0) {
    					schemeId = mShopInformList.get(mSelIndex).getSchemeId();
    					name = "终端拜访";
    				} else {
    					schemeId = mShopInformList.get(mSelIndex).getBjSchemeId();
    					name = "在线拜访";
    				}
    				displayShopInfo(mSelIndex, schemeId, name);
    			}
    		});
    		builder.setTitle("请选择要巡检的记录");
    		dialog = builder.create();
    		break;
    	}
    	return dialog;
    }
    
    /**
     * Checks the shop and the scheme, then opens ShopDetailActivity as a temporary inspection
     * visit. It shows a toast and starts nothing when the shop status is 1 or 2 or when no scheme
     * is found.
     */
    private void displayShopInfo(int position,int schemeId,String str){
		VisitShopQueryForm form = mShopInformList.get(position);
		int shopId = form.getShopId();
		// 若处于删除状态,则不允许拜访
		int shopState = ShopDB.getInstance().getShopStatus(shopId);
		if (shopState == 1 || shopState == 2) {
			new WarningView().toast(InspectCheckAbstractActivity.this, "该门店处于删除待审核状态");
			return;
		}
		// 先按名称查找拜访模板,找不到再按模板ID查找
		VisitSchemeInfo scheme = VisitSchemeDB.getInstance().getSchemeByName(str);
		if(scheme==null){
			scheme = VisitSchemeDB.getInstance().getSelfVisitModuleData(schemeId);
		}
		if (scheme == null) {
			new WarningView().toast(InspectCheckAbstractActivity.this, "找不到拜访模板");
			return;
		} else {
			Intent intent = new Intent();
			// The related visit id follows whichever of the form's two scheme ids matched. If both
			// ids are equal, the first branch wins; if neither matches, no RelatedVisitId extra is
			// added.
			if(schemeId==form.getSchemeId()){
				intent.putExtra("RelatedVisitId", form.getVisitId());
			}else if(schemeId==form.getBjSchemeId()){
				intent.putExtra("RelatedVisitId", form.getBjVisitId());
			}
			intent.putExtra("ShopId", shopId);
			intent.putExtra("RelatedSchemeId", schemeId);
			intent.putExtra("IsCheckVisit", 1); // 0:拜访 1:巡检
			intent.putExtra("IsTempVisit", true); // 临时拜访
			intent.putExtra("RightCode", mRightCode);
			intent.setClass(InspectCheckAbstractActivity.this, ShopDetailActivity.class);
			startActivity(intent);
		}
    }  
    
    /**
     * Stores the dialog in mProgressDialog so cancelProgress can close it when the response
     * arrives or the activity is destroyed. A user cancel stops the running database request
     * instead.
     */
    protected void showLoadProgressView() {
    	mProgressDialog = ProgressDialog.show(InspectCheckAbstractActivity.this,
    	                        getResources().getString(R.string.please_wait), // 标题
    	                        getResources().getString(R.string.querying)); // 内容
    	mProgressDialog.setCancelable(true);
    	mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    		@Override
    		public void onCancel(DialogInterface dialog) {
    			mBaseDbIoProtocol.stopDbProcess();
    		}
    	});
    }
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Callback for the shop query. Every branch that returns normally ends by closing the progress
	 * dialog, refreshing the adapter, ending the pull animation and calling showShopList.
	 */
	protected class QueryShopInformer implements Informer {
		@Override
		public void informer(int ack, AppType obj) throws IOException {
			// An ack other than 1 is handed to WarningView, which shows its own message for that
			// code.
			if (ack == 1) {
				if (obj instanceof DnDbIoProtocol) {
					DnDbIoProtocol result = (DnDbIoProtocol) obj;
					String resultStr = result.getResult();
					// 检查返回值，是否存在门店信息。
					if (result.getAck() == 1 && resultStr != null && resultStr.length() > 0) {
						ArrayList<VisitShopQueryForm> resultInfos = new ArrayList<VisitShopQueryForm>();
						// Fills resultInfos from the response and returns the total shop count,
						// which the paging check below uses.
						mTotalCount = InspectCheckShopDB.getInstance().parserQueryVisitShop(resultStr, resultInfos);
						try {
							// The response is a JSON array whose element 2 is itself JSON array
							// text, and the first object of that array carries managerRange. If
							// any step fails, the earlier mManagerRange is kept.
							JSONArray array = new JSONArray(resultStr);
							String totalStr = array.getString(2);
							JSONArray totalArray = new JSONArray(totalStr);
							JSONObject value = totalArray.getJSONObject(0);
							// A missing key yields 0, which row clicks treat like any range other
							// than 1 or 3.
							mManagerRange = value.optInt("managerRange");
						} catch (JSONException e) {
							
						}
						
						if (mRestoreTag) {
							mPage.toStart();
							mShopInformList.clear();
						}

						if (resultInfos == null || resultInfos.size() <= 0) {
							new WarningView().toast(InspectCheckAbstractActivity.this,
									"查询记录不存在,请重新查询!");
						} else {
							if (!bUpRefresh) {
								mShopInformList.clear();
							}
							mShopInformList.addAll(resultInfos);
							// The loaded page is also saved locally with flag 0.
							InspectCheckShopDB.getInstance().saveInspectCheckShop(resultInfos, 0);
							// Once the total count is at or below the current page's end, paging
							// is marked finished. For example, a total of 40 with a page ending at
							// 50 ends paging, so the next pull up only shows the toast.
							if (mTotalCount <= mPage.getEnd()) {
								mPage.toEnd(mTotalCount);
							}
						}
					} else {
						new WarningView().toast(InspectCheckAbstractActivity.this,
								"查询记录不存在,请重新查询!");
					}
				} else {
					new WarningView().toast(InspectCheckAbstractActivity.this,
							"查询有误,请重新查询!");
				}
			} else {
				new WarningView().toast(InspectCheckAbstractActivity.this, ack, null);
			}
			cancelProgress();
			mShopAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			showShopList();
		}
	}
	
	/**
	 * Also clears mRestoreTag, so a restore applies to one response only.
	 */
	private void cancelProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
		mRestoreTag = false;
	}
	
	public void refreshData(){
		if(mShopAdapter!=null){
			mShopAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 门店适配器
	 * 
	 */
	private class QueryShopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mShopInformList == null ? 0 : mShopInformList.size();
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
				
				LayoutInflater inflater = LayoutInflater.from(InspectCheckAbstractActivity.this);
				convertView = inflater.inflate(R.layout.common_3_line_listview_item_image, parent,false);
				holder = new ViewHolder();
				holder.shopNameTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_1);
				holder.personNameTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_9);
				holder.displayTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_8);
				holder.addressTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_5);
				holder.distanceTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_4);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			int grayColor = getResources().getColor(R.drawable.list_item_texview_gray_color);
			final float textSize = getResources().getDimension(R.dimen.text_size_titlebtn);
			
			VisitShopQueryForm form = mShopInformList.get(position);
			
			holder.shopNameTxt.setText(form.getShopName());
			holder.addressTxt.setText(form.getShopAddress());
			holder.addressTxt.setTextColor(grayColor);
			holder.addressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.displayTxt.setText((form.getPolicyState() == 1
					|| form.getPolicyState() == 2) ? getResources().getString(R.string.display) : "");
			holder.displayTxt.setTextColor(getResources().getColor(R.color.red));
			holder.displayTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			String personStr = "";
			String detail = form.getStartTime();
			// A visit line appears only for a time longer than 15 characters, with its last three
			// characters cut; a 19-character time shows its first 16. A newline separates the two
			// lines only when both are present.
			if (form.getStartTime().length() > 15) {
				detail = form.getStartTime().substring(0, form.getStartTime().length() - 3);
				FormGroupPerson temp = GroupPersonDB.getInstance().getPersonById(form.getVisitPersonId());
				personStr += "【保健酒】 "+ temp.getName() +" 拜访时间:"+detail;
			}
			detail = form.getBjStartTime();
			if (form.getBjStartTime().length() > 15) {
				if (form.getStartTime().length() > 15) {
					personStr += "\n";
				}
				detail = form.getBjStartTime().substring(0, form.getBjStartTime().length() - 3);
				FormGroupPerson temp = GroupPersonDB.getInstance().getPersonById(form.getBjVisitPersonId());
				personStr += "【健康白酒】 "+temp.getName()+" 拜访时间:"+detail;
			}
			holder.personNameTxt.setText(personStr);
			holder.personNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.personNameTxt.setTextColor(grayColor);
			
			// Lat and lon both 0 mean no location, so the icon and click listener are cleared and
			// a recycled row cannot navigate.
			if (form.getLat() == 0 && form.getLon() == 0 ) {
				holder.distanceTxt.setText("未定位");
				holder.distanceTxt.setCompoundDrawables(null, null, null, null);
				holder.distanceTxt.setOnClickListener(null);
			} else {
				holder.distanceTxt.setText("约"+GpsUtils.getDistanceDesc(form.getDistance()));
				Drawable drawable = getResources().getDrawable(R.drawable.yjdh);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
				holder.distanceTxt.setCompoundDrawables(null, null, drawable, null);
				// The row position is stored on the view, so the listener reads it on click and
				// rechecks it against the current list size.
				holder.distanceTxt.setTag(Integer.valueOf(position));
				holder.distanceTxt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						if (pos >= 0 && pos < mShopInformList.size()) {
							VisitShopQueryForm visitShopInfo = mShopInformList.get(pos);
							int lon = visitShopInfo.getLon();
							int lat = visitShopInfo.getLat();
							// The stored integer coordinates are divided by 3600000 to give the
							// decimal values passed as POILon and POILat; for example, 432000000
							// becomes 120.0.
							double longitude = lon/3600000.0;
							double latitude = lat/3600000.0;
							Intent intent = new Intent(InspectCheckAbstractActivity.this, BDMapRoutePlanActivity.class);
							intent.putExtra("POILon", String.valueOf(longitude));
							intent.putExtra("POILat", String.valueOf(latitude));
							intent.putExtra("ShopName", visitShopInfo.getShopName());
							startActivity(intent);
						}
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView shopNameTxt; //门店名称
			TextView displayTxt; //陈列，政策
			TextView addressTxt; //位置
			TextView distanceTxt;//距离
			TextView personNameTxt; //拜访人
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open progress dialog so it does not outlive the activity.
		cancelProgress();
	}
	
	/**
	 * Rows for the LIST_DIALOG chooser: exactly two rows, one for each scheme record of the shop
	 * at mSelIndex.
	 */
	private class SpinnerAdapter extends BaseAdapter {
		private class GroupContainer {
			public TextView tv1;
			public TextView tv2;
		}
		/**
		 * Holds the last bound row and is overwritten on every getView call.
		 */
		private GroupContainer holder = null;

		@Override
		public int getCount() {
			return 2;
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
				convertView = LayoutInflater.from(InspectCheckAbstractActivity.this).inflate(
						R.layout.common_1_line_round_listview_item, parent, false);

				TextView tv1 = (TextView) convertView.findViewById(R.id.text_one_line_item_1);
				holder = new GroupContainer();
				holder.tv1 = tv1;
				
				TextView tv2 = (TextView) convertView.findViewById(R.id.text_one_line_item_3);
				holder.tv2 = tv2;
				// Only the first text view is used, so the second is hidden once, when the row is
				// created.
				holder.tv2.setVisibility(View.GONE);
				
				convertView.setTag(holder);
			} else {
				holder = (GroupContainer) convertView.getTag();
			}
			
			// Reads mSelIndex at bind time, so the rows describe whichever shop was tapped last.
			VisitShopQueryForm form = mShopInformList.get(mSelIndex);
			String str = "";
			String detail = form.getStartTime();
			if (position == 0) {
				str += "【保健酒】 ";
				// Uses the same 15-character rule as the main list, but a missing time shows a
				// no-record text instead of leaving the row empty.
				if (form.getStartTime().length() > 15) {
					detail = form.getStartTime().substring(0, form.getStartTime().length() - 3);
					FormGroupPerson temp = GroupPersonDB.getInstance().getPersonById(form.getVisitPersonId());
					str += temp.getName() +"\n拜访时间:"+detail;
				} else {
					str += "无最近拜访记录";
				}
			} else {
				str += "【健康白酒】 ";
				if (form.getBjStartTime().length() > 15) {
					detail = form.getBjStartTime().substring(0, form.getBjStartTime().length() - 3);
					FormGroupPerson temp = GroupPersonDB.getInstance().getPersonById(form.getBjVisitPersonId());
					str += temp.getName()+"\n拜访时间:"+detail;
				} else {
					str += "无最近拜访记录";
				}
			}
			holder.tv1.setText(str);
			return convertView;
		}
	}
}

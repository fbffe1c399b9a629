/*
 * Activity base that shows a shop's commodities in an expandable list with two groups, on-sale
 * items and items still to develop, and narrows them by keyword, scanned barcode or a source
 * choice from a popup. onCreate loads the commodity list and sale ids, runs filterCommodity, then
 * builds the adapter, so the adapter always reads data that is already filtered. Every search-bar
 * callback and the scan result update the filter fields, call filterCommodity again and notify the
 * adapter. Subclasses supply the commodity list and the per-item cover and order state through the
 * abstract methods. Child views carry the tag group*1000+child, which the two click listeners
 * decode.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.AreaCommodityDB;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonActivity;
import com.zenvotec.crm.views.MenuPopupSelector;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.camera.CaptureActivity;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**商品可展开列表基类：分为在售品项与待开发品项两组，支持关键字搜索与扫码筛选*/
public abstract class CommonCommodityExpandableListActivity extends CommonActivity implements CommonSearchExpandListView.SearchBarListener{
	/**
	 * Not read anywhere in this class.
	 */
	protected boolean mIsDefinedSort = false;
	protected ExpandableListView mListView;
	protected CommodityListViewAdapter mExpandAdapter;
	protected ArrayList<String> mFirstNames = new ArrayList<String>(); //一级标签名
	/**
	 * Group keys 1 and 2. The adapter uses them as group ids and as keys into mFiltedCommodityAry.
	 */
	protected ArrayList<Integer> mFirstID = new ArrayList<Integer>();	//一级标签（存放id）
	/**
	 * Flat list of the ids in display order, first group then second. commodityClickListener turns
	 * an id back into a position with indexOf.
	 */
	protected ArrayList<Integer> mFiltedCommodityIds = new ArrayList<Integer>();//一级标签下的cmmoidty id
	protected SparseArray<ArrayList<FormCommodity>> mFiltedCommodityAry;	//用一级标签中的id转换成的二级标签
	/**
	 * Replaced in readCommdityInfoFromDB by the subclass list, or by the database list when that
	 * is empty.
	 */
	private List<FormCommodity> mAllCommdityList = new LinkedList<FormCommodity>(); 
	/**
	 * Filled here only when the subclass list is empty. filterCommodity reorders it in place, so
	 * primary items stay at the front across calls.
	 */
	protected ArrayList<Integer> mSaleCommodityID = new ArrayList<Integer>();
	protected  int mSortIndex = 0;
	protected int mRelatedVisitId;
	protected int mShopId;
	protected  int mIsCheckVisit;
	private LayoutInflater mInflater;
	private String[] mChooseNames = null;
	private String mPrompt = "";
	/**
	 * Request code that onActivityResult uses to recognise the scanner's result.
	 */
	private static final int REQUEST_SCANCODE = 0x1F4;
	private String mScanBarCode;
	private boolean mIsScanning;
	private String mKeyword;
	/**
	 * Source choice from the popup. 1 keeps only on-sale ids; 0 and 2 both take the unfiltered
	 * branch of filterCommodity.
	 */
	private int mSourceFlag = 0;
	protected boolean bDisabled;
	protected boolean isFirst = true;
	/**
	 * Default popup labels. Index 0 becomes mSourceFlag 1 and index 1 becomes 2 in
	 * updateByPopwindow.
	 */
	private String[] mListText = new String[]{"门店销售产品", "所有产品"};
	private CommonSearchExpandListView mCommonLayout;
	
	/**
	 * Order matters: readCommdityInfoFromDB creates mFirstID and mFiltedCommodityAry, which
	 * filterCommodity needs. filterCommodity must run before initControlView attaches the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_commodityexpandlist_layout);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mRelatedVisitId = getIntent().getIntExtra("RelatedVisitId", 0);
		mIsCheckVisit = getIntent().getIntExtra("IsCheckVisit", 0);
		bDisabled =getIntent().getBooleanExtra("bDisabled", false);
		readCommdityInfoFromDB();
		filterCommodity();
		initControlView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**设置列表筛选类型
	 * @param type flag值*/
	public void setFilterType(int type) {
		mCommonLayout.setFilterType(type);
	}
	
	/**设置弹出筛选文字
	 * @param popupStr 筛选下拉弹出窗口的文字*/
	public void setPopupString(String[] popupStr) {
		mListText = popupStr;
	}
	
	/**设置sort部分信息（改变排序数据）
	 * @param chooseNames sort下拉窗口中的名字列表
	 * @param chooseIds sort下拉窗口中个选项对应id
	 * @param prompt 前面的“排序：”*/
	public void setSortInfo(String[] chooseNames, int[] chooseIds, String prompt) {
		if(chooseNames == null || chooseNames.length <= 0) {
			return;
		}
		mChooseNames = chooseNames;
		mPrompt =prompt;
	}
	
	/**设置列表头部（启用）
	 * @param title 标题内容
	 * @param listener 返回按钮listener*/
	public void setTitleType(String title, View.OnClickListener listener) {
		if(TextUtils.isEmpty(title)) {
			return;
		}
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativelayout_title);
		rl.setVisibility(View.VISIBLE);
		TextView txtCommodityTitle = (TextView) findViewById(R.id.text_commontitle);
		txtCommodityTitle.setText(title);
		Button btnLeft = (Button) findViewById(R.id.button_common_left);
		btnLeft.setOnClickListener(listener);
	}
	
	/**
	 * Rebuilds both groups from mAllCommdityList. First it picks candidates: with a scan, only the
	 * first item whose big or small barcode contains the code; with flag 1, keyword matches that
	 * are also sale ids; otherwise all keyword matches. Sale ids then take their matches out of
	 * the candidates into group 1. The rest go to group 2, primary items first.
	 */
	private void filterCommodity() {
		int nSourceSize = mAllCommdityList.size();
		boolean isSZM = false;
		boolean isAllDigit = false;
		if(!TextUtils.isEmpty(mKeyword)) {
			// Looks only at the first byte of the keyword, encoded in the platform charset. A
			// leading ASCII letter turns on the isContainSZM match in checkByKeyword.
			byte temp = mKeyword.getBytes()[0];
			if(((temp>='a'&&temp<='z'))||((temp>='A'&&temp<='Z'))) {
				isSZM = true;
			}
			isAllDigit = GpsUtils.isAllDigitalByNum(mKeyword, mKeyword.length());
		}
		ArrayList<FormCommodity> tempAry = new ArrayList<FormCommodity>();
		if(mIsScanning) {
			for(int i = 0;i<nSourceSize;i++) {
				FormCommodity commodity = mAllCommdityList.get(i);
				if((commodity.getBigBarCode()!=null&&commodity.getBigBarCode().contains(mScanBarCode))||
						(commodity.getSmallBarCode()!=null&&commodity.getSmallBarCode().contains(mScanBarCode))) {
					tempAry.add(commodity);
					// Stops at the first match, so a scan shows at most one commodity.
					break;
				}
			}
		}else if(mSourceFlag==1) {
			for(int i = 0;i<nSourceSize;i++) {
				FormCommodity commodity = mAllCommdityList.get(i);
				if(this.checkByKeyword(commodity, mKeyword, isSZM, isAllDigit)) {
					// A commodity is added once for each time its id appears in mSaleCommodityID.
					for(int j=0;j<mSaleCommodityID.size();j++) {
						if(mSaleCommodityID.get(j)==commodity.getId()) {
							tempAry.add(commodity);
						}
					}
				}
			}
		}else {
			for(int i = 0;i<nSourceSize;i++) {
				FormCommodity commodity = mAllCommdityList.get(i);
				if(this.checkByKeyword(commodity, mKeyword, isSZM, isAllDigit)) {
					tempAry.add(commodity);
				}
			}
		}
		nSourceSize = tempAry.size();
		mFiltedCommodityIds.clear();
		// SparseArray.append after clear keeps the keys in order, since key 1 is added before key
		// 2.
		mFiltedCommodityAry.clear();
		// Check AreaCommodity and move primary to first
			ArrayList<Integer> primaryIdList = new ArrayList<Integer>();
			AreaCommodityDB.getInstance().getPrimaryCommodityList(primaryIdList);
			int index = 0;
			int primaryId = 0;
			// Moves primary sale ids to the front and keeps their relative order. index counts the
			// ids already moved, so the loop stops before rechecking them. i++ revisits the slot
			// the shift has just refilled. Example: [5,7,9] with primaries {7,9} gives [9,5,7],
			// then [7,9,5], and then stops at i=1.
			for (int i = mSaleCommodityID.size() - 1; i >= index; i--) {
				primaryId = mSaleCommodityID.get(i);
				if (primaryIdList.contains(primaryId)) {
					//把首选的在售产品置顶
					mSaleCommodityID.remove(i);
					mSaleCommodityID.add(0, primaryId);
					i++;
					index++;
				}
				
			}
		ArrayList<FormCommodity> commDityAry = new ArrayList<FormCommodity>();
		FormCommodity commditem;
		// 在售产品放到第一组
		for (int i = 0; i < mSaleCommodityID.size(); i++) {
			int saleId = mSaleCommodityID.get(i);
			for (int j = 0; j < nSourceSize; j++) {
				commditem = tempAry.get(j);
				if (saleId != commditem.getId()) {
					continue;
				}
				commDityAry.add(commditem);
				mFiltedCommodityIds.add(saleId);
				tempAry.remove(j);
				nSourceSize--;
				break;
			}
		}
		mFiltedCommodityAry.append(mFirstID.get(0), commDityAry);
		
		// 其余产品放到第二组，首选产品在前
		commDityAry = new ArrayList<FormCommodity>();
		
		int id = 0;
			// Two passes over the remaining items: primaries first, then the rest. Each pass keeps
			// the order of the source list.
			for (int j = 0; j < nSourceSize; j++) {
				commditem = tempAry.get(j);
				id = commditem.getId();
				if (primaryIdList.contains(id)) {
					commDityAry.add(commditem);
					mFiltedCommodityIds.add(id);
				}
			}
			
			
			for (int j = 0; j < nSourceSize; j++) {
				commditem = tempAry.get(j);
				id = commditem.getId();
				if (!primaryIdList.contains(id)) {
					commDityAry.add(commditem);
					mFiltedCommodityIds.add(id);
				}
			}
		
		mFiltedCommodityAry.append(mFirstID.get(1), commDityAry);		
	}
	
	/**
	 * An empty keyword matches everything. Otherwise a name substring wins. A keyword that starts
	 * with a letter is then decided only by isContainSZM and never reaches the barcode check. An
	 * all-digit keyword matches a big or small barcode that contains it.
	 */
	private boolean checkByKeyword(FormCommodity commodity, String keyword, boolean isSZM, boolean isAllDigit) {
		if(!TextUtils.isEmpty(keyword)) {
			if(commodity.getName().contains(keyword)) {
				return true;
			}else if(isSZM) {
				return GpsUtils.isContainSZM(keyword, commodity.getName());
			}else if(isAllDigit){
				if((commodity.getBigBarCode()!=null&&commodity.getBigBarCode().contains(keyword))||
						(commodity.getSmallBarCode()!=null&&commodity.getSmallBarCode().contains(keyword))) {
					return true;
				}else{
					return false;
				}
			}else {
				return false;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * Group names are fixed here. The fallback path runs only when the subclass returns null or an
	 * empty list. It parses the shop's sale-commodity JSON and loads the commodity list for the
	 * shop.
	 */
	private void readCommdityInfoFromDB() {
		mFirstID.clear();
		mFirstID.add(1);
		mFirstID.add(2);
		//一级标签名最好放在资源文件里
		mFirstNames.clear();
		mFirstNames.add("在售品项(已覆盖)");
		mFirstNames.add("待开发品项");
		mFiltedCommodityAry = new SparseArray<ArrayList<FormCommodity>>(mFirstID.size());
		mAllCommdityList.clear();
		mAllCommdityList = this.readSelfCommodityInfoFromDB();
		if((mAllCommdityList==null||mAllCommdityList.size()==0)) {
			mSaleCommodityID = new ArrayList<Integer>();
			String strSaleCommodity = ShopDB.getInstance().getShopDetailInfo(mShopId).getSaleCommodity();
			if(strSaleCommodity!=null&&strSaleCommodity.length()>0) {
				this.getSaleCommodityID(strSaleCommodity, mSaleCommodityID);
			}
			mAllCommdityList = CommodityDB.getInstance().getCommodityList(false, mShopId);
		}
	}
	
	/**
	 * Expects a JSON array of integers. If an element is not a number, the ids parsed before it
	 * stay in the list. If the text is not an array, nothing is added. Either way the error is
	 * only printed.
	 */
	private void getSaleCommodityID(String strSaleCommodity, ArrayList<Integer> saleCommodity) {
		try {
			JSONArray jsonArray = new JSONArray(strSaleCommodity);
			for(int i=0;i<jsonArray.length();i++) {
				saleCommodity.add(jsonArray.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return;
	}
	
	private void initControlView() {
		mInflater = LayoutInflater.from(this);
		mCommonLayout = (CommonSearchExpandListView) findViewById(R.id.commonsearch_expandlistview);
		mCommonLayout.setSearchBarListener(this);
		mListView = mCommonLayout.getExpandableListView();
		// Hands over whatever setSortInfo stored before this point; null names if it was never
		// called.
		mCommonLayout.setChooseItemInfo(mChooseNames, mPrompt);
		
		
		mExpandAdapter = new CommodityListViewAdapter();
		mListView.setAdapter(mExpandAdapter);
		TextView txtHint = (TextView) findViewById(R.id.text_hint);
		txtHint.setText("点击品项可进行下单操作");
	}
	
	public abstract List<FormCommodity> readSelfCommodityInfoFromDB();
	public abstract void getSelfFirstSortName();
	/**commodity item 是否覆盖，非0表示覆盖，
	 * 0 表示未覆盖，1 跟踪产品；2 新开发产品*/
	public abstract int isCommodityItemCovered(int position, int childPosition);
	public abstract void showInputDialog(int position);
	public abstract void saveOrderCoverStatus(int position, int childPosition, boolean isChecked);
	/**commodity item 是否下单，false 未下单*/
	public abstract boolean isCommodityItemFinished(int position, int childPosition);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no returned data, mIsScanning keeps its earlier value. An empty code turns scanning
		// off without re-filtering. A valid code clears the keyword, so the scan filter runs
		// alone.
		if(requestCode == REQUEST_SCANCODE) {
			if(data == null) {
				//toast 扫码失败
				(new WarningView()).toast(this, (R.string.scan_fail));
			}else{
				mScanBarCode = data.getStringExtra("scancode");
				if(mScanBarCode==null||mScanBarCode.length()<=0) {
					mIsScanning = false;
					(new WarningView()).toast(this, (R.string.scan_fail));
				}else{
					mIsScanning = true;
					mKeyword = "";
					this.filterCommodity();
					mExpandAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Nulls the lists. getGroupCount and getGroupId check mFirstID for null so late adapter
		// calls return zero.
		super.onDestroy();
		mAllCommdityList = null;
		mExpandAdapter = null;
		mFirstID = null;
		mFirstNames = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ScanBarCode", mScanBarCode);
		outState.putString("Keyword", mKeyword);
		outState.putInt("SourceFlag", mSourceFlag);
		outState.putInt("SortIndex", mSortIndex);
		outState.putBoolean("IsScanning", mIsScanning);
		outState.putStringArrayList("FirstNames", mFirstNames);
		outState.putIntegerArrayList("FirstID", mFirstID);
	}
	
	/**
	 * Runs after onCreate has already filtered, so the restored filter fields take effect at the
	 * next filterCommodity call.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mScanBarCode = savedInstanceState.getString("ScanBarCode");
		mKeyword = savedInstanceState.getString("Keyword");
		mSourceFlag = savedInstanceState.getInt("SourceFlag");
		mSortIndex = savedInstanceState.getInt("SortIndex");
		mIsScanning = savedInstanceState.getBoolean("IsScanning");
		mFirstNames = savedInstanceState.getStringArrayList("FirstNames");
		mFirstID = savedInstanceState.getIntegerArrayList("FirstID");
	}
	
	@Override
	public void updateByKeyWord(String keyword) {
			mIsScanning = false;
			mKeyword = keyword;
			this.filterCommodity();
			mExpandAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void updateBySpinnerIndex(int index) {
		mIsScanning = false;
			// Skips re-filtering when the same index is chosen again.
			if(mSortIndex != index) {
				mSortIndex = index;
				this.filterCommodity();
				mExpandAdapter.notifyDataSetChanged();
			}
	}
	
	@Override
	public void updateByPopwindow(View view) {
		mIsScanning = false;
		// The popup result is offset by one: index 0 becomes flag 1 (on-sale only) and index 1
		// becomes flag 2.
		new MenuPopupSelector(this, new MenuPopupSelector.ResultListener() {	
			@Override
			public void onResultChanged(int result) {
				mSourceFlag = result+1;
				filterCommodity();
				mExpandAdapter.notifyDataSetChanged();
			}
		}, view, mListText);
	}
	
	@Override
	public void scan() {
		Intent intent = new Intent(this,CaptureActivity.class);
		intent.putExtra("Title", true);
		startActivityForResult(intent,REQUEST_SCANCODE);
	}
	
	/**
	 * Decodes the tag group*1000+child, for example 1023 as group 1, child 23, then passes the
	 * item's flat position in mFiltedCommodityIds. If group 0 has 3 items, group 1 child 2 becomes
	 * position 5. indexOf returns the first position when an id appears twice.
	 */
	private View.OnClickListener commodityClickListener = new YXOnClickListener() {
		
		@Override
		public void onNewClick(View v) {
			int key = (Integer)v.getTag();
			int group = key/1000;
			int child = key%1000;
			long commodityId = mExpandAdapter.getChildId(group, child);
			int pos = mFiltedCommodityIds.indexOf((int)commodityId);
			if(pos!=-1) {
				CommonCommodityExpandableListActivity.this.showInputDialog(pos);
			}else{
				YXLog.e("AddOrderNewActivity", "Cannot find child item!");
			}
		}
	};
	/**
	 * Toggles cover state: an item at 1 is saved as unchecked, and any other value, including 0,
	 * is saved as checked. The list is then redrawn.
	 */
	private View.OnClickListener imageClickListener = new YXOnClickListener() {
		
		@Override
		public void onNewClick(View v) {
			int key = (Integer)v.getTag();
			int group = key/1000;
			int child = key%1000;
			int status;
			int covered =isCommodityItemCovered(group, child);
			if(covered == 1) {
				status = 0;
			}else{
				status = 1;
			}
			CommonCommodityExpandableListActivity.this.saveOrderCoverStatus(group, child, status==1);
			mExpandAdapter.notifyDataSetChanged();
		}
	};
	
	public class CommodityListViewAdapter extends BaseExpandableListAdapter {

		protected CommodityListViewAdapter() {
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Group ids 1 and 2 are the SparseArray keys, so the group position is mapped to its
			// key first.
			int index = (int)getGroupId(groupPosition);
			return mFiltedCommodityAry.get(index).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			FormCommodity commodity = (FormCommodity) getChild(groupPosition, childPosition);
			return commodity.getId();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Recycled rows keep their old text and image, so the status is reset and the image
			// state is set on every call.
			ViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.commodity_expandlistview_item, parent, false);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.text_text);
				holder.textStatus = (TextView) convertView.findViewById(R.id.text_status);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_select_white_bg));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			FormCommodity commodity = (FormCommodity) getChild(groupPosition, childPosition);
			if(commodity!=null) {
				holder.tv.setText(new StringBuilder().append(commodity.getName()).append('(').append(commodity.getScaleName()).append(')').toString());
				
			}
			holder.textStatus.setText("");
			if(isCommodityItemFinished(groupPosition, childPosition)){
				holder.textStatus.setText("已下单");
			}
			int covered =isCommodityItemCovered(groupPosition, childPosition);
			if(covered == 2) {
				// Set after the order check, so "新开发" replaces "已下单" when both apply.
				holder.textStatus.setText("新开发");
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.image_selecter));
				holder.image.setVisibility(View.INVISIBLE);
			}else if(covered == 1){
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.image_selecter_checked));
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setImageDrawable(getResources().getDrawable(R.drawable.image_selecter));
				holder.image.setVisibility(View.VISIBLE);
			}
			holder.image.setTag(groupPosition*1000+childPosition);
			// When disabled, no listener is attached to the cover image, so a tap on it does
			// nothing.
			if(!bDisabled){//禁用时不响应覆盖状态点击
			holder.image.setOnClickListener(imageClickListener);
			}
			holder.tv.setTag(groupPosition*1000+childPosition);
			holder.tv.setOnClickListener(commodityClickListener);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int index = (int)getGroupId(groupPosition);
			// Returns 0 for a key that has no list, such as the 0 that getGroupId gives for an
			// unknown position.
			if(mFiltedCommodityAry.get(index) != null) {
				return mFiltedCommodityAry.get(index).size();
			}else{
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			if(mFirstNames!=null&&mFirstNames.size()>groupPosition) {
				return mFirstNames.get(groupPosition);
			}else{
				return null;
			}
		}

		@Override
		public int getGroupCount() {
			if(mFirstID != null) {
				return mFirstID.size();
			}else{
				return 0;
			}
		}

		@Override
		public long getGroupId(int groupPosition) {
			if(mFirstID != null&&mFirstID.size()>groupPosition) {
				return mFirstID.get(groupPosition);
			}else{
				return 0;
			}
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.common_expandlistview_first_item, parent, false);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.text_text);
				holder.image = (ImageView) convertView.findViewById(R.id.image_image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			int num = getChildrenCount(groupPosition);
			// The header shows the group name and its child count, for example "待开发品项 (12)".
			// String.valueOf prints "null" when the name is missing.
			holder.tv.setText(new StringBuilder(String.valueOf((String)getGroup(groupPosition))).append(" (").append(num).append(')').toString());
			if(isExpanded) {
				holder.image.setImageResource(R.drawable.imageview_expandlist_collpase);
			}else{
				holder.image.setImageResource(R.drawable.imageview_expandlist_expand);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are not stable because each filter run rebuilds and reorders the groups.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		private class ViewHolder {
			public TextView tv;
			public TextView textStatus;
			public ImageView image;
		}
		
	}

}

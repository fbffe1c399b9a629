/*
 * Abstract screen that lists a shop's commodities during a visit. onCreate reads the shop and
 * visit ids from the intent, loads the commodity list, moves primary commodities to the front,
 * filters it, and binds the result to the list view through the inner adapter. The search-bar
 * callbacks for keyword, spinner, popup source and barcode scan each update shared filter state
 * (mKeyword, mSourceFlag, mIsScanning, mScanBarCode), then re-run filterCommodity and refresh the
 * adapter. The adapter reads only mFiltedCommodityAry, and subclasses supply the completion state,
 * order data and dialogs for each filtered position. setLayoutId and setSortInfo take effect only
 * if called before this class's onCreate, and setFilterType needs the search view that onCreate
 * looks up.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zenvotec.framework.camera.CaptureActivity;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class CommonCommodityListActivity extends CommonActivity implements CommonSearchListView.SearchBarListener {
	protected ListView mListView;
	private CommonSearchListView mCommonLayout;
	protected CommodityListViewAdapter mExpandAdapter;
	private LayoutInflater mInflater;
	protected int mRelatedVisitId, mShopId;

	/**
	 * Holds the ids of mFiltedCommodityAry in the same order; filterCommodity clears and refills
	 * both together.
	 */
	protected ArrayList<Integer> mFiltedCommodityIds = new ArrayList<Integer>();
	/**
	 * Full list after loading and primary-first reordering; filtering only reads it and never
	 * changes it.
	 */
	private List<FormCommodity> mAllCommdityList = new LinkedList<FormCommodity>();
	protected List<FormCommodity> mFiltedCommodityAry = new ArrayList<FormCommodity>();
	/**
	 * Ids parsed from the shop's sale-commodity JSON array; consulted only when mSourceFlag is 1.
	 */
	private ArrayList<Integer> mSaleCommodityID = new ArrayList<Integer>();
	/**
	 * Zero selects the default layout. A nonzero id also gives rows a white selectable background
	 * and sets the hint text.
	 */
	private int layoutID;
	/**
	 * The value 16 selects the row layout that has quantity and unit fields.
	 */
	private int mType;
	private String mScanBarCode;
	protected int mSortIndex = 0;
	private String mKeyword;
	private String[] mChooseNames = null;
	private String mPrompt = "";
	private boolean mIsScanning;
	private static final int REQUEST_SCANCODE = 500;
	/**
	 * Stays 0 until a popup choice is made; after that it holds the popup index plus one, and 1
	 * restricts the list to sale ids.
	 */
	private int mSourceFlag = 0;
	private String[] mListText = new String[] { "门店销售产品", "所有产品" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (layoutID == 0) {
			setContentView(R.layout.common_commoditylist_layout);
		} else {
			setContentView(layoutID);
		}

		mShopId = this.getIntent().getIntExtra("ShopId", 0);
		mRelatedVisitId = this.getIntent().getIntExtra("RelatedVisitId", 0);
		// Order matters here: the list must be loaded before filtering, and filtering runs before
		// the adapter exists, so the first layout already shows filtered rows.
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

	public void setFilterType(int type) {
		// mCommonLayout is assigned only in initControlView, so this must be called after
		// onCreate.
		mCommonLayout.setFilterType(type);
	}

	public void setPopupString(String[] popupStr) {
		mListText = popupStr;
	}

	public void setSortInfo(String[] chooseNames, int[] chooseIds, String prompt) {
		// Null or empty names leave the spinner unconfigured. The values are read by
		// initControlView, so call this before onCreate runs.
		if (chooseNames != null && chooseNames.length > 0) {
			this.mChooseNames = chooseNames;
			this.mPrompt = prompt;
		}
	}

	public void setTitleType(String title, View.OnClickListener listener) {
		// An empty or null title leaves the title bar as the layout defines it.
		if (!TextUtils.isEmpty(title)) {
			RelativeLayout layOrderTitle = (RelativeLayout) findViewById(R.id.relativelayout_title);
			layOrderTitle.setVisibility(View.VISIBLE);
			TextView tvTitle = (TextView) findViewById(R.id.text_commontitle);
			tvTitle.setText(title);
			Button back = (Button) findViewById(R.id.button_common_left);
			back.setOnClickListener(listener);
		}
	}

	/**
	 * Rebuilds the filtered list from mAllCommdityList in one of three modes. A barcode scan keeps
	 * at most the first commodity whose big or small barcode contains the scanned code. Source
	 * flag 1 keeps keyword matches whose id is in mSaleCommodityID. Any other flag keeps all
	 * keyword matches. Output order follows mAllCommdityList, so primary commodities stay first.
	 */
	private void filterCommodity() {
		FormCommodity commodity;
		boolean isSZM = false;
		boolean isAllDigit = false;
		int keywordLen = 0;
		int totalCount = mAllCommdityList.size();
		if (!TextUtils.isEmpty(mKeyword)) {
			keywordLen = mKeyword.length();
			// Only the first byte is tested. A leading ASCII letter turns on initials matching;
			// for "ab" the byte is 97, so isSZM is true. A non-ASCII first character encodes to a
			// negative signed byte, which lies outside both ranges.
			byte[] strtoByte = mKeyword.getBytes();
			int tempchar = strtoByte[0];
			if ((tempchar >= 97 && tempchar <= 122) || (tempchar >= 65 && tempchar <= 90))
				isSZM = true;
			isAllDigit = GpsUtils.isAllDigitalByNum(mKeyword, keywordLen);
		}
		mFiltedCommodityAry.clear();
		mFiltedCommodityIds.clear();
		if (mIsScanning) { // 为扫码搜索，
			for (int i = 0; i < totalCount; i++) {
				commodity = mAllCommdityList.get(i);
				if ((commodity.getBigBarCode() != null && commodity.getBigBarCode().contains(mScanBarCode))
						|| (commodity.getSmallBarCode() != null && commodity.getSmallBarCode().contains(mScanBarCode))) {
					mFiltedCommodityAry.add(commodity);
					mFiltedCommodityIds.add(commodity.getId());
					// Stopping at the first hit means a scan yields zero or one row.
					break;
				}
			}
		} else if (mSourceFlag == 1) {
			for (int i = 0; i < totalCount; i++) {
				commodity = mAllCommdityList.get(i);
				if (checkByKeyword(commodity, mKeyword, isSZM, isAllDigit)) {
					for (int j = 0; j < mSaleCommodityID.size(); j++) {
						if (mSaleCommodityID.get(j) == commodity.getId()) {
							mFiltedCommodityAry.add(commodity);
							mFiltedCommodityIds.add(commodity.getId());
						}
					}
				}
			}
		} else {
			for (int i = 0; i < totalCount; i++) {
				commodity = mAllCommdityList.get(i);
				if (checkByKeyword(commodity, mKeyword, isSZM, isAllDigit)) {
					mFiltedCommodityAry.add(commodity);
					mFiltedCommodityIds.add(commodity.getId());
				}
			}
		}
	}

	/**
	 * An empty keyword matches every commodity. Otherwise a name substring match always wins. If
	 * that fails, letter-led keywords are passed with the name to GpsUtils.isContainSZM. When the
	 * keyword is not letter-led and isAllDigit is set, the two barcodes are searched instead; any
	 * other keyword fails.
	 */
	private boolean checkByKeyword(FormCommodity commodity, String keyword, boolean isSZM, boolean isAllDigit) {
		if (TextUtils.isEmpty(keyword)) {
			return true;
		}
		if (commodity.getName().contains(keyword)) {
			return true;
		}
		if (isSZM) {
			if (GpsUtils.isContainSZM(keyword, commodity.getName())) {
				return true;
			}
		} else {
			if (isAllDigit) {
				if ((commodity.getBigBarCode() != null && commodity.getBigBarCode().contains(keyword))
						|| (commodity.getSmallBarCode() != null && commodity.getSmallBarCode().contains(keyword)))
					return true;
				else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the subclass's list when it returns rows. On null or empty, it parses the shop's sale
	 * ids and loads the shop's commodities from CommodityDB.
	 */
	private void readCommdityInfoFromDB() {
		mAllCommdityList.clear();
		mAllCommdityList = readSelfCommodityInfoFromDB();
		if (mAllCommdityList == null || mAllCommdityList.size() == 0) {
			mSaleCommodityID = new ArrayList<Integer>();
			String saleCommodityStr = ShopDB.getInstance().getShopDetailInfo(mShopId).getSaleCommodity();
			if (saleCommodityStr != null && saleCommodityStr.length() > 0) {
				getSaleCommodityID(saleCommodityStr, mSaleCommodityID);
			}
			mAllCommdityList = CommodityDB.getInstance().getCommodityList(false, mShopId);
		}
		ArrayList<Integer> primaryList = new ArrayList<Integer>();
		// primaryList is filled in place by this call.
		AreaCommodityDB.getInstance().getPrimaryCommodityList(primaryList);
		int size = mAllCommdityList.size();
		int k = 0;
		// Walks backward and moves each primary commodity to index 0. The i++ cancels the loop's
		// i--, so the element that shifted into slot i is examined next. k counts the items
		// already moved, and the walk stops before reaching them. Example: [A,B,C] with B and C
		// primary gives [C,A,B] with k=1, then [B,C,A] with k=2. A stays, i drops to 1 < 2 and the
		// walk ends, so the primaries keep their original relative order at the front.
		for (int i = size - 1; i >= k; i--) {
			if (primaryList.contains(mAllCommdityList.get(i).getId())) {
				FormCommodity temp = mAllCommdityList.get(i);
				mAllCommdityList.remove(i);
				mAllCommdityList.add(0, temp);
				k++;
				i++;
			}
		}
	}

	/**
	 * Appends each array element as an int. On a JSONException the ids added before the failure
	 * remain and the rest are skipped.
	 */
	private void getSaleCommodityID(String saleCommodityStr, ArrayList<Integer> saleCommodityID) {
		JSONArray picArray;
		try {
			picArray = new JSONArray(saleCommodityStr);
			for (int i = 0; i < picArray.length(); i++) {
				saleCommodityID.add(picArray.getInt(i));
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Registers this activity as the search-bar listener and attaches the adapter. The spinner
	 * choices come from setSortInfo, which must already have been called.
	 */
	private void initControlView() {
		mInflater = LayoutInflater.from(this);
		mCommonLayout = (CommonSearchListView) findViewById(R.id.commonsearch_expandlistview);
		mCommonLayout.setSearchBarListener(this);
		mListView = mCommonLayout.getExpandableListView();
		this.mCommonLayout.setChooseItemInfo(mChooseNames, mPrompt);
		mExpandAdapter = new CommodityListViewAdapter();
		mListView.setAdapter(mExpandAdapter);
		if (layoutID != 0) {
			TextView tv = (TextView) findViewById(R.id.text_hint);
			tv.setText("点击品项可进行下单操作");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent and an empty code both show scan_fail; a cancelled scan, for example,
		// returns no intent. A non-empty code clears the keyword and switches to scan mode.
		if (REQUEST_SCANCODE == requestCode) {
			if (intent == null) {
				WarningView wm = new WarningView();
				wm.toast(this, R.string.scan_fail);
			} else {
				mScanBarCode = intent.getStringExtra("scancode");
				if (mScanBarCode != null && mScanBarCode.length() > 0) {
					mIsScanning = true;
					mKeyword = "";
					filterCommodity();
					mExpandAdapter.notifyDataSetChanged();
				} else {
					mIsScanning = false;
					WarningView wm = new WarningView();
					wm.toast(this, R.string.scan_fail);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAllCommdityList = null;
		mExpandAdapter = null;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the filter state under keys that onRestoreInstanceState reads back.
		outState.putString("ScanBarCode", mScanBarCode);
		outState.putString("Keyword", mKeyword);
		outState.putInt("SourceFlag", mSourceFlag);
		outState.putInt("SortIndex", mSortIndex);
		outState.putBoolean("IsScanning", mIsScanning);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The framework calls this after onCreate, so the restored values take effect on the next
		// call that re-runs filterCommodity.
		super.onRestoreInstanceState(savedInstanceState);
		mScanBarCode = savedInstanceState.getString("ScanBarCode");
		mKeyword = savedInstanceState.getString("Keyword");
		mSourceFlag = savedInstanceState.getInt("SourceFlag");
		mSortIndex = savedInstanceState.getInt("SortIndex");
		mIsScanning = savedInstanceState.getBoolean("IsScanning");
	}

	@Override
	public void updateByKeyWord(String keyword) {
		// Typing always leaves scan mode, so the next filter uses the keyword and the source flag.
		mIsScanning = false;
		mKeyword = keyword;
		filterCommodity();
		mExpandAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateBySpinnerIndex(int index) {
		mIsScanning = false;
		// The same index skips the refilter. filterCommodity itself does not read mSortIndex; the
		// value is only stored in the protected field.
		if (mSortIndex != index) {
			mSortIndex = index;
			filterCommodity();
			mExpandAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateByPopwindow(View v) {
		mIsScanning = false;
		new MenuPopupSelector(this, new MenuPopupSelector.ResultListener() {
			@Override
			public void onResultChanged(int resultId) {
				// Popup index 0 becomes source flag 1 (sale-id filter); every other index shows
				// all keyword matches.
				mSourceFlag = resultId + 1;
				filterCommodity();
				mExpandAdapter.notifyDataSetChanged();
			}

		}, v, mListText);
	}

	@Override
	public void scan() {
		// The scanned code returns to onActivityResult as the extra "scancode" under
		// REQUEST_SCANCODE.
		Intent i = new Intent(this, CaptureActivity.class);
		i.putExtra("Title", true);
		startActivityForResult(i, REQUEST_SCANCODE);

	}

	public abstract void showInputDialog(int pos);

	public abstract boolean isCommodityItemFinished(int position);

	public abstract List<FormCommodity> readSelfCommodityInfoFromDB();

	public void setLayoutId(int id) {
		this.layoutID = id;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public abstract ContentValues getCurOrderData(int position);

	/**
	 * Serves rows from mFiltedCommodityAry. Positions are filtered positions, and the abstract
	 * callbacks receive them as such.
	 */
	public class CommodityListViewAdapter extends BaseAdapter {
		protected CommodityListViewAdapter() {

		}

		public int getCount() {
			return (mFiltedCommodityAry != null ? mFiltedCommodityAry.size() : 0);
		}

		public Object getItem(int position) {
			return mFiltedCommodityAry.get(position);
		}

		public long getItemId(int position) {
			return mFiltedCommodityAry.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout chosen by mType and cache their views in a ViewHolder
			// tag, and recycled rows reuse that holder. The layout is chosen only at inflation, so
			// mType must be set before the list first draws.
			if (convertView == null) {
				if (mType == 16) {
					convertView = mInflater.inflate(R.layout.common_display_listview_item_9, parent, false);
				} else {
					convertView = mInflater.inflate(R.layout.common_listview_item, parent, false);
				}
				if (layoutID != 0) {
					convertView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.list_item_select_white_bg));
				}

				holder = new ViewHolder();
				if (mType == 16) {
					holder.tv_nums = (TextView) convertView.findViewById(R.id.tv_nums);
					holder.tv_units = (TextView) convertView.findViewById(R.id.tv_units);
					holder.tv = (TextView) convertView.findViewById(R.id.text_text);

					holder.image = (ImageView) convertView.findViewById(R.id.image_image);
					holder.image.setImageResource(R.drawable.finish);
				} else {
					holder.tv = (TextView) convertView.findViewById(R.id.text_text);
					holder.image = (ImageView) convertView.findViewById(R.id.image_image);
					holder.image.setImageResource(R.drawable.finish);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FormCommodity commodity = (FormCommodity) getItem(position);
			// The label is the name followed by the scale in parentheses, such as "Name(Scale)".
			if (commodity != null) {
				holder.tv.setText(new StringBuilder(String.valueOf(commodity.getName())).append('(')
						.append(commodity.getScaleName()).append(')').toString());
			}
			/* 判断是否完善 */
			if (isCommodityItemFinished(position)) {
				// Using INVISIBLE rather than GONE keeps the icon's space, so unfinished rows take
				// the same width as finished ones.
				holder.image.setVisibility(android.view.View.VISIBLE);
			} else {
				holder.image.setVisibility(android.view.View.INVISIBLE);
			}
			// Type-16 rows show giftsmallnum and, when the commodity has at least two units, the
			// second unit name. Without order data both fields are cleared, so a recycled row
			// drops the previous row's values.
			if (mType == 16) {
				ContentValues orderData = getCurOrderData(position);
				if (orderData != null) {
					holder.tv_nums.setText(orderData.getAsString("giftsmallnum"));
					String[] units = CommodityDB.getInstance().getUnitsByCommodityID(
							orderData.getAsInteger("commodityid"));
					if (units.length > 1)
						holder.tv_units.setText(units[1]);
				} else {
					holder.tv_nums.setText("");
					holder.tv_units.setText("");
				}
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tv_nums;
			TextView tv_units;
			TextView tv;
			ImageView image;
		}

	}
}

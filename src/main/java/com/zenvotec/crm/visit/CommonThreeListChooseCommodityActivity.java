/*
 * Builds a searchable, expandable commodity list whose rows are either sort groups (sort_type 1)
 * or commodities (sort_type 2), and opens a paged input dialog for the commodity that was tapped
 * or scanned. onCreate loads every commodity into mFirstSaveNameMap and the visible group rows
 * into mFirstNameMap, calls the subclass hooks, and then binds SecondExpandListViewAdapter, which
 * draws straight from mFirstNameMap. Expanding a group inserts its commodity rows right after it
 * in mFirstNameMap instead of using the list view's own children, so by default mSecondNameMap
 * only holds empty lists. mCommodityIds fixes the order the dialog pages through, and every dialog
 * index is a position in it, while subclasses supply the reading and saving of the entered values.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.CommoditySortDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.views.CommonActivity;
import com.zenvotec.crm.views.CommonDefineLoadDialog;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.camera.CaptureActivity;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 三级选商品列表基类：一级为商品大类(sort_type 1)，展开后列出其下商品(sort_type 2)，点选商品打开录入框。
 * mFirstSaveNameMap存全部商品，mFirstNameMap为当前显示的行，mSecondNameMap为各行下的记录。
 * 子类给出商品记录的读写(readInputData/saveInputData)，或自行重写录入框。
 */
public abstract class CommonThreeListChooseCommodityActivity extends CommonActivity implements
		CommonSearchExpandListView.SearchBarListener {
	/**
	 * Request code that onActivityResult matches to recognise the result of the scan started by
	 * scan().
	 */
	private static final int REQUEST_SCANCODE = 0x1F4;
	protected int mShopId;
	protected ExpandableListView mExpandList;
	public SecondExpandListViewAdapter mExpandAdapter;
	protected LayoutInflater mInflater;
	/**
	 * Filled by getFirstBrand with group ids, kept in step with the names list in
	 * readFirstNameMap; it also holds groups that end up hidden because they have no commodities.
	 */
	protected ArrayList<Integer> mFirstID = new ArrayList<Integer>();
	/**
	 * Rows the adapter shows, in order. While a group is expanded it holds the same ContentValues
	 * objects as mFirstSaveNameMap, so a change made to such a row shows in both lists.
	 */
	protected List<ContentValues> mFirstNameMap = new ArrayList<ContentValues>();
	protected List<ContentValues> mFirstSaveNameMap = new ArrayList<ContentValues>();
	/**
	 * Keyed by visible row position, not by id, so getThirdDetailInfo must rebuild it whenever
	 * mFirstNameMap changes.
	 */
	protected HashMap<Integer, List<ContentValues>> mSecondNameMap = new HashMap<Integer, List<ContentValues>>();
	/**
	 * Ids of mFirstSaveNameMap in the same order; showInputDialog's index and the dialog's
	 * currentIndex are positions in this list.
	 */
	protected ArrayList<Integer> mCommodityIds = new ArrayList<Integer>();
	/**
	 * Set while the scanner is open, so the next setModifyChild call only clears it instead of
	 * opening a dialog from the summary page.
	 */
	protected boolean mIsScanning = false;
	private CommonSearchExpandListView mCommonLayout;
	private View mInputView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_three_level_commodity_choose_view);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mInflater = LayoutInflater.from(this);
		mCommonLayout = (CommonSearchExpandListView) findViewById(R.id.commonsearch_expandlistview);
		mCommonLayout.setSearchBarListener(this);
		mExpandList = mCommonLayout.getExpandableListView();
		// Order matters: the hooks read the lists readFirstNameMap has just filled, and
		// getThirdDetailInfo runs after getSelfFirstSortName so its keys match the final row count
		// before the adapter is built.
		readFirstNameMap();
		getSelfFirstSortName();
		getThirdDetailInfo();
		mExpandAdapter = new SecondExpandListViewAdapter(this);
		mExpandList.setAdapter(mExpandAdapter);
		mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				groupExpandAndCollapse(groupPosition);
				// Returning true consumes the click, so the list view never expands a group
				// itself; groupExpandAndCollapse inserts and removes the rows instead.
				return true;
			}
		});
	}

	/**
	 * 商品大类为一级行，全部商品按所属大类放入mFirstSaveNameMap
	 */
	private void readFirstNameMap() {
		// Clearing first lets the method run again when the search keyword is emptied; every group
		// row is then rebuilt collapsed.
		mFirstID.clear();
		mFirstNameMap.clear();
		mFirstSaveNameMap.clear();
		mCommodityIds.clear();
		List<ContentValues> self = readSelfCommodityInfoFromDB();
		if (self != null) {
			mFirstSaveNameMap.addAll(self);
		} else {
			// Without a subclass list, each commodity of the shop becomes a row. Its parent_id
			// comes from getFirstSortIdbySortId of the commodity's sort id, so it can be matched
			// against the group ids from getFirstBrand.
			for (FormCommodity commodity : CommodityDB.getInstance().getCommodityList(false, mShopId)) {
				ContentValues cv = new ContentValues();
				cv.put("id", commodity.getId());
				cv.put("name", commodity.getName());
				cv.put("scalename", commodity.getScaleName());
				cv.put("sort_type", 2);
				cv.put("parent_id", CommoditySortDB.getInstance().getFirstSortIdbySortId(commodity.getSId()));
				cv.put("expand_status", false);
				mFirstSaveNameMap.add(cv);
			}
		}
		for (ContentValues cv : mFirstSaveNameMap) {
			mCommodityIds.add(cv.getAsInteger("id"));
		}
		ArrayList<String> names = new ArrayList<String>();
		CommoditySortDB.getInstance().getFirstBrand(mFirstID, names);
		// Groups with no commodities are skipped. For example, if getFirstBrand gives ids 3 and 7
		// and only 7 has commodities, one group row is added. names.get(i) relies on names being
		// filled in step with mFirstID.
		for (int i = 0; i < mFirstID.size(); i++) {
			if (getCommodityNumByParentID(mFirstID.get(i)) == 0) {
				continue;
			}
			ContentValues cv = new ContentValues();
			cv.put("id", mFirstID.get(i));
			cv.put("name", names.get(i));
			cv.put("sort_type", 1);
			cv.put("parent_id", 0);
			cv.put("expand_status", false);
			mFirstNameMap.add(cv);
		}
	}

	/** 某大类下的商品数 */
	protected int getCommodityNumByParentID(int parentId) {
		// Linear scan over all commodities, run by getGroupView for every group row it draws.
		// Every row, including subclass rows, must carry parent_id, because the Integer is unboxed
		// for the comparison.
		int num = 0;
		for (ContentValues cv : mFirstSaveNameMap) {
			if (cv.getAsInteger("parent_id") == parentId) {
				num++;
			}
		}
		return num;
	}

	public void setFilterType(int type) {
		mCommonLayout.setFilterType(type);
	}

	/** 子类可给出自己的商品行，返回null时用全部商品 */
	public List<ContentValues> readSelfCommodityInfoFromDB() {
		return null;
	}

	/** 子类可调整一级行 */
	public void getSelfFirstSortName() {
	}

	/** 各行下的记录：默认每行没有下级记录 */
	public void getThirdDetailInfo() {
		// Keys follow row positions. For example, three visible rows give keys 0, 1 and 2, each
		// with an empty list, so getChildrenCount returns 0 and no native children appear.
		mSecondNameMap.clear();
		for (int i = 0; i < mFirstNameMap.size(); i++) {
			mSecondNameMap.put(i, new ArrayList<ContentValues>());
		}
	}

	/**
	 * 点大类展开或收起其商品，点商品打开录入框
	 */
	protected void groupExpandAndCollapse(int groupPosition) {
		if (groupPosition < 0 || groupPosition >= mFirstNameMap.size()) {
			return;
		}
		ContentValues cv = mFirstNameMap.get(groupPosition);
		// A visible commodity row, added by expansion or search, opens the dialog at its position
		// in mCommodityIds. An unknown id gives -1, and showInputDialog then does nothing.
		if (cv.getAsInteger("sort_type") != 1) {
			showInputDialog(mCommodityIds.indexOf(cv.getAsInteger("id")));
			return;
		}
		// The old state decides the action and is flipped before the rows change, so the arrow
		// drawn by getGroupView matches the new state.
		boolean isExpand = cv.getAsBoolean("expand_status");
		cv.put("expand_status", !isExpand);
		int parentId = cv.getAsInteger("id");
		if (isExpand) {
			// Walks backwards so that removals don't shift positions still to be visited.
			for (int i = mFirstNameMap.size() - 1; i > groupPosition; i--) {
				if (mFirstNameMap.get(i).getAsInteger("parent_id") == parentId) {
					mFirstNameMap.remove(i);
				}
			}
		} else {
			// Children are inserted right after the group in their mFirstSaveNameMap order. With
			// the group at position 2 and two children, ++count puts them at 3 and 4.
			int count = 0;
			for (ContentValues child : mFirstSaveNameMap) {
				if (child.getAsInteger("parent_id") == parentId) {
					mFirstNameMap.add(groupPosition + (++count), child);
				}
			}
		}
		// Row positions changed, so mSecondNameMap is rebuilt to match before the adapter is
		// refreshed.
		getThirdDetailInfo();
		mExpandAdapter.notifyDataSetChanged();
	}

	/** 录入框的一页：读出该商品本次已录数据 */
	public ContentValues readInputData(int commodityId) {
		// The default has no keys, so every dialog field shows empty, because setInput turns null
		// into an empty string.
		return new ContentValues();
	}

	/** 录入框保存：bignum、smallnum、bigprice、smallprice */
	public boolean saveInputData(int commodityId, ContentValues cv) {
		// A false result skips the list refresh in InputDialog.saveData and is returned to the
		// dialog.
		return true;
	}

	/** 订单类录入：读出本次拜访该商品某类订单的数量与价格 */
	protected ContentValues readOrderInput(int commodityId, int type) {
		ContentValues cv = new ContentValues();
		// Fills a fresh ContentValues through getOrderData for this commodity, the current shop
		// and the given order type.
		AdviceOrderDB.getInstance().getOrderData(commodityId, mShopId, type, cv);
		return cv;
	}

	/** 订单类录入：保存数量与价格，数量都为空时删除，并重算该类订单金额 */
	protected boolean saveOrderInput(int commodityId, ContentValues input, int type) {
		// Starts from the stored record so that columns not set here are kept, then overwrites the
		// keys, shop, visit and the four input values.
		ContentValues cv = readOrderInput(commodityId, type);
		cv.put("commodityid", commodityId);
		cv.put("shopid", mShopId);
		cv.put("visitid", PrefsSys.getVisitId());
		cv.put("bignum", input.getAsString("bignum"));
		cv.put("smallnum", input.getAsString("smallnum"));
		cv.put("bigprice", input.getAsString("bigprice"));
		cv.put("smallprice", input.getAsString("smallprice"));
		// If both quantities are empty the line is deleted, even when prices were typed. input
		// must contain bignum and smallnum, since length() is called on both.
		if (input.getAsString("bignum").length() == 0 && input.getAsString("smallnum").length() == 0) {
			AdviceOrderDB.getInstance().deleteOrderData(cv, 0, type);
		} else {
			AdviceOrderDB.getInstance().saveOrderData(cv, 0, type);
		}
		// The amount for this order type is recounted after every save or delete.
		AdviceOrderDB.getInstance().carSalesMoneyCount(type);
		return true;
	}

	/**
	 * 从汇总页点选一条记录回到录入页时，打开该商品的录入框
	 */
	protected void setModifyChild() {
		// A scan sets mIsScanning. The first call afterwards only clears the flag and returns,
		// leaving the choice of dialog to onActivityResult.
		if (mIsScanning) {
			mIsScanning = false;
			return;
		}
		// Requires this activity to be hosted inside a CheckStoreGroupActivity, since getParent is
		// cast without a check. The modify flag is cleared before the dialog opens, so each
		// request is handled once.
		CheckStoreGroupActivity group = (CheckStoreGroupActivity) getParent();
		if (group.getIsModity()) {
			group.setIsModity(false);
			mExpandAdapter.notifyDataSetChanged();
			ContentValues cv = group.getStockContentValues();
			if (cv != null) {
				showInputDialog(mCommodityIds.indexOf(cv.getAsInteger("commodityid")));
			}
		}
	}

	/** 本次拜访该类单据是否已签字 */
	protected boolean isSigned(int picType) {
		// Signed means a non-empty signature photo id exists for this picture type and the current
		// visit.
		String photoId = PhotoMsgDB.getInstance().getSignaturePhotoId(picType, PrefsSys.getVisitId());
		return photoId != null && photoId.length() > 0;
	}

	/** 录入框中是否有价格 */
	public boolean hasInputPrice() {
		// When false, showInput hides the price block, but saveData still reads the hidden price
		// fields and passes them to saveInputData.
		return true;
	}

	/**
	 * 打开录入框，selectIndex为商品在全部商品中的位置
	 */
	public void showInputDialog(int selectIndex) {
		if (selectIndex < 0) {
			return;
		}
		// The dialog gets the whole id list so it can move between commodities; selectIndex is the
		// starting position.
		new InputDialog(this, selectIndex, mCommodityIds).show();
	}

	/**
	 * The cast to TextView covers both the unit labels and the EditText fields, because EditText
	 * extends TextView.
	 */
	private void setInput(int id, String value) {
		((TextView) mInputView.findViewById(id)).setText(value == null ? "" : value);
	}

	private String getInput(int id) {
		// Reads the trimmed text from mInputView, so setLinearlayout must already have inflated
		// it.
		return ((EditText) mInputView.findViewById(id)).getText().toString().trim();
	}

	private void showInput(int commodityId) {
		// units[0] is shown as the big unit. A second entry, if present, fills the small unit and
		// shows the small-quantity field; with a single unit that field is hidden and its label is
		// empty.
		String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
		ContentValues cv = readInputData(commodityId);
		setInput(R.id.text_unit_big, units[0]);
		setInput(R.id.text_unit_small, units.length > 1 ? units[1] : "");
		mInputView.findViewById(R.id.edit_smallnum).setVisibility(units.length > 1 ? View.VISIBLE : View.GONE);
		mInputView.findViewById(R.id.layout_price).setVisibility(hasInputPrice() ? View.VISIBLE : View.GONE);
		setInput(R.id.edit_bignum, cv.getAsString("bignum"));
		setInput(R.id.edit_smallnum, cv.getAsString("smallnum"));
		setInput(R.id.edit_boxprice, cv.getAsString("bigprice"));
		setInput(R.id.edit_botprice, cv.getAsString("smallprice"));
	}

	/**
	 * setLinearlayout inflates mInputView into the given layout and fills it for the commodity at
	 * currentIndex. refreshLinearlayout refills the same view for another index, and saveData
	 * collects the four fields for saveInputData.
	 */
	private class InputDialog extends CommonDefineLoadDialog {
		public InputDialog(Context context, int selectIndex, ArrayList<Integer> ids) {
			super(context, selectIndex, ids);
		}

		@Override
		public void setLinearlayout(int currentIndex, LinearLayout layout) {
			mInputView = LayoutInflater.from(getContext()).inflate(R.layout.visit_carsale_order_layout, layout, false);
			layout.addView(mInputView);
			showInput(mCommodityIds.get(currentIndex));
		}

		@Override
		public void refreshLinearlayout(int currentIndex) {
			showInput(mCommodityIds.get(currentIndex));
		}

		@Override
		public boolean saveData(int id) {
			ContentValues cv = new ContentValues();
			cv.put("bignum", getInput(R.id.edit_bignum));
			cv.put("smallnum", getInput(R.id.edit_smallnum));
			cv.put("bigprice", getInput(R.id.edit_boxprice));
			cv.put("smallprice", getInput(R.id.edit_botprice));
			boolean ret = saveInputData(id, cv);
			if (ret) {
				mExpandAdapter.notifyDataSetChanged();
			}
			return ret;
		}
	}

	@Override
	public void updateByKeyWord(String keyword) {
		// An empty keyword rebuilds the grouped list. Otherwise the matching commodities are shown
		// as flat rows with no group rows. Matching is a case-sensitive substring test on name, so
		// "ab" matches "cab" but not "AB".
		if (keyword == null || keyword.length() == 0) {
			readFirstNameMap();
			getSelfFirstSortName();
		} else {
			mFirstNameMap.clear();
			for (ContentValues cv : mFirstSaveNameMap) {
				if (cv.getAsString("name").contains(keyword)) {
					mFirstNameMap.add(cv);
				}
			}
		}
		getThirdDetailInfo();
		mExpandAdapter.notifyDataSetChanged();
	}

	@Override
	public void updateBySpinnerIndex(int index) {
	}

	@Override
	public void updateByPopwindow(View v) {
	}

	@Override
	public void scan() {
		// Set before launching, so the setModifyChild pass that follows the scanner is skipped.
		mIsScanning = true;
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("Title", true);
		startActivityForResult(intent, REQUEST_SCANCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCANCODE) {
			// resultCode is not checked: a null intent or an empty code shows the failure toast.
			String code = data == null ? null : data.getStringExtra("scancode");
			if (code == null || code.length() == 0) {
				new WarningView().toast(this, R.string.scan_fail);
				return;
			}
			// Loads each commodity's detail in turn. The first commodity whose big or small
			// barcode equals the code opens at its index; if none matches, the same failure toast
			// appears.
			for (int i = 0; i < mCommodityIds.size(); i++) {
				FormCommodity commodity = CommodityDB.getInstance().getCommodityDatailInfo(mCommodityIds.get(i));
				if (commodity != null && (code.equals(commodity.getBigBarCode()) || code.equals(commodity.getSmallBarCode()))) {
					showInputDialog(i);
					return;
				}
			}
			new WarningView().toast(this, R.string.scan_fail);
		}
	}

	/**
	 * 一级行为大类或商品，下级为各行的记录
	 */
	public class SecondExpandListViewAdapter extends BaseExpandableListAdapter {
		protected Context mContext;

		public SecondExpandListViewAdapter(Context context) {
			mContext = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mSecondNameMap.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return new View(mContext);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<ContentValues> list = mSecondNameMap.get(groupPosition);
			// A missing key counts as no children.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mFirstNameMap.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mFirstNameMap.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled views are reused; only the text and icon are reset below.
				convertView = mInflater.inflate(R.layout.common_expandlistview_first_item, null);
			}
			ContentValues cv = mFirstNameMap.get(groupPosition);
			TextView tv = (TextView) convertView.findViewById(R.id.text_text);
			ImageView image = (ImageView) convertView.findViewById(R.id.image_image);
			if (cv.getAsInteger("sort_type") == 1) {
				// Group text appends the commodity count, so a group with 4 commodities shows
				// name(4). The icon shows collapse while expanded and expand while collapsed.
				tv.setText(cv.getAsString("name") + "(" + getCommodityNumByParentID(cv.getAsInteger("id")) + ")");
				image.setVisibility(View.VISIBLE);
				image.setImageResource(cv.getAsBoolean("expand_status") ? R.drawable.imageview_expandlist_collpase
						: R.drawable.imageview_expandlist_expand);
			} else {
				String scale = cv.getAsString("scalename");
				// Commodity rows are indented by four spaces with the scale name appended
				// directly. INVISIBLE keeps the icon's space in the layout.
				tv.setText("    " + cv.getAsString("name") + (scale == null ? "" : scale));
				image.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}

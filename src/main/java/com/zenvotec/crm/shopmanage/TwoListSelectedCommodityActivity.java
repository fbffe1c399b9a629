/*
 * Lets the user choose commodities from two groups, selected and unselected. Tapping an item moves
 * it between the groups. Subclasses supply extra group names and, optionally, the commodity list;
 * otherwise every commodity is loaded. mSelectCommodityIdArray is the input and output: it is read
 * into mSelectedIds at startup and rewritten from mSelectedIds after each tap. A keyword or
 * scanned code filters both groups by name, initials or exact barcode.
 */
package com.zenvotec.crm.shopmanage;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.CommonSearchExpandListView;
import com.zenvotec.framework.camera.CaptureActivity;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 商品选择：已选品项和未选品项两个列表，点击商品在两个列表间移动，选中的商品id保存在mSelectCommodityIdArray
 */
public abstract class TwoListSelectedCommodityActivity extends CommonActivity implements
		CommonSearchExpandListView.SearchBarListener {
	private static final int REQUEST_SCANCODE = 0x1F5;
	/**
	 * Selected ids as a JSON array; read once at startup and replaced by saveData after every
	 * change.
	 */
	protected JSONArray mSelectCommodityIdArray = new JSONArray();
	protected boolean mIsNotSelfDefine = true;
	protected ExpandableListView mExpandList;
	/**
	 * Must be assigned before a tap or keyword change, since both call notifyDataSetChanged on it.
	 */
	protected expandableListAdapter mExpandAdapter;
	protected ArrayList<String> mFirstNames = new ArrayList<String>();	// 一级标签名
	/**
	 * Group ids parallel to mFirstNames: 1 is selected, 2 is unselected.
	 */
	protected ArrayList<Integer> mFirstID = new ArrayList<Integer>();	// 一级标签: 1已选 2未选
	private List<ContentValues> mAllCommdityList = new ArrayList<ContentValues>();
	/**
	 * Working set of selected ids, kept without duplicates; filterData and the click handler read
	 * and change it.
	 */
	private ArrayList<Integer> mSelectedIds = new ArrayList<Integer>();
	/**
	 * Always two groups after filterData: index 0 selected, index 1 unselected, both already
	 * keyword-filtered.
	 */
	private ArrayList<ArrayList<ContentValues>> mGroupData = new ArrayList<ArrayList<ContentValues>>();
	private CommonSearchExpandListView mCommonLayout;
	/**
	 * Empty means no filtering; set by the search bar or a scan.
	 */
	private String mKeyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_commodityexpandlist_layout);
		mCommonLayout = (CommonSearchExpandListView) findViewById(R.id.commonsearch_expandlistview);
		mCommonLayout.setSearchBarListener(this);
		mExpandList = mCommonLayout.getExpandableListView();
		// The id passed in comes from getChildId, so it is the commodity id, not a list position.
		mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// In read-only mode the tap is still consumed but changes nothing.
				if (getIsCanModify()) {
					// 已选的移到未选，未选的移到已选
					Integer commodityId = (int) id;
					if (!mSelectedIds.remove(commodityId)) {
						mSelectedIds.add(commodityId);
					}
					// Saves the new selection first, then regroups with the current keyword so the
					// item changes groups.
					saveData();
					filterData();
					mExpandAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
		TextView txtHint = (TextView) findViewById(R.id.text_hint);
		txtHint.setText(getIsCanModify() ? "点击品项选择或取消" : "");
		// Order matters: the commodity list must be loaded and filterFirstID must fill
		// mSelectedIds before filterData groups the items.
		getFirstSortName();
		readCommdityInfoFromDB();
		filterFirstID();
		filterData();
		// Warns only when there are no commodities at all, not when a keyword hides them.
		if (mAllCommdityList.size() == 0) {
			new WarningView().toast(this, R.string.shopmanage_twolistselectedcommodityactivity_no_commodity);
		}
	}

	public void setFilterType(int type) {
		mCommonLayout.setFilterType(type);
	}

	/**
	 * 一级标签：已选品项、未选品项
	 */
	protected void getFirstSortName() {
		mFirstID.add(1);
		mFirstID.add(2);
		mFirstNames.add("已选品项");
		mFirstNames.add("未选品项");
		// Subclass hook that can add more group names after the two fixed ones.
		getSelfFirstSortName();
	}

	/**
	 * 商品列表由子类提供，子类不提供时取全部商品
	 */
	protected void readCommdityInfoFromDB() {
		mAllCommdityList = readSelfCommodityInfoFromDB();
		// A null from the subclass means the full commodity table, ordered by no and then id; a
		// null cursor leaves the list empty.
		if (mAllCommdityList == null) {
			mAllCommdityList = new ArrayList<ContentValues>();
			Cursor cur = DBUtils.getInstance().QueryBySQL("select * from table_basic_commodity order by no, id", null);
			if (cur != null) {
				mAllCommdityList = GpsUtils.getDataFromCur(cur);
			}
		}
	}

	/**
	 * 把已选的商品id筛选出来
	 */
	protected void filterFirstID() {
		// Rebuilds the working set from mSelectCommodityIdArray; optInt gives 0 for a non-numeric
		// entry, and repeated ids are kept once.
		mSelectedIds.clear();
		for (int i = 0; i < mSelectCommodityIdArray.length(); i++) {
			int id = mSelectCommodityIdArray.optInt(i);
			if (!mSelectedIds.contains(id)) {
				mSelectedIds.add(id);
			}
		}
	}

	/**
	 * 按关键字(名称、首字母、条码)把商品分到已选、未选两组
	 */
	protected void filterData() {
		ArrayList<ContentValues> selected = new ArrayList<ContentValues>();
		ArrayList<ContentValues> unselected = new ArrayList<ContentValues>();
		for (ContentValues cv : mAllCommdityList) {
			String name = cv.getAsString("name");
			// With a keyword, an item is kept if its name contains the keyword, its initials
			// match, or either barcode equals the keyword exactly. Example: "690" keeps a name
			// containing "690" but not a barcode "6901234".
			if (!TextUtils.isEmpty(mKeyword) && !(name != null && (name.contains(mKeyword)
					|| GpsUtils.isContainSZM(mKeyword, name))) && !mKeyword.equals(cv.getAsString("bigbarcode"))
					&& !mKeyword.equals(cv.getAsString("smallbarcode"))) {
				continue;
			}
			// Group membership comes only from mSelectedIds; an id missing from the commodity list
			// is ignored.
			if (mSelectedIds.contains(cv.getAsInteger("id"))) {
				selected.add(cv);
			} else {
				unselected.add(cv);
			}
		}
		// Replaces both groups on every call, so the adapter always sees the current selection and
		// keyword.
		mGroupData.clear();
		mGroupData.add(selected);
		mGroupData.add(unselected);
	}

	/**
	 * 把当前选中的商品id写回mSelectCommodityIdArray
	 */
	public void saveData() {
		// Wraps the current list in a new JSONArray, so earlier references to the old array stop
		// changing.
		mSelectCommodityIdArray = new JSONArray(mSelectedIds);
	}

	public abstract void getSelfFirstSortName();

	public abstract List<ContentValues> readSelfCommodityInfoFromDB();

	/**
	 * Subclasses return false to make the page read-only; the hint text is then empty and taps are
	 * ignored.
	 */
	protected boolean getIsCanModify() {
		return true;
	}

	@Override
	public void updateByKeyWord(String keyword) {
		// Changing the keyword leaves the selection as it is; it only changes which items are
		// shown.
		mKeyword = keyword;
		filterData();
		mExpandAdapter.notifyDataSetChanged();
	}

	/**
	 * No spinner or popup filtering on this page.
	 */
	@Override
	public void updateBySpinnerIndex(int index) {
	}

	@Override
	public void updateByPopwindow(View v) {
	}

	@Override
	public void scan() {
		// The scan result returns in onActivityResult under REQUEST_SCANCODE.
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.putExtra("Title", true);
		startActivityForResult(intent, REQUEST_SCANCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCANCODE) {
			// A cancelled scan with a null intent or an empty code shows the scan-failure toast
			// instead of filtering.
			String code = (data == null) ? null : data.getStringExtra("scancode");
			if (TextUtils.isEmpty(code)) {
				new WarningView().toast(this, R.string.scan_fail);
			} else {
				// Uses the code as the keyword, which matches a barcode only on full equality.
				updateByKeyWord(code);
			}
		}
	}

	protected class expandableListAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			// Shows the smaller of the two counts; filterData always builds exactly two groups, so
			// extra names from subclasses do not show up as groups.
			return mFirstID.size() < mGroupData.size() ? mFirstID.size() : mGroupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mGroupData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mFirstNames.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroupData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return mFirstID.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The commodity id becomes the child id that the click handler toggles.
			return mGroupData.get(groupPosition).get(childPosition).getAsInteger("id");
		}

		@Override
		public boolean hasStableIds() {
			// Ids are not stable because items move between groups on every tap.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Reuses the row view if one is passed in; the header shows the group name with its
			// current item count.
			if (convertView == null) {
				convertView = LayoutInflater.from(TwoListSelectedCommodityActivity.this).inflate(
						R.layout.common_expandlistview_first_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.text_text)).setText(getGroup(groupPosition) + " ("
					+ getChildrenCount(groupPosition) + ")");
			((ImageView) convertView.findViewById(R.id.image_image)).setImageResource(isExpanded
					? R.drawable.imageview_expandlist_collpase : R.drawable.imageview_expandlist_expand);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TwoListSelectedCommodityActivity.this).inflate(
						R.layout.commodity_expandlistview_item, parent, false);
			}
			// Group 0 rows get the checked icon and all others the unchecked one; a scale name, if
			// present, is appended in parentheses.
			ContentValues cv = mGroupData.get(groupPosition).get(childPosition);
			String scale = cv.getAsString("scalename");
			((TextView) convertView.findViewById(R.id.text_text)).setText(cv.getAsString("name")
					+ (TextUtils.isEmpty(scale) ? "" : "(" + scale + ")"));
			((TextView) convertView.findViewById(R.id.text_status)).setText("");
			((ImageView) convertView.findViewById(R.id.image)).setImageResource(groupPosition == 0
					? R.drawable.image_selecter_checked : R.drawable.image_selecter);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}

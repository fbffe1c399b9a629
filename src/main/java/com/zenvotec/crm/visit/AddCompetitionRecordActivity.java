/*
 * Competitor entry screen: an expandable list of brands from CompetitionRecordDB with their
 * commodities, where tapping a row opens a dialog to edit that shop's record or take photos.
 * refresh rebuilds mBrandList and mCommodityList together, so a group position always indexes both
 * lists in step. Records are keyed by shop, brand and commodity id. setModifyChild lets the parent
 * summary screen reopen a chosen record.
 */
package com.zenvotec.crm.visit;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.CommonActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;

/**
 * 竞品登记页：按竞争品牌列出商品，点选商品录入售价、促销形式、陈列形式、备注并可拍价格照片；
 * 允许时可新增本地品牌
 */
public class AddCompetitionRecordActivity extends CommonActivity {
	/**
	 * Set to true after a local brand is added; this class never resets it.
	 */
	public boolean mIsClickAdd = false;
	private int mShopId;
	private int mStepId;
	/**
	 * Photo limit passed to MultiPhotoActivity; it defaults to 1 when the extra is absent.
	 */
	private int mMaxNum;
	/**
	 * Parallel lists: mCommodityList.get(i) holds the commodities of mBrandList.get(i).
	 */
	private ArrayList<ContentValues> mBrandList = new ArrayList<ContentValues>();
	private ArrayList<ArrayList<ContentValues>> mCommodityList = new ArrayList<ArrayList<ContentValues>>();
	private BaseExpandableListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		mMaxNum = getIntent().getIntExtra("MaxNum", 1);
		setContentView(R.layout.visit_competition_record_layout);
		Button addBrand = (Button) findViewById(R.id.button_add_brand);
		// Only an extra of exactly 1 enables adding brands; otherwise the button is hidden.
		if (getIntent().getIntExtra("CanAddBrand", 0) == 1) {
			addBrand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddBrandDialog();
				}
			});
		} else {
			addBrand.setVisibility(View.GONE);
		}
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandablelistview);
		mAdapter = new CompetitionAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The brand id comes from the group and the commodity values from the child;
				// returning true marks the click as handled.
				showRecordDialog(mBrandList.get(groupPosition).getAsInteger("id"),
						mCommodityList.get(groupPosition).get(childPosition));
				return true;
			}
		});
		// Must come after setAdapter, because refresh calls notifyDataSetChanged on mAdapter.
		refresh();
	}

	/** 重新读取品牌及商品 */
	public void refresh() {
		// The brand list object is replaced rather than cleared; the adapter reads the field, so
		// it sees the new list.
		mBrandList = CompetitionRecordDB.getInstance().getBrandList();
		mCommodityList.clear();
		for (ContentValues brand : mBrandList) {
			ArrayList<ContentValues> commodities = CompetitionRecordDB.getInstance().getCommodityList(
					brand.getAsInteger("id"));
			if (commodities.size() == 0) {
				// 没有商品的品牌(如本地新增品牌)按品牌整体登记
				ContentValues cv = new ContentValues();
				// For example, a brand with no commodities shows one child named after the brand,
				// with commodity id 0.
				cv.put("id", 0);
				cv.put("name", brand.getAsString("name"));
				commodities.add(cv);
			}
			mCommodityList.add(commodities);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void showAddBrandDialog() {
		final EditText edit = new EditText(this);
		edit.setHint("品牌名称");
		new AlertDialog.Builder(this).setTitle("新增竞争品牌").setView(edit)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = edit.getText().toString().trim();
						// An empty name only shows a toast; the dialog still closes, because its
						// buttons dismiss it.
						if (name.length() == 0) {
							new WarningView().toast(AddCompetitionRecordActivity.this, "请输入品牌名称");
							return;
						}
						mIsClickAdd = true;
						// The new brand is stored first, then refresh reloads the lists so it
						// appears as a group.
						CompetitionRecordDB.getInstance().addLocalBrand(name);
						refresh();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Adds one field, labelled by its hint and prefilled with the stored value, to the dialog
	 * layout.
	 */
	private EditText addEdit(LinearLayout layout, String hint, String value) {
		EditText edit = new EditText(this);
		edit.setHint(hint);
		edit.setText(value);
		layout.addView(edit);
		return edit;
	}

	private void showRecordDialog(final int brandId, final ContentValues commodity) {
		final int commodityId = commodity.getAsInteger("id");
		// The fields below start from this record's current values.
		ContentValues record = CompetitionRecordDB.getInstance().getRecord(mShopId, brandId, commodityId);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText price = addEdit(layout, "售价", record.getAsString("price"));
		final EditText promotion = addEdit(layout, "促销形式", record.getAsString("promotiontype"));
		final EditText display = addEdit(layout, "陈列形式", record.getAsString("display_type"));
		final EditText memo = addEdit(layout, getResources().getString(R.string.visit_addcompetitionrecordactivity_other_memo),
				record.getAsString("memo"));
		new AlertDialog.Builder(this).setTitle(commodity.getAsString("name")).setView(layout)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writes all four trimmed fields keyed by shop, brand and commodity, then
						// redraws the list so the price line updates.
						ContentValues cv = new ContentValues();
						cv.put("shopid", mShopId);
						cv.put("brandid", brandId);
						cv.put("commodityid", commodityId);
						cv.put("price", price.getText().toString().trim());
						cv.put("promotiontype", promotion.getText().toString().trim());
						cv.put("display_type", display.getText().toString().trim());
						cv.put("memo", memo.getText().toString().trim());
						CompetitionRecordDB.getInstance().saveRecord(cv);
						mAdapter.notifyDataSetChanged();
					}
				}).setNeutralButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PicSumInfo picSum = new PicSumInfo();
						picSum.setVisitId(PrefsSys.getVisitId());
						picSum.setStepId(mStepId);
						// 无商品的本地品牌(负id)按品牌id区分照片
						picSum.setObjId(commodityId == 0 && brandId < 0 ? brandId : commodityId);
						picSum.setPicType(PhotoType.COMPETITION_PRICE.ordinal());
						Intent intent = new Intent(AddCompetitionRecordActivity.this, MultiPhotoActivity.class);
						intent.putExtra("Title", commodity.getAsString("name"));
						intent.putExtra("MaxNum", mMaxNum);
						intent.putExtra("PicSum", picSum);
						startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** 从汇总页点选一条记录回到登记页时，打开该记录的录入框 */
	public void setModifyChild() {
		// Requires a CompetitionGroupActivity parent, or the cast throws.
		CompetitionGroupActivity group = (CompetitionGroupActivity) getParent();
		if (group.getIsModity()) {
			group.setIsModity(false);
			ContentValues cv = group.getStockContentValues();
			if (cv != null) {
				// A row matches when both ids match: brand ids are compared as unboxed ints and
				// commodity ids with equals. Every match opens a dialog.
				int brandId = cv.getAsInteger("brandid");
				for (int i = 0; i < mBrandList.size(); i++) {
					for (ContentValues commodity : mCommodityList.get(i)) {
						if (mBrandList.get(i).getAsInteger("id") == brandId
								&& commodity.getAsInteger("id").equals(cv.getAsInteger("commodityid"))) {
							showRecordDialog(brandId, commodity);
						}
					}
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private class CompetitionAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return mBrandList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mCommodityList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mBrandList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mCommodityList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are only positions; hasStableIds returns false, so the list does not rely on
			// them across refreshes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The root of simple_expandable_list_item_1 is a TextView, which is why
				// convertView is cast directly.
				convertView = LayoutInflater.from(AddCompetitionRecordActivity.this).inflate(
						android.R.layout.simple_expandable_list_item_1, parent, false);
			}
			((TextView) convertView).setText(mBrandList.get(groupPosition).getAsString("name"));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AddCompetitionRecordActivity.this).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			ContentValues commodity = mCommodityList.get(groupPosition).get(childPosition);
			// Each child view reads its record from the database, so the price shown is current;
			// an empty price leaves the second line blank.
			ContentValues record = CompetitionRecordDB.getInstance().getRecord(mShopId,
					mBrandList.get(groupPosition).getAsInteger("id"), commodity.getAsInteger("id"));
			((TextView) convertView.findViewById(android.R.id.text1)).setText(commodity.getAsString("name"));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					record.getAsString("price").length() > 0 ? "售价：" + record.getAsString("price") : "");
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}

/*
 * Lists the shop's commodities and lets the user record retail prices for each one in a dialog.
 * Commodities that already have a record are marked 已登记. The commodity list is loaded once in
 * onCreate. The set of registered ids comes from ShopEntryDB and is re-read after each save and in
 * setModifyChild, after which the adapter is notified so rows redraw their labels. The dialog
 * prefills prices from ShopEntryDB and saves through it, or opens MultiPhotoActivity for that
 * commodity's photos. setModifyChild depends on the parent activity being a
 * CheckStoreGroupActivity that holds the record to reopen.
 */
package com.zenvotec.crm.visit;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.MultiPhotoActivity;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.photomanage.PicSumInfo;
import com.zenvotec.crm.views.CommonActivity;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;
import java.util.List;

/**
 * 进店登记页：点选商品录入零售价并可拍进店照片，已登记的商品标为已选
 */
public class AddShopEntryActivity extends CommonActivity {
	/**
	 * Ids of commodities registered in the current visit; getView checks each row against it.
	 * refresh replaces the whole list and refresh(int) removes one id.
	 */
	public ArrayList<Integer> mSelectCommodityIdArray = new ArrayList<Integer>();
	private List<FormCommodity> mCommodityList = new ArrayList<FormCommodity>();
	private int mShopId;
	private int mStepId;
	private int mMaxNum;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_listview_activity);
		// A missing extra gives 0. MaxNum falls back to 4 and is only passed on as the photo limit
		// for MultiPhotoActivity.
		mShopId = getIntent().getIntExtra("ShopId", 0);
		mStepId = getIntent().getIntExtra("StepId", 0);
		mMaxNum = getIntent().getIntExtra("MaxNum", 4);
		mCommodityList = CommodityDB.getInstance().getCommodityList(false, mShopId);
		mSelectCommodityIdArray = ShopEntryDB.getInstance().getAlreadySelectedCommodityArray(PrefsSys.getVisitId());
		// Shows the empty-state view only when the shop has no commodities.
		findViewById(R.id.linearlayout_smile).setVisibility(mCommodityList.size() == 0 ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mCommodityList.size();
			}

			@Override
			public Object getItem(int position) {
				return mCommodityList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the item id, because rows are looked up by position
				// in mCommodityList.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated only when there is nothing to recycle, so the third text view
				// is made visible once here. Its text is set on every bind so that a recycled row
				// never keeps another commodity's 已登记 mark.
				if (convertView == null) {
					convertView = LayoutInflater.from(AddShopEntryActivity.this).inflate(
							R.layout.common_2_line_listview_item, null);
					convertView.findViewById(R.id.text_two_line_item_3).setVisibility(View.VISIBLE);
				}
				FormCommodity commodity = mCommodityList.get(position);
				((TextView) convertView.findViewById(R.id.text_two_line_item_1)).setText(commodity.getName());
				((TextView) convertView.findViewById(R.id.text_two_line_item_3)).setText(
						mSelectCommodityIdArray.contains(commodity.getId()) ? "已登记" : "");
				return convertView;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into mCommodityList because the adapter serves that
				// same list.
				showPriceDialog(mCommodityList.get(position));
			}
		});
	}

	private void showPriceDialog(final FormCommodity commodity) {
		// units[0] labels the big-unit price. A second field for units[1] is only added when the
		// commodity has more than one unit.
		final String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodity.getId());
		List<ContentValues> list = new ArrayList<ContentValues>();
		ShopEntryDB.getInstance().fillCheckStoreDate(list);
		String big = "";
		String small = "";
		// The loop does not break, so when several rows match the commodity the last one's prices
		// win. With no match both fields start empty.
		for (ContentValues cv : list) {
			if (cv.getAsInteger("commodityid") == commodity.getId()) {
				big = cv.getAsString("stock_bigprice");
				small = cv.getAsString("stock_smallprice");
			}
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText bigEdit = newPriceEdit(layout, big, "零售价(元/" + units[0] + ")");
		// With a single unit there is no small-price field, and the save handler stores "" for the
		// small price.
		final EditText smallEdit = units.length > 1 ? newPriceEdit(layout, small, "零售价(元/" + units[1] + ")") : null;
		new AlertDialog.Builder(this).setTitle(commodity.getName()).setView(layout)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both prices are trimmed before saving. refresh then re-reads the
						// registered ids so the list shows the new mark.
						ShopEntryDB.getInstance().saveShopEntry(mShopId, commodity.getId(),
								bigEdit.getText().toString().trim(),
								smallEdit == null ? "" : smallEdit.getText().toString().trim());
						refresh();
					}
				}).setNeutralButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Photos are tied to this visit, step, commodity id and the SHOP_ENTRY
						// type ordinal, so each commodity keeps its own photo set.
						PicSumInfo picSum = new PicSumInfo();
						picSum.setVisitId(PrefsSys.getVisitId());
						picSum.setStepId(mStepId);
						picSum.setObjId(commodity.getId());
						picSum.setPicType(PhotoType.SHOP_ENTRY.ordinal());
						Intent intent = new Intent(AddShopEntryActivity.this, MultiPhotoActivity.class);
						intent.putExtra("Title", commodity.getName());
						intent.putExtra("MaxNum", mMaxNum);
						intent.putExtra("PicSum", picSum);
						startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private EditText newPriceEdit(LinearLayout layout, String value, String hint) {
		EditText edit = new EditText(this);
		// Opens the numeric keypad with a decimal point, so values such as 12.5 can be typed.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setHint(hint);
		edit.setText(value);
		layout.addView(edit);
		return edit;
	}

	/** 重新读取已登记的商品 */
	public void refresh() {
		// The list is re-read from ShopEntryDB for the current visit instead of being edited in
		// place, so it matches what was saved.
		mSelectCommodityIdArray = ShopEntryDB.getInstance().getAlreadySelectedCommodityArray(PrefsSys.getVisitId());
		mAdapter.notifyDataSetChanged();
	}

	/** 汇总页删除一个商品后刷新 */
	public void refresh(int commodityId) {
		// Integer.valueOf makes this remove(Object), deleting the id itself. With the list [7, 3]
		// and id 3, remove(3) as an int would be read as an index and fail, whereas this removes
		// the element 3.
		mSelectCommodityIdArray.remove(Integer.valueOf(commodityId));
		mAdapter.notifyDataSetChanged();
	}

	/** 从汇总页点选一条记录回到登记页时，打开该商品的录入框 */
	protected void setModifyChild() {
		CheckStoreGroupActivity group = (CheckStoreGroupActivity) getParent();
		// The modify flag is cleared before use, so a single request from the summary page opens
		// the dialog only once. If the flag is unset or no record is held, only the list is
		// refreshed.
		if (group.getIsModity()) {
			group.setIsModity(false);
			ContentValues cv = group.getStockContentValues();
			if (cv != null) {
				for (FormCommodity commodity : mCommodityList) {
					// A dialog opens for every commodity whose id matches the held record's
					// commodityid.
					if (commodity.getId() == cv.getAsInteger("commodityid")) {
						showPriceDialog(commodity);
					}
				}
			}
		}
		refresh();
	}
}

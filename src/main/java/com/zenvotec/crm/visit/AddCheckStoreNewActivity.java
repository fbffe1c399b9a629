/*
 * Stock entry screen built on the shared commodity expandable list. A commodity counts as covered
 * once it has a big or small stock count; ticking it opens a paged StockInputDialog, and unticking
 * blanks its counts. The dialog fills mRecordView from CheckStoreDB, and in order mode also from
 * AdviceOrderDB, through showStockInfo, and writes back through saveStockInfo. The extras read in
 * onCreate decide which sections show and which brand key rows are stored under. setModifyChild
 * lets a parent summary screen reopen one commodity's dialog.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonDefineLoadDialog;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.ArrayList;
import java.util.List;

/**
 * 查库存录入页：点选商品录入库存数量(有保质期的商品还有批次与生产日期)和零售价。
 * 查库存并下单(IsStockOrder)时不录零售价而录订单数量；品牌管理(BrandId)时按品牌保存。
 */
public class AddCheckStoreNewActivity extends CommonCommodityExpandableListActivity {
	private boolean mIsStockOrder;
	private int mBrandId;
	/**
	 * The view the open dialog inflated; the edit-text helpers read it, so they only work after
	 * setLinearlayout has run.
	 */
	private View mRecordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsStockOrder = getIntent().getBooleanExtra("IsStockOrder", false);
		mBrandId = getIntent().getIntExtra("BrandId", 0);
		setFilterType(9);
		// Every group starts expanded.
		for (int i = 0; i < mExpandAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}

	@Override
	public List<FormCommodity> readSelfCommodityInfoFromDB() {
		return null;
	}

	@Override
	public void getSelfFirstSortName() {
	}

	private boolean hasStock(int commodityId) {
		// Only the first returned row is read, and a non-empty string in either unit counts as
		// stock; for example, big "" and small "3" returns true.
		List<ContentValues> list = CheckStoreDB.getInstance().getCheckStoreData(commodityId, mShopId, mBrandId);
		String big = list.get(0).getAsString("stock_bignum");
		String small = list.get(0).getAsString("stock_smallnum");
		return big.length() > 0 || small.length() > 0;
	}

	@Override
	public int isCommodityItemCovered(int position, int childPosition) {
		// Returns 1 for covered and 0 otherwise, based on the stored stock counts.
		return hasStock((int) mExpandAdapter.getChildId(position, childPosition)) ? 1 : 0;
	}

	@Override
	public boolean isCommodityItemFinished(int position, int childPosition) {
		// Items are never reported as finished.
		return false;
	}

	/**
	 * 勾选时打开录入框，取消勾选时删除该商品本次的库存记录
	 */
	@Override
	public void saveOrderCoverStatus(int position, int childPosition, boolean isChecked) {
		int commodityId = (int) mExpandAdapter.getChildId(position, childPosition);
		if (isChecked) {
			// The dialog index comes from the filtered id list; if the commodity is absent,
			// indexOf gives -1 and showInputDialog does nothing.
			showInputDialog(mFiltedCommodityIds.indexOf(commodityId));
		} else {
			// Only the counts are blanked and each row is saved again, so batch, date and prices
			// are kept.
			for (ContentValues cv : CheckStoreDB.getInstance().getCheckStoreData(commodityId, mShopId, mBrandId)) {
				cv.put("stock_bignum", "");
				cv.put("stock_smallnum", "");
				CheckStoreDB.getInstance().saveCheckStoreData(cv, mBrandId);
			}
		}
	}

	@Override
	public void showInputDialog(int selectIndex) {
		if (selectIndex < 0) {
			return;
		}
		// The dialog pages over mFiltedCommodityIds, starting at selectIndex.
		new StockInputDialog(this, selectIndex, mFiltedCommodityIds).show();
	}

	private String getEditText(int id) {
		// Text is trimmed, so " 12 " becomes "12" and whitespace-only input counts as empty.
		return ((EditText) mRecordView.findViewById(id)).getText().toString().trim();
	}

	/**
	 * Null shows as empty text; the TextView cast covers both unit labels and edit fields.
	 */
	private void setEditText(int id, String text) {
		((TextView) mRecordView.findViewById(id)).setText(text == null ? "" : text);
	}

	/**
	 * Fills the open dialog for one commodity: unit names, which sections show, and the saved
	 * stock and order values.
	 */
	private void showStockInfo(int commodityId) {
		ContentValues cv = CheckStoreDB.getInstance().getCheckStoreData(commodityId, mShopId, mBrandId).get(0);
		FormCommodity commodity = CommodityDB.getInstance().getCommodityDatailInfo(commodityId);
		String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
		// units[0] names the big unit. With only one unit, the small-count field is hidden and its
		// label is blank.
		setEditText(R.id.text_unit_big, units[0]);
		setEditText(R.id.text_unit_small, units.length > 1 ? units[1] : "");
		mRecordView.findViewById(R.id.edit_smallnum).setVisibility(units.length > 1 ? View.VISIBLE : View.GONE);
		// Batch and production date show only when getHasTerm() is 1.
		mRecordView.findViewById(R.id.linearlayout_hasterm).setVisibility(
				commodity != null && commodity.getHasTerm() == 1 ? View.VISIBLE : View.GONE);
		// Order mode swaps the retail price section for the order quantity section.
		mRecordView.findViewById(R.id.layout_price).setVisibility(mIsStockOrder ? View.GONE : View.VISIBLE);
		mRecordView.findViewById(R.id.layout_order).setVisibility(mIsStockOrder ? View.VISIBLE : View.GONE);
		setEditText(R.id.edit_batch, cv.getAsString("productcode"));
		setEditText(R.id.edit_product_date, cv.getAsString("productdate"));
		setEditText(R.id.edit_bignum, cv.getAsString("stock_bignum"));
		setEditText(R.id.edit_smallnum, cv.getAsString("stock_smallnum"));
		setEditText(R.id.edit_boxprice, cv.getAsString("stock_bigprice"));
		setEditText(R.id.edit_botprice, cv.getAsString("stock_smallprice"));
		if (mIsStockOrder) {
			ContentValues order = new ContentValues();
			// Reads the existing order with the same 0 argument that saveStockInfo uses, so both
			// sides address the same row.
			AdviceOrderDB.getInstance().getOrderData(commodityId, mShopId, 0, order);
			setEditText(R.id.edit_order_bignum, order.getAsString("bignum"));
			setEditText(R.id.edit_order_smallnum, order.getAsString("smallnum"));
		}
	}

	private boolean saveStockInfo(int commodityId) {
		FormCommodity commodity = CommodityDB.getInstance().getCommodityDatailInfo(commodityId);
		String bigNum = getEditText(R.id.edit_bignum);
		String smallNum = getEditText(R.id.edit_smallnum);
		String batch = getEditText(R.id.edit_batch);
		// A batch is required only for term commodities that have a count entered; returning false
		// tells the dialog the save failed.
		if (commodity != null && commodity.getHasTerm() == 1 && (bigNum.length() > 0 || smallNum.length() > 0)
				&& batch.length() == 0) {
			new WarningView().toast(this, "请输入批次号");
			return false;
		}
		ContentValues cv = new ContentValues();
		cv.put("commodityid", commodityId);
		cv.put("shopid", mShopId);
		cv.put("productcode", batch);
		cv.put("productdate", getEditText(R.id.edit_product_date));
		cv.put("stock_bignum", bigNum);
		cv.put("stock_smallnum", smallNum);
		// Prices are stored blank in order mode, since their section is hidden.
		cv.put("stock_bigprice", mIsStockOrder ? "" : getEditText(R.id.edit_boxprice));
		cv.put("stock_smallprice", mIsStockOrder ? "" : getEditText(R.id.edit_botprice));
		// Saved under mBrandId, the same key that getCheckStoreData reads with.
		CheckStoreDB.getInstance().saveCheckStoreData(cv, mBrandId);
		if (mIsStockOrder) {
			ContentValues order = new ContentValues();
			// The existing order is loaded first, so its other fields are kept when it is saved
			// again.
			AdviceOrderDB.getInstance().getOrderData(commodityId, mShopId, 0, order);
			order.put("commodityid", commodityId);
			order.put("shopid", mShopId);
			order.put("visitid", PrefsSys.getVisitId());
			String orderBig = getEditText(R.id.edit_order_bignum);
			String orderSmall = getEditText(R.id.edit_order_smallnum);
			// When both order counts are empty, the order row is deleted instead of saved.
			if (orderBig.length() == 0 && orderSmall.length() == 0) {
				AdviceOrderDB.getInstance().deleteOrderData(order, 0, 0);
			} else {
				order.put("bignum", orderBig);
				order.put("smallnum", orderSmall);
				AdviceOrderDB.getInstance().saveOrderData(order, 0, 0);
			}
		}
		// Redraws the list so the covered state reflects the new counts.
		mExpandAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Lets the shared paged dialog build, refresh and save one commodity at a time through the
	 * outer activity's helpers.
	 */
	private class StockInputDialog extends CommonDefineLoadDialog {
		public StockInputDialog(Context context, int selectIndex, ArrayList<Integer> ids) {
			super(context, selectIndex, ids);
		}

		@Override
		public void setLinearlayout(int currentIndex, LinearLayout layout) {
			// mRecordView is replaced each time a dialog builds its layout.
			mRecordView = LayoutInflater.from(getContext()).inflate(R.layout.visit_stock_record_new_layout, layout, false);
			layout.addView(mRecordView);
			showStockInfo(mFiltedCommodityIds.get(currentIndex));
		}

		@Override
		public void refreshLinearlayout(int currentIndex) {
			// Paging reuses the same view and only reloads the values.
			showStockInfo(mFiltedCommodityIds.get(currentIndex));
		}

		@Override
		public boolean saveData(int id) {
			// The id passed here is a commodity id and goes straight to saveStockInfo.
			return saveStockInfo(id);
		}
	}

	/**
	 * 从汇总页点选一条记录回到录入页时，打开该商品的录入框
	 */
	public void setModifyChild() {
		// Each known parent type keeps a modify flag and a chosen record. The flag is cleared
		// before the record is read, so one request opens the dialog only once.
		ContentValues cv = null;
		if (getParent() instanceof CheckStoreGroupActivity) {
			CheckStoreGroupActivity group = (CheckStoreGroupActivity) getParent();
			if (group.getIsModity()) {
				group.setIsModity(false);
				cv = group.getStockContentValues();
			}
		} else if (getParent() instanceof CheckStoreAndOrderGroupActivity) {
			CheckStoreAndOrderGroupActivity group = (CheckStoreAndOrderGroupActivity) getParent();
			if (group.getIsModity()) {
				group.setIsModity(false);
				cv = group.getStockContentValues();
			}
		} else if (getParent() instanceof com.zenvotec.crm.visit.brandmanage.ProductManageGroupActivity) {
			com.zenvotec.crm.visit.brandmanage.ProductManageGroupActivity group = (com.zenvotec.crm.visit.brandmanage.ProductManageGroupActivity) getParent();
			if (group.getIsModity()) {
				group.setIsModity(false);
				cv = group.getStockContentValues();
			}
		}
		// The list is redrawn whether or not a record was pending.
		mExpandAdapter.notifyDataSetChanged();
		if (cv != null) {
			// The record's commodity must be in the filtered list; otherwise only an error is
			// logged.
			int selectIndex = mFiltedCommodityIds.indexOf(cv.getAsInteger("commodityid"));
			if (selectIndex == -1) {
				YXLog.e("AddCheckStoreNewActivity", "Cannot find child item!");
			} else {
				showInputDialog(selectIndex);
			}
		}
	}
}

/*
 * Lists commodities for one shop so that a gift count can be recorded for each commodity of a
 * terminal display, keyed by the intent's "Type" and "terminal_type" values. A row tap, or a
 * modification flagged by the parent CheckStoreGroupActivity, opens an OrderInputDialog at that
 * commodity's index in mFiltedCommodityIds. The dialog inflates an entry layout, initOrdersView
 * binds it into the shared mHolder and sets its visibility rules, and showOrderInfo fills it from
 * AdviceOrderDB. saveGiftData writes the entered counts back, or deletes the record when both are
 * zero, and the list is then refreshed so isCommodityItemFinished reflects the change.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormChannelFranchiserCommodity;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonDefineLoadDialog;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.visit.CommonCommodityListActivity;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TerminalShowAppointGiftActivity extends CommonCommodityListActivity{
	
	/**
	 * Holds the views of the entry layout most recently inflated by the dialog; initOrdersView
	 * replaces it, and showOrderInfo and saveGiftData read from it.
	 */
	private ViewHolder mHolder;
	/**
	 * Index into mFiltedCommodityIds of the commodity the dialog is showing; initOrdersView reads
	 * it to look up the price mode, so it must be set before that call.
	 */
	private int mCurrIndex;
	private CheckStoreGroupActivity mCheckStoreGroupActivity;
	/**
	 * Record type from the "Type" extra, -1 when absent; 1 keeps the cover section visible, and 16
	 * hides the big-unit gift input and switches deletion to deleteByTerminalId.
	 */
	private int mType;
	/**
	 * Terminal id from the "terminal_type" extra, -1 when absent; it is part of every lookup key
	 * and is saved under "productcode".
	 */
	private int mTermianlId;	
	@Override
	protected void onCreate(Bundle bundle) {
		// Both extras are read, and the layout and type are handed to the base class, before
		// super.onCreate runs.
		mType = getIntent().getIntExtra("Type", -1);
		mTermianlId = getIntent().getIntExtra("terminal_type", -1);
		setLayoutId(R.layout.common_commoditylist_layout2);
		setType(mType);
		super.onCreate(bundle);
		initParam();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FormCommodity commodity = (FormCommodity) mExpandAdapter.getItem(position);
		    	int commodityId = commodity.getId();
		    	// The adapter position is mapped back through the commodity id because the dialog
		    	// pages over mFiltedCommodityIds, not over adapter positions.
		    	int selectIndex = mFiltedCommodityIds.indexOf(commodityId);
				if(selectIndex == -1) {
					YXLog.e("AddOrderNewActivity", "Cannot find child item!");
				} else {
					showInputDialog(selectIndex);
				}
			}
		});
		setFilterType(9);
	}
	
	private void initParam() {
		// getParent returns the hosting activity only when this one is embedded as a child, and
		// the cast throws ClassCastException if the host is any other type.
		mCheckStoreGroupActivity = (CheckStoreGroupActivity)getParent();
	}
	
	@Override
	public List<FormCommodity> readSelfCommodityInfoFromDB() {
		return null;
	}
  
	@Override
	public boolean isCommodityItemFinished(int position) {
		FormCommodity commodity = (FormCommodity) mExpandAdapter.getItem(position);
    	int commodityId = commodity.getId();
    	return AdviceOrderDB.getInstance().isCommodityHasTerminShow(commodityId, mShopId, mType, mTermianlId);
	}

	@Override
	public ContentValues getCurOrderData(int position) {
		// The ContentValues is filled in place by getTerminalShowGiftData with the stored record
		// for the row's commodity.
		FormCommodity commodity = (FormCommodity) mExpandAdapter.getItem(position);
    	int commodityId = commodity.getId();
		ContentValues childValues = new ContentValues();
		AdviceOrderDB.getInstance().getTerminalShowGiftData(commodityId, mShopId, mType, mTermianlId, childValues);
		return childValues;
	}
	
	/**
	 * Binds a freshly inflated entry view into a new mHolder and sets which sections show for
	 * mType; it relies on mCurrIndex already pointing at the commodity being shown.
	 */
	private void initOrdersView(View v) {
		mHolder = new ViewHolder();
		mHolder.bigNumEdit = (EditText) v.findViewById(R.id.edit_bignum);
		mHolder.smallNumEdit = (EditText) v.findViewById(R.id.edit_smallnum);
		mHolder.bigNumText = (TextView) v.findViewById(R.id.text_unit_big);
		mHolder.smallNumText = (TextView) v.findViewById(R.id.text_unit_small);
		mHolder.smallPriceEdit = (EditText)v.findViewById(R.id.edit_botprice);
		mHolder.bigPriceEdit = (EditText)v.findViewById(R.id.edit_boxprice);
		mHolder.bigUnitPriceText = (TextView) v.findViewById(R.id.text_price_unit_big);
		mHolder.smallUnitPriceText = (TextView) v.findViewById(R.id.text_price_unit_small);
		mHolder.bigNumGiftEdit = (EditText) v.findViewById(R.id.edit_gift_bignum);
		mHolder.smallNumGiftEdit = (EditText) v.findViewById(R.id.edit_gift_smallnum);
		mHolder.bigNumGiftUnit = (TextView) v.findViewById(R.id.text_gift_unit_big);
		mHolder.smallNumGiftUnit = (TextView) v.findViewById(R.id.text_gift_unit_small);
		mHolder.giftLayout = v.findViewById(R.id.order_giftlayout);
		mHolder.order_layout1 = v.findViewById(R.id.order_layout1);
		mHolder.order_layout2 = v.findViewById(R.id.order_layout2);
		mHolder.managerCheckLayout = (LinearLayout) v.findViewById(R.id.layout_manager_check);
		mHolder.managerCheckLayout.setVisibility(View.GONE);
		if(mType != 1){
			v.findViewById(R.id.commodity_cover_layout).setVisibility(View.GONE);
			v.findViewById(R.id.text_line_cover).setVisibility(View.GONE);
		}
		// For every type, both order layouts and the second order line are hidden and the gift
		// line and gift layout are shown.
		mHolder.order_layout2.setVisibility(View.GONE);
		mHolder.order_layout1.setVisibility(View.GONE);
		v.findViewById(R.id.text_gift_line).setVisibility(View.VISIBLE);
		v.findViewById(R.id.order_line2).setVisibility(View.GONE);
		mHolder.giftLayout.setVisibility(View.VISIBLE);
		// For type 16 only the small-unit gift count can be entered; every other type shows both
		// gift inputs.
		if(mType == 16) {
			mHolder.bigNumGiftEdit.setVisibility(View.GONE);
			mHolder.bigNumGiftUnit.setVisibility(View.GONE);
		} else {
			mHolder.bigNumGiftEdit.setVisibility(View.VISIBLE);
			mHolder.bigNumGiftUnit.setVisibility(View.VISIBLE);
		}
		
		// 物品是否可编辑
		FormChannelFranchiserCommodity form = AdviceOrderDB.getInstance().getPriceMode(mFiltedCommodityIds.get(mCurrIndex), mShopId);
		if(form != null) {
			// Price mode 0 disables both price fields, while modes 1 and 2 and a missing record
			// leave them as inflated.
			if(form.getPriceMode() == 0) {
				mHolder.bigPriceEdit.setEnabled(false);
				mHolder.smallPriceEdit.setEnabled(false);
			}  else if(form.getPriceMode() == 1) {
			} else if(form.getPriceMode() == 2) {
			}
		}
	}
	
	/**
	 * Fills mHolder for one commodity; if CommodityDB has no detail for the id, the fields keep
	 * whatever they already held.
	 */
	private void showOrderInfo(int commodityId) {
		FormCommodity commodity = CommodityDB.getInstance().getCommodityDatailInfo(commodityId);
		if(commodity != null) {
			ContentValues contentValues = new ContentValues();
			AdviceOrderDB.getInstance().getTerminalShowGiftData(commodityId, mShopId, mType, mTermianlId, contentValues);
			String bigPrice = contentValues.getAsString("bigprice");
			String smallPrice = contentValues.getAsString("smallprice");
			// units[0] labels the big unit and units[1], when present, the small unit. With one
			// unit, every small-unit control is hidden. With two, e.g. {"box","bottle"}, the small
			// controls read "bottle" and the small price label becomes the single-price string
			// followed by "bottle".
			String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
			if(units.length == 1) {
				mHolder.smallNumEdit.setVisibility(View.GONE);
				mHolder.smallNumText.setVisibility(View.GONE);
				mHolder.smallPriceEdit.setVisibility(View.GONE);
				mHolder.smallUnitPriceText.setVisibility(View.GONE);
				mHolder.smallNumGiftEdit.setVisibility(View.GONE);
				mHolder.smallNumGiftUnit.setVisibility(View.GONE);
			} else {	
				mHolder.smallNumEdit.setVisibility(View.VISIBLE);
				mHolder.smallNumText.setVisibility(View.VISIBLE);
				mHolder.smallPriceEdit.setVisibility(View.VISIBLE);
				mHolder.smallUnitPriceText.setVisibility(View.VISIBLE);
				mHolder.smallNumGiftEdit.setVisibility(View.VISIBLE);
				mHolder.smallNumGiftUnit.setVisibility(View.VISIBLE);
				mHolder.smallNumText.setText(units[1]);
				mHolder.smallUnitPriceText.setText(getResources().getString(R.string.visit_singleprice) + units[1]);
				mHolder.smallNumGiftUnit.setText(units[1]);
			}
			
			mHolder.bigNumText.setText(units[0]);
			mHolder.bigUnitPriceText.setText(getResources().getString(R.string.visit_singleprice) + units[0]);
			mHolder.bigNumEdit.setText(contentValues.getAsString("bignum"));
			mHolder.smallNumEdit.setText(contentValues.getAsString("smallnum"));
			mHolder.bigPriceEdit.setText(bigPrice);
			mHolder.smallPriceEdit.setText(smallPrice);
			final InputMethodManager imm = (InputMethodManager)mHolder.smallNumGiftEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
			imm.showSoftInputFromInputMethod(mHolder.smallNumGiftEdit.getWindowToken(), 0);
	    	
			mHolder.bigNumGiftUnit.setText(units[0]);
			mHolder.smallNumGiftEdit.setText(contentValues.getAsString("giftsmallnum"));
			InputMethodManager mIM=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//显示软键盘
			// Focus moves to the small gift count first, and the keyboard request is made 100 ms
			// later from a Timer thread rather than at once.
			mHolder.smallNumGiftEdit.requestFocus();
			Timer timer=new Timer();
			timer.schedule((new TimerTask() {
				@Override
				public void run() {
					mIM.showSoftInput(mHolder.smallNumGiftEdit, 0);
				}
			}),100);
			mHolder.bigNumGiftEdit.setText(contentValues.getAsString("giftbignum"));
		}
	}
	
	/**
	 * Collects the price fields and gift counts for one commodity into a ContentValues keyed by
	 * commodity, shop, current visit id and terminal id.
	 */
	private void saveGiftData(int commodityId) {
		String bigPrice = mHolder.bigPriceEdit.getText().toString();
		String smallPrice = mHolder.smallPriceEdit.getText().toString();
		String giftBigNum = mHolder.bigNumGiftEdit.getText().toString();
		String giftSmallNum = mHolder.smallNumGiftEdit.getText().toString();
		ContentValues cv = new ContentValues();
		cv.put("commodityid", commodityId);
		cv.put("shopid", mShopId);
		cv.put("visitid", PrefsSys.getVisitId());
		cv.put("productcode", mTermianlId);
		cv.put("bigprice", (bigPrice == null) ? "" : bigPrice);
		cv.put("smallprice", (smallPrice == null) ? "" : smallPrice);
	
		// When both gift counts convert to 0 through GpsUtils.strToInt, the record is removed
		// instead of stored: type 16 deletes by terminal id, and other types go through
		// deleteOrderData. For example, counts "0" and "3" are saved, while "0" and "0" delete the
		// record.
		if (GpsUtils.strToInt(giftBigNum) == 0 && GpsUtils.strToInt(giftSmallNum) == 0) {//判断是否为空
			if(mType == 16){
				AdviceOrderDB.getInstance().deleteByTerminalId(cv,mTermianlId,2,mType);
			}else{
				AdviceOrderDB.getInstance().deleteOrderData(cv, 2, mType);	
			}
		} else {
			// The gift columns are added only on the save path, so a delete call receives just the
			// key and price values.
			cv.put("giftbignum", (giftBigNum == null) ? "" : giftBigNum);
			cv.put("giftsmallnum", (giftSmallNum == null) ? "" : giftSmallNum);	
			AdviceOrderDB.getInstance().saveTerminalShowGiftData(cv,2,mType,PrefsSys.getVisitId());
		}
	}
	
	/**
	 * When the parent has flagged a modification, this clears the flag, refreshes the rows and, if
	 * the parent holds stock values, reopens the dialog at their "commodityid". Because the flag
	 * is cleared first, a repeated call does nothing until the parent sets it again.
	 */
	public void setModifyChild() {
		boolean flag = mCheckStoreGroupActivity.getIsModity();
		if(flag) {
			mCheckStoreGroupActivity.setIsModity(false);
			mExpandAdapter.notifyDataSetChanged();
			ContentValues cv = mCheckStoreGroupActivity.getStockContentValues();
			if(cv != null) {
				final int commodityID = cv.getAsInteger("commodityid");
				int selectIndex = mFiltedCommodityIds.indexOf(commodityID);
				if(selectIndex == -1) {
					YXLog.e("AddOrderNewActivity", "Cannot find child item!");
				} else {
					showInputDialog(selectIndex);
				}
			}
		}
	}
			
	@Override
	public void showInputDialog(int selectIndex) {
		// Each call builds a new dialog over the whole filtered id list, starting at selectIndex.
		OrderInputDialog dialog = new OrderInputDialog(this, selectIndex, mFiltedCommodityIds);
		dialog.show();
	}
	
	private class OrderInputDialog extends CommonDefineLoadDialog{

		public OrderInputDialog(Context context, int selectIndex,ArrayList<Integer> idList) {
			super(context, selectIndex,idList);
		}

		@Override
		public void setLinearlayout(int currentIndex,LinearLayout layout) {
			// mCurrIndex is set before initOrdersView because that method looks up the price mode
			// through it.
			mCurrIndex = currentIndex;
			View v = LayoutInflater.from(getContext()).inflate(R.layout.visit_order_record_layout, layout, false);
			layout.addView(v);
			initOrdersView(v);
			showOrderInfo(mFiltedCommodityIds.get(currentIndex));
		}
		
		@Override
		public void refreshLinearlayout(int currentIndex) {
			// The holder from setLinearlayout is reused. The price fields' enabled state follows
			// the new commodity's price mode, and the values are refilled.
			mCurrIndex = currentIndex;
			FormChannelFranchiserCommodity form = AdviceOrderDB.getInstance().getPriceMode(mFiltedCommodityIds.get(currentIndex), mShopId);
			mHolder.bigPriceEdit.setEnabled(!(form != null && form.getPriceMode() == 0));
			mHolder.smallPriceEdit.setEnabled(!(form != null && form.getPriceMode() == 0));
			showOrderInfo(mFiltedCommodityIds.get(currentIndex));
		}

	
		@Override
		public boolean saveData(int id) {
			// The list is refreshed after saving so the row's finished state is recomputed; the
			// save always reports success.
			saveGiftData(id);
			mExpandAdapter.notifyDataSetChanged();
			return true;
		}
		
	}
	
	
	/**
	 * Plain view references for one inflated entry layout; one instance at a time is live, held in
	 * mHolder.
	 */
	private class ViewHolder {
		private EditText smallNumEdit, bigNumEdit;
		private TextView smallNumText, bigNumText;
		private EditText smallPriceEdit, bigPriceEdit;
		private TextView smallUnitPriceText, bigUnitPriceText;
		private EditText bigNumGiftEdit;
		private EditText smallNumGiftEdit;
		private TextView bigNumGiftUnit;
		private TextView smallNumGiftUnit;
		private View giftLayout;
		private LinearLayout managerCheckLayout;
		private View order_layout1;
		private View order_layout2;
	}
}

/*
 * Order-entry screen for a shop visit, hosted inside a CheckStoreGroupActivity parent, that shows
 * commodities in an expandable list and records each one's prices, quantities, gift quantities,
 * supply type and four check flags in AdviceOrderDB. onCreate reads the intent "Type" and the
 * GiftStyle system code to choose the table and feature flags, and may first seed default rows.
 * showInputDialog opens OrderInputDialog. Its setLinearlayout inflates a form, initOrderViews
 * binds it into mHolder, and showOrderInfo fills it from the stored row. saveData writes the form
 * back through saveOrderData and then saveGiftData. mHolder and mCurrIndex are shared state that
 * every show and save method reads.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.AreaCommodityDB;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormChannelFranchiserCommodity;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.FormPromotionCase;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.photomanage.PhotoMsgDB;
import com.zenvotec.crm.photomanage.PhotoType;
import com.zenvotec.crm.views.CommonDefineLoadDialog;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.promotioncase.PromotionCalculateUtils;
import com.zenvotec.crm.visit.promotioncase.PromotionCalculatedDB;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddOrderNewActivity extends CommonCommodityExpandableListActivity {
	/**
	 * Parent activity, cast in onCreate; its mAlreadyReportedActivity.mHaSigned flag locks the
	 * price, number and gift fields in initOrderViews and refreshLinearlayout.
	 */
	private CheckStoreGroupActivity	mCheckStoreGroupActivity;
	/** 是否需要现场计算促销政策 */
	private boolean		mNeedCalculate = false;
	/** 是否需要手动填写赠送数据 */
	private boolean		mNeedHandGift = false;
	/**
	 * Intent "Type" value, defaulting to 1; it decides table selection, default seeding, cover-row
	 * visibility and the supply handling in showOrderInfo.
	 */
	private int			mType;
	/**
	 * Table selector passed to every AdviceOrderDB call; it stays 0 unless Type is 9, 15 or 17, in
	 * which case it equals Type.
	 */
	private int			mTableType = 0;
	/**
	 * Index into mFiltedCommodityIds of the commodity shown in the dialog; initOrderViews looks up
	 * the price mode through it, so it must be set before the form is bound.
	 */
	private int			mCurrIndex;
	/**
	 * Rebuilt by each initOrderViews call; showOrderInfo and the save methods act on whichever
	 * form was inflated last.
	 */
	private ViewHolder	mHolder;
	/**
	 * Guard for the newSupply listener; showOrderInfo clears it while setting newSupply in code,
	 * so those changes do not uncheck normalSupply.
	 */
	private boolean mIsPressed = true;
	
	/**
	 * Views of one inflated order form, one field per editable or labelled control.
	 */
	private class ViewHolder {
		private CheckBox	normalSupply;
		private CheckBox	newSupply;
		
		private EditText	bigPriceEdit;
		private EditText	smallPriceEdit;
		private TextView	bigUnitPriceText;	// 大单位价格文本标识
		private TextView	smallUnitPriceText;	// 小单位价格文本标识
		private EditText	bigNumEdit;
		private EditText	smallNumEdit;
		private TextView	bigNumText;
		private TextView	smallNumText;
		
		/**
		 * Hidden together with its separator line when mNeedHandGift is false.
		 */
		private View		giftLayout;
		private EditText	bigNumGiftEdit;
		private EditText	smallNumGiftEdit;
		private TextView	bigNumGiftUnit;
		private TextView	smallNumGiftUnit;
		
		/**
		 * Shown only when mIsCheckVisit > 0; the four boxes are stored as one "a&b&c&d" string in
		 * the manager_check column.
		 */
		private LinearLayout managerCheckLayout;
		private CheckBox    managerCheck1;
		private CheckBox    managerCheck2;
		private CheckBox    managerCheck3;
		private CheckBox    managerCheck4;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCheckStoreGroupActivity = (CheckStoreGroupActivity) getParent();
		mType = getIntent().getIntExtra("Type", 1);
		if(mType == 9){
			mTableType = 9;
		}
		if(mType == 15){
			mTableType = 15;
			setDefaultCommodity (15);
		}
		if(mType == 17){
			mTableType = 17;
			setDefaultCommodity (17);
		}
		// GiftStyle "2" or "3" turns on on-site promotion calculation, and "1" or "3" turns on
		// manual gift entry, so "3" turns on both; null or any other value leaves both off.
		String giftStyle = SystemCodeDB.getInstance().getSystemCode("GiftStyle");
		if(giftStyle != null && (giftStyle.equals("2") || giftStyle.equals("3"))){
			mNeedCalculate = true;
		}
		if(giftStyle != null && (giftStyle.equals("1") || giftStyle.equals("3"))){
			mNeedHandGift = true;
		}
		// Type 15 overrides GiftStyle: the gift fields stay hidden and saveGiftData does nothing.
		if(mType == 15){
			mNeedHandGift = false;
		}
		setFilterType(9);
		// 展开全部分组
		for (int i = 0; i < mExpandAdapter.getGroupCount(); i++)
			mListView.expandGroup(i);
	}
	
	// 设置默认产品数据
	private void setDefaultCommodity (int type){
		// Seeds empty order rows (covertype 1, all checks off) for commodity ids in the shop's
		// sale list that are also area commodities and have no stock row yet. Example: sale list
		// "[3,5,0]", area ids {3,5}, stock rows for 3 → only 5 is saved.
		String salCommodityStr = ShopDB.getInstance().getShopDetailInfo(mShopId).getSaleCommodity();
		List<ContentValues> mStockInfo = new ArrayList<ContentValues>();
		// Stock rows already recorded for this table are loaded first, so commodities that have
		// them are not overwritten by defaults.
		AdviceOrderDB.getInstance().fillCheckStoreDate(mStockInfo,type);  // 设置默认商品之前查询的库存
		if (salCommodityStr != null){
			int length = salCommodityStr.length();	
			try {
				// A length of 2 or less, such as "[]", cannot hold an id, so parsing is skipped.
				if (length > 2){
					ArrayList<Integer> arrayId = AreaCommodityDB.getInstance().getAreaCommodityIdArray();
					if (arrayId != null && arrayId.size() > 0){
						ContentValues cv = new ContentValues();
						JSONArray ary = new JSONArray(salCommodityStr);
						for (int i = 0; i < ary.length();i++){
							int id = ary.optInt(i);
							// optInt yields 0 for a non-numeric entry, so such entries and literal
							// zeros are skipped along with ids outside the area list.
							if ((id != 0) && (arrayId.contains(id))){
								boolean isExit = false;
								if (mStockInfo.size() > 0){
									for (int j = 0;j < mStockInfo.size(); j++){
										int temp = mStockInfo.get(j).getAsInteger("commodityid");
										if (id == temp){
											isExit = true;
											break;
										}else{
											isExit = false;
										}
									}
								}
								if (!isExit){
									cv.put("commodityid", id);
									cv.put("shopid", mShopId);
									cv.put("visitid", PrefsSys.getVisitId());
									cv.put("bigprice", "");
									cv.put("smallprice", "");
									cv.put("bignum", "");
									cv.put("smallnum", "");
									cv.put("covertype", 1);
									cv.put("manager_check", "0&0&0&0");
									AdviceOrderDB.getInstance().saveOrderData(cv, 0, type,PrefsSys.getVisitId());
								}
							}
							
						}						
					}
				}
			} catch (JSONException e) {
				// A parse error stops the loop, but rows saved before it remain.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public List<FormCommodity> readSelfCommodityInfoFromDB() {
		return null;
	}
	
	@Override
	public void getSelfFirstSortName() {
	}
	
	@Override
	public boolean isCommodityItemFinished(int groupPosition, int childPosition) {
		// The child id is used as the commodity id; an item counts as finished when AdviceOrderDB
		// reports an order for it in the current table.
		int commodityId = (int) mExpandAdapter.getChildId(groupPosition, childPosition);
		return AdviceOrderDB.getInstance().isCommodityHasOrder(commodityId,mTableType);
	}
	
	public boolean mIsetStatus() {
		// Returns true only when a SIGN_ORDER signature photo id exists for the current visit.
		String mSignatureId = PhotoMsgDB.getInstance().getSignaturePhotoId(PhotoType.SIGN_ORDER.ordinal(),
				PrefsSys.getVisitId());
		boolean flag = true;
		if (TextUtils.isEmpty(mSignatureId)) {
			flag = false;
		}
		return flag;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Binds the freshly inflated form and sets its visibility and enabled state. Gift fields
	 * follow mNeedHandGift, the check row follows mIsCheckVisit, and prices lock for price mode 0.
	 * All entry fields lock when the visit is signed or bDisabled.
	 */
	private void initOrderViews(View v) {
		mHolder = new ViewHolder();
		mHolder.normalSupply = (CheckBox) v.findViewById(R.id.normal_supply);
		mHolder.newSupply = (CheckBox) v.findViewById(R.id.new_supply);
		mHolder.bigNumEdit = (EditText) v.findViewById(R.id.edit_bignum);
		mHolder.smallNumEdit = (EditText) v.findViewById(R.id.edit_smallnum);
		mHolder.bigNumText = (TextView) v.findViewById(R.id.text_unit_big);
		mHolder.smallNumText = (TextView) v.findViewById(R.id.text_unit_small);
		mHolder.smallPriceEdit = (EditText) v.findViewById(R.id.edit_botprice);
		mHolder.bigPriceEdit = (EditText) v.findViewById(R.id.edit_boxprice);
		mHolder.bigUnitPriceText = (TextView) v.findViewById(R.id.text_price_unit_big);
		mHolder.smallUnitPriceText = (TextView) v.findViewById(R.id.text_price_unit_small);
		mHolder.bigNumGiftEdit = (EditText) v.findViewById(R.id.edit_gift_bignum);
		mHolder.smallNumGiftEdit = (EditText) v.findViewById(R.id.edit_gift_smallnum);
		mHolder.bigNumGiftUnit = (TextView) v.findViewById(R.id.text_gift_unit_big);
		mHolder.smallNumGiftUnit = (TextView) v.findViewById(R.id.text_gift_unit_small);
		mHolder.giftLayout = v.findViewById(R.id.order_giftlayout);
		mHolder.managerCheckLayout = (LinearLayout) v.findViewById(R.id.layout_manager_check);
		mHolder.managerCheck1 = (CheckBox) v.findViewById(R.id.manager_check1);
		mHolder.managerCheck2 = (CheckBox) v.findViewById(R.id.manager_check2);
		mHolder.managerCheck3 = (CheckBox) v.findViewById(R.id.manager_check3);
		mHolder.managerCheck4 = (CheckBox) v.findViewById(R.id.manager_check4);
		if (mNeedHandGift) {
			v.findViewById(R.id.text_gift_line).setVisibility(View.VISIBLE);
			mHolder.giftLayout.setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.text_gift_line).setVisibility(View.GONE);
			mHolder.giftLayout.setVisibility(View.GONE);
		}
		if (mIsCheckVisit > 0){
			mHolder.managerCheckLayout.setVisibility(View.VISIBLE);
		}else{
			mHolder.managerCheckLayout.setVisibility(View.GONE);
		
		}
		// Net effect of this and the next block: the cover row shows only for Type 1, 15 and 17.
		if (mType != 1) {
			v.findViewById(R.id.commodity_cover_layout).setVisibility(View.GONE);
			v.findViewById(R.id.text_line_cover).setVisibility(View.GONE);
		}
		if((mType == 15) || (mType == 17)){
			v.findViewById(R.id.commodity_cover_layout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.text_line_cover).setVisibility(View.VISIBLE);
		}
		// Reads mCurrIndex, which setLinearlayout assigns just before calling this method.
		FormChannelFranchiserCommodity ChannelcommodityInfo = AdviceOrderDB.getInstance().getPriceMode(mFiltedCommodityIds.get(mCurrIndex), mShopId);
		if (ChannelcommodityInfo != null) {
			if (ChannelcommodityInfo.getPriceMode() == 0) {
				mHolder.bigPriceEdit.setEnabled(false);// 价格不可输入
				mHolder.smallPriceEdit.setEnabled(false);// 价格不可输入
			}
		}
		// Only the edit fields are locked here; the supply and check boxes are made unclickable by
		// setDisabledView.
		if (mCheckStoreGroupActivity.mAlreadyReportedActivity.mHaSigned || bDisabled) {
			mHolder.smallPriceEdit.setEnabled(false);// 价格不可输入
			mHolder.bigPriceEdit.setEnabled(false);// 价格不可输入
			mHolder.bigNumEdit.setEnabled(false);// 数量不可输入
			mHolder.smallNumEdit.setEnabled(false);
			mHolder.bigNumGiftEdit.setEnabled(false);
			mHolder.smallNumGiftEdit.setEnabled(false);
		}
		// Checking normalSupply clears newSupply and enables the four checks. Unchecking it clears
		// and disables them, because isCheckInsideDate returns false.
		mHolder.normalSupply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mHolder.newSupply.setChecked(false);
					mHolder.managerCheck1.setEnabled(isChecked);
					mHolder.managerCheck2.setEnabled(isChecked);
					mHolder.managerCheck3.setEnabled(isChecked);
					mHolder.managerCheck4.setEnabled(isChecked);
				} else if (!isCheckInsideDate()) {
					mHolder.managerCheck1.setChecked(isChecked);
					mHolder.managerCheck2.setChecked(isChecked);
					mHolder.managerCheck3.setChecked(isChecked);
					mHolder.managerCheck4.setChecked(isChecked);
					mHolder.normalSupply.setChecked(false);
					mHolder.managerCheck1.setEnabled(isChecked);
					mHolder.managerCheck2.setEnabled(isChecked);
					mHolder.managerCheck3.setEnabled(isChecked);
					mHolder.managerCheck4.setEnabled(isChecked);
				} else {
					mHolder.normalSupply.setChecked(true);
				}
			}
		});
		// Checking newSupply unchecks normalSupply, which in turn fires the listener above and
		// clears the checks; this happens only while mIsPressed is true.
		mHolder.newSupply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(mIsPressed){
					if (isChecked) {
						mHolder.normalSupply.setChecked(false);
					}
				}
			}
		});		
	}

	private boolean isCheckInsideDate() {
		return false;
	}

	private void showOrderInfo(int commodityId) {
		// Fills the form for one commodity from its stored row, then applies supply rules. The
		// check flags are restored last, after any listener side effects.
		FormCommodity commodityInfo = CommodityDB.getInstance().getCommodityDatailInfo(commodityId);
		if (commodityInfo == null)
			return;
		ContentValues temp = new ContentValues();
		AdviceOrderDB.getInstance().getOrderData(commodityId, mShopId, mTableType, temp);
		String bigPrice = temp.getAsString("bigprice");
		String smallPrice = temp.getAsString("smallprice");
		String unit[] = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);

		// With a single unit, all small-unit number, price and gift fields are hidden; unit[0] is
		// always used as the big unit.
		if (unit.length == 1) {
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
			mHolder.smallNumText.setText(unit[1]);
			mHolder.smallUnitPriceText.setText(getResources().getString(R.string.visit_singleprice) + unit[1]);
			mHolder.smallNumGiftUnit.setText(unit[1]);
		}
		mHolder.bigNumText.setText(unit[0]);
		mHolder.bigUnitPriceText.setText(getResources().getString(R.string.visit_singleprice) + unit[0]);
		mHolder.bigNumEdit.setText(temp.getAsString("bignum"));
		mHolder.smallNumEdit.setText(temp.getAsString("smallnum"));
		mHolder.bigPriceEdit.setText(bigPrice);
		mHolder.smallPriceEdit.setText(smallPrice);
		mHolder.bigNumGiftUnit.setText(unit[0]);
		mHolder.smallNumGiftEdit.setText(temp.getAsString("giftsmallnum"));
		mHolder.bigNumGiftEdit.setText(temp.getAsString("giftbignum"));
		// Covertype 1 selects normal supply with the checks enabled, 2 selects new supply with
		// them disabled, and any other value selects neither.
		int cover = temp.getAsInteger("covertype");
		if (cover == 1) {
			mHolder.normalSupply.setChecked(true);
			mHolder.newSupply.setChecked(false);
			mHolder.managerCheck1.setEnabled(true);
			mHolder.managerCheck2.setEnabled(true);
			mHolder.managerCheck3.setEnabled(true);
			mHolder.managerCheck4.setEnabled(true);
		} else if (cover == 2) {
			mHolder.normalSupply.setChecked(false);
			mHolder.newSupply.setChecked(true);	
			mHolder.managerCheck1.setEnabled(false);
			mHolder.managerCheck2.setEnabled(false);
			mHolder.managerCheck3.setEnabled(false);
			mHolder.managerCheck4.setEnabled(false);
		}else{
			mHolder.normalSupply.setChecked(false);
			mHolder.newSupply.setChecked(false);
			mHolder.managerCheck1.setEnabled(false);
			mHolder.managerCheck2.setEnabled(false);
			mHolder.managerCheck3.setEnabled(false);
			mHolder.managerCheck4.setEnabled(false);
		}
		setDisabledView();
		
		// For Type 15 and 17, newSupply ends up checked only when the commodity is not in
		// mSaleCommodityID, or when the list is null or empty. Example: list {4,7} with commodity
		// 7: the first pass checks it, the match on 7 unchecks it and breaks.
		if(mType == 15 ||  mType == 17){		
			mIsPressed = false;
			if(mSaleCommodityID != null && mSaleCommodityID.size() > 0){
				for(int id : mSaleCommodityID){
					if(commodityId == id){
						mHolder.newSupply.setChecked(false);
						break;
					}else{
						mHolder.newSupply.setChecked(true);
					}
				}
			}else{
				mHolder.newSupply.setChecked(true);
			}	
			// A null list skips this; an empty list clears normalSupply for every commodity.
			if((mSaleCommodityID!= null) && (!mSaleCommodityID.contains(commodityId))){
				mHolder.normalSupply.setChecked(false);
			}	
			// Restored only after all programmatic changes, so later user taps run the full
			// listener again.
			mIsPressed = true;
		}		
		// Commodities in the shop's sale list cannot be toggled into new supply by a tap.
		if( (mSaleCommodityID != null) && (mSaleCommodityID.contains(commodityId))){
			mHolder.newSupply.setClickable(false);
		}else{
			mHolder.newSupply.setClickable(true);
		}
		
		// Runs after every setChecked above, so the stored flags override any clearing those
		// listeners did.
		showManagerCheckItems(mHolder.managerCheckLayout,temp.getAsString("manager_check"));
	}
	
	private void setDisabledView(){
		// Only removes clickability and never restores it; it takes effect only when bDisabled is
		// set.
		if (bDisabled){
			mHolder.normalSupply.setClickable(false);
			mHolder.newSupply.setClickable(false);
			mHolder.managerCheck1.setClickable(false);
			mHolder.managerCheck2.setClickable(false);
			mHolder.managerCheck3.setClickable(false);
			mHolder.managerCheck4.setClickable(false);
		}
	}
	
	private void showManagerCheckItems(LinearLayout controlLayout, String valuse){
		// Parses "a&b&c&d"; only the value 1 checks a box. Example: "1&0&0&1" checks boxes 1 and
		// 4. A null result or one without exactly four parts leaves all four unchecked.
		int result[] = GpsUtils.stringToArray(valuse,'&');
		if (result == null || result.length != 4){
			result = new int[4];
		}
		mHolder.managerCheck1.setChecked((result[0] == 1) ? true:false);
		mHolder.managerCheck2.setChecked((result[1] == 1) ? true:false);
		mHolder.managerCheck3.setChecked((result[2] == 1) ? true:false);
		mHolder.managerCheck4.setChecked((result[3] == 1) ? true:false);	
	}
	
	private String getManagerCheckItems(LinearLayout controlLayout){
		// Produces the same format showManagerCheckItems reads, e.g. "0&1&0&0" when only box 2 is
		// checked.
		String result = "";
		result += (mHolder.managerCheck1.isChecked() ? 1:0) + "&";
		result += (mHolder.managerCheck2.isChecked() ? 1:0) + "&";
		result += (mHolder.managerCheck3.isChecked() ? 1:0) + "&";
		result += (mHolder.managerCheck4.isChecked() ? 1:0);
		return result;
	}
	
	private boolean saveOrderData(int commodityId) {
		// Validates the form, then writes or deletes the order row. It returns false only on a
		// rejected price or a new-supply item without quantity, and saves nothing in those cases.
		String bigPrice = mHolder.bigPriceEdit.getText().toString();
		String smallPrice = mHolder.smallPriceEdit.getText().toString();
		String bigNum = mHolder.bigNumEdit.getText().toString();
		String smallNum = mHolder.smallNumEdit.getText().toString();
		FormChannelFranchiserCommodity ChannelcommodityInfo = AdviceOrderDB.getInstance().getPriceMode(commodityId, mShopId);
		if (ChannelcommodityInfo != null) {
			// The range check applies only with price mode 1 and both prices filled; the base
			// price is the minimum and the limit price the maximum, both converted with
			// priceStrToLong.
			if (!bigPrice.isEmpty() && !smallPrice.isEmpty()) {
				if (ChannelcommodityInfo.getPriceMode() == 1) {

					int newBigPrice = (int) GpsUtils.priceStrToLong(bigPrice);
					long maxBigPrice = GpsUtils.priceStrToLong(ChannelcommodityInfo.getBigLimitPrice());
					long minBigPrice = GpsUtils.priceStrToLong(ChannelcommodityInfo.getBigPrice());
					if ((newBigPrice > maxBigPrice) || (newBigPrice < minBigPrice)) {
						new WarningView().toast(this, "大单位价格必须在" + ChannelcommodityInfo.getBigPrice() + "-" + ChannelcommodityInfo.getBigLimitPrice() + "之间");
						return false;
					}

					int newSmallPrice = (int) GpsUtils.priceStrToLong(smallPrice);
					long maxSmallPrice = GpsUtils.priceStrToLong(ChannelcommodityInfo.getSmallLimitPrice());
					long minSmallPrice = GpsUtils.priceStrToLong(ChannelcommodityInfo.getSmallPrice());
					if ((newSmallPrice > maxSmallPrice) || (newSmallPrice < minSmallPrice)) {
						new WarningView().toast(this, "小单位价格必须在" + ChannelcommodityInfo.getSmallPrice() + "-" + ChannelcommodityInfo.getSmallLimitPrice() + "之间");
						return false;
					}
				}
			}
		}

		ContentValues temp = new ContentValues();
		temp.put("commodityid", commodityId);
		temp.put("shopid", mShopId);
		temp.put("visitid", PrefsSys.getVisitId());
		if (bigPrice == null)
			bigPrice = "";
		temp.put("bigprice", bigPrice);
		if (smallPrice == null)
			smallPrice = "";
		temp.put("smallprice", smallPrice);
		// Cover becomes 1 for normal supply, 2 for new supply (which needs at least one quantity)
		// and stays 0 when neither is checked.
		int cover = 0;
		if (mHolder.normalSupply.isChecked()) {
			cover = 1;
		}else if(mHolder.newSupply.isChecked()){
			cover = 2;
			if((TextUtils.isEmpty(bigNum)) && TextUtils.isEmpty(smallNum)) {
				new WarningView().toast(this, "本次新开发的产品, 必须输入订单数量");
				return false;
			}
		}
		// Counts how many of the four checks are set, reusing the string just built.
		int num = 0;
		String managerCheck = getManagerCheckItems(mHolder.managerCheckLayout);
		int[] result = GpsUtils.stringToArray(managerCheck,'&');
		for (int i = 0; i < result.length; i++){
			if (result[i] > 0){
				num ++;
			}
		}
		// The row is deleted only when it carries nothing: both quantities parse to 0, no check is
		// set and cover is 0. Example: "0", "0", no checks, no supply box → delete.
		if (GpsUtils.strToInt(bigNum) == 0 && GpsUtils.strToInt(smallNum) == 0
				&& num == 0 && cover == 0) {
			AdviceOrderDB.getInstance().deleteOrderData(temp, 0,mTableType);
		} else {
			if (bigNum == null)
				bigNum = "";
			temp.put("bignum", bigNum);
			if (smallNum == null)
				smallNum = "";
			temp.put("smallnum", smallNum);
			temp.put("covertype", cover);
			temp.put("manager_check", getManagerCheckItems(mHolder.managerCheckLayout));
			AdviceOrderDB.getInstance().saveOrderData(temp, 0,mTableType);
		}
		return true;
	}

	private void saveGiftData(int commodityId) {
		// Does nothing unless manual gift entry is on; saveData calls it only after saveOrderData
		// succeeds.
		if (mNeedHandGift) {
			String bigPrice = mHolder.bigPriceEdit.getText().toString();
			String smallPrice = mHolder.smallPriceEdit.getText().toString();
			String bigGiftNum = mHolder.bigNumGiftEdit.getText().toString();
			String smallGiftNum = mHolder.smallNumGiftEdit.getText().toString();
			ContentValues temp = new ContentValues();
			temp.put("commodityid", commodityId);
			temp.put("shopid", mShopId);
			temp.put("visitid", PrefsSys.getVisitId());
			if (bigPrice == null)
				bigPrice = "";
			temp.put("bigprice", bigPrice);
			if (smallPrice == null)
				smallPrice = "";
			temp.put("smallprice", smallPrice);

			// Gift records share the commodity, shop and visit keys with the order row but use
			// record kind 2; both gift counts at 0 removes that record.
			if (GpsUtils.strToInt(bigGiftNum) == 0
					&& GpsUtils.strToInt(smallGiftNum) == 0) {
				AdviceOrderDB.getInstance().deleteOrderData(temp, 2,mTableType);
			} else {
				if (bigGiftNum == null)
					bigGiftNum = "";
				temp.put("giftbignum", bigGiftNum);
				if (smallGiftNum == null)
					smallGiftNum = "";
				temp.put("giftsmallnum", smallGiftNum);
				AdviceOrderDB.getInstance().saveOrderData(temp, 2,mTableType);
			}
		}
	}

	@Override
	public int isCommodityItemCovered(int groupPosition, int childPosition) {
		// Returns the stored covertype for the child's commodity (1 normal, 2 new, 0 neither, as
		// saveOrderData writes them).
		int commodityId = (int) mExpandAdapter.getChildId(groupPosition, childPosition);
		ContentValues temp = new ContentValues();
		AdviceOrderDB.getInstance().getOrderData(commodityId, mShopId, mTableType, temp);
		int cover = temp.getAsInteger("covertype");
		return cover;
	}

	@Override
	public void saveOrderCoverStatus(int groupPosition, int childPosition, boolean isCovered) {
		// The stored row is loaded first, so the save below keeps existing quantities and checks
		// and changes only covertype.
		int cover = 0;
		int commodityId = (int) mExpandAdapter.getChildId(groupPosition, childPosition);
		ContentValues temp = new ContentValues();
		AdviceOrderDB.getInstance().getOrderData(commodityId, mShopId, mTableType, temp);
		temp.put("commodityid", commodityId);
		temp.put("shopid", mShopId);
		temp.put("visitid", PrefsSys.getVisitId());
		if (isCovered) {
			cover = 1;
		} else {
			// Uncovering records the commodity's index and deletes the row when the stored
			// quantities sum to 0. Example: bignum "2", smallnum "0" → kept with cover 0. Check
			// flags are not considered here.
			mCurrIndex = mFiltedCommodityIds.indexOf(commodityId);
			if (isCheckInsideDate()) {
				return;
			}
			int bigNum = GpsUtils.strToInt(temp.getAsString("bignum"));
			int smallNum = GpsUtils.strToInt(temp.getAsString("smallnum"));
			if (bigNum + smallNum == 0) {
				AdviceOrderDB.getInstance().deleteOrderData(temp, 0,mTableType);
				return;
			}
		}
		temp.put("covertype", cover);
		AdviceOrderDB.getInstance().saveOrderData(temp, 0,mTableType);
	}

	/** 显示订单输入对话框 */
	@Override
	public void showInputDialog(int selectIndex) {
		// The dialog gets the whole filtered id list and the start index, and calls back into the
		// methods below to build, refresh and save each item.
		OrderInputDialog orderInputDialog = new OrderInputDialog(this, selectIndex, mFiltedCommodityIds);
		orderInputDialog.show();
	}

	private class OrderInputDialog extends CommonDefineLoadDialog {
		public OrderInputDialog(Context context, int itemIndex, ArrayList<Integer> ids) {
			super(context, itemIndex, ids);
		}
		
		@Override
		public void setLinearlayout(int currentIndex, LinearLayout controlLayout) {
			// Must be set before initOrderViews, which reads the price mode through mCurrIndex.
			mCurrIndex = currentIndex;
			View v = LayoutInflater.from(getContext()).inflate(R.layout.visit_order_record_layout, controlLayout, false);
			controlLayout.addView(v);
			initOrderViews(v);
			showOrderInfo(mFiltedCommodityIds.get(currentIndex));
		}
		
		@Override
		public void refreshLinearlayout(int currentIndex) {
			mCurrIndex = currentIndex;
			// Reuses the existing views, so price editability is recomputed per commodity.
			// Example: not signed, not disabled, price mode 0 → locked; mode 1 or no channel info
			// → editable.
			FormChannelFranchiserCommodity ChannelcommodityInfo = AdviceOrderDB.getInstance().getPriceMode(mFiltedCommodityIds.get(currentIndex), mShopId);
			boolean priceEnabled = !(mCheckStoreGroupActivity.mAlreadyReportedActivity.mHaSigned || bDisabled)
					&& !(ChannelcommodityInfo != null && ChannelcommodityInfo.getPriceMode() == 0);
			mHolder.bigPriceEdit.setEnabled(priceEnabled);
			mHolder.smallPriceEdit.setEnabled(priceEnabled);
			showOrderInfo(mFiltedCommodityIds.get(currentIndex));
		}
		
		@Override
		public boolean saveData(int commodityId) {
			// Gift data and promotion recalculation run only after the order passes validation;
			// false tells the dialog the save was rejected.
			boolean b = true;
			if (saveOrderData(commodityId)) {// 保存订单信息
				saveGiftData(commodityId);// 保存赠送信息
				if (mNeedCalculate) {
					// 现场计算促销政策
					PromotionCalculatedDB.getInstance().cancleExcutedPolicy(1);
					ArrayList<FormPromotionCase> policyList = new ArrayList<FormPromotionCase>();
					int calcCount = PromotionCalculateUtils.getFixedPolicyList(policyList, mShopId);
					PrefsSys.setLocalPromotionCaseCount(calcCount);
				}
				mExpandAdapter.notifyDataSetChanged();
			} else {
				b = false;
			}
			return b;
		}
		
	}
	
	// 接收修改，并更新列表
	protected void setModifyChild() {
		// Consumes the parent's modify flag once by resetting it, refreshes the list, then reopens
		// the dialog on the commodity held in the parent's stock values.
		CheckStoreGroupActivity checkstoregroup = (CheckStoreGroupActivity)getParent();
		boolean isModify = checkstoregroup.getIsModity();
		if (isModify){
			checkstoregroup.setIsModity(false);
			mExpandAdapter.notifyDataSetChanged();
			ContentValues temp = checkstoregroup.getStockContentValues();
			if (temp == null){
				return;
			}
			int commodityId = temp.getAsInteger("commodityid");
			int selectIndex = mFiltedCommodityIds.indexOf(commodityId);
			// The commodity may be absent from the current filtered list, in which case only an
			// error is logged.
			if (selectIndex == -1){
				YXLog.e("AddOrderNewActivity","Cannot find child item!");
			}else{
				showInputDialog(selectIndex);
			}
		}
	}
}

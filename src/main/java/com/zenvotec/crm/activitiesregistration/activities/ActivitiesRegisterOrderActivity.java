/*
 * An Android commodity list screen where the user records order quantities, prices and gift
 * quantities for one registration, scoped by the "Type" and "FeeType" intent extras. Tapping a row
 * turns the commodity id into an index in mFiltedCommodityIds and opens a paging input dialog. The
 * dialog inflates one order form, binds it into the shared mHolder, and fills it from
 * AdviceOrderDB. On save it writes the order row and then the gift row. mCurrIndex carries the
 * dialog's current index into initOrdersView, and the parent CheckStoreGroupActivity's modify flag
 * lets setModifyChild reopen the dialog on a chosen commodity.
 */
package com.zenvotec.crm.activitiesregistration.activities;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormChannelFranchiserCommodity;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.CommonDefineLoadDialog;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.visit.CommonCommodityListActivity;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesRegisterOrderActivity extends CommonCommodityListActivity
{
	/**
	 * Set from getParent() in initParma; setModifyChild reads and clears its modify flag and reads
	 * its stock values.
	 */
	private  CheckStoreGroupActivity mCheckStoreGroupActivity = null;
	/**
	 * Index into mFiltedCommodityIds of the commodity the dialog shows; the dialog sets it before
	 * initOrdersView reads it to look up the price mode.
	 */
	private int mCurrIndex;
	/**
	 * Built once per inflated form by initOrdersView; showOrderInfo, the save methods and
	 * refreshLinearlayout all reuse it, so initOrdersView must run first.
	 */
	private ViewHolder mHolder;
	/**
	 * Intent "Type" extra, -1 when absent; passed with feeType to every AdviceOrderDB read, write
	 * and delete so records stay scoped to this registration.
	 */
	private int mType;
	private int feeType;
	/**
	 * When true, initOrdersView disables all six price and quantity fields.
	 */
	private boolean bDisabled;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setLayoutId(R.layout.common_commoditylist_layout2);
		super.onCreate(savedInstanceState);
		
		// Reads the intent extras before any row click or dialog can use mType, feeType or
		// bDisabled.
		initParma();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FormCommodity item = (FormCommodity)mExpandAdapter.getItem(position); //获得该项商品
				int commodityId = item.getId(); //获得商品 id			
				// The adapter position is translated to the commodity's index in the filtered id
				// list the dialog pages through; -1 means the id is absent, so the click is logged
				// and ignored.
				int selectIndex = mFiltedCommodityIds.indexOf(commodityId); 
				if (selectIndex == -1) {
				    YXLog.e("ActivitiesRegisterOrderActivity", "Cannot find child item!");
				    return;
				}
				showInputDialog(selectIndex);
			}
		});
	}
	
	private void initParma()
	{
		
		mCheckStoreGroupActivity = (CheckStoreGroupActivity)getParent();
		mType = getIntent().getIntExtra("Type", -1);
		feeType = getIntent().getIntExtra("FeeType", 0);
		bDisabled = getIntent().getBooleanExtra("bDisabled", false);
	}
	
	/**
	 * Supplies no commodity list of its own; row completion is answered from AdviceOrderDB in
	 * isCommodityItemFinished.
	 */
	@Override
	public List<FormCommodity> readSelfCommodityInfoFromDB()
	{
		return null;
	}
	
	@Override
	public boolean isCommodityItemFinished(int position)
	{//当前项是否录入/已录入显示
		FormCommodity item = (FormCommodity)mExpandAdapter.getItem(position); //获得该项商品
		int commodityId = item.getId(); //获得商品 id	
		// A row counts as finished when AdviceOrderDB reports a registration for this commodity
		// under the current type and fee type.
		return AdviceOrderDB.getInstance().isCommodityHasRegisterShow(commodityId,mType,feeType);
	}

	@Override
	public ContentValues getCurOrderData(int position)
	{
		return null;
	}	
	
	@Override
	public void showInputDialog(int selectIndex)
	{//显示录入对话框
		// The dialog gets the filtered id list and start index, and calls back setLinearlayout,
		// refreshLinearlayout and saveData below.
		orderInputDialog dialog = new orderInputDialog(this, selectIndex,mFiltedCommodityIds);
		dialog.show();
	}

	private class ViewHolder {
		private EditText bigPriceEdit, smallPriceEdit, bigNumEdit, smallNumEdit, bigNumGiftEdit, smallNumGiftEdit;
		private TextView bigNumText, smallNumText, bigUnitPriceText, smallUnitPriceText, bigNumGiftUnit, smallNumGiftUnit;
		private View giftLayout;
		private LinearLayout managerCheckLayout;
	}
	
	/**
	 * The gift row and its label are shown and the manager check and cover ratio rows hidden, so
	 * this form records only prices, quantities and gifts.
	 */
	public void initOrdersView(View view) {
		//绑定id并初始化
		mHolder = new ViewHolder();
		mHolder.bigNumEdit = (EditText)view.findViewById(R.id.edit_bignum);
		mHolder.smallNumEdit = (EditText)view.findViewById(R.id.edit_smallnum);
		mHolder.bigNumText = (TextView)view.findViewById(R.id.text_unit_big);
		mHolder.smallNumText = (TextView)view.findViewById(R.id.text_unit_small);
		mHolder.smallPriceEdit = (EditText)view.findViewById(R.id.edit_botprice);
		mHolder.bigPriceEdit = (EditText)view.findViewById(R.id.edit_boxprice);
		mHolder.bigUnitPriceText = (TextView)view.findViewById(R.id.text_price_unit_big);
		mHolder.smallUnitPriceText = (TextView)view.findViewById(R.id.text_price_unit_small);
		mHolder.bigNumGiftEdit = (EditText)view.findViewById(R.id.edit_gift_bignum);
		mHolder.smallNumGiftEdit = (EditText)view.findViewById(R.id.edit_gift_smallnum);
		mHolder.bigNumGiftUnit = (TextView)view.findViewById(R.id.text_gift_unit_big);
		mHolder.smallNumGiftUnit = (TextView)view.findViewById(R.id.text_gift_unit_small);
		mHolder.giftLayout = view.findViewById(R.id.order_giftlayout);
		mHolder.managerCheckLayout = (LinearLayout)view.findViewById(R.id.layout_manager_check);
		
		//这是一列赠送数量中的‘赠送’两个字//
		View tempView = view.findViewById(R.id.text_gift_line);
		tempView.setVisibility(tempView.VISIBLE);
		mHolder.giftLayout.setVisibility(View.VISIBLE);
		mHolder.managerCheckLayout.setVisibility(View.GONE);
		
		//不显示覆盖比例
		view.findViewById(R.id.commodity_cover_layout).setVisibility(View.GONE);
		view.findViewById(R.id.text_line_cover).setVisibility(View.GONE);
		
		//加盟商才有的价格信息
		FormChannelFranchiserCommodity item = AdviceOrderDB.getInstance().getPriceMode(mFiltedCommodityIds.get(mCurrIndex), mShopId);
		if (null != item) {
			//价格模式：0 普通渠道商 1加盟 2流通商
			if(item.getPriceMode() == 0){
				mHolder.bigPriceEdit.setEnabled(false);
				mHolder.smallPriceEdit.setEnabled(false);
			}else if(item.getPriceMode() == 1){
				
			}else if(item.getPriceMode() == 2){
				
			}
		}
		// Applied after the price-mode step, so it disables every field whatever the mode.
		if(bDisabled){
			mHolder.smallPriceEdit.setEnabled(false);
			mHolder.bigPriceEdit.setEnabled(false);
			mHolder.bigNumEdit.setEnabled(false);
			mHolder.smallNumEdit.setEnabled(false);
			mHolder.bigNumGiftEdit.setEnabled(false);
			mHolder.smallNumGiftEdit.setEnabled(false);
		}
	}
	public void showOrderInfo(int commodityId) {
		// The detail record is used only as an existence check; when it is null the form keeps
		// whatever it showed before.
		FormCommodity item = CommodityDB.getInstance().getCommodityDatailInfo(commodityId);
			if(null != item){
				ContentValues cv = new ContentValues();
				AdviceOrderDB.getInstance().getRegisterOrderData(commodityId, mType, feeType, cv);
				
				String bigPriceStr = cv.getAsString("bigprice");
				String smallPriceStr = cv.getAsString("smallprice");
				
				// 获取需要显示的商品信息
				//单位信息get in commodityDB
				String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
				// units[0] is the big unit. With a single unit every small-unit control is hidden.
				// Otherwise they are made visible again, since the holder's views are reused when
				// paging, and labelled with units[1]. For example, units {"box","bottle"} gives
				// the small price label visit_singleprice followed by "bottle".
				if(units.length == 1){
					mHolder.smallNumEdit.setVisibility(View.GONE);
					mHolder.smallNumText.setVisibility(View.GONE);
					mHolder.smallPriceEdit.setVisibility(View.GONE);
					mHolder.smallUnitPriceText.setVisibility(View.GONE);
					mHolder.smallNumGiftEdit.setVisibility(View.GONE);
					mHolder.smallNumGiftUnit.setVisibility(View.GONE);
				}else{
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
				
				mHolder.bigNumEdit.setText(cv.getAsString("bignum"));
				mHolder.smallNumEdit.setText(cv.getAsString("smallnum"));
				
				mHolder.bigPriceEdit.setText(bigPriceStr);
				mHolder.smallPriceEdit.setText(smallPriceStr);
				
				//赠送数量控件
				mHolder.bigNumGiftUnit.setText(units[0]);
				mHolder.smallNumGiftEdit.setText(cv.getAsString("giftsmallnum"));
				mHolder.bigNumGiftEdit.setText(cv.getAsString("giftbignum"));
				
			}
		
	}
	
	/**
	 * Returns false only when the range check fails, in which case nothing is written. Otherwise
	 * it returns true after a save or a delete.
	 */
	public boolean saveOrderData(int commodityId) {
		boolean saveOK = false;
		
		String bigPriceStr = mHolder.bigPriceEdit.getText().toString();
		String smallPriceStr = mHolder.smallPriceEdit.getText().toString();
		String bigNumStr = mHolder.bigNumEdit.getText().toString();
		String smallNumStr = mHolder.smallNumEdit.getText().toString();
		
		//进行加盟商价格单位等判断
		FormChannelFranchiserCommodity item = AdviceOrderDB.getInstance().getPriceMode(commodityId, mShopId);
		// Bounds are checked only when a price-mode record exists, both prices are non-empty and
		// the mode is 1. Each price must lie between its base price and limit price inclusive;
		// with bounds "10"-"12", an entry of "13" shows a toast and returns false.
		if(null != item){
				if(!TextUtils.isEmpty(bigPriceStr) && !TextUtils.isEmpty(smallPriceStr)){
					if(item.getPriceMode() == 1){//价格需在限定范围内
						int bigprice = (int)GpsUtils.priceStrToLong(bigPriceStr);
						if(bigprice > GpsUtils.priceStrToLong(item.getBigLimitPrice()) 
								|| bigprice < GpsUtils.priceStrToLong(item.getBigPrice())){
							new WarningView().toast(this, "大单位必须在"+item.getBigPrice()+"-"+item.getBigLimitPrice()+"之间");
							return false;
						}
						int smallprice = (int)GpsUtils.priceStrToLong(smallPriceStr);
						if(smallprice > GpsUtils.priceStrToLong(item.getSmallLimitPrice()) 
								|| smallprice < GpsUtils.priceStrToLong(item.getSmallPrice())){
							new WarningView().toast(this, "小单位价格必须在"+item.getSmallPrice()+"-"+item.getSmallLimitPrice()+"之间");
							return false;
						}
					}     					
				}		
			}

		//覆盖方式 金额 or 百分比
		//因为没有select
		int selNum = 0;
		// selNum and coverType are both fixed at 0, so the condition below depends only on the two
		// quantities.
		int coverType = selNum;
		
		ContentValues downloadContent = new ContentValues();
		downloadContent.put("commodityid", commodityId);
		// The row is stored with shop id 0 and an empty visit id, not mShopId; the registration is
		// identified by commodity, mType and feeType.
		downloadContent.put("shopid", 0);
		downloadContent.put("visitid", "");
		downloadContent.put("bigprice", bigPriceStr==null?"":bigPriceStr);
		downloadContent.put("smallprice", smallPriceStr==null?"":smallPriceStr);
		
		// A non-zero big or small quantity saves the row with record kind 0. When both parse to 0,
		// the stored row for this commodity is deleted instead.
		if(GpsUtils.strToInt(bigNumStr) != 0 
				|| GpsUtils.strToInt(smallNumStr) != 0 
				|| selNum != 0
				|| coverType != 0){//有数量输入
			saveOK = true;
			downloadContent.put("bignum", bigNumStr==null?"":bigNumStr);
			downloadContent.put("smallnum", smallNumStr==null?"":smallNumStr);
			downloadContent.put("covertype", coverType);
			downloadContent.put("manager_check", "");
			AdviceOrderDB.getInstance().saveRegisterOrderData(downloadContent,0,mType,feeType);
		}else{//无数量输入则删除记录
			saveOK = true;
			AdviceOrderDB.getInstance().deleteRegisterOrderData(downloadContent,0,mType,feeType);
		}
		return saveOK;
	}
	
	/**
	 * Mirrors saveOrderData for gifts, using record kind 2 and the gift keys. The prices are
	 * copied into the gift row without any range check.
	 */
	public void saveGiftData(int commodityId) {
		String bigPriceStr = mHolder.bigPriceEdit.getText().toString();
		String smallPriceStr = mHolder.smallPriceEdit.getText().toString();
		String bigNumGiftStr = mHolder.bigNumGiftEdit.getText().toString();
		String smallNumGiftStr = mHolder.smallNumGiftEdit.getText().toString();
		
		ContentValues downloadContent = new ContentValues();
		downloadContent.put("commodityid", commodityId);
		downloadContent.put("shopid", 0);
		downloadContent.put("visitid", "");
		downloadContent.put("bigprice", bigPriceStr==null?"":bigPriceStr);
		downloadContent.put("smallprice", smallPriceStr==null?"":smallPriceStr);
		
		if(GpsUtils.strToInt(bigNumGiftStr) != 0 
				|| GpsUtils.strToInt(smallNumGiftStr) != 0){//有数量输入
			downloadContent.put("giftbignum", bigNumGiftStr==null?"":bigNumGiftStr);
			downloadContent.put("giftsmallnum", smallNumGiftStr==null?"":smallNumGiftStr);
			AdviceOrderDB.getInstance().saveRegisterOrderData(downloadContent,2,mType,feeType);
		}else{//无数量输入则删除记录
			AdviceOrderDB.getInstance().deleteRegisterOrderData(downloadContent,2,mType,feeType);
		}
	}

	public void setModifyChild() {
		boolean flag = mCheckStoreGroupActivity.getIsModity();
		// The flag is cleared before acting, so a repeated call does nothing until the parent sets
		// it again.
		if(flag){
			mCheckStoreGroupActivity.setIsModity(false);
			mExpandAdapter.notifyDataSetChanged();
			ContentValues cv = mCheckStoreGroupActivity.getStockContentValues();
			// When the parent holds stock values, the dialog reopens on that commodity; an id not
			// in the filtered list is logged and ignored.
			if( cv != null){
				int commodityID = cv.getAsInteger("commodityid");	
				int selectIndex = mFiltedCommodityIds.indexOf(commodityID); 
				if (selectIndex == -1) {
				    YXLog.e("AddOrderNewActivity", "Cannot find child item!");
				    return;
				}
				showInputDialog(selectIndex);
			}
		}
	}
	
	private class orderInputDialog extends CommonDefineLoadDialog {
		
	    public orderInputDialog(Context context, int selectIndex, ArrayList<Integer> idList) {
	        super(context, selectIndex, idList);
	    }
	    
        @Override
        public void setLinearlayout(int currentIndex, LinearLayout contentView) {
            // Set before initOrdersView, which reads mCurrIndex for the price-mode lookup.
            mCurrIndex = currentIndex;
            View addOrderRecordLayout;
            // Inflated with attachToRoot false and then added explicitly, so the layout params
            // come from contentView.
            addOrderRecordLayout = LayoutInflater.from(getContext()).inflate(R.layout.visit_order_record_layout, contentView, false);
            contentView.addView(addOrderRecordLayout);
            initOrdersView(addOrderRecordLayout);
            showOrderInfo(mFiltedCommodityIds.get(currentIndex));
        }

        @Override
        public void refreshLinearlayout(int currentIndex) {
            // Paging reuses the inflated views, reapplies the price fields' enabled state and
            // reloads their values.
            mCurrIndex = currentIndex;
            FormChannelFranchiserCommodity item = AdviceOrderDB.getInstance().getPriceMode(mFiltedCommodityIds.get(currentIndex), mShopId);
            // Example: bDisabled false with mode 0 disables both price fields, while mode 1 or no
            // record enables them; bDisabled true always disables them.
            boolean priceEnabled = !bDisabled && !(null != item && item.getPriceMode() == 0);
            mHolder.bigPriceEdit.setEnabled(priceEnabled);
            mHolder.smallPriceEdit.setEnabled(priceEnabled);
            showOrderInfo(mFiltedCommodityIds.get(currentIndex));
        }

        @Override
        public boolean saveData(int position) {
            // The argument is used as the commodity id by both save methods. Gifts are saved only
            // after the order passes validation, and the list is then redrawn so the finished
            // markers update.
            boolean isOk = saveOrderData(position);
            if (isOk) {
                saveGiftData(position);
                mExpandAdapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }
	}
}

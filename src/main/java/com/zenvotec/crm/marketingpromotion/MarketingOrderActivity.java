/*
 * Collects marketing order quantities, prices and optional gift quantities for each commodity in a
 * filtered list, and stores them per order type through AdviceOrderDB. Tapping a row finds that
 * commodity's index in mFiltedCommodityIds and opens an OrderInputDialog. The dialog calls
 * setLinearlayout once to inflate and configure the form, refreshLinearlayout when it moves to
 * another commodity, and saveData when the user saves. mCurrIndex and mHolder are shared between
 * the dialog and the outer methods: mCurrIndex must be set before initOrdersView reads it, and
 * every load and save reads the views held in mHolder.
 */
package com.zenvotec.crm.marketingpromotion;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormChannelFranchiserCommodity;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.SystemCodeDB;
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

/**
 * Must be hosted inside a CheckStoreGroupActivity, because initParam casts getParent() to that
 * type and setModifyChild reads its modify flag.
 */
public class MarketingOrderActivity
    extends CommonCommodityListActivity
{
    /**
     * Views of the form most recently inflated by the dialog; null until setLinearlayout has run,
     * so the load and save methods can only be used after a dialog has been built.
     */
    private ViewHolder mHolder;
    /**
     * Order type from the "Type" intent extra, default -1. It is passed to every AdviceOrderDB
     * read and write to keep records apart; 1 keeps the cover section visible, and 13 or 14 hide
     * the gift section.
     */
    private int mType;
    private CheckStoreGroupActivity mCheckStoreGroupActivity;
    /**
     * True only when the system code GiftStyle is "1" or "3". It controls whether the gift section
     * is shown and whether saveGiftData writes anything.
     */
    private boolean mNeedHandGift = false;
    /**
     * When true, initOrdersView and refreshPriceEditable disable every price and quantity field,
     * so the form is read-only.
     */
    private boolean bDisabled;
    /**
     * Index into mFiltedCommodityIds of the commodity the dialog is showing; initOrdersView uses
     * it to look up the price mode.
     */
    private int mCurrIndex;
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	// Assigned before super.onCreate so the layout id is already in place when the superclass
    	// runs its own creation.
    	setLayoutId(R.layout.common_commoditylist_layout2);
		super.onCreate(savedInstanceState);
		
		// Reads the type, disabled flag and gift style that the dialog form depends on, so it must
		// run before any dialog can be opened.
		initParam();
        
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The adapter position is mapped to an index in mFiltedCommodityIds because the
				// dialog steps through that list by index. An index of -1 means the commodity is
				// not in the filtered list, so only an error is logged.
				FormCommodity commodity = (FormCommodity)mExpandAdapter
                        .getItem(position);
                int commodityId = commodity.getId();
                int selectIndex = mFiltedCommodityIds.indexOf(commodityId);
                if (selectIndex == -1)
                {
                    YXLog.e("MarketingOrderActivity", "Cannot find child item!");
                }
                else
                {
                    showInputDialog(selectIndex);
                }
			}
        	
        });
		
		setFilterType(9);
	}
    
	private void initParam()
    {
    	// Throws ClassCastException if the parent is not a CheckStoreGroupActivity.
    	mCheckStoreGroupActivity = (CheckStoreGroupActivity)getParent();
        mType = getIntent().getIntExtra("Type", -1);
        bDisabled = getIntent().getBooleanExtra("bDisabled", false);
        // A null or any other GiftStyle value leaves gift handling off.
        String giftStyle = SystemCodeDB.getInstance().getSystemCode("GiftStyle");
        if(giftStyle != null && (giftStyle.equals("1") || giftStyle.equals("3")))
        {
            mNeedHandGift = true;
        }
    }

	@Override
    public List<FormCommodity> readSelfCommodityInfoFromDB()
    {
        return null;
    }

	@Override
    public boolean isCommodityItemFinished(int position)
    {
        // Finished state is read from the database on each call, so a saved or deleted order shows
        // up once the adapter is notified.
        FormCommodity commodity = (FormCommodity)mExpandAdapter
                .getItem(position);
        int commodityId = commodity.getId();
        return AdviceOrderDB.getInstance().isCommodityHasMarketingOrder(
        		commodityId, mType);
    }

	/**
	 * "Big" fields use the first unit from getUnitsByCommodityID and "small" fields use the
	 * second.
	 */
	private class ViewHolder
    {
        private EditText bigNumEdit;
        private EditText smallNumEdit;
        private EditText smallPriceEdit;
        private EditText bigPriceEdit;
        private EditText bigNumGiftEdit;
        private EditText smallNumGiftEdit;
        private TextView bigNumText;
        private TextView smallNumText;
        private TextView bigUnitPriceText;
        private TextView smallUnitPriceText;
        private TextView bigNumGiftUnit;
        private TextView smallNumGiftUnit;
        private View giftLayout;
        private LinearLayout managerCheckLayout;
    }
	
	/**
	 * Binds the form views, sets section visibility from gift style and type, then sets
	 * price-field state from the price mode of the commodity at mCurrIndex. The bDisabled block
	 * runs last, so read-only mode overrides the price mode.
	 */
	private void initOrdersView(View view)
    {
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
        
        
        if (mNeedHandGift)
        {
        	view.findViewById(R.id.text_gift_line).setVisibility(View.VISIBLE);
            mHolder.giftLayout.setVisibility(View.VISIBLE);
        }
        else
        {
        	view.findViewById(R.id.text_gift_line).setVisibility(View.GONE);
            mHolder.giftLayout.setVisibility(View.GONE);
        }
        

        // The manager check section is always hidden, and saveOrderData stores an empty
        // manager_check value.
        mHolder.managerCheckLayout.setVisibility(View.GONE);
        
        
        
        // Only type 1 keeps the cover section.
        if (mType != 1){
        	 view.findViewById(R.id.commodity_cover_layout).setVisibility(View.GONE);
        	 view.findViewById(R.id.text_line_cover).setVisibility(View.GONE);
        }
        // Runs after the gift-style check, so types 13 and 14 hide the gift fields even when
        // mNeedHandGift is true; the gift separator line keeps its earlier visibility.
        if(mType == 13 
        		|| mType == 14){
        	mHolder.giftLayout.setVisibility(View.GONE);
        }
        // Depends on mCurrIndex being set for the current commodity. If no price mode is found,
        // the price fields keep their state from the layout.
        FormChannelFranchiserCommodity form = AdviceOrderDB.getInstance().getPriceMode(mFiltedCommodityIds.get(mCurrIndex).intValue(), mShopId);
        if(form !=null){
        	// price mode 0: prices are fixed; any other mode allows editing
        	if(form.getPriceMode() == 0){
        		mHolder.bigPriceEdit.setEnabled(false);
        		mHolder.smallPriceEdit.setEnabled(false);
        	}
        	else{
        		mHolder.bigPriceEdit.setEnabled(true);
        		mHolder.smallPriceEdit.setEnabled(true);
        	}
           }
        if(bDisabled){
        	 mHolder.smallPriceEdit.setEnabled(false);
        	 mHolder.bigPriceEdit.setEnabled(false);
        	 mHolder.bigNumEdit.setEnabled(false);
        	 mHolder.smallNumEdit.setEnabled(false);
        	 mHolder.bigNumGiftEdit.setEnabled(false);
        	 mHolder.smallNumGiftEdit.setEnabled(false);
        }
    }
	
	/**
	 * Applies the same rule as initOrdersView in one expression. Price mode 1 with bDisabled false
	 * makes the prices editable; mode 0 or bDisabled disables them. A null form leaves the
	 * previous state, and quantity fields are not touched.
	 */
	private void refreshPriceEditable(int commodityId){
	    FormChannelFranchiserCommodity form = AdviceOrderDB.getInstance().getPriceMode(commodityId, mShopId);
	    if(form != null){
	        boolean editable = form.getPriceMode() != 0 && !bDisabled;
	        mHolder.bigPriceEdit.setEnabled(editable);
	        mHolder.smallPriceEdit.setEnabled(editable);
	    }
	}
	
	/**
	 * Fills the form from the record saved for this commodity and mType. If the commodity detail
	 * lookup returns null, the form keeps the previous commodity's values. Missing keys give null
	 * from getAsString, which setText shows as empty.
	 */
	private void showOrderInfo(int commodityId){
	    FormCommodity commodity = CommodityDB.getInstance().getCommodityDatailInfo(commodityId);
	    if(commodity != null){
	        ContentValues cv = new ContentValues();
	        AdviceOrderDB.getInstance().getMarketingOrderData(commodityId, mType, cv);
	        String bigPrice = cv.getAsString("bigprice");
	        String smallPrice = cv.getAsString("smallprice");
	        String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityId);
	        // A commodity with one unit hides every small-unit field. Otherwise the second unit
	        // labels them, and refreshing to another commodity makes them visible again.
	        if (units.length == 1)
	        {
	            mHolder.smallNumEdit.setVisibility(View.GONE);
	            mHolder.smallNumText.setVisibility(View.GONE);
	            mHolder.smallPriceEdit.setVisibility(View.GONE);
	            mHolder.smallUnitPriceText.setVisibility(View.GONE);
	            mHolder.smallNumGiftEdit.setVisibility(View.GONE);
	            mHolder.smallNumGiftUnit.setVisibility(View.GONE);
	        }
	        else
	        {
	            mHolder.smallNumEdit.setVisibility(View.VISIBLE);
	            mHolder.smallNumText.setVisibility(View.VISIBLE);
	            mHolder.smallPriceEdit.setVisibility(View.VISIBLE);
	            mHolder.smallUnitPriceText.setVisibility(View.VISIBLE);
	            
	            mHolder.smallNumGiftEdit.setVisibility(View.VISIBLE);
	            mHolder.smallNumGiftUnit.setVisibility(View.VISIBLE);
	            
	            mHolder.smallNumText.setText(units[1]);
	            mHolder.smallUnitPriceText.setText(getResources().getString(
	                    R.string.visit_singleprice)
	                    + units[1]);
	            
	            mHolder.smallNumGiftUnit.setText(units[1]);
	        }

	        mHolder.bigNumText.setText(units[0]);
	        // Price labels are the visit_singleprice string followed by the unit name.
	        mHolder.bigUnitPriceText.setText(getResources().getString(
	                R.string.visit_singleprice)
	                + units[0]);
	        
	        mHolder.bigNumEdit.setText(cv.getAsString("bignum"));
	        mHolder.smallNumEdit.setText(cv.getAsString("smallnum"));
	        mHolder.bigPriceEdit.setText(bigPrice);
	        mHolder.smallPriceEdit.setText(smallPrice);
	        mHolder.bigNumGiftUnit.setText(units[0]);
	        mHolder.smallNumGiftEdit.setText(cv.getAsString("giftsmallnum"));
	        mHolder.bigNumGiftEdit.setText(cv.getAsString("giftbignum"));
	        
	    }
	}
	
	/**
	 * Validates prices, then saves or deletes the order record (kind 0). It returns false only
	 * when a price is out of range, which makes saveData skip the gift save.
	 */
	private boolean saveOrderData(int commodityId){
	    int  selNum = 0;
        int coverType = 0;
        
        String bigPrice = mHolder.bigPriceEdit.getText().toString();
        String smallPrice = mHolder.smallPriceEdit.getText().toString();
        String bigNum = mHolder.bigNumEdit.getText().toString();
        String smallNum = mHolder.smallNumEdit.getText().toString();
        
        FormChannelFranchiserCommodity form = AdviceOrderDB.getInstance().getPriceMode(commodityId, mShopId);
        // The range check runs only when a price mode exists, both prices are non-empty and the
        // mode is 1.
        if(form != null && !bigPrice.isEmpty() && !smallPrice.isEmpty() ){
            if(form.getPriceMode() == 1){
				// Bounds are inclusive. With a big price of 10 and a big limit price of 15 from
				// the form, an entry of 15 passes, while 16 shows the range toast and stops the
				// save.
				if((int)GpsUtils.priceStrToLong(bigPrice)>GpsUtils.priceStrToLong(form.getBigLimitPrice())||
					(int)GpsUtils.priceStrToLong(bigPrice)<GpsUtils.priceStrToLong(form.getBigPrice())){
					new WarningView().toast(this, "大单位价格必须在" +form.getBigPrice()+"-" +form.getBigLimitPrice() + "之间");
					return false;
				}
				if((int)GpsUtils.priceStrToLong(smallPrice)>GpsUtils.priceStrToLong(form.getSmallLimitPrice())||
					(int)GpsUtils.priceStrToLong(smallPrice)<GpsUtils.priceStrToLong(form.getSmallPrice())){
					new WarningView().toast(this, "小单位价格必须在" +form.getSmallPrice()+"-" +form.getSmallLimitPrice() + "之间");
					return false;
				}
            }
            
        }
        ContentValues cv = new ContentValues();
        cv.put("commodityid", commodityId);
        cv.put("shopid", 0);
        cv.put("visitid", "");
        if (bigPrice == null)
        {
            bigPrice = "";
        }
        cv.put("bigprice", bigPrice);

        if (smallPrice == null)
        {
            smallPrice = "";
        }
        cv.put("smallprice", smallPrice);

        // selNum and coverType stay 0, so the two quantities decide. If either one parses to a
        // non-zero value, the record is saved; if both parse to 0, the existing record for this
        // commodity and type is deleted.
        if (GpsUtils.strToInt(bigNum) != 0 
        		|| GpsUtils.strToInt(smallNum) != 0
        		|| selNum != 0
                || coverType != 0)
        {

            if (bigNum == null)
            {
                bigNum = "";
            }
            cv.put("bignum", bigNum);

            if (smallNum == null)
            {
                smallNum = "";
            }
            cv.put("smallnum", smallNum);
            cv.put("covertype", coverType);
        
        	cv.put("manager_check", "");
	        // Kind 0 is used for the order record here; saveGiftData uses kind 2 for the gift
	        // record.
	        AdviceOrderDB.getInstance().saveMarketingOrderData(cv,
	                0, mType);
        }
        else
        {
            AdviceOrderDB.getInstance().deleteMarketingOrderData(cv,
                    0, mType);
        }
        
        return true;
	}

	/**
	 * Does nothing unless mNeedHandGift is set. Otherwise it saves or deletes the kind-2 gift
	 * record for the commodity, copying the prices from the order fields.
	 */
	private void saveGiftData(int commodityId){
	    if (mNeedHandGift)
	    {
		    String bigPrice = mHolder.bigPriceEdit.getText().toString();
		    String smallPrice = mHolder.smallPriceEdit.getText().toString();
		    
		    String giftBigNum = mHolder.bigNumGiftEdit.getText().toString();
		    String giftSmallNum = mHolder.smallNumGiftEdit.getText().toString();
		    
		    ContentValues cv = new ContentValues();
	        cv.put("commodityid", commodityId);
	        cv.put("shopid", 0);
	        cv.put("visitid", "");
	        if (bigPrice == null)
	        {
	            bigPrice = "";
	        }
	        cv.put("bigprice", bigPrice);

	        if (smallPrice == null)
	        {
	            smallPrice = "";
	        }
	        cv.put("smallprice", smallPrice);
	        
	        // For example, gift big "2" with gift small "0" saves the record, while both 0 deletes
	        // it.
	        if (GpsUtils.strToInt(giftBigNum) != 0 ||
	        		GpsUtils.strToInt(giftSmallNum) != 0)
	        {
		        if (giftBigNum == null)
		        {
		        	giftBigNum = "";
		        }
		        cv.put("giftbignum", giftBigNum);
		
		        if (giftSmallNum == null)
		        {
		        	giftSmallNum = "";
		        }
		        cv.put("giftsmallnum", giftSmallNum);
		        AdviceOrderDB.getInstance().saveMarketingOrderData(cv,
		                2, mType);
	        }
	        else
	        {
	        	 AdviceOrderDB.getInstance().deleteMarketingOrderData(cv,
	                     2, mType);
	        }
	    }
	}
	
    /**
     * Clears the parent's modify flag before acting, so a repeat call does nothing until the
     * parent sets it again. It then refreshes the list and reopens the dialog for the commodity id
     * in the parent's stock values.
     */
    public void setModifyChild()
    {
        boolean flag = mCheckStoreGroupActivity.getIsModity();
        if (flag)
        {
            mCheckStoreGroupActivity.setIsModity(false);
            mExpandAdapter.notifyDataSetChanged();
            ContentValues cv = mCheckStoreGroupActivity.getStockContentValues();
            if (cv != null)
            {
                int commodityID = cv.getAsInteger("commodityid");
                int selectIndex = mFiltedCommodityIds.indexOf(commodityID);
                if (selectIndex == -1)
                {
                    YXLog.e("AddOrderNewActivity", "Cannot find child item!");
                }
                else
                {
                    showInputDialog(selectIndex);
                }
            }
        }
    }
	
	@Override
    public void showInputDialog(int selectIndex)
    {
        // Each call builds a new dialog and gives it the filtered id list so it can step between
        // commodities.
        OrderInputDialog dialog = new OrderInputDialog(
            this, selectIndex, mFiltedCommodityIds);
        dialog.show();
    }
	
	
	/**
	 * An inner class, so it works directly on the outer activity's mHolder, mCurrIndex and
	 * mFiltedCommodityIds.
	 */
	private class OrderInputDialog
    extends CommonDefineLoadDialog
	{
	    public OrderInputDialog(Context context, int selectIndex,
	        ArrayList<Integer> idList)
	    {
	        super(context, selectIndex, idList);
	    }
	
	    @Override
	    public void setLinearlayout(int currentIndex, LinearLayout layout)
	    {
	        // Must be assigned before initOrdersView, which reads it for the price-mode lookup.
	        mCurrIndex = currentIndex;
	        // Inflated without attaching to the parent, then added explicitly on the next line.
	        View view = LayoutInflater.from(getContext()).inflate(R.layout.visit_order_record_layout, layout, false);
	        layout.addView(view);
	        initOrdersView(view);
	        
	        showOrderInfo(mFiltedCommodityIds.get(currentIndex));
	    }
	
	    @Override
	    public void refreshLinearlayout(int currentIndex)
	    {
	    	// initOrdersView is not rerun here, so section visibility stays as it was when the
	    	// layout was built. The price fields' enabled state follows the new commodity's price mode.
	    	mCurrIndex = currentIndex;
	    	// Uses the holder built in setLinearlayout, so that method must have run first.
	    	refreshPriceEditable(mFiltedCommodityIds.get(currentIndex));
	        
	    	showOrderInfo(mFiltedCommodityIds.get(currentIndex));
	    }
	
	    @Override
	    public boolean saveData(int id)
	    {
	        boolean result = false;
	        // The gift record is saved only when order validation passes; the list is then
	        // refreshed so finished markers update, and true is returned to the dialog.
	        if(saveOrderData(id))
	        {
	        	saveGiftData(id);
	        	mExpandAdapter.notifyDataSetChanged();
	        	result = true;
	        }
	        
	        return result;
	    }
    	
    }

	@Override
	public ContentValues getCurOrderData(int position) {
		return null;
	}

}

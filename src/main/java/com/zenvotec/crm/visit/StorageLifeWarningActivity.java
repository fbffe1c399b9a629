/*
 * Shows the products that the storage-life check flagged for one shop as a list, or a smiley
 * placeholder when there are none. onCreate reads the shop id from the intent and loads one
 * CheckStoreDB.StorageLifeProductInfo for it. It keeps that object in a field that the inner
 * adapter reads on every call. The object holds parallel lists indexed by row position: name,
 * overdue flag, batch term, commodity id, big and small stock counts, and produce date. Each row
 * colours the name red when the product is overdue and joins the counts with the commodity's unit
 * names.
 */
package com.zenvotec.crm.visit;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;

/**
 * 出现保存效期预警的activity
 * */
public class StorageLifeWarningActivity extends UniversalUIActivity {
	
	private TextView mStorageLifeWarning;
	private ListView mListView;
	private LinearLayout mSmileLayout;
	
    private AlreadyReportedAdapter mAdapter;
    /**
     * Shared with the adapter. It may be null, in which case getCount returns 0 and no rows are
     * bound.
     */
    private CheckStoreDB.StorageLifeProductInfo storageLifeProductInfo;
    /**
     * Defaults to 0 when the intent carries no ShopId extra.
     */
    private int mShopId;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mShopId = getIntent().getIntExtra("ShopId", 0);
        initLayoutAndTitle(R.layout.common_listview_activity, R.string.visit_visitstepactivity_warning, 0,
                new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
            	finish();
            }
        },null);
        mSmileLayout = (LinearLayout)findViewById(R.id.linearlayout_smile);
        storageLifeProductInfo = CheckStoreDB.getInstance().getInfo(mShopId);
        mListView = (ListView)findViewById(R.id.listview);

        mStorageLifeWarning = (TextView)findViewById(R.id.text_prompt);
        mStorageLifeWarning.setVisibility(View.VISIBLE);
        mStorageLifeWarning.setText(R.string.visit_storagelifewarningactivity_storagelifewarning_hint);
        
        // A null result and an empty name list are handled the same way: the prompt text is hidden
        // and the smile layout is shown instead.
        if(storageLifeProductInfo != null && storageLifeProductInfo.mCommodityName.size()!= 0){
        	mSmileLayout.setVisibility(View.GONE);
        }else{
        	mSmileLayout.setVisibility(View.VISIBLE);
        	mStorageLifeWarning.setVisibility(View.GONE);
        }

        mAdapter = new AlreadyReportedAdapter();
        mListView.setAdapter(mAdapter);
	}
	private class AlreadyReportedAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (storageLifeProductInfo == null) {
				return 0;
			}
			// The name list sets the row count, so every other parallel list needs at least as
			// many entries for get(position) in getView to succeed.
			return storageLifeProductInfo.mCommodityName.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHodler = null;
            if(convertView == null){
            	// Rows are recycled, and the holder keeps the found TextViews so that findViewById
            	// runs only once per inflated row.
            	convertView = LayoutInflater.from(StorageLifeWarningActivity.this).inflate(R.layout.common_3_line_listview_item, null);
            	viewHodler = new ViewHolder();
            	viewHodler.tx1 = (TextView)convertView.findViewById(R.id.text_three_line_item_1);
            	// Captured before any colour change, so that a recycled row that was shown red can
            	// be put back to the layout's own colours.
            	viewHodler.tx1DefaultColors = viewHodler.tx1.getTextColors();
            	viewHodler.tx2 = (TextView)convertView.findViewById(R.id.text_three_line_item_2);
            	viewHodler.tx3 = (TextView)convertView.findViewById(R.id.text_three_line_item_3);
            	viewHodler.tx4 = (TextView)convertView.findViewById(R.id.text_three_line_item_4);
            	viewHodler.tx5 = (TextView)convertView.findViewById(R.id.text_three_line_item_5);
            	viewHodler.tx6 = (TextView)convertView.findViewById(R.id.text_three_line_item_9);
            	viewHodler.tx7 = (TextView)convertView.findViewById(R.id.text_three_line_item_10);
            	convertView.setTag(viewHodler);
            }else{
            	viewHodler = (ViewHolder)convertView.getTag();
            }
            
            viewHodler.tx1.setText(storageLifeProductInfo.mCommodityName.get(position));
            // Both branches set a colour because a reused row keeps whatever colour its previous
            // item left on it.
            if(storageLifeProductInfo.mIsOverDate.get(position)){
            	viewHodler.tx1.setTextColor(getResources().getColor(R.color.red));
            } else {
            	viewHodler.tx1.setTextColor(viewHodler.tx1DefaultColors);
            }
            viewHodler.tx2.setText(getResources().getString(R.string.visit_batch));
            viewHodler.tx3.setText(storageLifeProductInfo.mTerm.get(position));
            viewHodler.tx4.setText(getResources().getString(R.string.visit_storagelifewarningactivity_number));
            // Unit names are looked up per row from the commodity table. With one entry only the
            // big unit is used; otherwise the first entry is the big unit and the second is the
            // small one.
            String[] units = CommodityDB.getInstance().getUnitsByCommodityID(storageLifeProductInfo.mCommodityId.get(position));
            String bigNum = storageLifeProductInfo.mStorageBigNum.get(position);
            String smallNum = storageLifeProductInfo.mStorageSmallNum.get(position);
            // With one unit only the big count is shown: bigNum "3" and units {"box"} give "3box",
            // and an empty or null count shows an empty string.
            if(units.length == 1){
            	if(bigNum != null && bigNum.length() != 0)
            		viewHodler.tx5.setText(bigNum + units[0]);
            	else
            		viewHodler.tx5.setText("");
            } else {
            	// A blank count also drops its unit, so bigNum "2", smallNum "" and units
            	// {"box","pc"} give "2box". This writes into the array returned by
            	// getUnitsByCommodityID and reads units[1], so it relies on the array having two
            	// entries.
            	if(bigNum == null || bigNum.length() == 0){
            		bigNum = "";
            		units[0] = "";
            	}
            	if(smallNum == null || smallNum.length() == 0){
            		smallNum = "";
            		units[1] = "";
            	}
            	viewHodler.tx5.setText(bigNum + units[0]+ smallNum + units[1]);
            }
            viewHodler.tx6.setText(getResources().getString(R.string.visit_product_date));
            viewHodler.tx7.setText(storageLifeProductInfo.mProduceDate.get(position));
			return convertView;
		}
		
        class ViewHolder{
        	TextView tx1;
        	ColorStateList tx1DefaultColors;
        	TextView tx2;
        	TextView tx3;
        	TextView tx4;
        	TextView tx5;
        	TextView tx6;
        	TextView tx7;
        }
	}

}

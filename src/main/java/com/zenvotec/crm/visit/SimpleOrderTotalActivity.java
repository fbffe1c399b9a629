/*
 * Shows a summary list built from the parent tab activity's SKU list, with one row for each gift
 * quantity pair and one for each regular quantity pair. loadData flattens the parent's list into
 * row copies, and the adapter renders those copies. deleteData clears quantities on the parent's
 * own objects, then refresh rebuilds the rows. A tap hands the row's commodity id back to the
 * parent and switches it to page 0, while a long press asks for confirmation and then deletes. The
 * activity must be hosted by a SimpleOrderTabActivity, because every interaction casts getParent()
 * to it.
 */
package com.zenvotec.crm.visit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.UniversalUIActivity;

import java.util.ArrayList;

public class SimpleOrderTotalActivity extends UniversalUIActivity {
    private ListView mListView;
    private TextView mTxtTotal;
    private TextView mTxtHint1;
    private TextView mTxtHint2;
    /**
     * Number shown in the total text; it is set from the SKU list size on creation and from the
     * row count after each refresh.
     */
    private int mTotalNum = 0;
    private SimpleOrderTotalAdapter mAdapter;
    private ArrayList<AdviceOrderInfo> mSkuList;  //商品列表
    private ArrayList<AdviceOrderInfo> mAdapterInfo; //适配器数据
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout must be in place before initView looks up its views, and initView must run
        // before loadData because it creates mAdapterInfo and binds mSkuList.
        initLayoutAndTitle(R.layout.visit_collect_vetical_activity, 0, 0, null, null);
        initView();
        
        loadData();
    }
    
    /**
     *  加载数据
     */
    private void loadData() {
    	// Rows are rebuilt from scratch on every call, so no earlier row survives a delete and
    	// refresh.
    	mAdapterInfo.clear();
    	for (AdviceOrderInfo info : mSkuList) {
    		// A SKU with any gift quantity yields a gift row, and one with any regular quantity
    		// yields a second row after it; for example bigGiftNum "1" with bignum "2" gives two
    		// rows, gift first, while a SKU with all four quantities empty gives no row.
    		if(!TextUtils.isEmpty(info.getBigGiftNum()) || !TextUtils.isEmpty(info.getSmallGiftNum())) {
        		AdviceOrderInfo orderInfo = new AdviceOrderInfo();
	    		orderInfo.setCommodityName(info.getCommodityName());
	    		orderInfo.setCommodityid(info.getCommodityid());
	    		orderInfo.setBigGiftNum(info.getBigGiftNum());
	    		orderInfo.setSmallGiftNum(info.getSmallGiftNum());
	    		// On these row copies bSelect marks a gift row; the adapter and deleteData both
	    		// read it that way.
	    		orderInfo.setbSelect(true);
	    		mAdapterInfo.add(orderInfo);
	    	}
    		if(!TextUtils.isEmpty(info.getBignum()) || !TextUtils.isEmpty(info.getSmallnum())) {
    			AdviceOrderInfo orderInfo = new AdviceOrderInfo();
	    		orderInfo.setCommodityName(info.getCommodityName());
	    		orderInfo.setCommodityid(info.getCommodityid());
	    		orderInfo.setBignum(info.getBignum());
	    		orderInfo.setSmallnum(info.getSmallnum());
	    		orderInfo.setbSelect(false);
	    		mAdapterInfo.add(orderInfo);
	    	}
    	}
    }
    
    /**
     * 初始化界面
     */
    private void initView() {
    	SimpleOrderTabActivity activity = (SimpleOrderTabActivity) getParent();
    	// The field holds the parent's list itself, so the edits made in deleteData change the
    	// parent's data.
    	mSkuList = activity.mSkuList;
    	mAdapterInfo = new ArrayList<AdviceOrderInfo>();
        mTxtTotal = (TextView) findViewById(R.id.text_total_num);
        mListView = (ListView) findViewById(R.id.listview);
        
        mTxtHint1 = (TextView) findViewById(R.id.text_hint1);
        mTxtHint2 = (TextView) findViewById(R.id.text_hint2);
        
        mTxtHint1.setText(R.string.visit_collectshopcommunicatonactivity_hint_memo);
        mTxtHint2.setText(R.string.visit_piece_unit);
        
        mAdapter = new SimpleOrderTotalAdapter();
        mListView.setAdapter(mAdapter);
        mTotalNum = mSkuList.size();
        mTxtTotal.setText(mTotalNum + "");
        
        mListView.setOnItemLongClickListener(delectDataListener);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int index, long arg3) {
            	SimpleOrderTabActivity tabActivity = (SimpleOrderTabActivity) getParent();
                tabActivity.mIsModity = true;
                // The index is a row position, so it resolves through mAdapterInfo; the parent is
                // told to edit this commodity and switch to its first page.
                tabActivity.mCommodityId = mAdapterInfo.get(index).getCommodityid();
                tabActivity.comeToPage0();
            }
        });
    }

    private AdapterView.OnItemLongClickListener delectDataListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                final int index, long arg3) {

            String mMsgHint = getResources().getString(R.string.visit_delrecord);

            // The deletion runs only when the dialog's confirm button is pressed, using the index
            // captured for this long press.
            DialogView dv = new DialogView(SimpleOrderTotalActivity.this, new DialogView.ConfirmListener() {
                @Override
                public void onClick() {
                    deleteData(index);
                }
            }, mMsgHint);
            dv.show();
            // The confirm text is changed after show(); returning true consumes the long press so
            // no item click follows it.
            dv.setConfirmBtnText(R.string.delete);
            return true;
        }

    };
    
    /**
     * 删除数据
     */
    private void deleteData(int index) {
    	// The row carries only the commodity id and whether it is a gift row; these two values
    	// select which SKU and which quantity pair to clear.
    	int commodityid = mAdapterInfo.get(index).getCommodityid();
    	boolean bGiftSku = mAdapterInfo.get(index).isbSelect();
    	// Only the first SKU with that commodity id is changed, because the loop breaks after it.
    	for(AdviceOrderInfo info : mSkuList) {
    		if(commodityid == info.getCommodityid()) {
    			if (bGiftSku) {
	    			info.setBigGiftNum("");
	    			info.setSmallGiftNum("");
	    		} else {
	    			info.setBignum("");
	    			info.setSmallnum("");
	    		}
	    		// When neither pair has any quantity left, the SKU's own bSelect is cleared as
	    		// well.
	    		if(TextUtils.isEmpty(info.getBignum())
	    				&& TextUtils.isEmpty(info.getSmallnum())
	    				&& TextUtils.isEmpty(info.getBigGiftNum())
	    				&& TextUtils.isEmpty(info.getSmallGiftNum())) {
	    			info.setbSelect(false);
	    		}
	    		
    			break;
    		}
    	}
    	// Rebuilding drops the cleared row; with the two-row SKU above, deleting its gift row
    	// leaves only its regular row.
    	refresh();
    }
    
    /**
     *  刷新数据
     */
    public void refresh() {
    	// Rows are rebuilt before the adapter is notified, and the total is then taken from the
    	// new row count.
    	loadData();
        mAdapter.notifyDataSetChanged();
        mTotalNum = mAdapterInfo.size();
        mTxtTotal.setText(mTotalNum + "");
    }
    
    /**
     * Back is routed to the parent's activityFinish instead of the default handling for this child
     * activity.
     */
    @Override
    public void onBackPressed() {
        ((SimpleOrderTabActivity) getParent()).activityFinish();
    }
    
 // List View 适配器
     public class SimpleOrderTotalAdapter extends BaseAdapter {
 
         @Override
         public int getCount() {
             return mAdapterInfo.size();
         }
 
         @Override
         public Object getItem(int position) {
             return mAdapterInfo.get(position);
         }
 
         @Override
         public long getItemId(int position) {
             return position;
         }
 
         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
             return HandlerOrderLayout(position, convertView);
         }
         
         private View HandlerOrderLayout(int position, View convertView) {
             ViewHolder holder;
             // The ListView reuses rows; the holder keeps the three child views so findViewById
             // runs only when a row is inflated.
             if (convertView == null) {
                 convertView = LayoutInflater.from(SimpleOrderTotalActivity.this).inflate(
                         R.layout.simple_order_total_item_layout, null);
                 holder = new ViewHolder();
                 holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                 holder.numTv = (TextView) convertView.findViewById(R.id.num_tv);
                 holder.giftIv = (ImageView) convertView.findViewById(R.id.gift_iv);
                 convertView.setTag(holder);
             } else {
                 holder = (ViewHolder) convertView.getTag();
             }
             
             AdviceOrderInfo info = (AdviceOrderInfo) getItem(position);
             holder.nameTv.setText(info.getCommodityName());
             // Gift rows show the gift icon and the gift quantities, while regular rows hide the
             // icon with INVISIBLE, which keeps its layout space.
             if(info.isbSelect()) {
                 holder.giftIv.setVisibility(View.VISIBLE);
                 String bigGiftNum = info.getBigGiftNum();
                 // Empty quantities print as "0"; for example bigGiftNum "" with smallGiftNum "3"
                 // produces "数量:0件3瓶".
                 if(TextUtils.isEmpty(bigGiftNum)){
                     bigGiftNum = "0";
                 }
                 String smallGiftNum = info.getSmallGiftNum();
                 if(TextUtils.isEmpty(smallGiftNum)){
                     smallGiftNum = "0";
                 }
                 String numStr = "数量:" + bigGiftNum +"件"+ smallGiftNum+"瓶";
                 holder.numTv.setText(numStr);
             } else {
                 holder.giftIv.setVisibility(View.INVISIBLE);
                 String bigtNum = info.getBignum();
                 if(TextUtils.isEmpty(bigtNum)){
                     bigtNum = "0";
                 }
                 String smallNum = info.getSmallnum();
                 if(TextUtils.isEmpty(smallNum)){
                     smallNum = "0";
                 }
                 String num = "数量:" + bigtNum +"件"+ smallNum+"瓶";
                 holder.numTv.setText(num);
             }
             
             return convertView;
         }
         
             class ViewHolder {
                 private TextView nameTv;
                 private TextView numTv;      
                 private ImageView giftIv; 
             }
     }
}

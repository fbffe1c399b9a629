/*
 * Lists the shops already visited under a right code and opens a shop's detail screen in
 * temporary-visit mode when a row is tapped. initData runs before initView because initView gives
 * the list the adapter that initData creates. The list of VisitedShopInfo supplies only shop ids.
 * Each row looks its shop up in ShopDB and, when no customer name is found there, in ShopTempDB,
 * then shows the name, the address and a fixed visited label.
 */
package com.zenvotec.crm.visit;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.shopmanage.ShopTempDB;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;

import java.util.ArrayList;

public class TempVistedShopListActivity extends UniversalUIActivity {

    // 已拜访门店列表
    private ArrayList<VisitedShopInfo> mVistedShopArrays;
    private VistedShopAdapter mVistedShopAdapter;
    private ListView mListView;
    /**
     * Replaced in initData by the RightCode extra, which is null when the intent lacks it.
     */
    private String mRightCode = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}
	
	private void initView(){
        initLayoutAndTitle(R.layout.common_listview_activity, 
        		"已拜访的门店列表", "", new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
                TempVistedShopListActivity.this.finish();
            }
        }, null);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mVistedShopAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes the backing list directly, and only the shop id, the
				// temp-visit flag and the right code go to the detail screen.
				VisitedShopInfo visitedShop = mVistedShopArrays.get(position);
				//已拜访的临时客户可能在ShopDB或ShopTempDB
				Intent intent = new Intent();
				intent.putExtra("ShopId", visitedShop.getShopId());
				intent.putExtra("IsTempVisit", true);
				intent.putExtra("RightCode", mRightCode);
				intent.setClass(TempVistedShopListActivity.this, ShopDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		mVistedShopArrays = new ArrayList<VisitedShopInfo>();
		mVistedShopAdapter = new VistedShopAdapter();
		mRightCode = getIntent().getStringExtra("RightCode");
		
		refreshData();
	}
	
	private void refreshData() {
		// Cleared first so that getAllVisitedBriefInfo, which fills the list it is given, does not
		// append to earlier rows; the adapter is then told to redraw.
		mVistedShopArrays.clear();
		VisitedShopDB.getInstance().getAllVisitedBriefInfo(mRightCode, mVistedShopArrays);
		mVistedShopAdapter.notifyDataSetChanged();
	}
	
	
    private class VistedShopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mVistedShopArrays.size();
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TempVistedShopListActivity.this).inflate(R.layout.common_2_line_listview_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.tx1 = (TextView) convertView.findViewById(R.id.text_two_line_item_1);
                viewHolder.tx2 = (TextView) convertView.findViewById(R.id.text_two_line_item_5);
                viewHolder.tx3 = (TextView) convertView.findViewById(R.id.text_two_line_item_3);
                
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // Both lookups run on every getView call, scrolling included. The result is used
            // without a null check, so getShopDetailInfo must return an object even for an unknown
            // id.
            FormShop formShop = ShopDB.getInstance().getShopDetailInfo(mVistedShopArrays.get(position).getShopId());
            //未在正式表里找到用户，尝试在临时表中查找
            if (formShop.getCustomerName() == null || formShop.getCustomerName().length() == 0) {
                formShop = ShopTempDB.getInstance().getShopDetailInfo(mVistedShopArrays.get(position).getShopId());
            }
            
            viewHolder.tx3.setVisibility(View.VISIBLE);
            viewHolder.tx1.setText(formShop.getCustomerName());
            viewHolder.tx2.setText(formShop.getCustomerAddress());
            viewHolder.tx3.setText("已拜访");
            
            // The address colour and size are set again on every bind, so recycled rows always get
            // the smaller gray style.
            viewHolder.tx2.setTextColor(getResources().getColor(R.drawable.list_item_texview_gray_color));
			viewHolder.tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_list_small));
			
            return convertView;
        }

        class ViewHolder {
            TextView tx1;
            TextView tx2;
            TextView tx3;
        }
    }
}

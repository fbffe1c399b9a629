/*
 * Shows the read-only details of one terminal order passed in the intent as a serialized
 * NetDevelopOrderBean under "display_order_put". It shows the deliverer name and delivery mode
 * from local lookup tables, then two non-scrolling lists, one of ordered goods and one of gifts.
 * initSubView must run before initData, because initData writes to the text views and notifies
 * adapters that initSubView creates. The detail and gift strings are split on ';' into one bean
 * per entry, each holding a raw comma-separated record that the adapters parse only when a row is
 * drawn. The order total is therefore built while rows are drawn: each drawn row stores its
 * subtotal on its bean and recomputes the summary line.
 */
package com.zenvotec.crm.displaymanager.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormCommodity;
import com.zenvotec.crm.basicinfo.FranchiserDB;
import com.zenvotec.crm.basicinfo.UserCodeDB;
import com.zenvotec.crm.displaymanager.bean.NetDevelopCommodityBean;
import com.zenvotec.crm.displaymanager.bean.NetDevelopOrderBean;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.noScrollListView.NoScorllListView;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ResourceAsColor", "InflateParams"})
public class NetDevelopOrderDetailActivity extends UniversalUIActivity {
    private NoScorllListView lv_NoScorll_order;
    private NoScorllListView lv_NoScorll_gift;
    private OrderAdapter orderAda;
    private GiftAdapter giftAda;
	private List<NetDevelopCommodityBean> mGiftList = new ArrayList<NetDevelopCommodityBean>();    	
	private List<NetDevelopCommodityBean> mOrderList = new ArrayList<NetDevelopCommodityBean>();    
    protected PullToRefreshListView mPullRefreshListView;
    private TextView tv_deliver_franchiser, tv_deliver_mode, tv_all_price;
    // Formats money with exactly two decimals; it is created in initData, before the adapters are
    // notified, because getView and countAllPrice use it.
    private DecimalFormat mDecimalFormat;  //decimalFormat(2) 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSubView();
        // Runs after initSubView so the views and adapters it uses already exist.
        initData();
    }

    private void initData() {
        mDecimalFormat = new DecimalFormat("0.00");
    	NetDevelopOrderBean bean=(NetDevelopOrderBean) getIntent().getSerializableExtra("display_order_put");
        // Without a bean, both lists stay empty and the text views keep their layout defaults.
        if(bean != null){
        	tv_deliver_franchiser.setText(FranchiserDB.getInstance().getFranchiserName(bean.getDeliverId()));
        	tv_deliver_mode.setText(UserCodeDB.getInstance().getUserCodeNameById("DeliverMode",bean.getDeliverMode()));
        	// String.split drops trailing empty entries, but an empty detail string still yields
        	// one empty entry; that row has fewer than five fields, so OrderAdapter leaves it
        	// blank.
        	String[] order = (bean.getDetail()).split(";");
        	for (String str : order) {
        		NetDevelopCommodityBean disComm = new NetDevelopCommodityBean();
            	disComm.setCommodity(str);
            	mOrderList.add(disComm);
			}
        	// The list is filled before this call, so the adapter sees every order row at once.
        	orderAda.notifyDataSetChanged();
        	
        	String[] gift = (bean.getOrderGift()).split(";");
        	for (String str : gift) {
        		NetDevelopCommodityBean disComm = new NetDevelopCommodityBean();
            	disComm.setCommodity(str);
            	mGiftList.add(disComm);
			}
        	giftAda.notifyDataSetChanged();
        }
    }

    private void initSubView(){
        initLayoutAndTitle(R.layout.display_generalize_order_detail_activity,
                "终端客情订单详情", "",  new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);

        lv_NoScorll_order=(NoScorllListView) findViewById(R.id.lv_NoScorll_order);
        lv_NoScorll_gift=(NoScorllListView) findViewById(R.id.lv_NoScorll_gift);
		tv_deliver_franchiser=(TextView) findViewById(R.id.tv_deliver_franchiser);
		tv_deliver_mode=(TextView) findViewById(R.id.tv_deliver_mode);
		tv_all_price=(TextView) findViewById(R.id.tv_all_price);

        orderAda=new OrderAdapter();
        lv_NoScorll_order.setAdapter(orderAda);      
        
        giftAda=new GiftAdapter();
        lv_NoScorll_gift.setAdapter(giftAda);
    }

    // Sums the stored price of every order row, so a row whose getView has not run yet adds
    // whatever price its bean already held.
    private void countAllPrice(){
    	double price = 0;
    	for (NetDevelopCommodityBean bean : mOrderList) {
    			price = price + bean.getPrice();
		}
        tv_all_price.setText("汇总：订单金额"+mDecimalFormat.format(price)+"元");
    }
    
    class OrderAdapter extends BaseAdapter{
        @Override
        public int getCount() {
        	return mOrderList.size();
        }

        @Override
        public Object getItem(int position) {
        	return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
        	return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
            	convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_4, null);
                holder = new ViewHolder();
                holder.tv_order_name = (TextView)convertView.findViewById(R.id.tv_order_name);
                holder.tv_order_nums = (TextView)convertView.findViewById(R.id.tv_order_nums);
                holder.tv_order_price = (TextView)convertView.findViewById(R.id.tv_order_price);
                holder.tv_order_single_price= (TextView)convertView.findViewById(R.id.tv_order_single_price);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Ordered-goods records are comma-separated: field 0 is the commodity id, 1 and 2 are
            // the big-unit and small-unit counts, and 3 and 4 are the matching unit prices.
            NetDevelopCommodityBean order = mOrderList.get(position);
            if(order != null){
            	String[] temp = order.getCommodity().split(",");
            	// At least five fields are required; shorter records, and commodities missing from
            	// the local table, leave the row's views as they were.
            	if(temp != null && temp.length>4){
            		FormCommodity formCommdity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(temp[0]));
                    if(formCommdity != null){
                    	holder.tv_order_name.setText(formCommdity.getName());
                    	holder.tv_order_nums.setText("数量："+temp[1]+formCommdity.getBigUnit()+temp[2]+formCommdity.getSmallUnit());
                    	// Subtotal is big count × big price plus small count × small price; for
                    	// example 2 at 30.00 and 3 at 2.50 give 60 + 7.5 = 67.50.
                    	double price = Double.parseDouble(temp[1])*Double.parseDouble(temp[3])+Double.parseDouble(temp[2])*Double.parseDouble(temp[4]);
                    	holder.tv_order_price.setText("小计："+mDecimalFormat.format(price)+"元");
                    	// Saved on the bean so countAllPrice can include this row; it is
                    	// recomputed each time the row is drawn.
                    	order.setPrice(price);
                    	holder.tv_order_single_price.setText("单价："+temp[3]+"元/"+formCommdity.getBigUnit()+" "+temp[4]+"元/"+formCommdity.getSmallUnit());
                    	// The summary is refreshed after each drawn row, so it reflects all rows
                    	// drawn so far.
                    	countAllPrice();
                    }
            	}
            }
            return convertView;
        }
        
        class ViewHolder{
        	TextView tv_order_name;		//商品名称
        	TextView tv_order_nums;		//商品数量
        	TextView tv_order_price;	//商品价格
        	TextView tv_order_single_price;	//商品单价
        }
    }

    class GiftAdapter extends BaseAdapter{
        @Override
        public int getCount() {
        	return mGiftList.size();
        }

        @Override
        public Object getItem(int position) {
        	return mGiftList.get(position);
        }

        @Override
        public long getItemId(int position) {
        	return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
            	convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_display_listview_item_3, null);
                holder = new ViewHolder();
                holder.tv_display_title = (TextView)convertView.findViewById(R.id.tv_display_title);
                holder.tv_display_conent = (TextView)convertView.findViewById(R.id.tv_display_conent);
                holder.tv_display_units = (TextView)convertView.findViewById(R.id.tv_display_units);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            NetDevelopCommodityBean gift = mGiftList.get(position);
            if(gift != null){
            	// Gift records are comma-separated: field 0 is the commodity id and fields 1 and 2
            	// are two counts; at least three fields are required.
            	String[] temp = gift.getCommodity().split(",");
            	if(temp != null && temp.length>2){
            		FormCommodity formCommdity = CommodityDB.getInstance().getCommodityDatailInfo(Integer.parseInt(temp[0]));
                    if(formCommdity != null){
                    	String commdityName = formCommdity.getName();
                    	int nums = 0;
                    	String smallUnit = formCommdity.getSmallUnit();
                    	String scale = formCommdity.getScaleName();
                    	// The regex escapes '*', so the scale name is split on literal asterisks,
                    	// and the number of parts picks one of the formulas below.
                    	String[] temp_scale = scale.split("\\*");
                    	if(temp_scale != null){
	                    	if(temp_scale.length > 2){
	                    		// Three or more scale parts multiply the first count by parts 1
	                    		// and 2; for example, parts 6 and 4 with counts 2 and 3 give 2 × 6
	                    		// × 4 + 3 = 51.
	                    		nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1])*Integer.parseInt(temp_scale[2]) + Integer.parseInt(temp[2]);
	                    	}else if(temp_scale.length > 1){
	                    		// Two scale parts: for example, a factor of 12 with counts 2 and 3
	                    		// gives 2 × 12 + 3 = 27.
	                    		nums = Integer.parseInt(temp[1])*Integer.parseInt(temp_scale[1]) + Integer.parseInt(temp[2]);
	                    	}else{
	                    		// A scale with no '*' has no multiplier, so both counts are in the
	                    		// same unit.
	                    		nums = Integer.parseInt(temp[1]) + Integer.parseInt(temp[2]);
	                    	}
                    	}
                    	// The raw scale string is appended straight after the name with no
                    	// separator.
                    	holder.tv_display_title.setText(commdityName+scale);
                    	// The total is padded with one space on each side and shown in the small
                    	// unit.
                    	holder.tv_display_conent.setText(" "+nums+" ");
                    	holder.tv_display_units.setText(smallUnit);
                    }
            	}
            }
            return convertView;
        }
        
        class ViewHolder{
        	TextView tv_display_title;		// 赠品名称
        	TextView tv_display_conent;		//赠品数量
        	TextView tv_display_units;		// 赠品单位
        }
    }
}

/*
 * Shows a list of order query results handed in through the launching Intent, optionally re-sorted
 * with the largest date first, in an expandable list where each order is a group and its single
 * child is a row of three action buttons. Expanding one group collapses every other. The detail
 * button opens a detail screen. The delivery and cancel buttons store the tapped index in
 * mCurPosition, which the cancel dialog listener, the server reply callback and onActivityResult
 * later read to change that order's state in place and redraw the list, so one of those buttons
 * must run before any of them.
 */
package com.zenvotec.crm.ordermanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenvotec.crm.common.DnAckWithId;
import com.zenvotec.crm.deliverorder.activity.DeliverOrderDetailActivity;
import com.zenvotec.crm.deliverorder.interfaces.CommonValue;
import com.zenvotec.crm.deliverorder.protocol.UpOrderCancelProtocol;
import com.zenvotec.crm.deliverorder.untils.OrderCancelDialog;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询结果界面
 * 
 */
public class OrderQueryResultActivity extends UniversalUIActivity {
    // 订单结果列表
    private List<DnOrderQueryProtocol> mQueryResultList = new ArrayList<DnOrderQueryProtocol>();
    // 列表适配器
    private OrderListAdapter mAdapter;
    // 列表控件
    private ExpandableListView mExListView;
    // 按钮列表
    private List<String> mBtnList = new ArrayList<String>();
    // 查询条件显示框
    private TextView mQueryCondition;
    // 查询条件字符串
    private String mStrQueryCondition = "";
    
    /**
     * Index in mQueryResultList of the order whose delivery or cancel button was tapped last, and
     * -1 until then; resetAdapter and CancelOrderListener read the list at this index.
     */
    private int mCurPosition = -1;

    /**
     * Activity生命周期方法，初始化UI
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayoutAndTitle(
                R.layout.order_query_result_activity,
                getResources().getString(
                        R.string.ordermanage_orderqueryresultactivity_query_result),
                "", new View.OnClickListener() {
                    public void onClick(View v) {
                        OrderQueryResultActivity.this.finish();
                    }
                }, null);

        List<DnOrderQueryProtocol> tempList = new ArrayList<DnOrderQueryProtocol>(100);
        tempList = (List<DnOrderQueryProtocol>) getIntent().getSerializableExtra("OrderQueryResult");
        String sort = getIntent().getStringExtra("Sort");
        // The list is reordered only when the Sort extra is exactly "Desc"; any other value or no
        // value keeps the caller's order.
        if (tempList != null && sort != null && sort.equals("Desc")) {
            // Exchange sort on the date strings: for each slot i, every later entry whose date
            // compares greater is swapped into i, so slot i ends with the largest remaining value.
            // Example with "2","5","3": at i=0 "5" is swapped in, giving 5,2,3; at i=1 "3" is
            // swapped in, giving 5,3,2. String.compareTo orders the values lexicographically.
            for (int i = 0; i < tempList.size() - 1; i++) {
                for (int j = i + 1; j < tempList.size(); j++) {
                    if (tempList.get(i).getDate()
                            .compareTo(tempList.get(j).getDate()) < 0) {
                        DnOrderQueryProtocol tmp = tempList.get(j);
                        tempList.set(j, tempList.get(i));
                        tempList.set(i, tmp);
                    }
                }
            }
        }
        // The adapter reads this field list for every group and child, so results are copied into
        // it rather than replacing the reference.
        mQueryResultList.clear();
        mQueryResultList.addAll(tempList);
        // getChildView reads these labels by index 0, 1 and 2 for buttons 1, 2 and 3, so the order
        // of these adds fixes which label goes on which button.
        mBtnList.add(getString(R.string.order_detai));
        mBtnList.add(getString(R.string.order_delivery));
        mBtnList.add(getString(R.string.order_cancel));
        mExListView = (ExpandableListView) findViewById(R.id.exListView);
        mAdapter = new OrderListAdapter();
        mExListView.setAdapter(mAdapter);
        // Opens the first order's button row on entry; expanding a group goes through
        // onGroupExpanded, which collapses the rest.
        mExListView.expandGroup(0);
        // 获取查询条件字符串，并显示
        mStrQueryCondition = getIntent().getStringExtra("StrQueryCondition");
        mQueryCondition = (TextView) findViewById(R.id.text_prompt);
        mQueryCondition.setVisibility(View.VISIBLE);
        mQueryCondition.setText(mStrQueryCondition);
    }

    /**
     * Each order in mQueryResultList is one group, drawn by getGroupView; each group has exactly
     * one child, the button row drawn by getChildView.
     */
    class OrderListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Every child returns the shared label list whatever the position; the row's content
            // is built in getChildView, not from this object.
            return mBtnList;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A freshly inflated row stores its three buttons in a ViewHolder tag; a recycled row
            // reuses them. The listeners are replaced on every call, so a recycled row always acts
            // on the order it now shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderQueryResultActivity.this)
                        .inflate(R.layout.common_btn_for_order, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.btn_order_1 = (Button) convertView
                        .findViewById(R.id.btn_order_1);
                viewHolder.btn_order_2 = (Button) convertView
                        .findViewById(R.id.btn_order_2);
                viewHolder.btn_order_3 = (Button) convertView
                        .findViewById(R.id.btn_order_3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Captured for the delivery listener; the detail listener instead reads the list by
            // groupPosition when it is clicked.
            final DnOrderQueryProtocol order = mQueryResultList.get(groupPosition);
            // The labels from mBtnList are set first; for a non-null order the text of button 1 is
            // overwritten further down according to its state.
            viewHolder.btn_order_1.setText(mBtnList.get(0));
            viewHolder.btn_order_2.setText(mBtnList.get(1));
            viewHolder.btn_order_3.setText(mBtnList.get(2));
            viewHolder.btn_order_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("OrderDetail", (Serializable)mQueryResultList.get(groupPosition));
                    intent.putExtra("ShopName", mQueryResultList.get(groupPosition).getShopName());
                    intent.putExtra("ShopTel", mQueryResultList.get(groupPosition).getPhone());
                    intent.setClass(OrderQueryResultActivity.this, OrderDetailActivity.class);
                    startActivity(intent);
                }
            });
            viewHolder.btn_order_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered so onActivityResult can update this order when the delivery
                    // screen returns.
                    mCurPosition = groupPosition;
                    Intent intent = new Intent(OrderQueryResultActivity.this, DeliverOrderDetailActivity.class);
                    intent.putExtra("order_data_list", order);
                    // Only a reply with resultCode CommonValue.CODE_RESULT is acted on in
                    // onActivityResult.
                    startActivityForResult(intent, CommonValue.CODE_REQUEST);
                }
            });
            viewHolder.btn_order_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the dialog opens so CancelOrderListener.onConfirm sends the id of
                    // this order.
                    mCurPosition = groupPosition;
                    new OrderCancelDialog(OrderQueryResultActivity.this, R.style.mDialogNoFrame, new CancelOrderListener(), false).show();
                }
            });
            if (order != null) {
                // A returned order (state 5) shows only button 1, relabelled as the return detail.
                if (order.getState() == 5) {//已退货
                    viewHolder.btn_order_1.setText(R.string.sales_return_detail);
                    viewHolder.btn_order_2.setVisibility(View.GONE);// 安排配送不可视
                    viewHolder.btn_order_3.setVisibility(View.GONE);// 取消订单不可视
                } else {//其它
                    viewHolder.btn_order_1.setText(R.string.ordermanage_orderdetailactivity_orderdetail);// 订单详情
                    // The delivery button needs both the rights entry and state 1; failing either
                    // hides it, and setting visibility in both branches keeps a recycled row from
                    // showing a button left visible for another order.
                    if(PrefsSys.getRight().contains("M_DDGL_BRPS") && order.getState() == 1){//未配送时可以见安排配送
                        viewHolder.btn_order_2.setVisibility(View.VISIBLE);//安排配送可视
                    }else{
                        viewHolder.btn_order_2.setVisibility(View.GONE);//安排配送不显示
                    }
                    if(PrefsSys.getRight().contains("M_DDGL_QXDD") && order.getState() == 1){//未配送时可以见取消订单
                        viewHolder.btn_order_3.setVisibility(View.VISIBLE);// 取消订单可视
                    }else{
                        viewHolder.btn_order_3.setVisibility(View.GONE);// 取消订单不可视
                    }
                }
            }
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mQueryResultList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return mQueryResultList != null ? mQueryResultList.size() : 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OrderQueryResultActivity.this)
                        .inflate(R.layout.common_2_line_round_listview_item,
                                parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tx1 = (TextView) convertView
                        .findViewById(R.id.text_two_line_item_1);
                viewHolder.tx2 = (TextView) convertView
                        .findViewById(R.id.text_two_line_item_4);
                viewHolder.tx3 = (TextView) convertView
                        .findViewById(R.id.text_two_line_item_5);
                viewHolder.tx4 = (TextView) convertView
                        .findViewById(R.id.text_two_line_item_6);
                viewHolder.tx5 = (TextView) convertView
                        .findViewById(R.id.text_two_line_item_8);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // The state picks the status text and the label beside the date: states 1 to 4 use the
            // order-date label and show the order type, state 5 uses the return-date label and
            // hides the type. Any other state leaves both texts empty and the type visible.
            String shopName = mQueryResultList.get(groupPosition).getShopName();
            String stringState = "";
            String stringDate = "";
            int orderTypeVisibility = View.VISIBLE;
            if (mQueryResultList.get(groupPosition).getState() == 1) {
                stringState = getResources()
                        .getString(
                                R.string.ordermanage_ordermanageactivity_not_delivery);// 未配送
                stringDate = getResources()
                        .getString(
                                R.string.ordermanage_orderqueryresultactivity_order_date);// 订单日期
                orderTypeVisibility = View.VISIBLE;
            } else if (mQueryResultList.get(groupPosition).getState() == 2) {
                stringState = getResources()
                        .getString(
                                R.string.ordermanage_ordermanageactivity_had_delivery);// 已配送
                stringDate = getResources()
                        .getString(
                                R.string.ordermanage_orderqueryresultactivity_order_date);// 订单日期
                orderTypeVisibility = View.VISIBLE;
            } else if (mQueryResultList.get(groupPosition).getState() == 3) {
                stringState = getResources()
                        .getString(
                                R.string.ordermanage_orderqueryresultactivity_had_cancel);// 已取消
                stringDate = getResources()
                        .getString(
                                R.string.ordermanage_orderqueryresultactivity_order_date);// 订单日期
                orderTypeVisibility = View.VISIBLE;
            } else if (mQueryResultList.get(groupPosition).getState() == 4) {
                stringState = getResources()
                        .getString(
                                R.string.ordermanage_orderqueryresultactivity_deliverying);// 配送中
                stringDate = getResources()
                        .getString(
                                R.string.ordermanage_orderqueryresultactivity_order_date);// 订单日期
                orderTypeVisibility = View.VISIBLE;
            } else if (mQueryResultList.get(groupPosition).getState() == 5) {
                stringState = getResources()
                        .getString(
                                R.string.ordermanage_orderqueryresultactivity_returned);// 已退货
                stringDate = getResources()
                        .getString(
                                R.string.ordermanage_orderqueryresultactivity_order_date_returned);// 退货日期
                orderTypeVisibility = View.GONE;
            }
            
            String stringOrderType = "";
            String orderDate = mQueryResultList.get(groupPosition).getDate();
            // Types 1, 2 and 3 map to their labels; any other type leaves the type text empty.
            if (mQueryResultList.get(groupPosition).getType() == 1) {
                stringOrderType = getResources()
                        .getString(
                                R.string.ordermanage_orderdetailactivity_ordertype_visit);// 终端拜访
            } else if (mQueryResultList.get(groupPosition).getType() == 2) {
                stringOrderType = getResources()
                        .getString(
                                R.string.ordermanage_orderdetailactivity_ordertype_call);// 电话订单
            } else if (mQueryResultList.get(groupPosition).getType() == 3) {
                stringOrderType = getResources()
                        .getString(
                                R.string.ordermanage_orderdetailactivity_ordertype_center);// 中心订单
            }

            // 设置列表显示项
            viewHolder.tx1.setText(shopName);
            viewHolder.tx2.setVisibility(View.VISIBLE);
            viewHolder.tx2.setText(stringState);
            viewHolder.tx3.setText(stringDate);
            viewHolder.tx4.setText(orderDate);
            // Visibility is set on every call because a recycled row may come from a returned
            // order where this field was hidden.
            viewHolder.tx5.setVisibility(orderTypeVisibility);
            viewHolder.tx5.setText(stringOrderType);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are list positions, which change when the list changes, so they are reported as
            // unstable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Keeps at most one button row open: after the base handling every other group index is
         * collapsed.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            for (int i = 0; i < mQueryResultList.size(); i++) {
                if (groupPosition != i) {
                    mExListView.collapseGroup(i);
                }
            }
        }

        class ViewHolder {
            // 客户名称、订单状态、日期类型、订单日期、订单类型
            TextView tx1, tx2, tx3, tx4, tx5;
            Button btn_order_1, btn_order_2, btn_order_3;
        }
    }
    
    /**
     * Sends the cancel request for the order at mCurPosition with the reason typed in the dialog;
     * the reply arrives in UpOrderCancelInformer.
     */
    private class CancelOrderListener implements OrderCancelDialog.OrderConfirmListener {

        @Override
        public boolean onConfirm(String content) {
            JSONObject o = new JSONObject();
            try {
                o.put("orderId", mQueryResultList.get(mCurPosition).getOrderId());
                o.put("reason", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UpOrderCancelProtocol.getInstance().startUpOperTaskState(o, new UpOrderCancelInformer());
            return true;
        }
        
    }
    
    /**
     * Acts only when the outer ack is 1 and the reply object is a DnAckWithId. An inner ack of 1
     * sets the order to state 3 and shows a success toast; any other inner ack shows the server's
     * message. All other outcomes do nothing on screen.
     */
    class UpOrderCancelInformer implements Informer{

        @Override
        public void informer(int ack, AppType obj) throws IOException {
            if(ack == 1){
                if (obj instanceof DnAckWithId) {
                    DnAckWithId result = (DnAckWithId) obj;
                    if (result != null) {
                        if(result.getAck() == 1){
                            // 3 is the state getGroupView labels as cancelled; since it is not 1,
                            // the delivery and cancel buttons hide on the next redraw.
                            resetAdapter(3);
                            new WarningView().toast(OrderQueryResultActivity.this, R.string.success_cancel_order);
                        }else{
                            new WarningView().toast(OrderQueryResultActivity.this, result.getMsg());
                        }
                    }
                }
            }
        }
        
    }
    
    /**
     * Changes the state of the order at mCurPosition in place and redraws every row, so both group
     * labels and button visibility follow the new state.
     */
    private void resetAdapter(int state){
        mQueryResultList.get(mCurPosition).setState(state);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The new state comes from the "cancel_order" extra; -1, the default when the extra is
        // absent, leaves the order unchanged.
        if(resultCode == CommonValue.CODE_RESULT){//取消订单
            int state = data.getIntExtra("cancel_order", -1);
            if(state != -1){
                resetAdapter(state);
            }
            
        }
    }
    
}

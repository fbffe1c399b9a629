/*
 * Shows mobile-data usage for last month and this month as two rows. Before reading, it saves a
 * network-flow record tagged with the current connection type. The rows go into the inherited
 * mDatas list, and the inherited mScrollView gets this activity as both data source and delegate.
 */
package com.zenvotec.crm.tools;

import android.os.Bundle;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.network.NetworkFlowDB;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.LinkedList;

public class FlowCountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayoutAndTitle("流量统计", "", new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
                FlowCountActivity.this.finish();
            }
        }, null);
        loadData();
        // loadData has already filled mDatas before the scroll view is given this activity as its
        // data source.
        mScrollView.setDataSource(this);
        mScrollView.setDelegate(this);
    }

    private void loadData() {

        // 1: mobile network, 2: wifi
        int type = 1;
        // Type 2 is used on Wi-Fi and type 1 otherwise, as the comment above gives.
        if (NetWork.isWifiConnected(this)) {
            type = 2;
        }
        // The save runs before the queries, so this month's figure is read after this launch's
        // record is written.
        NetworkFlowDB.getInstance().saveNetworkFlow(type);
        mDatas.clear();
        String curDate = GpsUtils.getDate();
        int date[] = GpsUtils.getDateBytes(curDate);
        int year = date[0];
        int month = date[1];
        // This month runs from day 1 up to today's date string, returned by GpsUtils.getDate().
        float fCurFlow = NetworkFlowDB.getInstance().getNetworkFlow(String.format("%04d-%02d-%02d", year, month, 1), curDate, 1);
        // Steps back one month, wrapping across the year: month 1 of year Y becomes month 12 of
        // year Y-1.
        if (month == 1) {
            year--;
            month = 12;
        } else {
            month--;
        }
        float fLastFlow = NetworkFlowDB.getInstance().getNetworkFlow(String.format("%04d-%02d-%02d", year, month, 1),
                String.format("%04d-%02d-%02d",year, month, GpsUtils.getDay(year, month)), 1);
        LinkedList<BaseData> obj1 = new LinkedList<BaseData>();

        // The totals are divided by 1048576 to show megabytes, so 5242880 shows as "5.00 M".
        obj1.add(new BaseData("上月流量统计", String.format("%.2f M", fLastFlow/1048576f), 0, R.color.green, R.layout.base_text_image_item));
        obj1.add(new BaseData("本月流量统计", String.format("%.2f M", fCurFlow/1048576f), 0, R.color.orange, R.layout.base_text_image_item));
        mDatas.add(obj1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

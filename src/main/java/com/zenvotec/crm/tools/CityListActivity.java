/*
 * Lists offline map packages as provinces with their child cities, filters them by a typed
 * keyword, and starts, pauses or opens downloads through the inherited mOffline MKOfflineMap.
 * mAllCityAry holds the full list from the map service. refreshList copies the matching entries
 * into mCurCityAry, which is the only list the adapter reads. mLocalMapList holds the per-city
 * download status, and both the row labels and the click handler look up a city's state there. Map
 * callbacks refresh that status list and redraw the rows.
 */
package com.zenvotec.crm.tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.test.BaseMapDemo;
import com.zenvotec.crm.views.DialogView;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.map.baidu.BDMapAbstractActivity;

import java.util.ArrayList;

/**
 * The activity registers itself as the offline-map listener, so the map service reports download
 * progress through onGetOfflineMapState.
 */
public class CityListActivity extends BDMapAbstractActivity implements MKOfflineMapListener {
    private ExpandableListView mEListView;
    private CityListAdapter mAdapter;
    private String mFilterKey;

    /**
     * Full, unfiltered list from getOfflineCityList(); refreshList reads it and never changes it.
     */
    private ArrayList<MKOLSearchRecord> mAllCityAry = new ArrayList<MKOLSearchRecord>();
    /**
     * Filtered view bound to the adapter. It may hold copied province records whose childCities
     * contain only the matching cities.
     */
    private ArrayList<MKOLSearchRecord> mCurCityAry = new ArrayList<MKOLSearchRecord>();
    /**
     * Local download records, searched by cityID. It is kept non-null so the lookup loops can run
     * without a null check.
     */
    private ArrayList<MKOLUpdateElement> mLocalMapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        mAllCityAry = mOffline.getOfflineCityList();
        mLocalMapList = mOffline.getAllUpdateInfo();
        // getAllUpdateInfo() can return null when nothing has been downloaded yet, so it is
        // replaced with an empty list.
        if (mLocalMapList == null) {
            mLocalMapList = new ArrayList<MKOLUpdateElement>();
        }
        mEListView = (ExpandableListView)findViewById(R.id.expandablelistview);
        mAdapter = new CityListAdapter();
        mEListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mCurCityAry starts empty, so this first call is what fills the list. A filter restored
        // in onRestoreInstanceState, which runs before onResume, is applied here.
        refreshList(mFilterKey);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FilterKey", mFilterKey);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFilterKey = savedInstanceState.getString("FilterKey");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAllCityAry = null;
        mCurCityAry = null;
        mAdapter = null;
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        switch (type) {
        case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
            MKOLUpdateElement update = mOffline.getUpdateInfo(state);
            if (update != null) {
                mLocalMapList = mOffline.getAllUpdateInfo();
                if (mLocalMapList == null) {
                    mLocalMapList = new ArrayList<MKOLUpdateElement>();
                }
                if (update.ratio == 100) {
                    mOffline.importOfflineData();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
            break;
        // A new offline package is only logged; the list is left as it is.
        case MKOfflineMap.TYPE_NEW_OFFLINE:
            // 有新离线地图安装
            Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
            break;
        default:
            break;
        }

    }

    private void initViews() {
        initLayoutAndTitle(R.layout.common_expandablelistview_layout, "百度地图下载管理", null,
                new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
                CityListActivity.this.finish();
            }
        }, null);

        // The shared layout's extra buttons are hidden because this screen only needs the keyword
        // box.
        findViewById(R.id.button_highlevel).setVisibility(View.GONE);
        findViewById(R.id.button_choose).setVisibility(View.GONE);
        final EditText edit = (EditText)findViewById(R.id.edit_key);
        final Button btnClear = (Button)findViewById(R.id.button_clearedit);
        edit.setHint("请输入城市名称关键字");
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the key and re-filters at once. The clear button is shown only
                // while the key is non-empty.
                if (s != null) {
                    mFilterKey = s.toString();
                    refreshList(mFilterKey);
                    if (mFilterKey.length() == 0) {
                        btnClear.setVisibility(View.GONE);
                    } else {
                        btnClear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        btnClear.setOnClickListener(new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
                CityListActivity.this.mFilterKey = "";
                btnClear.setVisibility(View.GONE);
                // setText fires afterTextChanged, which already calls refreshList, so the list is
                // filtered twice on a clear.
                edit.setText(CityListActivity.this.mFilterKey);
                refreshList(CityListActivity.this.mFilterKey);
            }
        });
    }

    private View.OnClickListener statusClickListener = new YXOnClickListener() {
        @Override
        public void onNewClick(final View rec) {
            // The tag is the cityId set in getChildView. Only positive IDs are acted on.
            final int cityId = (Integer)rec.getTag();
            if (cityId > 0) {
                int status = 0;
                MKOLUpdateElement e = null;
                // The loop has no break, so if a city appears twice the last record's status wins.
                // A city with no record keeps status 0 and is treated as not downloaded.
                for (int i = 0; i < mLocalMapList.size(); i++) {
                    if (mLocalMapList.get(i).cityID == cityId) {
                        status = mLocalMapList.get(i).status;
                        e = mLocalMapList.get(i);
                    }
                }
                switch (status) {
                case 0: // 不存在
                case 3: // 暂停
                    // 添加离线任务
                    if (!NetWork.isWifiConnected(CityListActivity.this)) {
                        String mMsgHint = "建议在WIFI环境下下载,是否继续？";
                        DialogView dv = new DialogView(CityListActivity.this, new DialogView.ConfirmListener() {
                            @Override
                            public void onClick() {
                                mOffline.start(cityId);
                                // Only the clicked label is changed. mLocalMapList is not
                                // refreshed here, so the stored status stays old until the next
                                // map callback.
                                if (rec instanceof TextView) {
                                    ((TextView)rec).setText("下载");
                                }
                            }
                        }, mMsgHint);
                        dv.show();
                        dv.setConfirmBtnText("下载");
                    } else {
                        mOffline.start(cityId);
                        if (rec instanceof TextView) {
                            ((TextView)rec).setText("下载");
                        }
                    }
                    break;
                case 1: // 下载中
                    // 暂停离线任务
                    mOffline.pause(cityId);
                    if (rec instanceof TextView) {
                        ((TextView)rec).setText("暂停");
                    }
                    break;
                case 2: // 等待中
                    new WarningView().toast(CityListActivity.this, "等待下载中...");
                    break;
                case 4: // 已经下载
                    // 打开地图查看已下载的城市
                    if (e != null) {
                        Intent intent = new Intent();
                        // The downloaded city's centre is passed to the map screen, with longitude
                        // as "x" and latitude as "y".
                        intent.putExtra("x", e.geoPt.longitude);
                        intent.putExtra("y", e.geoPt.latitude);
                        intent.setClass(CityListActivity.this, BaseMapDemo.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Sizes under 1 MB show as whole kilobytes by integer division, so 512000 gives "500K" and
     * 1048575 gives "1023K". Larger sizes show megabytes to one decimal, so 3145728 gives "3.0M".
     */
    private String formatDataSize(int size) {
        String ret = "";
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);
        } else {
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }
        return ret;
    }

    /**
     * Rebuilds mCurCityAry from mAllCityAry for the given key. An empty or null key copies every
     * entry. Otherwise a province is kept only when at least one of its child cities matches, and
     * the province's own name is not tested. A city with no children is matched by its own name.
     */
    private void refreshList(String key) {
        int count = mAllCityAry.size();
        mCurCityAry.clear();
        if (key == null || key.length() == 0) {
            for (int i = 0; i < count; i++) {
                mCurCityAry.add(mAllCityAry.get(i));
            }
        } else {
            boolean isSZM = false;
            // If the first byte of the key is an ASCII letter, the key is matched as initials
            // through GpsUtils.isContainSZM, so "bj" takes that path. Any other first character
            // uses plain substring matching. A non-ASCII first character encodes to a byte outside
            // both ranges. The key is non-empty here, so index 0 exists.
            if (((key.getBytes()[0] >= 97 && key.getBytes()[0] <= 122)
                    || (key.getBytes()[0] >= 65 && key.getBytes()[0] <= 90))) {
                isSZM = true;
            }
            for (int i = 0; i < count; i++) {
                boolean isVisiable = false;
                MKOLSearchRecord curRec = mAllCityAry.get(i);
                ArrayList<MKOLSearchRecord> tmpList = curRec.childCities;
                if (tmpList != null) {
                    boolean isProvVisable = false;
                    ArrayList<MKOLSearchRecord> childList = new ArrayList<MKOLSearchRecord>();
                    for (int j = 0; j < tmpList.size(); j++) {
                        isVisiable = false;
                        final String name = tmpList.get(j).cityName;
                        if (!isSZM) {
                            if (name != null && name.contains(key)) {
                                isVisiable = true;
                            }
                        } else {
                            if (GpsUtils.isContainSZM(key, name)) {
                                isVisiable = true;
                            }
                        }
                        if (isVisiable) {
                            isProvVisable = true;
                            childList.add(tmpList.get(j));
                        }
                    }
                    if (isProvVisable) {
                        // A new record is built rather than changing curRec's childCities, so
                        // mAllCityAry keeps the full child list for the next filter.
                        MKOLSearchRecord tmpRec = new MKOLSearchRecord();
                        tmpRec.cityID = curRec.cityID;
                        tmpRec.cityName = curRec.cityName;
                        tmpRec.cityType = curRec.cityType;
                        tmpRec.size = curRec.size;
                        tmpRec.childCities = childList;
                        mCurCityAry.add(tmpRec);
                    }
                } else {
                    final String name = curRec.cityName;
                    if (!isSZM) {
                        if (name != null && name.contains(key)) {
                            isVisiable = true;
                        }
                    } else {
                        if (GpsUtils.isContainSZM(key, name)) {
                            isVisiable = true;
                        }
                    }
                    if (isVisiable) {
                        mCurCityAry.add(curRec);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        // All groups are collapsed after a refresh. Group positions now point to different
        // provinces, so keeping the old expanded state would open the wrong groups.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mEListView.collapseGroup(i);
        }
    }

    /**
     * Groups are the entries of mCurCityAry. A group with no childCities is shown with a single
     * child row that stands for the group's own city.
     */
    private class CityListAdapter extends BaseExpandableListAdapter {
        LayoutInflater mInflater;
        public CityListAdapter() {
            super();
            mInflater = LayoutInflater.from(CityListActivity.this);
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child and group objects and IDs are not used; rows read mCurCityAry directly by
            // position.
            return null;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            ChildContainer holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_1_line_listview_item, null);
                holder = new ChildContainer();
                holder.nameText     = (TextView)convertView.findViewById(R.id.text_one_line_item_1);
                holder.statusText   = (TextView)convertView.findViewById(R.id.text_one_line_item_3);
                convertView.setTag(holder);
            } else {
                holder = (ChildContainer)convertView.getTag();
            }
            int cityId;
            String name;
            String size;
            ArrayList<MKOLSearchRecord> rec = mCurCityAry.get(groupPosition).childCities;
            // The fallback branch handles a group without children. Its one child row shows the
            // group record's own ID, name and size.
            if (rec != null && rec.size() > childPosition) {
                cityId = rec.get(childPosition).cityID;
                name = rec.get(childPosition).cityName;
                size = formatDataSize(rec.get(childPosition).size);
            } else {
                cityId = mCurCityAry.get(groupPosition).cityID;
                name = mCurCityAry.get(groupPosition).cityName;
                size = formatDataSize(mCurCityAry.get(groupPosition).size);
            }
            holder.nameText.setText(name + " (" + size + ")");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setBackgroundColor(getResources().getColor(R.color.orange));
            holder.statusText.setPadding(8, 0, 8, 0);
            String text = "未下载";
            // The label defaults to not downloaded. Status codes 1 to 4 map to downloading,
            // downloaded, waiting and paused, the same codes statusClickListener switches on.
            for (int i = 0; i < mLocalMapList.size(); i++) {
                if (mLocalMapList.get(i).cityID == cityId) {
                    int status = mLocalMapList.get(i).status;
                    if (status == 1) {
                        text = "下载中";
                    } else if (status == 4) {
                        text = "已下载";
                    } else if (status == 2) {
                        text = "等待中";
                    } else if (status == 3) {
                        text = "暂停";
                    }
                }
            }
            holder.statusText.setText(text);
            // The cityId tag is what statusClickListener reads to know which city was tapped.
            holder.statusText.setTag(cityId);
            holder.statusText.setOnClickListener(statusClickListener);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            ArrayList<MKOLSearchRecord> rec = mCurCityAry.get(groupPosition).childCities;
            // Returns 1 for a city without children, which matches the fallback row in
            // getChildView.
            return rec != null ? rec.size() : 1;
        }
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }
        @Override
        public int getGroupCount() {
            return mCurCityAry.size();
        }
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupContainer1 holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_expandlistview_first_item, null);
                holder = new GroupContainer1();
                holder.groupText = (TextView)convertView.findViewById(R.id.text_text);
                convertView.setTag(holder);
            } else {
                holder = (GroupContainer1)convertView.getTag();
            }
            MKOLSearchRecord rec = mCurCityAry.get(groupPosition);
            String size = formatDataSize(rec.size);
            holder.groupText.setText(rec.cityName + " (" + size + ")");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private class ChildContainer {
            public TextView nameText;
            public TextView statusText;
        }
        private class GroupContainer1 {
            public TextView groupText;
        }
    }
}

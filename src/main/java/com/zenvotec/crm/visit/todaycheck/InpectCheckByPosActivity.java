/*
 * Lists shops near the device's current position within a chosen radius (500, 1000 or 2000) and an
 * optional keyword, fetched from the server 50 rows per page, and lets the user open one for an
 * inspection visit. The query button resets paging and calls queryVisitShopList, which sends the
 * request through BaseDbIoProtocol. QueryShopInformer receives the reply, replaces or extends
 * mSearchResultArrays, records mManagerRange and redraws ShopListAdapter. Scrolling to the bottom
 * triggers onLoadMore for the next page. A row tap either opens ShopDetailActivity directly or,
 * when mManagerRange is 3, first shows a two-row chooser dialog that reads mSelIndex. The screen
 * must run inside InpectCheckTabActivity, because initParam reads that parent's right code.
 */
package com.zenvotec.crm.visit.todaycheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotec.crm.basicinfo.FormGroupPerson;
import com.zenvotec.crm.basicinfo.GroupPersonDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.common.FormPosition;
import com.zenvotec.crm.common.Position;
import com.zenvotec.crm.dbio.BaseDbIoProtocol;
import com.zenvotec.crm.dbio.DnDbIoProtocol;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.policycheck.BDMapRoutePlanActivity;
import com.zenvotec.crm.views.AutoLoadPull2RefreshListView;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.ShopDetailActivity;
import com.zenvotec.crm.visit.VisitSchemeDB;
import com.zenvotec.crm.visit.VisitSchemeInfo;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.gps.GpsBaidu;
import com.zenvotec.framework.timer.Timer;
import com.zenvotec.framework.timer.TimerListener;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.PageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both load-more and refresh listener of the list. Refresh is switched off in initView, so
 * only the load-more callback does any work.
 */
public class InpectCheckByPosActivity extends UniversalUIActivity
        implements AutoLoadPull2RefreshListView.OnLoadMoreListener, AutoLoadPull2RefreshListView.OnRefreshListener {
    /**
     * Rows gathered so far across all loaded pages. The list adapter, the map button, the item
     * click handler and the chooser dialog all index into this one list.
     */
    private ArrayList<VisitShopQueryForm> mSearchResultArrays;
    private TextView mAddressTv;
    /**
     * GPS status read at the last queryVisitShopList call, where 0 means no fix. onLoadMore checks
     * it straight after calling the query to learn whether a request was really sent.
     */
    private int mGpsStatus = 0;
    private ShopListAdapter mAdapter;
    private AutoLoadPull2RefreshListView mListView;
    protected Timer mTimer;
    /**
     * Radius sent as the first query argument. The spinner sets it, and the new value takes effect
     * on the next query.
     */
    private int searchRadius; //距离
    private Dialog mProgressDialog;
    /**
     * Index into mSearchResultArrays of the tapped row, which is the list position minus one. The
     * chooser dialog and SpinnerAdapter read it later, so it must be set before showDialog.
     */
    private int mSelIndex;
    /**
     * The request in flight, kept so that cancelling the progress dialog can stop it.
     */
    private BaseDbIoProtocol mBaseDbIoProtocol;
    /**
     * Page window of start and end bounds. A start of 1 marks the first page, and the page size is
     * set to 50 in initParam.
     */
    private PageUtil mPage = new PageUtil();
    /**
     * Keyword typed in the search box. Typing only updates this value and runs no query; it is
     * sent with the next one.
     */
    private String mKey = "";
    private List<String> mDistanceAry;
    /**
     * Read from the reply. 3 makes a tap show the chooser, 1 picks the first scheme, and any other
     * value, including 0 before any reply, picks the second scheme.
     */
    private int mManagerRange;
    public static final int LIST_DIALOG = 275;
    private SpinnerAdapter mSpinnerAdapter;
    /**
     * Copied from the parent tab activity and passed on to the map and shop detail screens.
     */
    private String mRightCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParam must run before initView, since the spinner adapter there uses mDistanceAry.
        // showAddress comes last because it writes into mAddressTv.
        initParam();
        initView();
        showAddress(false);
    }

    private void initParam() {
        mSearchResultArrays = new ArrayList<VisitShopQueryForm>();
        mDistanceAry = Arrays.asList(getResources().getStringArray(R.array.spiner_distance));
        searchRadius = 500;
        mPage.setPageSize(50);
        // getParent() returns the hosting activity, so this screen must be embedded in
        // InpectCheckTabActivity; otherwise the cast or dereference throws.
        mRightCode = ((InpectCheckTabActivity) this.getParent()).mRightCode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that may still be showing when the activity goes away, so
        // nothing is left attached to a dead window.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }

    }

    private void initView() {
        initLayoutAndTitle(R.layout.nearbyshop_layout, "", "", new YXOnClickListener() {

            @Override
            public void onNewClick(View v) {
                // 返回
                finish();
            }
        }, null);
        mListView = (AutoLoadPull2RefreshListView) findViewById(R.id.listview);
        mAdapter = new ShopListAdapter();
        mListView.setAdapter(mAdapter);
        // Load-more paging is enabled and pull-to-refresh is disabled, which matches the empty
        // onRefresh.
        mListView.setDoRefreshOnUIChanged(false);
        mListView.setOnLoadListener(this);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setAutoLoadMore(true);
        mListView.setCanLoadMore(true);
        mListView.setCanRefresh(false);

        EditText edit = (EditText) findViewById(R.id.edit_key);
        edit.addTextChangedListener(textWatcher);
        mAddressTv = (TextView) findViewById(R.id.addrss_tv);
        findViewById(R.id.refresh_iv).setOnClickListener(new YXOnClickListener() {
            // Per-listener flag that throttles address refreshes. It is cleared by the timer
            // callback 3000 ms after a click.
            Boolean clickble = true;

            @Override
            public void onNewClick(View v) {
                if (clickble) {
                    clickble = false;
                    // 刷新当前地址，3秒内不允许再次刷新
                    showAddress(true);
                    mTimer = new Timer(new TimerListener() {
                        @Override
                        public void onPeriod(Object obj) {
                            // Fires once after the delay, then stops the timer, drops the
                            // reference and allows clicks again.
                            if (mTimer.isRunning()) {
                                mTimer.stop();
                            }
                            mTimer = null;
                            clickble = true;
                        }
                    });
                    mTimer.start(3000);
                } else {
                    Toast.makeText(getApplicationContext(), "刷新过于频繁，请3s后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.button_map).setOnClickListener(new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
                // Passes at most the first 50 rows to the map screen. With 120 loaded rows, only
                // indices 0 to 49 are sent.
                ArrayList<VisitShopQueryForm> mapArrays = new ArrayList<VisitShopQueryForm>();
                if (mSearchResultArrays.size() > 0) {
                    int size = mSearchResultArrays.size();
                    if (size > 50) {
                        size = 50;
                    }
                    for (int i = 0; i < size; i++) {
                        mapArrays.add(mSearchResultArrays.get(i));
                    }
                    Intent intent = new Intent();
                    intent.setClass(InpectCheckByPosActivity.this, InpectByShopMapActivity.class);
                    intent.putExtra("TrackInfo", mapArrays);
                    intent.putExtra("RightCode", mRightCode);
                    startActivity(intent);
                } else {
                    new WarningView().toast(InpectCheckByPosActivity.this, "无轨迹点！");
                }
            }
        });
        // 搜索范围
        Spinner spinner = (Spinner) findViewById(R.id.spinner_distance);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.common_spinner, mDistanceAry);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(statusItemSelListener);
        // Index 0 maps to 500 in statusItemSelListener, which matches the default set in
        // initParam.
        spinner.setSelection(0);
        // 查询按钮
        Button btnQuery = (Button) findViewById(R.id.query);
        btnQuery.setOnClickListener(new YXOnClickListener() {
            @Override
            public void onNewClick(View v) {
                // A new search starts from the first page. It re-arms load-more and clears the
                // shown rows before the request, so old results never mix with new ones.
                mPage.toStart();
                mListView.setAutoLoadMore(true);
                mListView.setmIsLastPage(false);
                if (mSearchResultArrays != null) {
                    mSearchResultArrays.clear();
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                queryVisitShopList();
            }
        });

    }

    private AdapterView.OnItemSelectedListener statusItemSelListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner index to radius in metres of the query: 1 gives 1000, 2 gives 2000, and 0 or
            // any other index gives 500.
            switch (position) {
                case 1:
                    searchRadius = 1000;
                    break;
                case 2:
                    searchRadius = 2000;
                    break;
                default:
                    searchRadius = 500;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void queryVisitShopList() {
        // Sends a synthetic ACTION_CANCEL to the list so any touch or drag gesture in progress
        // ends before the data is reset or extended.
        mListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0, 0, 0));
        FormPosition mPosForm = Position.getCurPos();
        mGpsStatus = mPosForm.getStatus();
        // Without a fix nothing is sent. onLoadMore then steps its page back and hides the
        // footer.
        if (mGpsStatus == 0) {
            new WarningView().toast(this, "当前未定位，请稍后再试！");
        } else {
            // Closes any earlier progress dialog before a new one is shown, so only one stays on
            // screen.
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
                    getResources().getString(R.string.querying));
            // A user cancel both closes the dialog and stops the running request through the
            // listener below.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mBaseDbIoProtocol != null) {
                        mBaseDbIoProtocol.stopDbProcess();
                    }

                }
            });
            // A fresh protocol object is made for each query. Its arguments are radius, keyword,
            // latitude, longitude, then the page start and end bounds.
            mBaseDbIoProtocol = new BaseDbIoProtocol("P_ShopListQueryByPos3_M", new QueryShopInformer());
            mBaseDbIoProtocol.startDbBaseProcess(searchRadius, mKey, mPosForm.getLat(), mPosForm.getLon(), mPage.getStart(),
                    mPage.getEnd());
        }

    }

    private class QueryShopInformer implements Informer {
        @Override
        public void informer(int ack, AppType obj) throws IOException {

            if (mProgressDialog != null) {
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
            // An ack other than 1 is handed to WarningView to report. With ack 1, the payload must
            // be a DnDbIoProtocol whose own ack is 1 and whose result text is not empty.
            if (ack == 1) {// 查询正常
                if (obj instanceof DnDbIoProtocol) {

                    DnDbIoProtocol result = ((DnDbIoProtocol) obj);
                    String resultStr = result.getResult();
                    if (result.getAck() == 1 && resultStr != null && resultStr.length() > 0) {
                        ArrayList<VisitShopQueryForm> resultInfos = new ArrayList<VisitShopQueryForm>();
                        // Fills resultInfos with the parsed rows and returns the server's total
                        // row count, which is used below for last-page detection.
                        int mTotalCount = InspectCheckShopDB.getInstance().parserQueryVisitShop(resultStr, resultInfos);
                        try {
                            // Element 2 of the reply array is a string holding an array whose
                            // first object carries managerRange. A parse error leaves the previous
                            // value in place, and a missing key gives 0 through optInt.
                            JSONArray jsonArray = new JSONArray(resultStr);
                            String totalStr = jsonArray.getString(2);
                            JSONArray jarray = new JSONArray(totalStr);
                            JSONObject value = jarray.getJSONObject(0);
                            mManagerRange = value.optInt("managerRange");
                        } catch (JSONException e) {
                        }
                        if (resultInfos != null && resultInfos.size() > 0) {
                            // Detects the last page. With a total of 120 and a window ending at
                            // 150, the window is clamped to 120 and load-more is turned off. With
                            // a window ending at 100, further pages remain.
                            if (mTotalCount <= mPage.getEnd()) {
                                mPage.toEnd(mTotalCount);
                                mListView.setAutoLoadMore(false);
                                mListView.setmIsLastPage(true);
                            }
                            mListView.onLoadMoreComplete();// 加载完成或者没有数据
                            // The first page replaces the list contents, and each later page is
                            // appended to it. The rows are also stored locally under type 3.
                            if (mPage.getStart() == 1) {
                                mSearchResultArrays.clear();
                            }
                            InspectCheckShopDB.getInstance().saveInspectCheckShop(resultInfos, 3);
                            mSearchResultArrays.addAll(resultInfos);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // 没有查询到记录
                            new WarningView().toast(InpectCheckByPosActivity.this, "没有搜索到附近的门店");
                            mListView.onLoadMoreComplete();// 加载完成或者没有数据
                        }

                    } else {
                        new WarningView().toast(InpectCheckByPosActivity.this, "查询记录不存在,请重新查询!");
                    }
                } else {
                    new WarningView().toast(InpectCheckByPosActivity.this, "查询有误,请重新查询!");
                }
            } else {
                new WarningView().toast(InpectCheckByPosActivity.this,ack, null);
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions run one ahead of data indices, so position 1 maps to index 0.
            // Position 0 and positions past the data are ignored.
            mSelIndex = position - 1;
            if (mSelIndex >= 0 && mSelIndex < mSearchResultArrays.size()) {
                VisitShopQueryForm form = mSearchResultArrays.get(mSelIndex);
                // Range 3 lets the user choose between the two visit schemes in a dialog.
                // Otherwise the scheme and the fallback name follow mManagerRange directly.
                if (mManagerRange == 3) {
                    mSpinnerAdapter = new SpinnerAdapter();
                    showDialog(LIST_DIALOG);
                } else {
                    int schemeId;
                    String rightName;
                    if (mManagerRange == 1) {
                        schemeId = form.getSchemeId();
                        rightName = "终端拜访";
                    } else {
                        schemeId = form.getBjSchemeId();
                        rightName = "在线拜访";
                    }
                    displayShopInfo(mSelIndex, schemeId, rightName);
                }
            }
        }
    };

    /**
     * Draws each row from mSearchResultArrays by position. getItem returns null, so callers work
     * with indices rather than items.
     */
    private class ShopListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSearchResultArrays == null ? 0 : mSearchResultArrays.size();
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

            ViewHolder holder;
            // Inflates a row only when no recycled view is given, and caches its text views in the
            // tag for reuse.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(InpectCheckByPosActivity.this);
                convertView = inflater.inflate(R.layout.common_3_line_listview_item_image, parent, false);
                holder = new ViewHolder();
                holder.shopNameTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_1);
                holder.personNameTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_9);
                holder.displayTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_8);
                holder.addressTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_5);
                holder.distanceTxt = (TextView) convertView.findViewById(R.id.text_two_line_item_4);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int colorValue = getResources().getColor(R.drawable.list_item_texview_gray_color);
            float textSize = getResources().getDimension(R.dimen.text_size_titlebtn);
            VisitShopQueryForm form = mSearchResultArrays.get(position);
            holder.shopNameTxt.setText(form.getShopName());
            holder.addressTxt.setText(form.getShopAddress());
            holder.addressTxt.setTextColor(colorValue);
            holder.addressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Policy states 1 and 2 show the display label. The text is cleared otherwise, because
            // a recycled view would keep the previous row's label.
            if ((form.getPolicyState() == 1) || (form.getPolicyState() == 2)) {
                holder.displayTxt.setText(getResources().getString(R.string.display));
            } else
                holder.displayTxt.setText("");
            holder.displayTxt.setTextColor(getResources().getColor(R.color.red));
            holder.displayTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            String timeStr;
            String visitStr = "";

            form.getStartTime();
            // A start time longer than 15 characters counts as a visit. Its last three characters
            // are dropped, so a 19-character value shows its first 16.
            if (form.getStartTime().length() > 15) {
                timeStr = form.getStartTime().substring(0, form.getStartTime().length() - 3);
                FormGroupPerson personForm = GroupPersonDB.getInstance().getPersonById(form.getVisitPersonId());
                visitStr = visitStr + "【保健酒】 " + personForm.getName() + " 拜访时间:" + timeStr;
            }
            // The second visit line is joined with a newline only when the first line was written.
            if (form.getBjStartTime().length() > 15) {
                if (form.getStartTime().length() > 15) {
                    visitStr = visitStr + "\n";
                }
                timeStr = form.getBjStartTime().substring(0, form.getBjStartTime().length() - 3);
                FormGroupPerson personForm = GroupPersonDB.getInstance().getPersonById(form.getBjVisitPersonId());
                visitStr = visitStr + "【健康白酒】 " + personForm.getName() + " 拜访时间:" + timeStr;
            }
            holder.personNameTxt.setText(visitStr);
            holder.personNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.personNameTxt.setTextColor(colorValue);
            // Latitude and longitude both 0 mean the shop has no location. The icon and click
            // handler are removed, because recycled views may still carry them.
            if (form.getLat() == 0 && form.getLon() == 0) {
                holder.distanceTxt.setText("未定位");
                holder.distanceTxt.setCompoundDrawables(null, null, null, null);
                holder.distanceTxt.setOnClickListener(null);
            } else {
                holder.distanceTxt.setText("约" + GpsUtils.getDistanceDesc(form.getDistance()));
                // 绘制一张图片
                Drawable d = getResources().getDrawable(R.drawable.yjdh);
                // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                holder.distanceTxt.setCompoundDrawables(null, null, d, null);
                // Stores the row position on the view so the click looks up the row at click time,
                // then checks it is still in range.
                holder.distanceTxt.setTag(position);
                holder.distanceTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        if (index >= 0 && index < mSearchResultArrays.size()) {
                            VisitShopQueryForm form = mSearchResultArrays.get(index);
                            int x = form.getLon();
                            int y = form.getLat();
                            // Coordinates are stored as degrees times 3,600,000. A longitude of
                            // 419400000 becomes 116.5, and the result is passed to the route
                            // screen as text.
                            double longitude = x / 3600000.0d;
                            double latitude = y / 3600000.0d;
                            Intent intent = new Intent(InpectCheckByPosActivity.this, BDMapRoutePlanActivity.class);
                            intent.putExtra("POILon", String.valueOf(longitude));
                            intent.putExtra("POILat", String.valueOf(latitude));
                            intent.putExtra("ShopName", form.getShopName());
                            startActivity(intent);
                        }
                    }
                });
            }

            return convertView;
        }

        class ViewHolder {
            TextView shopNameTxt;
            TextView addressTxt;
            TextView distanceTxt;
            TextView displayTxt;
            TextView personNameTxt;
        }
    }

    /**
     * Records the text in onTextChanged and copies it into mKey in afterTextChanged, so mKey
     * follows the box after every edit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            mKey = temp.toString();
        }
    };

    /**
     * Shows the current address, or a placeholder when it is empty. With bToast set, a success
     * toast appears only when a position exists and its status is not 0.
     */
    private void showAddress(boolean bToast) {
        FormPosition mPosForm = Position.getCurPos();
        String address = GpsBaidu.getInstance().getPositionAddress();
        if (TextUtils.isEmpty(address)) {
            address = "未知位置，请重新获取!";
        }
        // Stays 0 when no position is available, which counts as failure below.
        int mStatus = 0;
        if (mPosForm != null) {
            mStatus = mPosForm.getStatus();
        }

        if (bToast) {
            if (mStatus == 0 || TextUtils.isEmpty(address)) {
                toast(false);
            } else {
                toast(true);
            }
        }
        mAddressTv.setText("当前地址:" + address);
    }

    private void toast(boolean bSuccess) {
        // 弹出提示
        String toast = "未知位置，请重新获取!";
        if (bSuccess) {
            toast = "定位成功!";
        }
        new WarningView().toast(InpectCheckByPosActivity.this, toast);

    }

    /**
     * Left empty because pull-to-refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Once the last page has been reached, only the footer is completed and no request is
        // sent.
        if (!mPage.getIsEnd()) {
            mPage.nextPage();
            queryVisitShopList();
            // queryVisitShopList sent nothing without a fix, so the page steps back for the next
            // load to ask for it again, and the loading footer would otherwise stay visible.
            if (mGpsStatus == 0) {
                // Subtracts one page size from both bounds. For example, 51 to 100 goes back to 1
                // to 50 with a page size of 50.
                mPage.setStart(mPage.getStart() - mPage.getPageSize());
                mPage.setEnd(mPage.getEnd() - mPage.getPageSize());
                mListView.hideLoadingView();
            }
        } else {
            mListView.onLoadMoreComplete();
        }
    }

    /**
     * Builds the chooser for LIST_DIALOG. Any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        AlertDialog alertDialog = null;
        switch (id) {
            case LIST_DIALOG:
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setAdapter(mSpinnerAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int schemeId;
                        String rightName;
                        // Row 0 is the first scheme with its fallback name "终端拜访", and row 1 is
                        // the second scheme with "在线拜访", the same mapping as the range 1 and other
                        // branches of the click handler.
                        if (which == 0) {
                            schemeId = mSearchResultArrays.get(mSelIndex).getSchemeId();
                            rightName = "终端拜访";
                        } else {
                            schemeId = mSearchResultArrays.get(mSelIndex).getBjSchemeId();
                            rightName = "在线拜访";
                        }
                        displayShopInfo(mSelIndex, schemeId, rightName);
                    }

                });
                b.setTitle("请选择要巡检的记录");
                alertDialog = b.create();
                break;
        }
        return alertDialog;
    }

    /**
     * Refuses shops whose local status is 1 or 2 (pending delete). Otherwise it looks up the visit
     * template by scheme id, falling back to a lookup by name, and opens the shop detail as a
     * check visit.
     */
    private void displayShopInfo(int position, int schemeId, String rightName) {
        VisitShopQueryForm form = mSearchResultArrays.get(position);

        int shopId = form.getShopId();
        int status = ShopDB.getInstance().getShopStatus(shopId);
        if ((status == 1)
                || (status == 2)) {
            new WarningView().toast(InpectCheckByPosActivity.this, "该门店处于删除待审核状态");
        } else {
            VisitSchemeInfo mSchemeInfo = VisitSchemeDB.getInstance().getSelfVisitModuleData(schemeId);
            if (mSchemeInfo == null) {
                mSchemeInfo = VisitSchemeDB.getInstance().getSchemeByName(rightName);
            }
            if (mSchemeInfo == null) {
                new WarningView().toast(InpectCheckByPosActivity.this, "找不到拜访模板");
            } else {
                Intent intent = new Intent();
                // The related visit id comes from whichever scheme matches. If both scheme ids are
                // equal the first wins, and if neither matches the extra is left out.
                if (schemeId == form.getSchemeId()) {
                    intent.putExtra("RelatedVisitId", form.getVisitId());
                } else if (schemeId == form.getBjSchemeId()) {
                    intent.putExtra("RelatedVisitId", form.getBjVisitId());
                }
                intent.putExtra("ShopId", shopId);
                intent.putExtra("RelatedSchemeId", schemeId);
                intent.putExtra("IsCheckVisit", 1);
                intent.putExtra("IsTempVisit", true);
                intent.putExtra("RightCode", mRightCode);
                intent.setClass(InpectCheckByPosActivity.this, ShopDetailActivity.class);
                InpectCheckByPosActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * A fixed two-row list describing the tapped shop, where row 0 is the first visit record and
     * row 1 is the second. Both rows read mSelIndex when drawn.
     */
    private class SpinnerAdapter extends BaseAdapter {
        private GroupContainer holder = null;

        @Override
        public int getCount() {
            return 2;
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

            if (convertView == null) {
                convertView = LayoutInflater.from(InpectCheckByPosActivity.this)
                        .inflate(R.layout.common_1_line_round_listview_item, parent, false);
                TextView textView = (TextView) convertView.findViewById(R.id.text_one_line_item_1);
                holder = new GroupContainer();
                holder.tv1 = textView;
                TextView textView2 = (TextView) convertView.findViewById(R.id.text_one_line_item_3);
                holder.tv2 = textView2;
                // The second text view is hidden, so each row shows a single combined text.
                holder.tv2.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (GroupContainer) convertView.getTag();
            }
            VisitShopQueryForm form = mSearchResultArrays.get(mSelIndex);
            String timeStr;
            String visitStr = "";
            FormGroupPerson personForm;
            form.getStartTime();
            if (position == 0) {
                visitStr = visitStr + "【保健酒】 ";
                // Without a start time longer than 15 characters, the row says there is no recent
                // visit instead of naming a person and time.
                if (form.getStartTime().length() > 15) {
                    timeStr = form.getStartTime().substring(0, form.getStartTime().length() - 3);
                    personForm = GroupPersonDB.getInstance().getPersonById(form.getVisitPersonId());
                    visitStr = visitStr + personForm.getName() + "\n拜访时间:" + timeStr;
                } else {
                    visitStr = visitStr + "无最近拜访记录";
                }
            } else {
                visitStr = visitStr + "【健康白酒】 ";
                if (form.getBjStartTime().length() > 15) {
                    timeStr = form.getBjStartTime().substring(0, form.getBjStartTime().length() - 3);
                    personForm = GroupPersonDB.getInstance().getPersonById(form.getBjVisitPersonId());
                    visitStr = visitStr + personForm.getName() + "\n拜访时间:" + timeStr;
                } else {
                    visitStr = visitStr + "无最近拜访记录";
                }
            }
            holder.tv1.setText(visitStr);

            return convertView;
        }

        private class GroupContainer {
            public TextView tv1;
            public TextView tv2;
        }

    }

    /**
     * Redraws the list from the rows already loaded, without sending a new query.
     */
    public void refreshData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}

/*
 * Collects order query criteria (a start date, an end date, an order state and a shop name) in a
 * sectioned list, checks the date range and sends a query through the OrderQueryProtocol
 * singleton. setListener builds the click and selection handlers, and loadData then binds them to
 * rows of mDatas, so onCreate has to call them in that order. The query button and a tap on
 * section 3 both build an UpOrderQueryProtocol, show a cancellable progress dialog and pass a
 * QueryOrderInformer. That informer opens OrderQueryResultActivity when the result list is not
 * empty. Row positions in mDatas are shared state, read by the listeners and by state save and
 * restore.
 */
package com.zenvotec.crm.ordermanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenvotec.crm.basicinfo.SystemCodeDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.views.YXDateView;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderManageActivity extends BaseActivity
{
    private String mStrStartDate = "";																// 起始日期
    private String mStrEndDate = "";																// 结束日期
    private String mStrOrderState = "";																// 订单类型
    private String mStrShopName = "";																// 门店名称
    /**
     * Display text describing the last query's criteria, sent to the result screen as the
     * StrQueryCondition extra.
     */
    private String mStrQueryCondition = "";	
    /**
     * Value of the Sort extra read in onCreate, passed on unchanged to the result screen.
     */
    private String mSortStr; 																
    private Dialog mProgressDialog;
    private DnOrderQueryInfoArray mQueryOrderResult;
                                                        
    private String[] mOrderState;
    /**
     * Index of the selected spinner entry, sent as the state value of the query; it stays 0 until
     * onItemSelected runs.
     */
    private int mOrderStatePos;
	/**
	 * Replaced by the server's result list after each successful query.
	 */
	private List<DnOrderQueryProtocol> mQueryList = new ArrayList<DnOrderQueryProtocol>();
	private UpOrderQueryProtocol mUpOrderQueryProtocol;

    private View.OnClickListener mStartDateListener;
    private View.OnClickListener mEndDateListener;
    private AdapterView.OnItemSelectedListener mOrderStateSelect;
    private View.OnClickListener mQueryButtonListener;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters: each label's position is the state code sent via mOrderStatePos, with the
        // total label at position 0, so reordering these entries changes which state is requested.
        mOrderState = 
        		new String[]{getResources().getString(R.string.ordermanage_ordermanageactivity_total),
        getResources().getString(R.string.ordermanage_ordermanageactivity_not_delivery),
        getResources().getString(R.string.ordermanage_ordermanageactivity_had_delivery)
        ,getResources().getString(R.string.ordermanage_orderqueryresultactivity_had_cancel),
        getResources().getString(R.string.ordermanage_orderqueryresultactivity_deliverying),
        getResources().getString(R.string.ordermanage_orderqueryresultactivity_returned)
        };
        // A missing Start extra falls back to GpsUtils.getDate() and a missing ShopName to an
        // empty string, while the end date always starts as GpsUtils.getDate() whatever the caller
        // sends.
        mSortStr =this.getIntent().getStringExtra("Sort");
        mStrShopName	= getIntent().getStringExtra("ShopName");
        mStrStartDate	= getIntent().getStringExtra("Start");
        mStrEndDate = GpsUtils.getDate();

        if(mStrStartDate == null)
        {
        	mStrStartDate = GpsUtils.getDate();
        }
        if(mStrShopName == null)
        {
        	mStrShopName = "";
        }
        
        initLayoutAndTitle(R.string.ordermanage_ordermanageactivity_ordermanage,
                0, new View.OnClickListener() {

                    public void onClick(View v)
                    {
                        finish();
                    }
                }, null);
        // Must run before initInsideButton and loadData, which store the listener fields; called
        // after them, they would store null listeners.
        setListener();
        
        this.initInsideButton(0, null, R.string.query,
                mQueryButtonListener, 0, null);

        // The "have order" button only gets a listener when the user holds the ordering right
        this.initBottomButton(0, null, R.string.sales_return,
                new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        // The renturn extra is read under the same key by OrderManageShopQueryTabActivity,
		        // which forwards it to both of its embedded tabs.
		        intent.setClass(OrderManageActivity.this,
		                OrderManageShopQueryTabActivity.class);
		        intent.putExtra("renturn", true);
				startActivity(intent);
			}
        	
        }, R.string.ordermanage_ordermanageactivity_have_order,
                PrefsSys.getRight().contains("M_DDGL_XD") ? new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	            intent.setClass(OrderManageActivity.this,
	                    OrderManageShopQueryTabActivity.class);
	    		startActivity(intent);
			}
        } : null, 0, null, 0, null);
        
        // 填充Adapter的数据
        loadData();
        // mDatas is filled by loadData just above, before this activity becomes the scroll view's
        // data source.
        mScrollView.setDataSource(this);
        mScrollView.setDelegate(this);
    }

    /**
     * Builds three groups in fixed order: group 0 holds the start and end date rows, group 1 the
     * order-state spinner and group 2 the shop-name edit row. Other methods address rows as
     * mDatas.get(group).get(row), so inserting or reordering groups breaks them.
     */
    private void loadData()
    {
        List<BaseData> itemListGroup0 = new LinkedList<BaseData>();
        BaseData items0 = new BaseData(
                getResources().getString(R.string.start_date), mStrStartDate,
                getResources().getString(R.string.please_select),
                R.drawable.imageview_arrow, R.layout.base_text_image_item,
                mStartDateListener);
        itemListGroup0.add(items0);
        BaseData items1 = new BaseData(
                getResources().getString(R.string.end_date), mStrEndDate,
                getResources().getString(R.string.please_select),
                R.drawable.imageview_arrow, R.layout.base_text_image_item,
                mEndDateListener);
        itemListGroup0.add(items1);

        List<BaseData> itemListGroup1 = new LinkedList<BaseData>();
        // The spinner row is given the mOrderState labels and starts at index 0.
        BaseData items2 = new BaseData(
                getResources().getString(R.string.ordermanage_ordermanageactivity_orderstate),
                getResources().getString(R.string.please_select),
                R.drawable.imageview_arrow, R.layout.base_spinner_item,
                mOrderStateSelect, mOrderState, 0);
        itemListGroup1.add(items2);
		
        
        List<BaseData> itemListGroup2 = new LinkedList<BaseData>();
        // The label is the shop tag from SystemCodeDB followed by the shop-name string, and the
        // row's content starts as mStrShopName.
        BaseData items3 = new BaseData(
        		SystemCodeDB.getInstance().getShopTag() + getResources().getString(R.string.ordermanage_ordermanageactivity_shop_name),
                mStrShopName,
                getResources().getString(R.string.please_input),
                0, R.layout.base_edittext_item,1,20);
        itemListGroup2.add(items3);
        
        mDatas.add(itemListGroup0);
        mDatas.add(itemListGroup1);
        mDatas.add(itemListGroup2);
    }

    private void setListener()
    {
        // Both date listeners parse the current date string and open a YXDateView at that date. On
        // change they write a zero-padded year-month-day string back into the field and into the
        // row, then refresh section 0.
        mStartDateListener = new View.OnClickListener()
        {

            private int year;
            private int month;
            private int day;

            public void onClick(View v)
            {
                // getDateBytes yields year, month and day in that order. The month is lowered by
                // one before it is handed to the picker, while onDateChange formats the month it
                // receives unchanged.
                int[] date = GpsUtils.getDateBytes(mStrStartDate);
                year = date[0];
                month = date[1] - 1;
                day = date[2];
                new YXDateView(OrderManageActivity.this, new YXDateView.DateListener()
                {

                    public void onDateChange(int year, int month, int day)
                    {
                        // The 00 pattern pads to two digits, so month 3 and day 9 become 03 and
                        // 09; the fixed width keeps string comparison of dates in step with
                        // calendar order.
                        DecimalFormat df = new DecimalFormat("00");
                        StringBuffer strBuf = new StringBuffer();
                        strBuf.append(year);
                        strBuf.append("-");
                        strBuf.append(df.format(month));
                        strBuf.append("-");
                        strBuf.append(df.format(day));
                        mStrStartDate = strBuf.toString();
                        mDatas.get(0).get(0).mContent = mStrStartDate;
                        // Clearing the hint lets the row show the chosen date instead of the
                        // placeholder.
                        mDatas.get(0).get(0).mHint = null;
                        mScrollView.refreshListView(0);

                    }
                }, year, month, day);
            }
        };

        mEndDateListener = new View.OnClickListener()
        {

            private int year;
            private int month;
            private int day;

            public void onClick(View v)
            {
                int[] date = GpsUtils.getDateBytes(mStrEndDate);
                year = date[0];
                month = date[1] - 1;
                day = date[2];
                new YXDateView(OrderManageActivity.this, new YXDateView.DateListener()
                {

                    public void onDateChange(int year, int month, int day)
                    {
                        DecimalFormat df = new DecimalFormat("00");
                        StringBuffer strBuf = new StringBuffer();
                        strBuf.append(year);
                        strBuf.append("-");
                        strBuf.append(df.format(month));
                        strBuf.append("-");
                        strBuf.append(df.format(day));

                        mStrEndDate = strBuf.toString();
                        // This is a lexical comparison of equal-length padded strings, where -03-
                        // sorts before -11- just as in the calendar. A negative result therefore
                        // means the end date is earlier than the start date.
                        if(mStrEndDate.compareTo(mStrStartDate) < 0)
                        {
                            new WarningView()
                                    .toast(
                                            OrderManageActivity.this,
                                            getResources()
                                                    .getString(
                                                            R.string.declare_please_input_date_err_interval));
                            // An empty end date makes the query button refuse to run until a valid
                            // end date is picked.
                            mStrEndDate = "";
                            mDatas.get(0).get(1).mHint = "请选择";

                        }
                        else
                        {
                            mDatas.get(0).get(1).mHint = null;
                        }
                        mDatas.get(0).get(1).mContent = mStrEndDate;
                        mScrollView.refreshListView(0);
                    }
                }, year, month, day);

            }
        };

        mOrderStateSelect = new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Keeps both the label, which goes into the condition text, and the index, which
                // is sent as the state.
                mStrOrderState = mOrderState[position];
                mOrderStatePos = position;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        };

        mQueryButtonListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Checks run in order: an empty end date first, then the date order via GpsUtils.
                // The query is sent only when both pass.
                if (TextUtils.isEmpty(mStrEndDate))
                {
                    new WarningView()
                            .toast(
                                    OrderManageActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.declare_please_input_end_date_interval));
                } else if (!GpsUtils.isStartDateBeforeEndDate(mStrStartDate,
                        mStrEndDate))
                {
                    new WarningView()
                            .toast(
                                    OrderManageActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.declare_please_modify_time_interval));
                } else
                {
                    // The condition text combines the date range and the selected state label for
                    // display on the result screen.
                    mStrQueryCondition = "查询" + " “" + mStrStartDate + " - "
                            + mStrEndDate + "”" + " “" + mStrOrderState + "订单”"
                            + " 结果";
                    
                    mProgressDialog = ProgressDialog
                    .show(
                            OrderManageActivity.this,
                            getResources().getString(R.string.please_wait),
                            getResources().getString(R.string.querying));
                    // Cancelling the dialog, for example with back, stops the running query on the
                    // singleton.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setOnCancelListener(
                            new DialogInterface.OnCancelListener()
                            {
                                public void onCancel(DialogInterface dialog)
                                {
                                    OrderQueryProtocol.getInstance().stopOrderQuery();
                                }
                            });

                    
                    mUpOrderQueryProtocol = new UpOrderQueryProtocol();
    				
    				mUpOrderQueryProtocol.setBeginDate(mStrStartDate);
    				mUpOrderQueryProtocol.setEndDate(mStrEndDate);
    				// The shop is taken from the edit row's content rather than mStrShopName, so
    				// it reflects what the row holds now.
    				mUpOrderQueryProtocol.setShop(mDatas.get(2).get(0).mContent);
    				mUpOrderQueryProtocol.setState(mOrderStatePos);
    				
                   				
    				OrderQueryProtocol.getInstance().startOrderQuery(mUpOrderQueryProtocol, new QueryOrderInformer());
                }
            }

        };

    }

    @Override
    public void didSelectRowAtIndexPath(YXIndexPath indexPath)
    {
        super.didSelectRowAtIndexPath(indexPath);

        // Section 3 repeats the query button's flow, but it checks only the date order, not an
        // empty end date.
        if (indexPath.getSection() == 3)
        {

            if (!GpsUtils.isStartDateBeforeEndDate(mStrStartDate, mStrEndDate))
            {
                new WarningView()
                        .toast(
                                OrderManageActivity.this,
                                getResources()
                                        .getString(
                                                R.string.declare_please_modify_time_interval));
            } else
            {
                mStrQueryCondition = "查询" + " “" + mStrStartDate + " - "
                        + mStrEndDate + "”" + " “" + mStrOrderState + "订单”"
                        + " 结果";
                mProgressDialog = ProgressDialog
                        .show(
                                OrderManageActivity.this,
                                getResources().getString(R.string.please_wait),
                                getResources().getString(R.string.querying));
				mProgressDialog.setCancelable(true);
				mProgressDialog.setOnCancelListener(
						new DialogInterface.OnCancelListener()
						{
							public void onCancel(DialogInterface dialog)
							{
								OrderQueryProtocol.getInstance().stopOrderQuery();
							}
						});
				
				mUpOrderQueryProtocol = new UpOrderQueryProtocol();
				mUpOrderQueryProtocol.setBeginDate(mStrStartDate);
				mUpOrderQueryProtocol.setEndDate(mStrEndDate);
				mUpOrderQueryProtocol.setShop(mDatas.get(2).get(0).mContent);
				mUpOrderQueryProtocol.setState(mOrderStatePos);
				
				OrderQueryProtocol.getInstance().startOrderQuery(mUpOrderQueryProtocol,
						new QueryOrderInformer());
               
            }
        }
    }	

    /**
     * Receives the query outcome: ret 1 means success, with data holding the result array, and any
     * other code is handed to WarningView for display.
     */
    private class QueryOrderInformer implements Informer
	{
		public void informer(int ret, AppType data) throws IOException 
		{
			
			// cancel, unlike dismiss, also runs the OnCancelListener set when the query started,
			// so stopOrderQuery is called here as well.
			mProgressDialog.cancel();
			if (ret == 1)
			{				
				mQueryOrderResult = (DnOrderQueryInfoArray)data;
				if(null != mQueryOrderResult)
				{		
					mQueryList = mQueryOrderResult.getQueryOrderResultList();
					// An empty list only shows a toast; the result screen opens only when at least
					// one order came back.
					if(0 == mQueryList.size())
					{
						Toast.makeText(OrderManageActivity.this,getResources().getString(R.string.ordermanage_ordermanageactivity_has_no_orderstate),0).show();
					}
					else
					{
				    	Intent intent = new Intent();
				    	intent.putExtra("Sort",mSortStr); 
				    	intent.putExtra("StrQueryCondition",mStrQueryCondition);
				        // The cast succeeds only if the list's runtime type implements
				        // Serializable.
				        intent.putExtra("OrderQueryResult", (Serializable) mQueryList);
		    	        intent.setClass(OrderManageActivity.this,OrderQueryResultActivity.class);
		        		startActivity(intent);
					}
				}
				else if(null == mQueryOrderResult)
                {
                    new WarningView()
                            .toast(OrderManageActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.ordermanage_ordermanageactivity_query_fail));
                }
			}
			else
			{
				new WarningView().toast(OrderManageActivity.this, ret, null);
			}			
		}		
	}

    @Override
    protected void onDestroy()
    {
    	
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
    	
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The shop name is saved from the edit row's content, so typed text survives recreation.
        outState.putString("mStrStartDate", mStrStartDate);
        outState.putString("mStrEndDate", mStrEndDate);
        outState.putString("mStrOrderState", mStrOrderState);
        outState.putString("mStrShopName", mDatas.get(2).get(0).mContent);
        outState.putString("mStrQueryCondition", mStrQueryCondition);
        outState.putInt("mOrderStatePos", mOrderStatePos);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate has rebuilt mDatas, so the saved values overwrite the default
        // contents of the rows.
        mStrStartDate = savedInstanceState.getString("mStrStartDate");
        mDatas.get(0).get(0).mContent = mStrStartDate;

        mStrEndDate = savedInstanceState.getString("mStrEndDate");
        mDatas.get(0).get(1).mContent = mStrEndDate;

        mStrOrderState = savedInstanceState.getString("mStrOrderState");

        mStrShopName = savedInstanceState.getString("mStrShopName");
        mDatas.get(2).get(0).mContent = mStrShopName;

        mStrQueryCondition = savedInstanceState
                .getString("mStrQueryCondition");
        mOrderStatePos = savedInstanceState.getInt("mOrderStatePos");
        mDatas.get(1).get(0).mMaxnum = mOrderStatePos;

    }

}

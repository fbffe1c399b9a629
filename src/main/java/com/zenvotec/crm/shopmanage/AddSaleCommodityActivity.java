/*
 * Shows a shop's sales commodities in the expandable two-level list inherited from
 * TwoListSelectedCommodityActivity, either editable during shop entry or read-only in shop detail.
 * onCreate settles the mode flags from the intent before calling super.onCreate. When modifying,
 * it loads the selected commodity ids from the local shop record and falls back to a server query
 * when that record or its list is missing. The query reply is joined into a JSON array, and the
 * list is rebuilt through the parent's getFirstSortName, readCommdityInfoFromDB, filterFirstID and
 * filterData calls. readSelfCommodityInfoFromDB supplies rows only in read-only modify mode.
 */
package com.zenvotec.crm.shopmanage;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotec.crm.basicinfo.AreaCommodityDB;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.declareaffair.DnArrayAck;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.bean.ShopDetailBean;
import com.zenvotec.crm.visit.protocol.UpShopDetailSalesCommodityQueryProtocol;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @功能描述：新增门店：新增销售商品
*/
public class AddSaleCommodityActivity extends TwoListSelectedCommodityActivity
{
	/**
	 * mIsModify means an existing shop is shown; mIsCanModify false makes the list read-only.
	 */
	protected boolean mIsModify;
	protected boolean mIsCanModify = true;
	private int mShopId;
	private boolean	mIsShopDetail	= false;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		mIsModify = getIntent().getBooleanExtra("IsModify", false);
		mIsShopDetail = getIntent().getBooleanExtra( "IsShopDetail", false);
		
		// Shop-detail mode always forces read-only modify mode.
		if( mIsShopDetail )
		{
			mIsCanModify = false;
			mIsModify = true;
		}
		
		if ( mIsModify )
		{
			mShopId = getIntent().getIntExtra( "ShopId", 0);
			// Looks up the locally stored shop; ShopId defaults to 0 when absent.
			FormShop mFormshopItem = ShopDB.getInstance().getShopDetailInfo(mShopId);
			String saleCommodify = mFormshopItem != null ? mFormshopItem.getSaleCommodity() : null;
			if( mFormshopItem != null )
			{
				if (saleCommodify != null && saleCommodify.length() > 0 ) 
				{
					try
					{
						mSelectCommodityIdArray = new JSONArray( saleCommodify );
					} catch ( JSONException e )
					{
						e.printStackTrace();
					}
				} else 
				{
					// The query answers later through QueryShopDetailSaleCommdityInformer, which
					// then rebuilds the list.
					queryShopDetailSaleCommodity();
				}
			} else
			{
				queryShopDetailSaleCommodity();
			}
			
			// The IsCanModify extra can change the flag, so shop-detail mode is forced again right
			// after to keep that view read-only.
			mIsCanModify = getIntent().getBooleanExtra("IsCanModify", true);
			if( mIsShopDetail )
			{
				mIsCanModify = false;
				mIsModify = true;
			}
		}
		super.onCreate( savedInstanceState );
		if( !mIsShopDetail )
		{
			// The filter type is set only outside shop-detail mode.
			setFilterType(9);
		}
		initCtrl();
		// The adapter is created after super.onCreate, and the first group is expanded only when
		// one exists.
		mExpandAdapter = new expandableListAdapter();
		mExpandList.setAdapter( mExpandAdapter);
		if( mFirstID != null && mFirstID.size() > 0 )
		{
			mExpandList.expandGroup( 0 ); // 展开第0个工具集合
		}
	}
	/**
	 * 初始化布局
	 * */
	private void initCtrl()
	{
		if( mIsShopDetail )
		{
			findViewById( R.id.relativelayout_title).setVisibility( View.VISIBLE );
			((TextView)findViewById( R.id.text_commontitle )).setText(R.string.shopmanage_addshopgroup_sales);
			Button btnLeft = (Button) findViewById( R.id.button_common_left );
			btnLeft.setOnClickListener( new YXOnClickListener() {
				
				@Override
				public void onNewClick(View v)
				{
					finish();
				}
			});
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * @功能描述：初始化ExpandableListView中商品的父节点
	 */
	@Override
	public void getSelfFirstSortName()
	{   
		
		
	}
	/**
	 * @功能描述：初始化ExpandableListView中商品的子节点
	 */
	@Override
	public List<ContentValues> readSelfCommodityInfoFromDB()
	{
		List<ContentValues> commdityList = null;
		// Only read-only modify mode returns rows here; every other mode returns null.
		if ( mIsModify&& !mIsCanModify )
		{
			commdityList = CommodityDB.getInstance().setSaleCommodity( mSelectCommodityIdArray , mIsNotSelfDefine);
			//查询主打商品，把最前面的放到程序中的最上面
			ArrayList<Integer> arrayListId = new ArrayList<Integer>();
			AreaCommodityDB.getInstance().getPrimaryCommodityList(arrayListId);
			int number = 0;
			// Walks from the end toward the count of primaries already moved. A primary item is
			// moved to the front and number grows, while i++ cancels the loop's i-- so the shifted
			// item now at index i is examined too. E.g. [A,P,B] with P primary: B is skipped, P
			// moves to give [P,A,B], A is skipped, then the loop stops at index 0 because number
			// is 1. Several primaries keep their original relative order.
			for ( int i = commdityList.size() - 1 ; i >= number; i-- )
			{
				final int tempId = commdityList.get( i ).getAsInteger( "id" );
				if( arrayListId.contains( tempId ))
				{
					ContentValues mCommodityCombox = commdityList.get( i );
					commdityList.remove( i );
					commdityList.add( 0, mCommodityCombox );
					number++;
					i++;
				}
				
			}
		}
		return commdityList;
	}
	
	/**
	 * Tells the parent whether selections may be changed.
	 */
	@Override
	protected boolean getIsCanModify()
	{
		return mIsCanModify;
	}
	/**
	 * 查询门店销售商品
	 */
	private void queryShopDetailSaleCommodity()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put( "shopId", mShopId );
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}
		UpShopDetailSalesCommodityQueryProtocol.getInstance().startUpShopDetailSalesCommodityQuery( jsonObj, new QueryShopDetailSaleCommdityInformer() );
	}
	
	//门店销售商品查询结果
	protected class QueryShopDetailSaleCommdityInformer implements Informer
	{
		@Override
		public void informer( int nType, AppType dnObject ) throws IOException
		{
			// Only nType 1 is handled; other replies leave the list as it is.
			if ( nType == 1 )
			{
				DnArrayAck<ShopDetailBean> arrayAck = ( DnArrayAck<ShopDetailBean> )dnObject;
				if( arrayAck  != null )
				{
					ArrayList<ShopDetailBean> shopDetail = arrayAck.getData();
					if( shopDetail != null && shopDetail.size() > 0 )
					{
						// Joins each bean's saleCommodity text with commas inside brackets; e.g.
						// beans giving "3" and "5" produce "[3,5]". Null beans are skipped.
						StringBuffer arrayStrBuffer = new StringBuffer();
						arrayStrBuffer.append( "[");
						int i = 0;
						for( ShopDetailBean bean : shopDetail )
						{
							if( bean != null )
							{
							    if ( i == shopDetail.size()-1 )
							    {
							    	arrayStrBuffer.append( bean.getSaleCommodity() );
							    }
							    else
							    {
							    	arrayStrBuffer.append( bean.getSaleCommodity()).append( ",");
							    }
							}
							i++;
						}
						arrayStrBuffer.append( "]");
						try
						{
							mSelectCommodityIdArray = new JSONArray( arrayStrBuffer.toString() );
						}
						catch ( JSONException e )
						{
							e.printStackTrace();
						}
						// The groups are cleared first so that the rebuild in the parent's order
						// does not append duplicates.
						mFirstNames.clear();
						mFirstID.clear();
						getFirstSortName();
						readCommdityInfoFromDB();
						filterFirstID();	// 筛选数据，把已选的筛选出来
						filterData();
						mExpandAdapter.notifyDataSetChanged();
						if( mFirstID != null && mFirstID.size() > 0 )
						{
							// Re-expands the first group after the rebuild, as onCreate does.
							mExpandList.expandGroup( 0 ); // 展开第0个工具集合
						}
					}
				}
			}
		}
	}
}

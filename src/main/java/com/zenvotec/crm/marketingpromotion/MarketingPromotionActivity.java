/*
 * Shows a three-row menu of marketing promotion screens and opens the matching activity when a row
 * is tapped, with a title-bar button that leads to historical data. Its static helpers move order
 * data between the local SQLite tables and flat strings. getEnterpriseOrderDetail flattens rows of
 * table_work_adviceorder into a semicolon-and-comma string, and restoreOrder and restoreGift parse
 * such strings back into rows through AdviceOrderDB. Other helpers read or write the delivery
 * mode, the delivery firm id and the remark in the visit-other store, keyed by the type number.
 * The rest join, split or relink photo upload ids, and all the static queries share one database
 * handle opened when the class loads.
 */
package com.zenvotec.crm.marketingpromotion;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.BaseActivity;
import com.zenvotec.crm.views.BaseData;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.crm.visit.AdviceOrderDB;
import com.zenvotec.crm.visit.VisitOtherDB;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.db.Database;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/*
 * 营销推广界面：团购直销，宴席推广，深度培育
 */
public class MarketingPromotionActivity extends BaseActivity
{
    /**
     * Opened once when the class is first loaded and shared by the static query helpers below;
     * nothing in this class closes it.
     */
    private static SQLiteDatabase mSQLiteDatabase = Database.getInstance().openSQLiteDatabase();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {      	
    	super.onCreate(savedInstanceState);
        initView();
    }
    
    //初始化界面
    private void initView()
    {
    	
         // The two listener fields are instance field initializers, so they already exist when
         // onCreate reaches this call.
         initLayoutAndTitle("营销推广", "历史数据", returnListener,historicalDataListener);
    	
    	loadData();
    }
    
    private void loadData()
    {
    	// Cleared first so that a repeated call does not append the three sections a second time.
    	mDatas.clear();
 
    	//团购直销
    	LinkedList<BaseData> buyDirectList = new LinkedList<BaseData>();
    	// Each section holds a single-row list, and its position in mDatas is the section index
    	// that didSelectRowAtIndexPath switches on.
    	buyDirectList.add( new BaseData("团购直销", "", 0, R.layout.base_text_middle_item));
    	mDatas.add(buyDirectList);  
    	//宴席推广   
    	LinkedList<BaseData> banquetList = new LinkedList<BaseData>();
    	banquetList.add(new BaseData("宴席推广", "", 0, R.layout.base_text_middle_item));
    	mDatas.add(banquetList);
    	//深度培育
    	LinkedList<BaseData> deepCultivationList = new LinkedList<BaseData>();
    	deepCultivationList.add(new BaseData("深度培育", "", 0, R.layout.base_text_middle_item));
    	mDatas.add(deepCultivationList);
    	
    	// Hooked up last, once mDatas holds all three sections.
    	mScrollView.setDataSource(this);
        mScrollView.setDelegate(this);
    }
    
    /**
	* 返回按键单击事件监听
	*/
	private YXOnClickListener returnListener = new YXOnClickListener()
	{
	@Override
	public void onNewClick(View v)
	{
		finish();
	}
	};
	
	 //点击事件监听
    @Override
    public void didSelectRowAtIndexPath(YXIndexPath indexPath)
    {
    	Intent intent;

    	// Only the section is checked because each section has exactly one row; cases 0, 1 and 2
    	// follow the order in which loadData adds the lists, so reordering one means reordering
    	// the other.
    	switch(indexPath.getSection())
    	{
	    	case 0:
	    		//团购直销
	    		intent = new Intent(this, BuyDirectActivity.class);
				startActivity(intent);
	    		break;
	    	case 1:
	    		//宴席推广
	    		intent = new Intent(this, BanquetPromotionActivity.class);
				startActivity(intent);
	    		break;
	    	case 2:
	    		//深度培育
	    		intent = new Intent(this, DeepCultivationActivity.class);
				startActivity(intent);	
	    		break;
	    	default:
	    		break; 		
	    		
    	}
    	
    }
    
 // 历史数据按键单击事件监听
 	private YXOnClickListener historicalDataListener = new YXOnClickListener()
 	{
 		@Override
 		public void onNewClick(View v)
 		{
 			// 进入历史数据界面
 			    Intent intent = new Intent(MarketingPromotionActivity.this,
 			    		HistoricalDataActivity.class);
 				startActivity(intent);
 		   
 		}
 	};
 	
 	
	/**
	 * Reads the stored delivery mode for this type and converts it with GpsUtils.strToInt; an
	 * empty or missing value leaves the result at 0, which restoreDeliverMode treats as nothing to
	 * store.
	 */
	public static int getDeliverModeByType(int type)
	{
		String value;
		int deliverMode = 0;
		value = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(type),VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(),null);// 从数据库获取送货方式
		if (!TextUtils.isEmpty(value))
			deliverMode = GpsUtils.strToInt(value);
		return deliverMode;
	}
	
	/**
	 * Same lookup as getDeliverModeByType but for the DELIVER_NAME entry, giving the delivery firm
	 * id, or 0 when none is stored.
	 */
	public static int getDeliverIdByType(int type)
	{
		String fanValue;
		int deliverId = 0;
		fanValue = VisitOtherDB.getInstance().getOtherSingleContent(String.valueOf(type),VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(),null);// 从数据库获取送货厂家	
		if (!TextUtils.isEmpty(fanValue))
			deliverId = GpsUtils.strToInt(fanValue);
		return deliverId;
	}
	
	/**
	 * 拼装某次拜访下企业购进和企业赠送的订单详细信息
	 * @param type 
	 * @param commodityType 订单类型
	 * @return
	 */
	public static String getEnterpriseOrderDetail(int type,int commodityType)
	{
		// Distinct query for every row matching both the type and the commodity type;
		// commodityType 0 produces entries that carry prices and 2 produces entries with
		// quantities only.
		Cursor cur = mSQLiteDatabase.query(true, "table_work_adviceorder", null,
				"type=? and commoditytype=?", new String[] { Integer.toString(type),Integer.toString(commodityType)}, null, null, null, null);
		String detail = "";
		if(cur!=null&&(cur.getCount()>0))
		{
			cur.moveToFirst();
			StringBuffer sBuffer = new StringBuffer();
			// Each row becomes one entry. For commodityType 0, a row with commodityid 12, bignum
			// "3", smallnum "0", bigprice "50" and smallprice "5" gives "12,3,0,50,5;", and for
			// commodityType 2 the same row gives "12,3,0;". These five- and three-field shapes are
			// what restoreOrder and restoreGift require.
			do
			{
				sBuffer.append(cur.getInt(cur.getColumnIndex("commodityid")));
				sBuffer.append(",");
				sBuffer.append(cur.getString(cur.getColumnIndex("bignum")));
				sBuffer.append(",");
				sBuffer.append(cur.getString(cur.getColumnIndex("smallnum")));
				if(commodityType==0)
				{
					sBuffer.append(",");
					sBuffer.append(cur.getString(cur.getColumnIndex("bigprice")));
					sBuffer.append(",");
					sBuffer.append(cur.getString(cur.getColumnIndex("smallprice")));
					sBuffer.append(";");
				}
				else if(commodityType==2)
				{
					sBuffer.append(";");
				}
			}while(cur.moveToNext());
			// With no matching rows or a null cursor, detail stays the empty string, and the
			// restore methods return early on that.
			detail = sBuffer.toString();
		}
		if(cur!=null)
		{
			cur.close();
			cur =null;
		}
		return detail;
	}
	
	//判断该类型下是否存在订单
		public static boolean isHasOrder(int type)
		{
			// True when at least one row of table_work_adviceorder has this type; the cursor is
			// closed on both branches.
			boolean isHas = true;
			Cursor cur = mSQLiteDatabase.query(true, "table_work_adviceorder", null,
					"type=?", new String[] { String.valueOf(type)}, null, null, null, null);
			if(cur!=null&&(cur.getCount()>0))
			{
				cur.close();
				cur= null;
			}
			else
			{
				isHas = false;
				if (cur != null)
				{
					cur.close();
				}
			}
			return isHas;
		}
		
		//补充企业购进数据
		public static void restoreOrder(int type, String detail)
		{
			if (TextUtils.isEmpty(detail))
			{
				return;
			}
			// Entries are split on ';' and then on ','. Any entry without exactly five fields is
			// skipped, and the fields are read in the order commodity id, big quantity, small
			// quantity, big price, small price.
			String[] CommodityArr = GpsUtils.yxStringSplit(detail, ';');
			for (int i = 0; i < CommodityArr.length; i++)
			{
				if (TextUtils.isEmpty(CommodityArr[i]))
				{
					continue;
				}
				String[] infoArr = GpsUtils.yxStringSplit(CommodityArr[i], ',');
				if (infoArr.length != 5)
				{
					continue;
				}
				String bigNum = infoArr[1];
				String smallNum = infoArr[2];
				String bigPrice = infoArr[3];
				String smallPrice = infoArr[4];
				ContentValues cv = new ContentValues();
				cv.put("commodityid", infoArr[0]);
				// Restored rows are not tied to a shop or a visit: shopid is 0 and visitid is
				// empty.
				cv.put("shopid", 0);
				cv.put("visitid", "");
				cv.put("bigprice", bigPrice == null ? "" : bigPrice);
				cv.put("smallprice", smallPrice == null ? "" : smallPrice);
				int coverType = 0 ;
				int selNum = 0 ;
				// With coverType and selNum both 0, hasCover is false, so an entry is skipped
				// whenever both quantities parse to 0, for example "12,0,0,50,5".
				boolean numIsNullOrZero = GpsUtils.strToInt(bigNum) == 0
						&& GpsUtils.strToInt(smallNum) == 0;
				boolean hasCover = selNum != 0 || coverType != 0;
				if (numIsNullOrZero && !hasCover)
				{
					continue;
				}
				cv.put("bignum", bigNum == null ? "" : bigNum);
				cv.put("smallnum", smallNum == null ? "" : smallNum);
				cv.put("covertype", coverType);
				cv.put("manager_check", "");
				// Saved with commodity type 0, the purchase kind that getEnterpriseOrderDetail
				// builds with prices.
				AdviceOrderDB.getInstance().saveMarketingOrderData(cv, 0, type);
			}
		}
		
		//补充赠送数据
		public static void restoreGift(int type, String gift)
		{
			if (TextUtils.isEmpty(gift))
			{
				return;
			}
			String[] giftArr = GpsUtils.yxStringSplit(gift, ';');
			for (int i = 0; i < giftArr.length; i++)
			{
				if (TextUtils.isEmpty(giftArr[i]))
				{
					continue;
				}
				String[] infoArr = GpsUtils.yxStringSplit(giftArr[i], ',');
				// Gift entries need exactly three fields: commodity id, big quantity and small
				// quantity; both prices are written as empty strings.
				if (infoArr.length != 3)
				{
					continue;
				}
				String bigPrice = "";
				String smallPrice = "";
				String giftBigNum = infoArr[1];
				String giftSmallNum = infoArr[2];
				ContentValues cv = new ContentValues();
				cv.put("commodityid", infoArr[0]);
				cv.put("shopid", 0);
				cv.put("visitid", "");
				cv.put("bigprice", bigPrice == null ? "" : bigPrice);
				cv.put("smallprice", smallPrice == null ? "" : smallPrice);
				// An entry whose two quantities both parse to 0, such as "12,0,0", is dropped
				// before saving.
				if (GpsUtils.strToInt(giftBigNum) == 0
						&& GpsUtils.strToInt(giftSmallNum) == 0)
				{
					continue;
				}
				cv.put("giftbignum", giftBigNum == null ? "" : giftBigNum);
				cv.put("giftsmallnum", giftSmallNum == null ? "" : giftSmallNum);
				// Saved with commodity type 2, the gift kind.
				AdviceOrderDB.getInstance().saveMarketingOrderData(cv, 2, type);
			}
		}
	
		//补充备注数据
		public static void restoreRemark(int type, String remark)
		{
			if (TextUtils.isEmpty(remark))
			{
				return;
			}
			ContentValues cv = new ContentValues();
			cv.put("content", remark);
			cv.put("stepid", 0);
			// The type number is stored in visitid, and the row is keyed by stepid 0 plus that
			// visitid, so a second call for the same type updates the existing row rather than
			// adding another.
			cv.put("visitid", String.valueOf(type));
			cv.put("type", VisitOtherDB.VisitOtherType.ORDERREMARK.ordinal());
			if (DBUtils.getInstance().isExistbyIdAndStr("table_work_visitother", "stepid", 0, "visitid", String.valueOf(type)))
			{
				DBUtils.getInstance().updateTable("table_work_visitother", cv, "stepid", 0, "visitid", String.valueOf(type));
			} else
			{
				DBUtils.getInstance().AddData(cv, "table_work_visitother");
			}
		}
		
		//设置送货方式
		public static void restoreDeliverMode(int type, int deliverMode)
		{
			// A mode of 0 counts as unset and is not written, so any value already stored is left
			// as it is.
			if (deliverMode != 0)
			{
				VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(type), VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(), String.valueOf(deliverMode), 0, null);// 设置信息到数据库
			}
		}
		
		//送货厂家
		public static void restoreDeliverId(int type, int deliverId)
		{
			// As with the mode, an id of 0 is not written.
			if (deliverId != 0)
			{
				VisitOtherDB.getInstance().setOtherSingleContent(String.valueOf(type), VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(), String.valueOf(deliverId), 0, null);// 设置信息到数据库
			}
		}
		//提交前，拼装照片ID
		public static String getPhotoStrByPhotoArr(ArrayList<String> photoList)
		{
			String photoStr = "";
			// Joins the ids with ';' and no trailing separator, so ["a","b","c"] gives "a;b;c"; a
			// null or empty list gives "".
			if (photoList != null && photoList.size() > 0)
			{
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < photoList.size(); i++)
				{
					sb.append(photoList.get(i));
					if(i != photoList.size()-1)
						sb.append(";");
				}
				photoStr = sb.toString();
			}
			return photoStr;
		}
		//编辑拜访，需要拆分照片ID
		public static ArrayList<String> getPhotoArrByPhotoStr(String photoStr)
		{
			ArrayList<String> photoList = new ArrayList<String>();
			// Reverses getPhotoStrByPhotoArr by splitting on ';'; a null or empty string gives an
			// empty list rather than null.
			if (!TextUtils.isEmpty(photoStr))
			{
				String[] photoArr = GpsUtils.yxStringSplit(photoStr, ';');
				if (photoArr != null)
				{
					for (int i = 0; i < photoArr.length; i++)
					{

						photoList.add(photoArr[i]);
					}
				}
			}
			return photoList;
		}
		//将照片关联到拜访
		public static void changePhotoMsg(ArrayList<String> uploadPhotoIds,int recId)
		{
			// Points each listed photo record at recId by setting its visitid, and skips ids that
			// have no row with a matching uploadid; the list must not be null.
			for (int i = 0; i < uploadPhotoIds.size(); i++)
			{
				ContentValues cv = new ContentValues();
				cv.put("visitid", String.valueOf(recId));
				if (DBUtils.getInstance().isExistByStr("table_work_photomsg", "uploadid", uploadPhotoIds.get(i)))
					DBUtils.getInstance().updateTable("table_work_photomsg", cv, "uploadid", uploadPhotoIds.get(i));
			}
		}
		//更新照片状态
		public static void setPhotoStatus(ArrayList<String> uploadPhotoIds, int status)
		{
			// One ContentValues is reused for every id because only isfinish is written; a null or
			// empty list does nothing.
			if(uploadPhotoIds!=null && uploadPhotoIds.size()>0)
			{
				ContentValues cv = new ContentValues();
				cv.put("isfinish", status);
				for (String mPhotoId : uploadPhotoIds)
				{
					if (DBUtils.getInstance().isExistByStr("table_work_photomsg", "uploadid", mPhotoId))
									DBUtils.getInstance().updateTable("table_work_photomsg", cv, "uploadid", mPhotoId);
				}
		}
	}
}

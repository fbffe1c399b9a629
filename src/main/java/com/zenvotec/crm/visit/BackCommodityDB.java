/*
 * Stores the return-goods lines entered during a store visit in one SQLite table, and reads them
 * back for editing, display, totals and printing. Rows are keyed by commodity id plus the visit id
 * from PrefsSys.getVisitId(), so nearly every query sees only the current visit.
 * saveCheckStoreData checks and upserts a line, and deleteCheckStoreData removes it.
 * getCheckStoreData loads the lines or builds a blank default whose prices come from getPriceMode.
 * The fill methods gather every line of the visit and total them through
 * AdviceOrderDB.getTotalPrice; refreshTotalMoney stores that total in VisitOtherDB, and
 * PrintReturnCommodityInfo copies lines into a BillItem.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.crm.basicinfo.AreaCommodityDB;
import com.zenvotec.crm.basicinfo.ChannelCommodityDB;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormChannelFranchiserCommodity;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FranchiserCommodityDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.printbill.BillItem;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackCommodityDB extends DBTableManager {
	/**
	 * Table name used by every query here; the column names below must match the CREATE statement
	 * that follows.
	 */
	public static final String TABLE_WORK_BACKCOMMODITY = "table_work_backcommodity";
	// 退货信息
	public static final String CREATE_TABLE_WORK_BACKCOMMODITY = "CREATE TABLE IF NOT EXISTS table_work_backcommodity ("
			+ "_id INTEGER PRIMARY KEY," + "visitid TEXT," + "shopid INTEGER,"
			+ "commodityid INTEGER,"+"bignum TEXT," + "smallnum TEXT,"
			+ "productcode TEXT,"+"bigprice TEXT,"+"smallprice TEXT,"
			+"backreason TEXT,"+"isstore INTEGER,"
			+"productdate TEXT )";
	/**
	 * Shared instance built on the first getInstance call; it uses the mSQLiteDatabase field
	 * inherited from DBTableManager.
	 */
	private static BackCommodityDB mInstance = null;
	
	/**
	 * Column names for the return table; _id comes from BaseColumns, and its unique value per row
	 * means a distinct query never merges two rows.
	 */
	public interface MsgBackCommodityColumns extends BaseColumns {
		public static final String TABLE_VISITID = "visitid";
		public static final String TABLE_SHOPID = "shopid";
		public static final String TABLE_COMMODITYID = "commodityid";
		public static final String TABLE_CODE = "productcode";
		public static final String TABLE_PRODUCT_DATE = "productdate";
		public static final String TABLE_BIGNUM = "bignum";
		public static final String TABLE_SMALLNUM="smallnum";
		public static final String TABLE_BIGPRICE="bigprice";
		public static final String TABLE_SMALLPRICE="smallprice";
		public static final String TABLE_BACKREASON="backreason";
		public static final String TABLE_ISSTORE="isstore";
	}
	
	/**
	 * Builds the instance lazily on first use and returns the same object on later calls.
	 */
	public static BackCommodityDB getInstance() {
		if (mInstance == null) {
			mInstance = new BackCommodityDB();
		}
		return mInstance;
	}
	
	/**
	 * Only drops the static reference, so the next getInstance builds a new object; references
	 * already held by callers keep working.
	 */
	public void clearInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}
	
	/**
	 * A line is written only when at least one unit has both a quantity and a price. For example,
	 * bignum "2" with an empty bigprice and an empty smallnum fails both pairs, so nothing is
	 * saved. cv must carry commodityid and isstore, because both are unboxed to int.
	 */
	public void saveCheckStoreData(ContentValues cv, int inputType) {
		String bigNum = cv.getAsString(MsgBackCommodityColumns.TABLE_BIGNUM);
		String smallNum = cv.getAsString(MsgBackCommodityColumns.TABLE_SMALLNUM);
		
		String bigprice=cv.getAsString(MsgBackCommodityColumns.TABLE_BIGPRICE);
        String smallprice=cv.getAsString(MsgBackCommodityColumns.TABLE_SMALLPRICE);
		
		if((bigNum != null && bigNum.length() != 0 && bigprice != null && bigprice.length() != 0) || (smallNum != null && smallNum.length() != 0 && smallprice != null && smallprice.length() != 0))
		{
			int commodityID = cv.getAsInteger(MsgBackCommodityColumns.TABLE_COMMODITYID);
			// When the commodity detail reports hasTerm 1, the batch code and production date are
			// both required; otherwise both are stored as empty strings.
			int hasterm=CommodityDB.getInstance().getCommodityDatailInfo(commodityID).getHasTerm();
			String batch = "";
			String date = "";
			if(hasterm==1) {
				batch = cv.getAsString(MsgBackCommodityColumns.TABLE_CODE);
				if (batch == null || batch.length() == 0) {
					//验证用户输入批次号，如果批次号为空则不保存
					return;
				}
				date = cv.getAsString(MsgBackCommodityColumns.TABLE_PRODUCT_DATE);
				if (date == null || date.length() == 0) {
					//验证用户输入批次，生产日期，如果生产日期为空则不保存
					return;
				}
			}
			// The reason is copied as given and may be null; isstore must be present or the
			// unboxing throws.
			String backreason=cv.getAsString(MsgBackCommodityColumns.TABLE_BACKREASON);
			int isStore= cv.getAsInteger(MsgBackCommodityColumns.TABLE_ISSTORE);
			ContentValues resultcv = new ContentValues();
			resultcv.put(MsgBackCommodityColumns.TABLE_CODE, batch);
			resultcv.put(MsgBackCommodityColumns.TABLE_PRODUCT_DATE, date);
			resultcv.put(MsgBackCommodityColumns.TABLE_BIGNUM, bigNum);
			resultcv.put(MsgBackCommodityColumns.TABLE_SMALLNUM, smallNum);
			resultcv.put(MsgBackCommodityColumns.TABLE_COMMODITYID, commodityID);
			// A non-empty price is normalised by converting it to the long form and back with
			// GpsUtils, so every stored price has the same text format; an empty or null price is
			// stored as "".
			resultcv.put(MsgBackCommodityColumns.TABLE_BIGPRICE, (bigprice == null || bigprice.equals(""))? "":GpsUtils.longToPriceStr(GpsUtils.priceStrToLong(bigprice)));
			resultcv.put(MsgBackCommodityColumns.TABLE_SMALLPRICE, (smallprice == null || smallprice.equals(""))? "":GpsUtils.longToPriceStr(GpsUtils.priceStrToLong(smallprice)));
            // The visit id always comes from preferences, never from cv, so a line always belongs
            // to the visit that is current at save time.
            resultcv.put(MsgBackCommodityColumns.TABLE_VISITID, PrefsSys.getVisitId());
			resultcv.put(MsgBackCommodityColumns.TABLE_SHOPID, cv.getAsInteger(MsgBackCommodityColumns.TABLE_SHOPID));
			resultcv.put(MsgBackCommodityColumns.TABLE_BACKREASON, backreason);
			resultcv.put(MsgBackCommodityColumns.TABLE_ISSTORE, isStore);
			// Picks the key for an update versus an insert. Batch-tracked items with inputType 0
			// or 1 match on commodity plus production date. Batch-tracked items with any other
			// inputType match on commodity plus batch code. Other items match on commodity alone.
			// All three also match on the visit, and an existing match is updated instead of
			// duplicated.
			if(hasterm==1) {
				if (inputType == 0 || inputType == 1)
				{
					if (DBUtils.getInstance().isExistbyIdAnd2Str(TABLE_WORK_BACKCOMMODITY, MsgBackCommodityColumns.TABLE_COMMODITYID, commodityID,
							MsgBackCommodityColumns.TABLE_PRODUCT_DATE, date, MsgBackCommodityColumns.TABLE_VISITID, PrefsSys.getVisitId())) {
						mSQLiteDatabase.update(TABLE_WORK_BACKCOMMODITY, resultcv,
								MsgBackCommodityColumns.TABLE_COMMODITYID + "=? and " + MsgBackCommodityColumns.TABLE_PRODUCT_DATE + " = ? and "+MsgBackCommodityColumns.TABLE_VISITID + " = ?",
								new String[] { Integer.toString(commodityID), date, PrefsSys.getVisitId() });
					} else {
						DBUtils.getInstance().AddData(resultcv, TABLE_WORK_BACKCOMMODITY);
					}
				} else {
					if (DBUtils.getInstance().isExistbyIdAnd2Str(TABLE_WORK_BACKCOMMODITY, MsgBackCommodityColumns.TABLE_COMMODITYID, commodityID,
							MsgBackCommodityColumns.TABLE_CODE, batch, MsgBackCommodityColumns.TABLE_VISITID, PrefsSys.getVisitId())) {
						mSQLiteDatabase.update(TABLE_WORK_BACKCOMMODITY, resultcv,
								MsgBackCommodityColumns.TABLE_COMMODITYID + "= ? and " + MsgBackCommodityColumns.TABLE_CODE + " = ? and "+MsgBackCommodityColumns.TABLE_VISITID + " = ?",
								new String[] { Integer.toString(commodityID),batch, PrefsSys.getVisitId() });
					} else {
						DBUtils.getInstance().AddData(resultcv, TABLE_WORK_BACKCOMMODITY);
					}
				}
			}
			else
			{
				// For an item without batch tracking, the commodity and visit alone form the key,
				// so this method keeps at most one such line per commodity in a visit.
				if (DBUtils.getInstance().isExistbyIdAndStr(TABLE_WORK_BACKCOMMODITY, MsgBackCommodityColumns.TABLE_COMMODITYID, commodityID,
						MsgBackCommodityColumns.TABLE_VISITID, PrefsSys.getVisitId())) {
					mSQLiteDatabase.update(TABLE_WORK_BACKCOMMODITY, resultcv,
											MsgBackCommodityColumns.TABLE_COMMODITYID + "=? and "+MsgBackCommodityColumns.TABLE_VISITID + " = ?",
							new String[] { Integer.toString(commodityID), PrefsSys.getVisitId() });
				} else {
					DBUtils.getInstance().AddData(resultcv, TABLE_WORK_BACKCOMMODITY);
				}
			}
		}
	}
	
	/**
	 * A null cv does nothing. A batch-tracked item deletes by batch code when one is given and by
	 * production date otherwise. Any other item deletes every line of that commodity in the
	 * current visit. cv needs commodityid, and batchCode must not be null for batch-tracked items.
	 */
	public void deleteCheckStoreData(ContentValues cv) {
		if(cv != null){
			int commodityID = cv.getAsInteger(MsgBackCommodityColumns.TABLE_COMMODITYID);
			String batchCode = cv.getAsString(MsgBackCommodityColumns.TABLE_CODE);
			String productDate = cv.getAsString(MsgBackCommodityColumns.TABLE_PRODUCT_DATE);
			int hasterm=CommodityDB.getInstance().getCommodityDatailInfo(commodityID).getHasTerm();
			if(hasterm==1) {
				if(batchCode.length() > 0){
					DBUtils.getInstance().DeleteDataByCondition(TABLE_WORK_BACKCOMMODITY, MsgBackCommodityColumns.TABLE_COMMODITYID, commodityID,
																MsgBackCommodityColumns.TABLE_VISITID, PrefsSys.getVisitId(),
							MsgBackCommodityColumns.TABLE_CODE,batchCode);
				}else{
					DBUtils.getInstance().DeleteDataByCondition(TABLE_WORK_BACKCOMMODITY, MsgBackCommodityColumns.TABLE_COMMODITYID, commodityID,
																MsgBackCommodityColumns.TABLE_VISITID, PrefsSys.getVisitId(),
							MsgBackCommodityColumns.TABLE_PRODUCT_DATE,productDate);
				}
			}
			else
			{
				DBUtils.getInstance().DeleteDataByCondition(TABLE_WORK_BACKCOMMODITY, MsgBackCommodityColumns.TABLE_COMMODITYID, commodityID,
															MsgBackCommodityColumns.TABLE_VISITID, PrefsSys.getVisitId());
			}
		}
	}
	
	/**
	 * Collects all lines of one commodity in the current visit into a new list and stores it in
	 * mSecondNameMap under key, replacing any earlier list. shopId does not filter the query; it
	 * is used only for the blank default.
	 */
	public void getCheckStoreData(HashMap<Integer, List<ContentValues>> mSecondNameMap, int key, int commodityId, int shopId) {
		List<ContentValues> listArray = new ArrayList<ContentValues>();
		ContentValues childValues;
		boolean Fg = false;
		Cursor cur = null;
		try {
			// If the query throws, cur stays null and the code falls through to the default branch
			// below.
			cur = mSQLiteDatabase.query(true, TABLE_WORK_BACKCOMMODITY, null, MsgBackCommodityColumns.TABLE_COMMODITYID + "=? and " + MsgBackCommodityColumns.TABLE_VISITID + "=?", new String[] {
					Integer.toString(commodityId), PrefsSys.getVisitId() }, null, null, null, null);
			Fg = true;
		} catch (Exception e) {
			if (Fg) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				childValues = new ContentValues();
				childValues.put(MsgBackCommodityColumns.TABLE_COMMODITYID, commodityId);
				// Each row becomes its own ContentValues, so a commodity with several batches
				// yields several entries in the list.
				childValues.put(MsgBackCommodityColumns.TABLE_SHOPID, cur.getInt(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SHOPID)));
				childValues.put(MsgBackCommodityColumns.TABLE_CODE, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_CODE)));
				childValues.put(MsgBackCommodityColumns.TABLE_PRODUCT_DATE, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_PRODUCT_DATE)));
				childValues.put(MsgBackCommodityColumns.TABLE_BIGNUM, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BIGNUM)));
				childValues.put(MsgBackCommodityColumns.TABLE_SMALLNUM, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SMALLNUM)));
				childValues.put(MsgBackCommodityColumns.TABLE_BIGPRICE, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BIGPRICE)));
				childValues.put(MsgBackCommodityColumns.TABLE_SMALLPRICE,cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SMALLPRICE)));
				childValues.put(MsgBackCommodityColumns.TABLE_BACKREASON,cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BACKREASON)));
				childValues.put(MsgBackCommodityColumns.TABLE_ISSTORE,cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_ISSTORE)));
				listArray.add(childValues);
			} while (cur.moveToNext());
		} else {
			// No saved line exists, so the list gets one editable blank entry: empty batch, date
			// and quantities, isstore set to 1, and an empty reason.
			childValues = new ContentValues();
			childValues.put(MsgBackCommodityColumns.TABLE_COMMODITYID, commodityId);
			childValues.put(MsgBackCommodityColumns.TABLE_SHOPID, shopId);
			childValues.put(MsgBackCommodityColumns.TABLE_CODE, "");
			childValues.put(MsgBackCommodityColumns.TABLE_PRODUCT_DATE, "");
			childValues.put(MsgBackCommodityColumns.TABLE_BIGNUM, "");
			childValues.put(MsgBackCommodityColumns.TABLE_SMALLNUM, "");
			FormChannelFranchiserCommodity form = getPriceMode(commodityId, shopId);
			// Prices are filled in only when a price source exists and its price mode is 0; any
			// other mode leaves both prices empty for the user to enter.
			if(form != null && form.getPriceMode() == 0){
				childValues.put(MsgBackCommodityColumns.TABLE_BIGPRICE, form.getBigPrice());
				childValues.put(MsgBackCommodityColumns.TABLE_SMALLPRICE, form.getSmallPrice());
			}else{
				childValues.put(MsgBackCommodityColumns.TABLE_SMALLPRICE, "");
				childValues.put(MsgBackCommodityColumns.TABLE_BIGPRICE, "");
			}
			childValues.put(MsgBackCommodityColumns.TABLE_BACKREASON, "");
			childValues.put(MsgBackCommodityColumns.TABLE_ISSTORE, 1);
			listArray.add(childValues);
		}
		if (cur != null) {
			cur.close();
		}
		mSecondNameMap.put(key, listArray);
	}

	/**
	 * 获取每个商品的数据
	 */
	public void getCheckStoreData(int commodityId, int shopId, ContentValues contentValues){
		// Fills the caller's contentValues in place for one commodity. When several rows match,
		// each pass overwrites the same keys, so the last row in cursor order wins.
		boolean Fg = false;
		Cursor cur = null;
		try {
			cur = mSQLiteDatabase.query(true, TABLE_WORK_BACKCOMMODITY, null, MsgBackCommodityColumns.TABLE_COMMODITYID + "=? and " + MsgBackCommodityColumns.TABLE_VISITID + "=?", new String[] {
					Integer.toString(commodityId), PrefsSys.getVisitId() }, null, null, null, null);
			Fg = true;
		} catch (Exception e) {
			if (Fg) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				contentValues.put(MsgBackCommodityColumns.TABLE_COMMODITYID, commodityId);
				contentValues.put(MsgBackCommodityColumns.TABLE_SHOPID, cur.getInt(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SHOPID)));
				contentValues.put(MsgBackCommodityColumns.TABLE_CODE, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_CODE)));
				contentValues.put(MsgBackCommodityColumns.TABLE_PRODUCT_DATE, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_PRODUCT_DATE)));
				contentValues.put(MsgBackCommodityColumns.TABLE_BIGNUM, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BIGNUM)));
				contentValues.put(MsgBackCommodityColumns.TABLE_SMALLNUM, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SMALLNUM)));
				contentValues.put(MsgBackCommodityColumns.TABLE_BIGPRICE, cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BIGPRICE)));
				contentValues.put(MsgBackCommodityColumns.TABLE_SMALLPRICE,cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SMALLPRICE)));
				contentValues.put(MsgBackCommodityColumns.TABLE_BACKREASON,cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BACKREASON)));
				contentValues.put(MsgBackCommodityColumns.TABLE_ISSTORE,cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_ISSTORE)));
			} while (cur.moveToNext());
		} else {
			// Same blank default as the list version, except that prices are filled whenever
			// getPriceMode finds a source, whatever its price mode.
			contentValues.put(MsgBackCommodityColumns.TABLE_COMMODITYID, commodityId);
			contentValues.put(MsgBackCommodityColumns.TABLE_SHOPID, shopId);
			contentValues.put(MsgBackCommodityColumns.TABLE_CODE, "");
			contentValues.put(MsgBackCommodityColumns.TABLE_PRODUCT_DATE, "");
			contentValues.put(MsgBackCommodityColumns.TABLE_BIGNUM, "");
			contentValues.put(MsgBackCommodityColumns.TABLE_SMALLNUM, "");
			FormChannelFranchiserCommodity form = getPriceMode(commodityId, shopId);
			if(form != null){
				contentValues.put(MsgBackCommodityColumns.TABLE_BIGPRICE, form.getBigPrice());
				contentValues.put(MsgBackCommodityColumns.TABLE_SMALLPRICE, form.getSmallPrice());
			}else{
				contentValues.put(MsgBackCommodityColumns.TABLE_BIGPRICE, "");
				contentValues.put(MsgBackCommodityColumns.TABLE_SMALLPRICE, "");
			}

			contentValues.put(MsgBackCommodityColumns.TABLE_BACKREASON, "");
			contentValues.put(MsgBackCommodityColumns.TABLE_ISSTORE, 1);
		}
		// The cursor is closed here on both paths; the inner branches do not close it.
		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * Walks every line of the current visit. For each line it appends one display row to
	 * mTableData and one ContentValues to mContentValues, in the same order. Display columns are
	 * name plus scale, then batch and date when mIsHasTerm is true, then quantity, unit price and
	 * reason. It returns the total from AdviceOrderDB, or "0" when there are no lines.
	 */
	public String fillCheckStoreData(List<ContentValues> mContentValues,
			ArrayList<ArrayList<String>> mTableData,boolean mIsHasTerm)
	{
		boolean Fg = false;
		Cursor cur = null;
		String totalprice="0";
		try {
			cur = mSQLiteDatabase.query(true, TABLE_WORK_BACKCOMMODITY, null, MsgBackCommodityColumns.TABLE_VISITID + "= ?", new String[] { PrefsSys.getVisitId() }, null, null, null,
					null);
			Fg = true;
		} catch (Exception e) {
			if (Fg) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			// These four arrays are filled in parallel, one slot per row, and are sized by the
			// cursor count so that index never runs past them.
			String[] bignumarray=new String[cur.getCount()];
			String[] smallnumarray=new String[cur.getCount()];
			String[] bigpricearray=new String[cur.getCount()];
			String[] smallpricearray=new String[cur.getCount()];
			int index=0;
			do {
				ContentValues cv = new ContentValues();
				ArrayList<String> dataArray = new ArrayList<String>();
				int commodityID = cur.getInt(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_COMMODITYID));
				String[] nameScale = CommodityDB.getInstance().getCommodityNameScale(commodityID);
				// The name and the scale text are joined with no separator.
				String data = nameScale[0] + nameScale[1];
				dataArray.add(data);// 商品名称
				String batch = "";
				String produceDate = "";
				if(mIsHasTerm){
					 batch = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_CODE));
					 produceDate = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_PRODUCT_DATE));
					dataArray.add(batch);// 商品批次
					dataArray.add(produceDate);// 生产日期
				}
				String bigNum = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BIGNUM));
				String smallNum = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SMALLNUM));
				String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
				// With a single unit, only the big quantity is shown. With two units, an empty
				// side is omitted. For example, units {"box","pc"} with bigNum "2" and smallNum ""
				// gives "2box", and with both set it gives "2box" and "5pc" on two lines.
				if (units.length == 1) {
					dataArray.add(bigNum + units[0]);
				} else {
					if(bigNum.length() == 0) {
						dataArray.add(smallNum+units[1]);
					}else if(smallNum.length() == 0) {
						dataArray.add(bigNum+units[0]);
					}else {
						dataArray.add(bigNum + units[0] + "\n" + smallNum + units[1]);// 退货数
					}
				}
				String bigprice = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BIGPRICE));
				String smallprice = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SMALLPRICE));

				bignumarray[index]=bigNum;
				smallnumarray[index]=smallNum;
				bigpricearray[index]=bigprice;
				smallpricearray[index]=smallprice;
				index++;
				// The price text uses the same unit choice as the quantity text, with the
				// visit_singleprice string placed between the price and the unit name.
				if (units.length == 1){
					dataArray.add(bigprice
							+ CrmApplication.getApp().getResources().getString(R.string.visit_singleprice)
							+ units[0]);
				}else{
					if(bigNum.length() == 0) {
						dataArray.add(smallprice
								+ CrmApplication.getApp().getResources().getString(R.string.visit_singleprice)+ units[1]);
					}else if(smallNum.length() == 0) {
						dataArray.add(bigprice
								+ CrmApplication.getApp().getResources().getString(R.string.visit_singleprice)+ units[0]);
					}else{
						dataArray.add(bigprice
								+ CrmApplication.getApp().getResources().getString(R.string.visit_singleprice)
								+ units[0] + "\n" + smallprice
								+ CrmApplication.getApp().getResources().getString(R.string.visit_singleprice)
								+ units[1]);// 单价
					}
				}
				dataArray.add(cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BACKREASON)));

				// The entry for the caller omits shop id, reason and isstore; batch and date are
				// "" when mIsHasTerm is false, even if the row holds values.
				cv.put(MsgBackCommodityColumns.TABLE_COMMODITYID, commodityID);
				cv.put(MsgBackCommodityColumns.TABLE_CODE, batch);
				cv.put(MsgBackCommodityColumns.TABLE_BIGNUM, bigNum);
				cv.put(MsgBackCommodityColumns.TABLE_BIGPRICE, bigprice);
				cv.put(MsgBackCommodityColumns.TABLE_SMALLNUM, smallNum);
				cv.put(MsgBackCommodityColumns.TABLE_SMALLPRICE, smallprice);
				cv.put(MsgBackCommodityColumns.TABLE_PRODUCT_DATE, produceDate);
				mContentValues.add(cv);
				mTableData.add(dataArray);
			} while (cur.moveToNext());
			 // The total is computed once, after all rows are read, from the quantity and price
			 // strings exactly as stored.
			 totalprice=AdviceOrderDB.getInstance().getTotalPrice(bignumarray, smallnumarray, bigpricearray, smallpricearray);
		}
		if (cur != null) {
			cur.close();
		}
		return totalprice;
	}
	
	/**
	 * Clears mStockInfo first, then adds one ContentValues per line of the current visit,
	 * including reason and isstore. It returns "0.00" when the visit has no lines, unlike the "0"
	 * returned by fillCheckStoreData.
	 */
	public String fillCheckStoreDate(
			List<ContentValues> mStockInfo)
	{
		boolean Fg = false;
		ContentValues cv;
		Cursor cur = null;
		String totalprice="0.00";
		mStockInfo.clear();
		try {
			cur = mSQLiteDatabase.query(true, TABLE_WORK_BACKCOMMODITY, null,MsgBackCommodityColumns.TABLE_VISITID+"=?",new String[] { PrefsSys.getVisitId() }, null,
					null, null, null);
			Fg = true;
		} catch (Exception e) {
			if (Fg) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			String[] bignumarray=new String[cur.getCount()];
			String[] smallnumarray=new String[cur.getCount()];
			String[] bigpricearray=new String[cur.getCount()];
			String[] smallpricearray=new String[cur.getCount()];
			int index=0;
			do {
				cv = new ContentValues();
				int id = cur.getInt(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_COMMODITYID));
				String batch = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_CODE));
				String date = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_PRODUCT_DATE));
				String bigNum = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BIGNUM));
				String smallNum = cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SMALLNUM));
				String bigprice=cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BIGPRICE));
				String smallprice=cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_SMALLPRICE));
				String reason=cur.getString(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_BACKREASON));
				// isstore is read as an int here, while the getCheckStoreData methods read it as a
				// string.
				int isStore = cur.getInt(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_ISSTORE));
				cv.put(MsgBackCommodityColumns.TABLE_COMMODITYID, id);
				cv.put(MsgBackCommodityColumns.TABLE_CODE, batch);
				cv.put(MsgBackCommodityColumns.TABLE_PRODUCT_DATE, date);
				cv.put(MsgBackCommodityColumns.TABLE_BIGNUM, bigNum);
				cv.put(MsgBackCommodityColumns.TABLE_SMALLNUM,smallNum);
				cv.put(MsgBackCommodityColumns.TABLE_BIGPRICE, bigprice);
				cv.put(MsgBackCommodityColumns.TABLE_SMALLPRICE, smallprice);
				cv.put(MsgBackCommodityColumns.TABLE_BACKREASON, reason);
				cv.put(MsgBackCommodityColumns.TABLE_ISSTORE, isStore);
				bignumarray[index]=bigNum;
				smallnumarray[index]=smallNum;
				bigpricearray[index]=bigprice;
				smallpricearray[index]=smallprice;
				index++;
				mStockInfo.add(cv);
			} while (cur.moveToNext());
			// The total uses the same parallel arrays as fillCheckStoreData, so both methods agree
			// on the amount for the same rows.
			totalprice=AdviceOrderDB.getInstance().getTotalPrice(bignumarray, smallnumarray, bigpricearray, smallpricearray);
		}
		if (cur != null) {
			cur.close();
		}
		return totalprice;
	}
	
	/**
	 * Recomputes the return total for the current visit and writes it to VisitOtherDB only when
	 * nothing is stored yet or the first stored value differs. For example, a total of "12.50" is
	 * saved as "12.50;12.50;".
	 */
	public void refreshTotalMoney(){
		List<ContentValues> list = new ArrayList<ContentValues>();
		// getInstance() is used rather than this; the two are the same object unless clearInstance
		// has been called in between.
		String totalMoney = getInstance().fillCheckStoreDate(list);
		ArrayList<String> temp = VisitOtherDB.getInstance().getMoneyInfo(PrefsSys.getVisitId(), VisitOtherDB.VisitOtherType.RETURNMONEYSTR.ordinal(), null);
		if(temp == null || temp.size() <= 0 || !temp.get(0).equals(totalMoney)){
			String moneyStr = totalMoney + ";";
			moneyStr +=  totalMoney +";";
			VisitOtherDB.getInstance().setOtherSingleContent(PrefsSys.getVisitId(), 
							VisitOtherDB.VisitOtherType.RETURNMONEYSTR.ordinal(), moneyStr,0,null);
		}
	}
	
	/**
	 * Returns true as soon as any line of the current visit belongs to a commodity whose hasTerm
	 * is 1. The cursor is closed before that early return, because the shared close at the end is
	 * skipped.
	 */
	public boolean isHasTerm() {
		boolean Fg = false;
		int commodityID;
		Cursor cur = null;
		try {
			cur = mSQLiteDatabase.query(true, TABLE_WORK_BACKCOMMODITY, null,MsgBackCommodityColumns.TABLE_VISITID+"=?",new String[] { PrefsSys.getVisitId() }, null,
					null, null, null);
			Fg = true;
		} catch (Exception e) {
			if (Fg) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				commodityID = cur.getInt(cur.getColumnIndex(MsgBackCommodityColumns.TABLE_COMMODITYID));
				if(CommodityDB.getInstance().getCommodityDatailInfo(commodityID).getHasTerm()==1){
					cur.close();
					return true;	
				}													
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}
		return false;
	}
	
	/**
	 * Counts the lines of the current visit. The distinct query does not reduce the count, because
	 * each row has its own _id. The result is 0 when the query fails or finds nothing.
	 */
	public int getBackCommodityNum()
	{
		boolean Fg = false;
		int num=0;
		Cursor cur = null;
		try {
			cur = mSQLiteDatabase.query(true, TABLE_WORK_BACKCOMMODITY, null,MsgBackCommodityColumns.TABLE_VISITID+"=?",new String[] { PrefsSys.getVisitId() }, null,
					null, null, null);
			Fg = true;
		} catch (Exception e) {
			if (Fg) {
				cur.close();
			}
		}
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();	
			num=cur.getCount();
			cur.close();
		}
		else
		{
			if (cur != null) {
				cur.close();
			}
		}
		return num;
	}

	/**
	 * Looks up the return price source in a fixed order: the shop's franchiser, then its channel,
	 * then the area. The first form with a non-empty big price wins. A form that has only a small
	 * price is passed over, and null means no source priced this commodity.
	 */
	public FormChannelFranchiserCommodity getPriceMode(int id, int shopid){
		FormShop shopInfo = ShopDB.getInstance().getShopDetailInfo(shopid);

		FormChannelFranchiserCommodity form = null;
		String franchiser = shopInfo.getFranchiser();
		// The franchiser is consulted only when its string is longer than two characters; for
		// example, "ab" skips straight to the channel lookup.
		if(franchiser != null && franchiser.length() > 2){
			form = FranchiserCommodityDB.getInstance().getFranchiserReturnCommodityInfo(franchiser, id);
			if(form != null && form.getBigPrice() != null && form.getBigPrice().length() > 0 ){
				return form;
			}
		}
		int channelId = shopInfo.getChannelId();
		// A channel id of 0 or less skips the channel lookup.
		if(channelId > 0){
			form = ChannelCommodityDB.getInstance().getChannelReturnCommodityInfo(channelId, id);
			if(form != null && form.getBigPrice() != null && form.getBigPrice().length() > 0 ){
				return form;
			}
		}
		form = AreaCommodityDB.getInstance().getAreaReturnCommodityInfo(id);
		if(form != null && form.getBigPrice() != null && form.getBigPrice().length() > 0 ){
			return form;
		}
		return null;
	}

	/**
	 * Checks an entered price against the allowed range. Only price mode 1 enforces a range; any
	 * other mode always passes. The lower bound is the form's own price and the upper bound is its
	 * limit price, and both bounds count as valid. Outside the range, a toast shows the bounds and
	 * the result is false.
	 */
	public boolean isFitCondition(String price, boolean isBigPrice, FormChannelFranchiserCommodity form, Context context){
		boolean Fg = true;//true合法 false不合法
		if(form.getPriceMode() != 1){
			return Fg;
		}else{
			if(isBigPrice){//为大单位
				// The price is converted with the same priceStrToLong used when saving, so the
				// comparison works on the long form rather than the text.
				int bigpricenum = (int)GpsUtils.priceStrToLong(price);
				if(bigpricenum > GpsUtils.priceStrToLong(form.getBigLimitPrice()) || bigpricenum < GpsUtils.priceStrToLong(form.getBigPrice())){
					new WarningView().toast(context, "大单位退货价格必须在"+form.getBigPrice() + "-" + form.getBigLimitPrice() + "之间");
					Fg = false;
				}
			}else{
				int smallpricenum = (int)GpsUtils.priceStrToLong(price);
				if(smallpricenum > GpsUtils.priceStrToLong(form.getSmallLimitPrice()) || smallpricenum < GpsUtils.priceStrToLong(form.getSmallPrice())){
					new WarningView().toast(context, "小单位退货价格必须在"+form.getSmallPrice() + "-" + form.getSmallLimitPrice() + "之间");
					Fg = false;
				}
			}
		}
		return Fg;
	}
	
	/**
	 * A null or empty list adds nothing. Each entry becomes one CommodityItem appended to
	 * billInfo's commodity list, with null strings replaced by "" and isGift set to false. Each
	 * entry must carry commodityid, because it is unboxed to int.
	 */
	public void PrintReturnCommodityInfo(List<ContentValues> mCommodityInfo, BillItem billInfo)
	{
		if (mCommodityInfo != null && mCommodityInfo.size() != 0) {
			int commodityId; // 商品ID
			String batch; // 产品批次号
			String productDate; // 生产日期
			String bigNum; // 大单位数量
			String smallNum; // 小单位数量
			String bigPrice; // 大单位价格
			String smallPrice; // 小单位价格
			ContentValues cv = null;
			int size = mCommodityInfo.size();

			for (int j = 0; j < size; j++) {
				cv = mCommodityInfo.get(j);
				BillItem.CommodityItem  commodityItem = billInfo.new CommodityItem();
				commodityId = cv.getAsInteger(MsgBackCommodityColumns.TABLE_COMMODITYID);
				bigPrice = cv.getAsString(MsgBackCommodityColumns.TABLE_BIGPRICE);
				smallPrice = cv.getAsString(MsgBackCommodityColumns.TABLE_SMALLPRICE);
				bigNum = cv.getAsString(MsgBackCommodityColumns.TABLE_BIGNUM);
				smallNum = cv.getAsString(MsgBackCommodityColumns.TABLE_SMALLNUM);

				batch = cv.getAsString(MsgBackCommodityColumns.TABLE_CODE);
				productDate = cv.getAsString(MsgBackCommodityColumns.TABLE_PRODUCT_DATE);

				if(bigPrice == null){
					bigPrice = "";
				}if(smallPrice == null){
					smallPrice = "";
				}if(bigNum == null){
					bigNum = "";
				}if(smallNum == null){
					smallNum = "";
				}if(batch == null){
					batch = "";
				}if(productDate == null){
					productDate = "";
				}

				commodityItem.setCommodityId(commodityId);
				commodityItem.setBatch(batch);
				commodityItem.setProductDate(productDate);
				commodityItem.setBigPrice(bigPrice);
				commodityItem.setSmallPrice(smallPrice);
				commodityItem.setBigNum(bigNum);
				commodityItem.setSmallNum(smallNum);
				commodityItem.setIsGift(false);
				billInfo.getCommodityList().add(commodityItem);
			}
		}
	}


	// 获取退货表操作的cursor对象
	public Cursor getCursorBackCommodityTable(boolean distinct, String selection, String[] selectionArgs) {
		// The caller owns the returned cursor and must close it. No visit filter is added here, so
		// selection must include visitid when only the current visit is wanted.
		return mSQLiteDatabase.query(distinct, TABLE_WORK_BACKCOMMODITY, null, selection, selectionArgs, null, null, null, null);
	}
}

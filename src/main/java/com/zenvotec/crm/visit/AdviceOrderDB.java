/*
 * Stores per-commodity quantity and price lines in one SQLite table, where each row is keyed by
 * commodity, commodity type (readers treat 2 as a gift line) and a numeric type, and in some cases
 * also by visit id, shop or productcode. The save methods upsert rows through DBUtils by checking
 * whether a matching row exists and then updating it or inserting a new one. The get methods read
 * rows back into ContentValues that carry gift quantities under separate keys and fill missing
 * fields with empty strings and default prices from getPriceMode. The fill methods list a type's
 * rows for review screens and sum prices through the getTotalPrice overloads, and getOrderDataStr
 * turns a visit's rows plus rows of table_work_giftsorder into a JSON string. Many methods read
 * the active visit id from PrefsSys, so they only see the visit that is current when they are
 * called.
 */
package com.zenvotec.crm.visit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.crm.basicinfo.AreaCommodityDB;
import com.zenvotec.crm.basicinfo.ChannelCommodityDB;
import com.zenvotec.crm.basicinfo.CommodityDB;
import com.zenvotec.crm.basicinfo.FormChannelFranchiserCommodity;
import com.zenvotec.crm.basicinfo.FormShop;
import com.zenvotec.crm.basicinfo.FranchiserCommodityDB;
import com.zenvotec.crm.basicinfo.RouteLastVisitDB;
import com.zenvotec.crm.basicinfo.ShopDB;
import com.zenvotec.crm.basicinfo.printbill.BillItem;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.WarningView;
import com.zenvotec.crm.visit.todaycheck.FormCommodityRec;
import com.zenvotec.framework.db.DBTableManager;
import com.zenvotec.framework.db.DBUtils;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads go through the inherited mSQLiteDatabase handle, while most inserts, updates and deletes
 * go through DBUtils.getInstance(). The only writes made on mSQLiteDatabase directly are the
 * update in saveOrderRec and the execSQL in upDateSaleData.
 */
public class AdviceOrderDB extends DBTableManager {
    /**
     * Every query here targets this table, except two reads: getCarSaleData reads
     * table_work_carsalestock and getOrderDataStr also reads table_work_giftsorder.
     */
    public static final String TABLE_WORK_ADVICEORDER = "table_work_adviceorder";

    /**
     * Quantities and prices are TEXT columns, so an empty string means nothing was entered, and
     * readers test length or TextUtils.isEmpty rather than comparing with zero. There is no unique
     * constraint beyond _ID. One row per key holds only because each save method checks for an
     * existing row before inserting.
     */
    public static final String CREATE_TABLE_WORK_ADVICEORDER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_WORK_ADVICEORDER
            + " ("
            + MsgOrderColumns._ID
            + " INTEGER PRIMARY KEY,"
            + MsgOrderColumns.TABLE_VISITID
            + " TEXT,"
            + MsgOrderColumns.TABLE_SHOPID
            + " INTEGER,"
            + MsgOrderColumns.TABLE_COMMODITYID
            + " INTEGER,"
            + MsgOrderColumns.TABLE_BIGNUM
            + " TEXT,"
            + MsgOrderColumns.TABLE_SMALLNUM
            + " TEXT,"
            + MsgOrderColumns.TABLE_BIGPRICE
            + " TEXT,"
            + MsgOrderColumns.TABLE_SMALLPRICE
            + " TEXT,"
            + MsgOrderColumns.TABLE_TYPE
            + " INTEGER,"
            + MsgOrderColumns.TABLE_CODE
            + " TEXT,"
            + MsgOrderColumns.TABLE_PRODUCT_DATE
            + " TEXT,"
            + MsgOrderColumns.TABLE_COVER_TYPE
            + " INTEGER,"
            + MsgOrderColumns.TABLE_MANAGER_CHECK
            + " TEXT,"
            + MsgOrderColumns.TABLE_COMMODITYTYPE
            + " INTEGER )";

    /**
     * Column names of the table. Extending BaseColumns supplies _ID, which becomes the integer
     * primary key.
     */
    public interface MsgOrderColumns extends BaseColumns {
        public static final String TABLE_VISITID = "visitid";
        public static final String TABLE_SHOPID = "shopid";
        public static final String TABLE_COMMODITYID = "commodityid";
        public static final String TABLE_BIGNUM = "bignum";
        public static final String TABLE_SMALLNUM = "smallnum";
        public static final String TABLE_BIGPRICE = "bigprice";
        public static final String TABLE_SMALLPRICE = "smallprice";
        public static final String TABLE_COMMODITYTYPE = "commoditytype";
        public static final String TABLE_TYPE = "type";

        /**
         * This column holds different things depending on the writer. For batch-tracked type 1
         * lines it holds the batch code, saveRegisterOrderData puts the fee type here, and
         * saveTerminalShowGiftData puts the caller's productcode here. getTerminalShowGiftData and
         * fillTerminalShowGiftDate match that last value against terminalId.
         */
        public static final String TABLE_CODE = "productcode";
        /**
         * Written only together with the batch code, in the branch for commodities with hasTerm 1
         * and type 1.
         */
        public static final String TABLE_PRODUCT_DATE = "productdate";
        public static final String TABLE_COVER_TYPE="covertype"; //对缺货商品进行替换，存值判断是否被替换，1：缺货，0：正常
        public static final String TABLE_MANAGER_CHECK="manager_check"; //替换销售或订单的备注
    }

    /**
     * These are ContentValues keys, not table columns. getCarSaleData puts a batch's remaining
     * stock counts under them.
     */
    private static final String STOCKBIGNUM = "stockbignum";
    private static final String STOCKSMALLNUM = "stocksmallnum";
    /**
     * Gift quantities travel under these two keys in ContentValues. The save methods read them
     * instead of bignum/smallnum when GOOD is 2. Readers put the bignum/smallnum of rows with
     * commoditytype 2 under them. In the table itself, both kinds are stored in bignum and
     * smallnum.
     */
    public static final String GIFTBIGNUM = "giftbignum";
    public static final String GIFTSMALLNUM = "giftsmallnum";

    /**
     * Created on the first getInstance call and set back to null by clearInstance.
     */
    private static AdviceOrderDB mInstance = null;

    /**
     * Returns the shared instance, building a new one on the first call or after clearInstance has
     * run.
     */
    public static AdviceOrderDB getInstance() {
        if (mInstance == null) {
            mInstance = new AdviceOrderDB();
        }
        return mInstance;
    }

    /**
     * Only the static reference is cleared. The next getInstance builds a fresh object, while
     * callers that still hold the old object keep using it.
     */
    public void clearInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * 保存营销订单数据
     *
     * @param cv 保存的数据
     */
    public void saveMarketingOrderData(ContentValues cv, int GOOD, int type) {
        // Passes an empty visit id, so marketing lines are not tied to a visit.
        // getMarketingOrderData, isCommodityHasMarketingOrder and deleteMarketingOrderData
        // likewise never filter on visitid; they match on commodity and type (and, for the delete,
        // commodity type).
        saveOrderData(cv, GOOD, type, "");
    }

    public void saveOrderData(ContentValues cv, int GOOD, int type) {
        // Binds the line to the visit id that PrefsSys reports at the moment of the call.
        saveOrderData(cv, GOOD, type, PrefsSys.getVisitId());
    }

    /**
     * Upserts one line and returns nothing. Prices are rewritten through priceStrToLong and
     * longToPriceStr, so every stored price has one normalized text form. The match key is
     * commodity, commodity type, type and visit, and the batch code is added to it for type 1
     * lines of commodities whose hasTerm is 1. cv must carry commodityid, because it is unboxed to
     * int. The two count strings and two price strings must be non-null, because their length is
     * read.
     */
    public void saveOrderData(ContentValues cv, int GOOD, int type, String visitId) {
        String bigprice = cv.getAsString(MsgOrderColumns.TABLE_BIGPRICE);
        String smallprice = cv.getAsString(MsgOrderColumns.TABLE_SMALLPRICE);
        String bigNum, smallNum;
        // With GOOD 2 the counts come from giftbignum/giftsmallnum, so a caller editing a gift
        // line must use those keys. The counts are still written to the ordinary bignum/smallnum
        // columns with commoditytype 2.
        if (GOOD == 2) {
            bigNum = cv.getAsString(GIFTBIGNUM);
            smallNum = cv.getAsString(GIFTSMALLNUM);
        } else {
            bigNum = cv.getAsString(MsgOrderColumns.TABLE_BIGNUM);
            smallNum = cv.getAsString(MsgOrderColumns.TABLE_SMALLNUM);
        }

        int commodityID = cv.getAsInteger(MsgOrderColumns.TABLE_COMMODITYID);
        // hasTerm decides whether type 1 lines are also split by batch. It is looked up before any
        // write, so the commodity must exist in CommodityDB.
        int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(commodityID).getHasTerm();
        ContentValues resultcv = new ContentValues();
        resultcv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum.length() == 0 ? "" : bigNum);
        resultcv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum.length() == 0 ? "" : smallNum);
        resultcv.put(MsgOrderColumns.TABLE_COMMODITYID, commodityID);
        // A non-empty price is round-tripped through the long form. An empty price stays "", so
        // readers can tell no price was entered and fall back to the price-source default.
        resultcv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice.length() == 0 ? "" : GpsUtils.longToPriceStr(GpsUtils.priceStrToLong(bigprice)));
        resultcv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice.length() == 0 ? "" : GpsUtils.longToPriceStr(GpsUtils.priceStrToLong(smallprice)));
        // GOOD is stored as commoditytype. Every reader in this class uses it to route the counts
        // into the gift keys or the ordinary keys.
        resultcv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, GOOD);
        resultcv.put(MsgOrderColumns.TABLE_VISITID, visitId);
        // Shop, cover type and check remark are copied from cv as given, so a key missing from cv
        // becomes a NULL column.
        resultcv.put(MsgOrderColumns.TABLE_SHOPID, cv.getAsInteger(MsgOrderColumns.TABLE_SHOPID));
        resultcv.put(MsgOrderColumns.TABLE_TYPE, type);
        resultcv.put(MsgOrderColumns.TABLE_COVER_TYPE, cv.getAsInteger(MsgOrderColumns.TABLE_COVER_TYPE));
        resultcv.put(MsgOrderColumns.TABLE_MANAGER_CHECK, cv.getAsString(MsgOrderColumns.TABLE_MANAGER_CHECK));
        // For batch-tracked sale lines the batch becomes part of the key. Example: saving
        // commodity 5 with batch A, then with batch B, leaves two rows; saving batch A a second
        // time updates the first row instead of adding a third.
        if (hasTerm == 1 && type == 1) {
            String batch = cv.getAsString(MsgOrderColumns.TABLE_CODE);
            String date = cv.getAsString(MsgOrderColumns.TABLE_PRODUCT_DATE);
            resultcv.put(MsgOrderColumns.TABLE_CODE, batch);
            resultcv.put(MsgOrderColumns.TABLE_PRODUCT_DATE, date);
            // The existence check and the update's where clause use the same five fields, so the
            // update rewrites exactly the rows that the check found.
            if (DBUtils.getInstance().isExistby3IdAnd2Str(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_COMMODITYID, commodityID, MsgOrderColumns.TABLE_COMMODITYTYPE, GOOD, MsgOrderColumns.TABLE_TYPE,
                    type, MsgOrderColumns.TABLE_VISITID, visitId, MsgOrderColumns.TABLE_CODE, batch)) {
                DBUtils.getInstance().updateTable(TABLE_WORK_ADVICEORDER, resultcv, MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and "
                                + MsgOrderColumns.TABLE_TYPE + " = ? and " + MsgOrderColumns.TABLE_VISITID + " = ? and " + MsgOrderColumns.TABLE_CODE + " = ?",
                        new String[]{Integer.toString(commodityID), Integer.toString(GOOD), Integer.toString(type), visitId, batch});
            } else {
                DBUtils.getInstance().AddData(resultcv, TABLE_WORK_ADVICEORDER);
            }
        } else {
            if (DBUtils.getInstance().isExistbyIdAnd3Str(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_COMMODITYID, commodityID, MsgOrderColumns.TABLE_VISITID, visitId, MsgOrderColumns.TABLE_COMMODITYTYPE,
                    Integer.toString(GOOD), MsgOrderColumns.TABLE_TYPE, Integer.toString(type))) {
                DBUtils.getInstance().updateTable(TABLE_WORK_ADVICEORDER, resultcv, MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_VISITID
                                + " = ? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and " + MsgOrderColumns.TABLE_TYPE + " = ?",
                        new String[]{Integer.toString(commodityID), visitId, Integer.toString(GOOD), Integer.toString(type)});
            } else {
                DBUtils.getInstance().AddData(resultcv, TABLE_WORK_ADVICEORDER);
            }
        }
    }

    /**
     * 保存登记订单数据
     *
     * @param cv      保存的数据
     * @param feeType 费用类型，存于productcode
     */
    public void saveRegisterOrderData(ContentValues cv, int GOOD, int type, int feeType) {
        String bigprice = cv.getAsString(MsgOrderColumns.TABLE_BIGPRICE);
        String smallprice = cv.getAsString(MsgOrderColumns.TABLE_SMALLPRICE);
        String bigNum, smallNum;
        if (GOOD == 2) {
            bigNum = cv.getAsString(GIFTBIGNUM);
            smallNum = cv.getAsString(GIFTSMALLNUM);
        } else {
            bigNum = cv.getAsString(MsgOrderColumns.TABLE_BIGNUM);
            smallNum = cv.getAsString(MsgOrderColumns.TABLE_SMALLNUM);
        }
        int commodityID = cv.getAsInteger(MsgOrderColumns.TABLE_COMMODITYID);
        ContentValues resultcv = new ContentValues();
        resultcv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum.length() == 0 ? "" : bigNum);
        resultcv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum.length() == 0 ? "" : smallNum);
        resultcv.put(MsgOrderColumns.TABLE_COMMODITYID, commodityID);
        resultcv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice.length() == 0 ? "" : GpsUtils.longToPriceStr(GpsUtils.priceStrToLong(bigprice)));
        resultcv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice.length() == 0 ? "" : GpsUtils.longToPriceStr(GpsUtils.priceStrToLong(smallprice)));
        resultcv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, GOOD);
        // Because this is 0 rather than the current visit id, getRegisterOrderData,
        // fillRegisterStoreData and fillCheckRegisterStoreData find these lines whichever visit is
        // active.
        resultcv.put(MsgOrderColumns.TABLE_VISITID, 0);
        resultcv.put(MsgOrderColumns.TABLE_SHOPID, cv.getAsInteger(MsgOrderColumns.TABLE_SHOPID));
        resultcv.put(MsgOrderColumns.TABLE_TYPE, type);
        // The fee type is stored as productcode. deleteRegisterOrderData and
        // isCommodityHasRegisterShow find the line by matching on this same value.
        resultcv.put(MsgOrderColumns.TABLE_CODE, feeType);
        resultcv.put(MsgOrderColumns.TABLE_COVER_TYPE, cv.getAsInteger(MsgOrderColumns.TABLE_COVER_TYPE));
        resultcv.put(MsgOrderColumns.TABLE_MANAGER_CHECK, cv.getAsString(MsgOrderColumns.TABLE_MANAGER_CHECK));
        // If a line with the same commodity, commodity type, type and fee type exists, it is
        // overwritten; otherwise a new row is inserted.
        if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_ADVICEORDER,
                "" + MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + "=? " + "and " + MsgOrderColumns.TABLE_TYPE + "=? and "
                        + MsgOrderColumns.TABLE_CODE + "=?", new String[]{String.valueOf(commodityID), String.valueOf(GOOD), String.valueOf(type), String.valueOf(feeType)})) {
            DBUtils.getInstance().updateTable(TABLE_WORK_ADVICEORDER, resultcv,
                    "" + MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + "=? and " + MsgOrderColumns.TABLE_TYPE + "=? and "
                            + MsgOrderColumns.TABLE_CODE + "=?", new String[]{String.valueOf(commodityID), String.valueOf(GOOD), String.valueOf(type), String.valueOf(feeType)});
        } else {
            DBUtils.getInstance().AddData(resultcv, TABLE_WORK_ADVICEORDER);
        }
    }

    /**
     * 保存终端展示赠品数据
     *
     * @param cv      保存的数据
     * @param visitId 拜访ID
     */
    public void saveTerminalShowGiftData(ContentValues cv, int GOOD, int type, String visitId) {
        String bigprice = cv.getAsString(MsgOrderColumns.TABLE_BIGPRICE);
        String smallprice = cv.getAsString(MsgOrderColumns.TABLE_SMALLPRICE);
        String bigNum, smallNum;
        if (GOOD == 2) {
            bigNum = cv.getAsString(GIFTBIGNUM);
            smallNum = cv.getAsString(GIFTSMALLNUM);
        } else {
            bigNum = cv.getAsString(MsgOrderColumns.TABLE_BIGNUM);
            smallNum = cv.getAsString(MsgOrderColumns.TABLE_SMALLNUM);
        }

        int commodityID = cv.getAsInteger(MsgOrderColumns.TABLE_COMMODITYID);
        // Same hasTerm lookup as in saveOrderData. It picks the batch branch for type 1 lines.
        int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(commodityID).getHasTerm();
        ContentValues resultcv = new ContentValues();
        resultcv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum.length() == 0 ? "" : bigNum);
        resultcv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum.length() == 0 ? "" : smallNum);
        resultcv.put(MsgOrderColumns.TABLE_COMMODITYID, commodityID);
        resultcv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice.length() == 0 ? "" : GpsUtils.longToPriceStr(GpsUtils.priceStrToLong(bigprice)));
        resultcv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice.length() == 0 ? "" : GpsUtils.longToPriceStr(GpsUtils.priceStrToLong(smallprice)));
        resultcv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, GOOD);
        resultcv.put(MsgOrderColumns.TABLE_VISITID, visitId);
        resultcv.put(MsgOrderColumns.TABLE_SHOPID, cv.getAsInteger(MsgOrderColumns.TABLE_SHOPID));
        resultcv.put(MsgOrderColumns.TABLE_TYPE, type);
        // Stored as the Integer read from the caller's productcode. In the batch branch below, it
        // is replaced by the string read from the same key.
        resultcv.put(MsgOrderColumns.TABLE_CODE, cv.getAsInteger(MsgOrderColumns.TABLE_CODE));
        resultcv.put(MsgOrderColumns.TABLE_COVER_TYPE, cv.getAsInteger(MsgOrderColumns.TABLE_COVER_TYPE));
        resultcv.put(MsgOrderColumns.TABLE_MANAGER_CHECK, cv.getAsString(MsgOrderColumns.TABLE_MANAGER_CHECK));
        if (hasTerm == 1 && type == 1) {
            String batch = cv.getAsString(MsgOrderColumns.TABLE_CODE);
            String date = cv.getAsString(MsgOrderColumns.TABLE_PRODUCT_DATE);
            resultcv.put(MsgOrderColumns.TABLE_CODE, batch);
            resultcv.put(MsgOrderColumns.TABLE_PRODUCT_DATE, date);
            if (DBUtils.getInstance().isExistby3IdAnd2Str(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_COMMODITYID, commodityID, MsgOrderColumns.TABLE_COMMODITYTYPE, GOOD, MsgOrderColumns.TABLE_TYPE,
                    type, MsgOrderColumns.TABLE_VISITID, visitId, MsgOrderColumns.TABLE_CODE, batch)) {
                DBUtils.getInstance().updateTable(TABLE_WORK_ADVICEORDER, resultcv, MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and "
                                + MsgOrderColumns.TABLE_TYPE + " = ? and " + MsgOrderColumns.TABLE_VISITID + " = ? and " + MsgOrderColumns.TABLE_CODE + " = ?",
                        new String[]{Integer.toString(commodityID), Integer.toString(GOOD), Integer.toString(type), visitId, batch});
            } else {
                DBUtils.getInstance().AddData(resultcv, TABLE_WORK_ADVICEORDER);
            }
        } else {
            // Example: under type 16, saving commodity 5 with productcode 3 and then with
            // productcode 4 leaves two rows. Under any other type without a batch, the second save
            // overwrites the first.
            if (type == 16) {// 该类型的记录还按productcode区分
                if (DBUtils.getInstance().isExistbyIdAnd5Str(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_COMMODITYID, commodityID, MsgOrderColumns.TABLE_VISITID, visitId, MsgOrderColumns.TABLE_COMMODITYTYPE,
                        Integer.toString(GOOD), MsgOrderColumns.TABLE_TYPE, Integer.toString(type), MsgOrderColumns.TABLE_CODE, cv.getAsInteger(MsgOrderColumns.TABLE_CODE))) {
                    DBUtils.getInstance().updateTable(TABLE_WORK_ADVICEORDER, resultcv, MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_VISITID
                                    + " = ? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and " + MsgOrderColumns.TABLE_TYPE + " = ? and " + MsgOrderColumns.TABLE_CODE + " = ?",
                            new String[]{Integer.toString(commodityID), visitId, Integer.toString(GOOD), Integer.toString(type), Integer.toString(cv.getAsInteger(MsgOrderColumns.TABLE_CODE))});
                } else {
                    DBUtils.getInstance().AddData(resultcv, TABLE_WORK_ADVICEORDER);
                }
            } else {
                if (DBUtils.getInstance().isExistbyIdAnd3Str(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_COMMODITYID, commodityID, MsgOrderColumns.TABLE_VISITID, visitId, MsgOrderColumns.TABLE_COMMODITYTYPE,
                        Integer.toString(GOOD), MsgOrderColumns.TABLE_TYPE, Integer.toString(type))) {
                    DBUtils.getInstance().updateTable(TABLE_WORK_ADVICEORDER, resultcv, MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_VISITID
                                    + " = ? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and " + MsgOrderColumns.TABLE_TYPE + " = ?",
                            new String[]{Integer.toString(commodityID), visitId, Integer.toString(GOOD), Integer.toString(type)});
                } else {
                    DBUtils.getInstance().AddData(resultcv, TABLE_WORK_ADVICEORDER);
                }
            }
        }
    }

    /**
     * Upserts a line from a FormCommodityRec and copies counts, prices, cover type and check
     * remark exactly as the form holds them, without price normalization. No batch code or
     * production date is written. The key is visit, commodity, type and commodity type, so for a
     * commodity with several batch rows in that visit and type, the update rewrites all of them.
     */
    public void saveOrderRec(FormCommodityRec form) {
        ContentValues resultcv = new ContentValues();
        resultcv.put(MsgOrderColumns.TABLE_VISITID, form.getVisitId());
        resultcv.put(MsgOrderColumns.TABLE_SHOPID, form.getShopId());
        resultcv.put(MsgOrderColumns.TABLE_COMMODITYID, form.getId());
        resultcv.put(MsgOrderColumns.TABLE_TYPE, form.getType());
        resultcv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, form.getCommodityType());
        resultcv.put(MsgOrderColumns.TABLE_BIGNUM, form.getBigNum());
        resultcv.put(MsgOrderColumns.TABLE_SMALLNUM, form.getSmallNum());
        resultcv.put(MsgOrderColumns.TABLE_BIGPRICE, form.getBigPrice());
        resultcv.put(MsgOrderColumns.TABLE_SMALLPRICE, form.getSmallPrice());
        resultcv.put(MsgOrderColumns.TABLE_COVER_TYPE, form.getCoverType());
        resultcv.put(MsgOrderColumns.TABLE_MANAGER_CHECK, form.getManagerCheck());
        String where = MsgOrderColumns.TABLE_VISITID + " =? "
                + " and " + MsgOrderColumns.TABLE_COMMODITYID + " =? "
                + " and " + MsgOrderColumns.TABLE_TYPE + " =? "
                + " and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " =? ";
        // Numeric fields are bound as strings. SQLite compares them against the INTEGER columns
        // using the column's numeric affinity.
        String[] whereArgs = {form.getVisitId(), Integer.toString(form.getId()), Integer.toString(form.getType()), Integer.toString(form.getCommodityType())};
        if (DBUtils.getInstance().isExistbyCondition(TABLE_WORK_ADVICEORDER, where, whereArgs)) {
            // Only the update goes directly through mSQLiteDatabase; the existence check and the
            // insert use DBUtils.
            mSQLiteDatabase.update(TABLE_WORK_ADVICEORDER, resultcv, where, whereArgs);
        } else {
            DBUtils.getInstance().AddData(resultcv, TABLE_WORK_ADVICEORDER);
        }
    }

    /**
     * 删除营销订单数据
     *
     * @param cv 商品信息
     */
    public void deleteMarketingOrderData(ContentValues cv, int GOOD, int type) {
        if (cv != null) {
            int commodityID = cv.getAsInteger(MsgOrderColumns.TABLE_COMMODITYID);
            DBUtils.getInstance().delete(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_COMMODITYID + " = ? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and "
                            + MsgOrderColumns.TABLE_TYPE + " = ?",
                    new String[]{String.valueOf(commodityID), String.valueOf(GOOD), String.valueOf(type)});
        }
    }

    /**
     * Uses the same four-field key that saveRegisterOrderData writes: commodity, commodity type,
     * type and fee type in productcode. A null cv does nothing.
     */
    public void deleteRegisterOrderData(ContentValues cv, int GOOD, int type, int feeType) {
        if (cv != null) {
            int commodityID = cv.getAsInteger(MsgOrderColumns.TABLE_COMMODITYID);
            DBUtils.getInstance().delete(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_COMMODITYID + " = ? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and "
                            + MsgOrderColumns.TABLE_TYPE + " = ? and " + MsgOrderColumns.TABLE_CODE + "= ?",
                    new String[]{String.valueOf(commodityID), String.valueOf(GOOD), String.valueOf(type), String.valueOf(feeType)});
        }
    }

    /**
     * Clears all lines of one visit that have the given commodity type and type, whatever their
     * commodity or productcode.
     */
    public void deleteTerminalShowGiftData(String visitId, int GOOD, int type) {
        DBUtils.getInstance().delete(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_VISITID + " = ? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and "
                        + MsgOrderColumns.TABLE_TYPE + " = ?",
                new String[]{visitId, String.valueOf(GOOD), String.valueOf(type)});
    }

    /**
     * Same as deleteTerminalShowGiftData but with no visit condition, so matching lines of every
     * visit are removed.
     */
    public void deleteAllTerminalShowGiftData(int GOOD, int type) {
        DBUtils.getInstance().delete(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and " + MsgOrderColumns.TABLE_TYPE + " = ?",
                new String[]{String.valueOf(GOOD), String.valueOf(type)});
    }

    /**
     * 根据终端id删除信息
     *
     * @param cv         ContentValues
     * @param terminalId 终端id，存于productcode
     * @param GOOD       商品类型
     * @param type       区分信息来源 订单/销售
     */
    public void deleteByTerminalId(ContentValues cv, int terminalId, int GOOD, int type) {
        // Removes one commodity's lines whose productcode equals terminalId, for the given
        // commodity type and type, in any visit. A null cv does nothing.
        if (cv != null) {
            int commodityID = cv.getAsInteger(MsgOrderColumns.TABLE_COMMODITYID);
            DBUtils.getInstance().delete(
                    TABLE_WORK_ADVICEORDER,
                    MsgOrderColumns.TABLE_COMMODITYID + " = ? and " + MsgOrderColumns.TABLE_CODE + " = ? and "
                            + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and " + MsgOrderColumns.TABLE_TYPE + " = ?",
                    new String[]{String.valueOf(commodityID), String.valueOf(terminalId), String.valueOf(GOOD), String.valueOf(type)});
        }
    }

    /**
     * 删除订单数据
     *
     * @param cv 商品信息
     */
    public void deleteOrderData(ContentValues cv, int GOOD, int type) {
        // Chooses the key the same way saveOrderData does, for the current visit. Type 1 lines of
        // commodities with hasTerm 1 are removed only for the batch in cv's productcode; other
        // lines are removed for the whole commodity, commodity type and type. The visit id comes
        // from PrefsSys here, so the visit that saved the line must still be active.
        if (cv != null) {
            int commodityID = cv.getAsInteger(MsgOrderColumns.TABLE_COMMODITYID);
            if (CommodityDB.getInstance().getCommodityDatailInfo(commodityID).getHasTerm() == 1 && type == 1) {
                String batch = cv.getAsString(MsgOrderColumns.TABLE_CODE);
                DBUtils.getInstance().delete(
                        TABLE_WORK_ADVICEORDER,
                        MsgOrderColumns.TABLE_COMMODITYID + " = ? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and "
                                + MsgOrderColumns.TABLE_VISITID + " = ? and " + MsgOrderColumns.TABLE_CODE + " = ? and "
                                + MsgOrderColumns.TABLE_TYPE + " = ?",
                        new String[]{Integer.toString(commodityID), String.valueOf(GOOD), PrefsSys.getVisitId(), batch, Integer.toString(type)});
            } else {
                DBUtils.getInstance().delete(TABLE_WORK_ADVICEORDER, MsgOrderColumns.TABLE_COMMODITYID + " = ? and " + MsgOrderColumns.TABLE_COMMODITYTYPE + " = ? and "
                                + MsgOrderColumns.TABLE_VISITID + " = ? and " + MsgOrderColumns.TABLE_TYPE
                                + " = ?",
                        new String[]{String.valueOf(commodityID), String.valueOf(GOOD), PrefsSys.getVisitId(), String.valueOf(type)});
            }
        }
    }

    /**
     * 获取订单数据
     *
     * @param mSecondNameMap 存放INFO的列表
     * @param position       存放位置
     * @param commodityId    产品ID
     * @param type           类型
     */
    public void getOrderData(HashMap<Integer, List<ContentValues>> mSecondNameMap, int position, int commodityId, int shopId, int type) {
        List<ContentValues> listArray = new ArrayList<ContentValues>();
        Cursor cur = null;
        try {
            // If the query throws, the exception is swallowed and cur stays null, so the default
            // branch below runs as though no line existed.
            cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID
                            + "=? and " + MsgOrderColumns.TABLE_VISITID + "=? and " + MsgOrderColumns.TABLE_TYPE + "=?",
                    new String[]{Integer.toString(commodityId), PrefsSys.getVisitId(), Integer.toString(type)},
                    null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }

        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            // Created once, outside the loop. Example: a regular row with bignum "3" and a gift
            // row with bignum "1" yield one entry with bignum "3" and giftbignum "1".
            ContentValues childValues = new ContentValues();
            do {
                childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                childValues.put(MsgOrderColumns.TABLE_SHOPID, cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_SHOPID)));
                if (cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE)) == 2) {
                    childValues.put(GIFTBIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                    childValues.put(GIFTSMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                } else {
                    childValues.put(MsgOrderColumns.TABLE_BIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                    childValues.put(MsgOrderColumns.TABLE_SMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                }
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE)));
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE)));
            } while (cur.moveToNext());
            // After the loop, any quantity key that no row supplied is set to "". The consumer
            // therefore always finds all four quantity keys.
            if (!childValues.containsKey(MsgOrderColumns.TABLE_BIGNUM)) {
                childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
            }
            if (!childValues.containsKey(MsgOrderColumns.TABLE_SMALLNUM)) {
                childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
            }
            if (!childValues.containsKey(GIFTBIGNUM)) {
                childValues.put(GIFTBIGNUM, "");
            }
            if (!childValues.containsKey(GIFTSMALLNUM)) {
                childValues.put(GIFTSMALLNUM, "");
            }
            listArray.add(childValues);
        } else {
            // No saved line. Counts are left blank and prices are preset from the commodity's
            // price source, using the shopId passed in because no stored shop exists.
            ContentValues childValues = new ContentValues();
            childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
            childValues.put(MsgOrderColumns.TABLE_SHOPID, shopId);
            childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
            childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
            childValues.put(GIFTBIGNUM, "");
            childValues.put(GIFTSMALLNUM, "");

            // Mode 0 uses the base big and small prices, mode 1 the limit prices, and mode 2 the
            // last order price for this shop and commodity. With no price source, or any other
            // mode, both prices stay "".
            FormChannelFranchiserCommodity form = getPriceMode(commodityId, shopId);
            if (form != null && form.getPriceMode() == 0) {
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, form.getBigPrice());
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, form.getSmallPrice());
            } else if (form != null && form.getPriceMode() == 1) {
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, form.getBigLimitPrice());
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, form.getSmallLimitPrice());
            } else if (form != null && form.getPriceMode() == 2) {
                // The returned array is read at index 0 for the big price and index 1 for the
                // small price, so it must have two elements.
                String[] price = RouteLastVisitDB.getInstance().getLastOrderPrice(shopId, commodityId);
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, price[0]);
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, price[1]);
            } else {
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, "");
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, "");
            }
            listArray.add(childValues);
        }
        if (cur != null) {
            cur.close();
        }
        mSecondNameMap.put(position, listArray);
    }


    /**
     * 获取营销订单数据
     *
     * @param commodityId 产品ID
     * @param type        类型
     * @param childValues 存放INFO
     */
    public void getMarketingOrderData(int commodityId, int type, ContentValues childValues) {
        if (childValues != null) {
            String bigPrice = "", smallPrice = "";
            // Shop 0 is passed, so the franchiser and channel levels of getPriceMode depend on
            // what ShopDB returns for id 0.
            FormChannelFranchiserCommodity form = getPriceMode(commodityId, 0);
            if (form != null && form.getPriceMode() == 0) {
                bigPrice = form.getBigPrice();
                smallPrice = form.getSmallPrice();
            } else if (form != null && form.getPriceMode() == 1) {
                bigPrice = form.getBigLimitPrice();
                smallPrice = form.getSmallLimitPrice();
            } else if (form != null && form.getPriceMode() == 2) {
                String[] price = RouteLastVisitDB.getInstance().getLastOrderPrice(0, commodityId);
                bigPrice = price[0];
                smallPrice = price[1];
            }
            Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_TYPE + "=?",
                    new String[]{Integer.toString(commodityId), Integer.toString(type)}, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                    childValues.put(MsgOrderColumns.TABLE_SHOPID, cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_SHOPID)));
                    // A gift row fills only the gift counts, so cover type and check remark are
                    // taken only from ordinary lines.
                    if (cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE)) == 2) {
                        childValues.put(GIFTBIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                        childValues.put(GIFTSMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                    } else {
                        childValues.put(MsgOrderColumns.TABLE_BIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                        childValues.put(MsgOrderColumns.TABLE_SMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                        childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COVER_TYPE)));
                        childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_MANAGER_CHECK)));
                    }
                    // TextUtils.isEmpty is also true for a null column. A line saved with no
                    // price, either null or "", therefore keeps the default price.
                    if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE)))) {
                        bigPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                    }
                    if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE)))) {
                        smallPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                    }
                    childValues.put(MsgOrderColumns.TABLE_BIGPRICE, bigPrice);
                    childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, smallPrice);
                    // These fallbacks run on every row. After the first row, they only add keys
                    // that no row has supplied yet.
                    if (!childValues.containsKey(MsgOrderColumns.TABLE_BIGNUM)) {
                        childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
                    }
                    if (!childValues.containsKey(MsgOrderColumns.TABLE_SMALLNUM)) {
                        childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
                    }
                    if (!childValues.containsKey(GIFTBIGNUM)) {
                        childValues.put(GIFTBIGNUM, "");
                    }
                    if (!childValues.containsKey(GIFTSMALLNUM)) {
                        childValues.put(GIFTSMALLNUM, "");
                    }
                    if (!childValues.containsKey(MsgOrderColumns.TABLE_COVER_TYPE)) {
                        childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, 0);
                    }
                    if (!childValues.containsKey(MsgOrderColumns.TABLE_MANAGER_CHECK)) {
                        childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, "");
                    }
                } while (cur.moveToNext());
            } else {
                // With no saved line, the shop is 0 and only the default prices carry data.
                childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                childValues.put(MsgOrderColumns.TABLE_SHOPID, 0);
                childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
                childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
                childValues.put(GIFTBIGNUM, "");
                childValues.put(GIFTSMALLNUM, "");
                childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, 0);
                childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, "");
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, bigPrice);
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, smallPrice);
            }
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 获取登记订单数据
     *
     * @param commodityId 产品ID
     * @param type        类型
     * @param feeType     费用类型
     * @param childValues 存放INFO
     */
    public void getRegisterOrderData(int commodityId, int type, int feeType, ContentValues childValues) {
        if (childValues != null) {
            String bigPrice = "", smallPrice = "";
            FormChannelFranchiserCommodity form = getPriceMode(commodityId, 0);
            // The price-mode lookup sits inside a single null check here. The chosen prices are
            // the same as in the chained checks of the other readers.
            if (form != null) {
                int priceMode = form.getPriceMode();
                if (priceMode == 0) {
                    bigPrice = form.getBigPrice();
                    smallPrice = form.getSmallPrice();
                } else if (priceMode == 1) {
                    bigPrice = form.getBigLimitPrice();
                    smallPrice = form.getSmallLimitPrice();
                } else if (priceMode == 2) {
                    String[] price = RouteLastVisitDB.getInstance().getLastOrderPrice(0, commodityId);
                    bigPrice = price[0];
                    smallPrice = price[1];
                }
            }
            Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null,
                    MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_TYPE + "=? and " + MsgOrderColumns.TABLE_CODE + "=?",
                    new String[]{String.valueOf(commodityId), String.valueOf(type), String.valueOf(feeType)},
                    null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                    childValues.put(MsgOrderColumns.TABLE_SHOPID, cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_SHOPID)));
                    if (cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE)) == 2) {
                        childValues.put(GIFTBIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                        childValues.put(GIFTSMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                    } else {
                        childValues.put(MsgOrderColumns.TABLE_BIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                        childValues.put(MsgOrderColumns.TABLE_SMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                        childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COVER_TYPE)));
                        childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_MANAGER_CHECK)));
                    }
                    if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE)))) {
                        bigPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                    }
                    if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE)))) {
                        smallPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                    }
                    childValues.put(MsgOrderColumns.TABLE_BIGPRICE, bigPrice);
                    childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, smallPrice);
                    if (!childValues.containsKey(MsgOrderColumns.TABLE_BIGNUM)) {
                        childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
                    }
                    if (!childValues.containsKey(MsgOrderColumns.TABLE_SMALLNUM)) {
                        childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
                    }
                    if (!childValues.containsKey(GIFTBIGNUM)) {
                        childValues.put(GIFTBIGNUM, "");
                    }
                    if (!childValues.containsKey(GIFTSMALLNUM)) {
                        childValues.put(GIFTSMALLNUM, "");
                    }
                    if (!childValues.containsKey(MsgOrderColumns.TABLE_COVER_TYPE)) {
                        childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, 0);
                    }
                    if (!childValues.containsKey(MsgOrderColumns.TABLE_MANAGER_CHECK)) {
                        childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, "");
                    }
                } while (cur.moveToNext());
            } else {
                // With no saved line, shop is 0 and the price keys end up holding the defaults
                // resolved above, because the last two puts overwrite the earlier blanks.
                childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                childValues.put(MsgOrderColumns.TABLE_SHOPID, 0);
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, "");
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, "");
                childValues.put(GIFTBIGNUM, "");
                childValues.put(GIFTSMALLNUM, "");
                childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, 0);
                childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, "");
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, bigPrice);
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, smallPrice);
            }
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 获取订单数据
     *
     * @param commodityId 产品ID
     * @param type        类型
     * @param childValues 存放INFO
     */
    public void getOrderData(int commodityId, int shopId, int type, ContentValues childValues) {
        if (childValues != null) {
            String bigPrice = "", smallPrice = "";
            // Defaults are resolved before the query so they can stand in for any price a stored
            // line left empty.
            FormChannelFranchiserCommodity form = getPriceMode(commodityId, shopId);
            if (form != null && form.getPriceMode() == 0) {
                bigPrice = form.getBigPrice();
                smallPrice = form.getSmallPrice();
            } else if (form != null && form.getPriceMode() == 1) {
                bigPrice = form.getBigLimitPrice();
                smallPrice = form.getSmallLimitPrice();
            } else if (form != null && form.getPriceMode() == 2) {
                String[] price = RouteLastVisitDB.getInstance().getLastOrderPrice(shopId, commodityId);
                bigPrice = price[0];
                smallPrice = price[1];
            }
            Cursor cur = null;
            try {
                cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID
                                + "=? and " + MsgOrderColumns.TABLE_VISITID + "=? and " + MsgOrderColumns.TABLE_TYPE + "=?",
                        new String[]{Integer.toString(commodityId), PrefsSys.getVisitId(), Integer.toString(type)},
                        null, null, null, null);
            } catch (Exception e) {
                // On a failed query cur is still null, so the defaults branch fills childValues
                // using the shopId argument.
                if (cur != null) {
                    cur.close();
                }
            }

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                    childValues.put(MsgOrderColumns.TABLE_SHOPID, cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_SHOPID)));
                    if (cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE)) == 2) {
                        childValues.put(GIFTBIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                        childValues.put(GIFTSMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                    } else {
                        childValues.put(MsgOrderColumns.TABLE_BIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                        childValues.put(MsgOrderColumns.TABLE_SMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                        childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COVER_TYPE)));
                        childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_MANAGER_CHECK)));
                    }
                    if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE)))) {
                        bigPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                    }
                    if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE)))) {
                        smallPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                    }
                    childValues.put(MsgOrderColumns.TABLE_BIGPRICE, bigPrice);
                    childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, smallPrice);
                } while (cur.moveToNext());
                // These key fallbacks run once, after the loop. Every quantity, cover and remark
                // key is present when the method returns.
                if (!childValues.containsKey(MsgOrderColumns.TABLE_BIGNUM)) {
                    childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
                }
                if (!childValues.containsKey(MsgOrderColumns.TABLE_SMALLNUM)) {
                    childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
                }
                if (!childValues.containsKey(GIFTBIGNUM)) {
                    childValues.put(GIFTBIGNUM, "");
                }
                if (!childValues.containsKey(GIFTSMALLNUM)) {
                    childValues.put(GIFTSMALLNUM, "");
                }
                if (!childValues.containsKey(MsgOrderColumns.TABLE_COVER_TYPE)) {
                    childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, 0);
                }
                if (!childValues.containsKey(MsgOrderColumns.TABLE_MANAGER_CHECK)) {
                    childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, "");
                }
            } else {
                childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                childValues.put(MsgOrderColumns.TABLE_SHOPID, shopId);
                childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
                childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
                childValues.put(GIFTBIGNUM, "");
                childValues.put(GIFTSMALLNUM, "");
                childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, 0);
                childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, "");
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, bigPrice);
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, smallPrice);
            }
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 获取终端展示赠品数据
     *
     * @param commodityId 产品ID
     * @param type        类型
     * @param childValues 存放INFO
     */
    public void getTerminalShowGiftData(int commodityId, int shopId, int type, int terminalId, ContentValues childValues) {
        if (childValues != null) {
            String bigPrice = "", smallPrice = "";
            FormChannelFranchiserCommodity form = getPriceMode(commodityId, shopId);
            if (form != null && form.getPriceMode() == 0) {
                bigPrice = form.getBigPrice();
                smallPrice = form.getSmallPrice();
            } else if (form != null && form.getPriceMode() == 1) {
                bigPrice = form.getBigLimitPrice();
                smallPrice = form.getSmallLimitPrice();
            } else if (form != null && form.getPriceMode() == 2) {
                String[] price = RouteLastVisitDB.getInstance().getLastOrderPrice(shopId, commodityId);
                bigPrice = price[0];
                smallPrice = price[1];
            }
            Cursor cur = null;
            try {
                cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID
                                + "=? and " + MsgOrderColumns.TABLE_VISITID + "=? and " + MsgOrderColumns.TABLE_TYPE + "=? and " + MsgOrderColumns.TABLE_CODE + "=?",
                        new String[]{Integer.toString(commodityId), PrefsSys.getVisitId(), Integer.toString(type), Integer.toString(terminalId)},
                        null, null, null, null);
            } catch (Exception e) {
                if (cur != null) {
                    cur.close();
                }
            }

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                    childValues.put(MsgOrderColumns.TABLE_SHOPID, cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_SHOPID)));
                    if (cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE)) == 2) {
                        childValues.put(GIFTBIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                        childValues.put(GIFTSMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                    } else {
                        childValues.put(MsgOrderColumns.TABLE_BIGNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM)));
                        childValues.put(MsgOrderColumns.TABLE_SMALLNUM, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM)));
                        childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COVER_TYPE)));
                        childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_MANAGER_CHECK)));
                    }
                    if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE)))) {
                        bigPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                    }
                    if (!TextUtils.isEmpty(cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE)))) {
                        smallPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                    }
                    childValues.put(MsgOrderColumns.TABLE_BIGPRICE, bigPrice);
                    childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, smallPrice);
                } while (cur.moveToNext());
                if (!childValues.containsKey(MsgOrderColumns.TABLE_BIGNUM)) {
                    childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
                }
                if (!childValues.containsKey(MsgOrderColumns.TABLE_SMALLNUM)) {
                    childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
                }
                if (!childValues.containsKey(GIFTBIGNUM)) {
                    childValues.put(GIFTBIGNUM, "");
                }
                if (!childValues.containsKey(GIFTSMALLNUM)) {
                    childValues.put(GIFTSMALLNUM, "");
                }
                if (!childValues.containsKey(MsgOrderColumns.TABLE_COVER_TYPE)) {
                    childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, 0);
                }
                if (!childValues.containsKey(MsgOrderColumns.TABLE_MANAGER_CHECK)) {
                    childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, "");
                }
            } else {
                childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                childValues.put(MsgOrderColumns.TABLE_SHOPID, shopId);
                childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
                childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
                childValues.put(GIFTBIGNUM, "");
                childValues.put(GIFTSMALLNUM, "");
                childValues.put(MsgOrderColumns.TABLE_COVER_TYPE, 0);
                childValues.put(MsgOrderColumns.TABLE_MANAGER_CHECK, "");
                childValues.put(MsgOrderColumns.TABLE_BIGPRICE, bigPrice);
                childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, smallPrice);
            }
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 商品是否有营销订单
     *
     * @param commodityId
     * @param type
     * @return
     */
    public boolean isCommodityHasMarketingOrder(int commodityId, int type) {
        boolean result = false;
        Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID + "=? and " + MsgOrderColumns.TABLE_TYPE + "=?",
                new String[]{Integer.toString(commodityId), Integer.toString(type)}, null, null, null, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
            String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
            if (!TextUtils.isEmpty(bigNum) || !TextUtils.isEmpty(smallNum)) {
                result = true;
            }
        }
        if (cur != null) {
            cur.close();
        }
        return result;
    }

    /**
     * 商品是否有展示赠品订单
     *
     * @param commodityId
     * @param shopId
     * @param type
     * @return
     */
    public boolean isCommodityHasTerminShow(int commodityId, int shopId, int type, int terminalId) {
        boolean result = false;
        Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID + "=? and "
                        + MsgOrderColumns.TABLE_SHOPID + "=? and " + MsgOrderColumns.TABLE_TYPE + "=? and " + MsgOrderColumns.TABLE_CODE + "=?",
                new String[]{Integer.toString(commodityId), Integer.toString(shopId), Integer.toString(type), Integer.toString(terminalId)},
                null, null, null, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
            String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
            if (!TextUtils.isEmpty(bigNum) || !TextUtils.isEmpty(smallNum)) {
                result = true;
            }
        }
        if (cur != null) {
            cur.close();
        }
        return result;
    }

    /**
     * 商品是否有登记订单
     *
     * @param commodityId
     * @param type
     * @param feeType
     * @return
     */
    public boolean isCommodityHasRegisterShow(int commodityId, int type, int feeType) {
        boolean result = false;
        Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID + "=? and "
                + MsgOrderColumns.TABLE_TYPE + "=? and " + MsgOrderColumns.TABLE_CODE + "=?",
                new String[]{Integer.toString(commodityId), Integer.toString(type), Integer.toString(feeType)}, null, null, null, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
            String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
            if (!TextUtils.isEmpty(bigNum) || !TextUtils.isEmpty(smallNum)) {
                result = true;
            }
        }
        if (cur != null) {
            cur.close();
        }
        return result;
    }

    /**
     * 商品在本次拜访中是否有订单
     *
     * @param commodityId
     * @param type
     * @return
     */
    public boolean isCommodityHasOrder(int commodityId, int type) {
        boolean result = false;
        String visitId = PrefsSys.getVisitId();
        Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID + "=? and "
                + MsgOrderColumns.TABLE_VISITID + "=? and " + MsgOrderColumns.TABLE_TYPE + "=?", new String[]{Integer.toString(commodityId), visitId, Integer.toString(type)}, null, null, null, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
                if (GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum) > 0) {
                    result = true;
                }
            }
            cur.close();
        }
        return result;
    }

    /**
     * 获取销售数据
     *
     * @param mSecondNameMap 存放INFO的列表
     * @param position       存放位置
     * @param commodityId
     */
    public void getCarSaleData(HashMap<Integer, List<ContentValues>> mSecondNameMap, int position, int commodityId, int shopId) {
        List<ContentValues> listArray = new ArrayList<ContentValues>();
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, "table_work_carsalestock", null,
                    "commdityid=?", new String[]{Integer.toString(commodityId)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }

        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                ContentValues childValues = new ContentValues();
                childValues.put(MsgOrderColumns.TABLE_COMMODITYID, commodityId);
                String code = cur.getString(cur.getColumnIndex("batch"));
                childValues.put(MsgOrderColumns.TABLE_CODE, code);
                childValues.put(MsgOrderColumns.TABLE_PRODUCT_DATE, cur.getString(cur.getColumnIndex("date")));
                int bigStockNum = cur.getInt(cur.getColumnIndex("bignum"));
                int smallStockNum = cur.getInt(cur.getColumnIndex("smallnum"));
                // Example: a batch with 0 big and 4 small still appears, while a batch with 0 and
                // 0 is left out.
                if (bigStockNum > 0 || smallStockNum > 0) {
                    childValues.put(MsgOrderColumns.TABLE_SHOPID, shopId);
                    childValues.put(STOCKBIGNUM, bigStockNum);
                    childValues.put(STOCKSMALLNUM, smallStockNum);
                    // Blanks are set first because fillContentValuesData writes only what it
                    // finds. Without a saved line the counts stay "", and only the prices are
                    // filled from the price source.
                    childValues.put(MsgOrderColumns.TABLE_BIGNUM, "");
                    childValues.put(MsgOrderColumns.TABLE_SMALLNUM, "");
                    childValues.put(MsgOrderColumns.TABLE_BIGPRICE, "");
                    childValues.put(MsgOrderColumns.TABLE_SMALLPRICE, "");
                    childValues.put(GIFTBIGNUM, "");
                    childValues.put(GIFTSMALLNUM, "");
                    // Passing the batch code makes fillContentValuesData match only the saved line
                    // for this batch. With an empty code, it matches every line of the commodity.
                    getInstance().fillContentValuesData(code, commodityId, childValues, shopId);
                    int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(commodityId).getHasTerm();
                    int termday = CommodityDB.getInstance().getCommodityDatailInfo(commodityId).getTermDays();
                    int alarmday = CommodityDB.getInstance().getCommodityDatailInfo(commodityId).getAlarmDays();
                    // The term settings go under the literal keys termdays, alarmdays and hasterm,
                    // next to the stock keys.
                    childValues.put("termdays", termday);
                    childValues.put("alarmdays", alarmday);
                    childValues.put("hasterm", hasTerm);
                    listArray.add(childValues);
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        mSecondNameMap.put(position, listArray);
    }

    /**
     * Appends one BillItem.CommodityItem per ContentValues to billInfo's commodity list and turns
     * null strings into "". A null or empty list adds nothing. Each entry must carry commodityid
     * and commoditytype, because both are unboxed to int.
     */
    public void PrintOrderCommodityInfo(List<ContentValues> mCommodityInfo, BillItem billInfo) {
        if (mCommodityInfo == null || mCommodityInfo.size() == 0) {
            return;
        }

        int size = mCommodityInfo.size();
        for (int j = 0; j < size; j++) {
            ContentValues cv = mCommodityInfo.get(j);
            // CommodityItem is an inner class, so each item is created through the billInfo
            // instance that will hold it.
            BillItem.CommodityItem commodityItem = billInfo.new CommodityItem();
            String commodityName = "";
            int commodityId = cv.getAsInteger(MsgOrderColumns.TABLE_COMMODITYID);
            // A display name is taken, from the commdityname key, only for id 0. Items with a real
            // commodity id keep an empty name.
            if (commodityId == 0) {
                commodityName = cv.getAsString("commdityname");
            }
            String bigPrice = cv.getAsString(MsgOrderColumns.TABLE_BIGPRICE);
            String smallPrice = cv.getAsString(MsgOrderColumns.TABLE_SMALLPRICE);
            String bigNum = cv.getAsString(MsgOrderColumns.TABLE_BIGNUM);
            String smallNum = cv.getAsString(MsgOrderColumns.TABLE_SMALLNUM);
            String batch = cv.getAsString(MsgOrderColumns.TABLE_CODE);
            String date = cv.getAsString(MsgOrderColumns.TABLE_PRODUCT_DATE);
            int commodityType = cv.getAsInteger(MsgOrderColumns.TABLE_COMMODITYTYPE);

            bigPrice = bigPrice==null?"":bigPrice;
            smallPrice = smallPrice==null?"":smallPrice;
            bigNum = bigNum==null?"":bigNum;
            smallNum = smallNum==null?"":smallNum;
            batch = batch==null?"":batch;
            date = date==null?"":date;
            commodityItem.setCommodityId(commodityId);
            commodityItem.setBatch(batch);
            commodityItem.setProductDate(date);
            commodityItem.setBigPrice(bigPrice);
            commodityItem.setSmallPrice(smallPrice);
            commodityItem.setBigNum(bigNum);
            commodityItem.setSmallNum(smallNum);
            commodityItem.setCommodityName(commodityName);
            // Both commodity types 1 and 2 set the gift flag, while most readers in this class
            // route only type 2 to the gift keys.
            if (commodityType == 1 || commodityType == 2) {
                commodityItem.setIsGift(true);
            } else {
                commodityItem.setIsGift(false);
            }

            billInfo.getCommodityList().add(commodityItem);
        }
    }

    /**
     * 填充营销订单信息
     *
     * @param mStockInfo 存放信息
     * @param type       类型
     */
    public String fillCheckMarketingStoreDate(List<ContentValues> mStockInfo, int type) {
        mStockInfo.clear();
        Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_TYPE + "=?",
                new String[]{Integer.toString(type)}, null, null, null, null);
        String[] bignumarray = null;
        String[] smallnumarray = null;
        String[] bigpricearray = null;
        String[] smallpricearray = null;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            bignumarray = new String[cur.getCount()];
            smallnumarray = new String[cur.getCount()];
            bigpricearray = new String[cur.getCount()];
            smallpricearray = new String[cur.getCount()];
            int index = 0;
            do {
                ContentValues cv = new ContentValues();
                int id = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
                String bigprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));
                // A continue inside do-while still evaluates moveToNext, so the cursor advances.
                // index does not move, leaving null slots at the end of the arrays, which
                // getTotalPrice skips. Example: three rows with the middle one at zero fill slots
                // 0 and 1 and leave slot 2 null.
                if (GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum) == 0) {
                    continue;
                }
                cv.put(MsgOrderColumns.TABLE_COMMODITYID, id);
                cv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum);
                cv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum);
                cv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice);
                cv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice);
                cv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, commodityType);
                cv.put(MsgOrderColumns.TABLE_TYPE, type);
                bignumarray[index] = bigNum;
                smallnumarray[index] = smallNum;
                // A gift's price slots are blanked so it adds nothing to the total, while its
                // ContentValues still carries the stored prices.
                if (commodityType == 2) {
                    bigpricearray[index] = "";
                    smallpricearray[index] = "";
                } else {
                    bigpricearray[index] = bigprice;
                    smallpricearray[index] = smallprice;
                }
                index++;
                mStockInfo.add(cv);
            } while (cur.moveToNext());
        }
        String totalprice = getInstance().getTotalPrice(bignumarray, smallnumarray, bigpricearray, smallpricearray);
        if (cur != null) {
            cur.close();
        }
        return totalprice;
    }

    /**
     * 填充终端展示赠品订单销售信息
     *
     * @param mStockInfo 存放信息
     */
    public String fillTerminalShowGiftDate(List<ContentValues> mStockInfo, int type, int terminalId) {
        Cursor cur = null;
        mStockInfo.clear();
        try {
            cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_VISITID + "=? and "
                    + MsgOrderColumns.TABLE_TYPE + "=? and " + MsgOrderColumns.TABLE_CODE + "=?",
                    new String[]{PrefsSys.getVisitId(), Integer.toString(type), Integer.toString(terminalId)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }
        // Preset to "0" so that an empty or failed query returns zero rather than the "" that the
        // array getTotalPrice gives for null arrays.
        String totalprice = "0";
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            String[] bignumarray = new String[cur.getCount()];
            String[] smallnumarray = new String[cur.getCount()];
            String[] bigpricearray = new String[cur.getCount()];
            String[] smallpricearray = new String[cur.getCount()];
            int index = 0;
            do {
                ContentValues cv = new ContentValues();
                int id = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
                String bigprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));
                // For type 1 every line is kept, including zero counts, and the batch fields are
                // added only when the commodity tracks terms.
                if (type == 1) {
                    int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(id).getHasTerm();
                    if (hasTerm == 1) {
                        String code = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_CODE));
                        String date = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_PRODUCT_DATE));
                        cv.put(MsgOrderColumns.TABLE_CODE, code);
                        cv.put(MsgOrderColumns.TABLE_PRODUCT_DATE, date);
                    }
                } else if (type == 0) {
                    if ((GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum)) == 0) {
                        continue;
                    }
                }
                cv.put(MsgOrderColumns.TABLE_COMMODITYID, id);
                cv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum);
                cv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum);
                cv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice);
                cv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice);
                cv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, commodityType);
                cv.put(MsgOrderColumns.TABLE_TYPE, type);
                bignumarray[index] = bigNum;
                smallnumarray[index] = smallNum;
                if (commodityType == 2) {
                    bigpricearray[index] = "";
                    smallpricearray[index] = "";
                } else {
                    bigpricearray[index] = bigprice;
                    smallpricearray[index] = smallprice;
                }
                index++;
                mStockInfo.add(cv);
            } while (cur.moveToNext());
            totalprice = getInstance().getTotalPrice(bignumarray, smallnumarray, bigpricearray, smallpricearray);
        }
        if (cur != null) {
            cur.close();
        }
        return totalprice;
    }

    /**
     * Lists every line of this type whose productcode equals feeType, in any visit, dropping
     * zero-count lines. A null list returns "" without querying, and an empty result returns "0".
     */
    public String fillRegisterStoreData(List<ContentValues> mStockInfo, int type, int feeType) {
        String totalprice = "";
        if (mStockInfo == null) {
            return totalprice;
        }

        totalprice = "0";
        mStockInfo.clear();
        Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_TYPE + "=? and " + MsgOrderColumns.TABLE_CODE + "=?",
                new String[]{String.valueOf(type), String.valueOf(feeType)}, null, null, null, null);
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            String[] bigNumArray = new String[cur.getCount()];
            String[] smallNumArray = new String[cur.getCount()];
            String[] bigPriceArray = new String[cur.getCount()];
            String[] smallPriceArray = new String[cur.getCount()];
            int index = 0;
            do {
                ContentValues cv = new ContentValues();
                int id = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
                String bigPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallPrice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));
                if (GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum) == 0) {
                    continue;
                }
                cv.put(MsgOrderColumns.TABLE_COMMODITYID, id);
                cv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum);
                cv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum);
                cv.put(MsgOrderColumns.TABLE_BIGPRICE, bigPrice);
                cv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallPrice);
                cv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, commodityType);
                cv.put(MsgOrderColumns.TABLE_TYPE, type);
                bigNumArray[index] = bigNum;
                smallNumArray[index] = smallNum;
                // Only commoditytype 0 puts its prices into the total and type 2 gets blanks. Any
                // other commodity type leaves its price slots null, so getTotalPrice ignores those
                // lines as well.
                if (commodityType == 0) {
                    bigPriceArray[index] = bigPrice;
                    smallPriceArray[index] = smallPrice;
                } else if (commodityType == 2) {
                    bigPriceArray[index] = "";
                    smallPriceArray[index] = "";
                }
                index++;
                mStockInfo.add(cv);
            } while (cur.moveToNext());
            totalprice = getTotalPrice(bigNumArray, smallNumArray, bigPriceArray, smallPriceArray);
        }

        if (cur != null) {
            cur.close();
        }
        return totalprice;
    }

    /**
     * 填充订单销售信息
     *
     * @param mStockInfo 存放信息
     */
    public String fillCheckStoreDate(List<ContentValues> mStockInfo, int type) {
        Cursor cur = null;
        mStockInfo.clear();
        try {
            cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_VISITID + "=? and "
                    + MsgOrderColumns.TABLE_TYPE + "=?", new String[]{PrefsSys.getVisitId(), Integer.toString(type)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }
        String totalprice = "0";
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            String[] bignumarray = new String[cur.getCount()];
            String[] smallnumarray = new String[cur.getCount()];
            String[] bigpricearray = new String[cur.getCount()];
            String[] smallpricearray = new String[cur.getCount()];
            int index = 0;
            do {
                ContentValues cv = new ContentValues();
                int id = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
                String bigprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));

                if (type == 1) {
                    int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(id).getHasTerm();
                    if (hasTerm == 1) {
                        String code = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_CODE));
                        String date = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_PRODUCT_DATE));
                        cv.put(MsgOrderColumns.TABLE_CODE, code);
                        cv.put(MsgOrderColumns.TABLE_PRODUCT_DATE, date);
                    }
                } else if ((type == 0) || (type == 15) || (type == 17)) {
                    if (GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum) == 0) {
                        continue;
                    }
                }

                cv.put(MsgOrderColumns.TABLE_COMMODITYID, id);
                cv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum);
                cv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum);
                cv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice);
                cv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice);
                cv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, commodityType);
                cv.put(MsgOrderColumns.TABLE_TYPE, type);
                bignumarray[index] = bigNum;
                smallnumarray[index] = smallNum;
                if (commodityType == 2) {
                    bigpricearray[index] = "";
                    smallpricearray[index] = "";
                } else {
                    bigpricearray[index] = bigprice;
                    smallpricearray[index] = smallprice;
                }
                index++;
                mStockInfo.add(cv);
            } while (cur.moveToNext());
            // Gift lines have blank price slots, so the total covers only priced lines. Skipped
            // lines leave trailing null slots that getTotalPrice passes over.
            totalprice = getInstance().getTotalPrice(bignumarray, smallnumarray, bigpricearray, smallpricearray);
        }

        if (cur != null) {
            cur.close();
        }
        return totalprice;
    }

    /**
     * 填充登记订单信息
     *
     * @param mContentValues 存放信息
     * @param mTableData     存放表格信息
     * @param type           类型
     * @param feeType        费用类型
     */
    public String fillCheckRegisterStoreData(List<ContentValues> mContentValues, ArrayList<ArrayList<String>> mTableData,
                                             int type, int feeType) {
        Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_TYPE + "=? and " + MsgOrderColumns.TABLE_CODE + "=?",
                new String[]{String.valueOf(type), String.valueOf(feeType)}, null, null, null, null);
        String[] bigNumArray = null;
        String[] smallNumArray = null;
        String[] bigPriceArray = null;
        String[] smallPriceArray = null;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            bigNumArray = new String[cur.getCount()];
            smallNumArray = new String[cur.getCount()];
            bigPriceArray = new String[cur.getCount()];
            smallPriceArray = new String[cur.getCount()];
            int index = 0;
            do {
                int commodityID = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));

                if (GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum) == 0) {
                    continue;
                }

                ContentValues cv = new ContentValues();
                ArrayList<String> dataArray = new ArrayList<String>();
                // 名称规格
                String[] nameScale = CommodityDB.getInstance().getCommodityNameScale(commodityID);
                // Gift lines get the "[赠]" suffix after name and scale, and the same commoditytype
                // 2 test later fills their price cells.
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));
                String data;
                if (commodityType == 2) {
                    data = nameScale[0] + nameScale[1] + "[赠]";
                } else {
                    data = nameScale[0] + nameScale[1];
                }
                dataArray.add(data);
                // 数量
                String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
                // units holds one or two unit names. With one, only the big count is shown; with
                // two, the shown parts depend on which counts are non-empty. Example: units {U0,
                // U1} with "3" and "2" show "3U0\n2U1", and with "" and "2" show "2U1". Both count
                // strings must be non-null, because their length is read.
                if (units.length == 1) {
                    dataArray.add(bigNum + units[0]);
                } else {
                    if (bigNum.length() == 0) {
                        dataArray.add(smallNum + units[1]);
                    } else {
                        if (smallNum.length() == 0) {
                            dataArray.add(bigNum + units[0]);
                        } else {
                            dataArray.add(bigNum + units[0] + "\n" + smallNum + units[1]);
                        }
                    }
                }
                // 单价/总价
                String bigprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                // A gift line fills the unit price and total cells with "赠品" and clears both
                // prices, so it adds nothing to the returned total.
                if (commodityType == 2) {
                    dataArray.add("赠品");
                    dataArray.add("赠品");
                    bigprice = "";
                    smallprice = "";
                } else {
                    // The unit price text joins the price, the visit_singleprice string and the
                    // unit, and picks its parts the same way as the quantity cell. With a single
                    // unit, an empty big price falls back to the small price.
                    if (units.length == 1) {
                        if (bigprice.length() > 0) {
                            dataArray.add(bigprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0]);
                        } else {
                            dataArray.add(smallprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0]);
                        }
                    } else {
                        if (bigNum.length() == 0) {
                            dataArray.add(smallprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[1]);
                        } else {
                            if (smallNum.length() == 0) {
                                dataArray.add(bigprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0]);
                            } else {
                                dataArray.add(bigprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0] + "\n" + smallprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice)
                                        + units[1]);
                            }
                        }
                    }
                    // 总价
                    dataArray.add(getTotalPrice(bigNum, smallNum, bigprice, smallprice) + CrmApplication.getApp().getResources().getString(R.string.visit_priceunit));
                }
                cv.put(MsgOrderColumns.TABLE_COMMODITYID, commodityID);
                cv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum);
                cv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum);
                cv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice);
                cv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice);
                cv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, commodityType);
                cv.put(MsgOrderColumns.TABLE_TYPE, type);
                bigNumArray[index] = bigNum;
                smallNumArray[index] = smallNum;
                // The arrays receive the prices after blanking, which is why gift lines drop out
                // of the sum while still appearing in both lists.
                bigPriceArray[index] = bigprice;
                smallPriceArray[index] = smallprice;
                index++;
                mContentValues.add(cv);
                mTableData.add(dataArray);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return getInstance().getTotalPrice(bigNumArray, smallNumArray, bigPriceArray, smallPriceArray);
    }

    /**
     * 填充营销订单信息
     *
     * @param mContentValues 存放信息
     * @param mTableData     存放表格信息
     * @param type           类型
     */
    public String fillCheckMarketingStoreData(List<ContentValues> mContentValues, ArrayList<ArrayList<String>> mTableData,
                                              int type) {
        Cursor cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_TYPE + "=?",
                new String[]{Integer.toString(type)}, null, null, null, null);
        String[] bignumarray = null;
        String[] smallnumarray = null;
        String[] bigpricearray = null;
        String[] smallpricearray = null;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            bignumarray = new String[cur.getCount()];
            smallnumarray = new String[cur.getCount()];
            bigpricearray = new String[cur.getCount()];
            smallpricearray = new String[cur.getCount()];
            int index = 0;
            do {
                int commodityID = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));

                if (GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum) == 0) {
                    continue;
                }

                ContentValues cv = new ContentValues();
                ArrayList<String> dataArray = new ArrayList<String>();
                // 名称规格
                String[] nameScale = CommodityDB.getInstance().getCommodityNameScale(commodityID);
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));
                String data;
                if (commodityType == 2) {
                    data = nameScale[0] + nameScale[1] + "[赠]";
                } else {
                    data = nameScale[0] + nameScale[1];
                }
                dataArray.add(data);
                // 数量
                String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
                if (units.length == 1) {
                    dataArray.add(bigNum + units[0]);
                } else {
                    if (bigNum.length() == 0) {
                        dataArray.add(smallNum + units[1]);
                    } else {
                        if (smallNum.length() == 0) {
                            dataArray.add(bigNum + units[0]);
                        } else {
                            dataArray.add(bigNum + units[0] + "\n" + smallNum + units[1]);
                        }
                    }
                }
                // 单价/总价
                String bigprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                if (commodityType == 2) {
                    dataArray.add("赠品");
                    dataArray.add("赠品");
                    bigprice = "";
                    smallprice = "";
                } else {
                    if (units.length == 1) {
                        if (bigprice.length() > 0) {
                            dataArray.add(bigprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0]);
                        } else {
                            dataArray.add(smallprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0]);
                        }
                    } else {
                        if (bigNum.length() == 0) {
                            dataArray.add(smallprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[1]);
                        } else {
                            if (smallNum.length() == 0) {
                                dataArray.add(bigprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0]);
                            } else {
                                dataArray.add(bigprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0] + "\n" + smallprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice)
                                        + units[1]);
                            }
                        }
                    }
                    // 总价
                    dataArray.add(getTotalPrice(bigNum, smallNum, bigprice, smallprice) + CrmApplication.getApp().getResources().getString(R.string.visit_priceunit));
                }
                cv.put(MsgOrderColumns.TABLE_COMMODITYID, commodityID);
                cv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum);
                cv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum);
                cv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice);
                cv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice);
                cv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, commodityType);
                cv.put(MsgOrderColumns.TABLE_TYPE, type);
                bignumarray[index] = bigNum;
                smallnumarray[index] = smallNum;
                bigpricearray[index] = bigprice;
                smallpricearray[index] = smallprice;
                index++;
                mContentValues.add(cv);
                mTableData.add(dataArray);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return getInstance().getTotalPrice(bignumarray, smallnumarray, bigpricearray, smallpricearray);
    }

    /**
     * 填充订单销售信息
     *
     * @param mContentValues 存放订单的信息
     * @param mTableData     存放表格信息
     * @param type           0代表订单 1代表销售
     */
    public String fillCheckStoreData(List<ContentValues> mContentValues, ArrayList<ArrayList<String>> mTableData, int type) {
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_VISITID + "= ? and "
                    + MsgOrderColumns.TABLE_TYPE + "=?", new String[]{PrefsSys.getVisitId(), Integer.toString(type)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }
        String[] bignumarray = null;
        String[] smallnumarray = null;
        String[] bigpricearray = null;
        String[] smallpricearray = null;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            bignumarray = new String[cur.getCount()];
            smallnumarray = new String[cur.getCount()];
            bigpricearray = new String[cur.getCount()];
            smallpricearray = new String[cur.getCount()];
            int index = 0;
            do {
                int commodityID = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));

                // Only type 0 drops lines whose counts sum to zero. Every other type reaches the
                // table even with zero counts.
                if (type == 0) {
                    if (GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum) == 0) {
                        continue;
                    }
                }
                ContentValues cv = new ContentValues();
                ArrayList<String> dataArray = new ArrayList<String>();
                // 名称规格
                String[] nameScale = CommodityDB.getInstance().getCommodityNameScale(commodityID);
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));
                String data;
                if (commodityType == 2) {
                    data = nameScale[0] + nameScale[1] + "[赠]";
                } else {
                    data = nameScale[0] + nameScale[1];
                }
                dataArray.add(data);
                // The two extra cells come before the quantity cell, so a consumer must check the
                // row width, or the type and hasTerm, to find the later columns.
                if (type == 1) {
                    int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(commodityID).getHasTerm();
                    if (hasTerm == 1) {
                        String code = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_CODE));
                        String date = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_PRODUCT_DATE));
                        dataArray.add(code);
                        dataArray.add(date);
                        cv.put(MsgOrderColumns.TABLE_CODE, code);
                        cv.put(MsgOrderColumns.TABLE_PRODUCT_DATE, date);
                    }
                }
                // 数量
                String[] units = CommodityDB.getInstance().getUnitsByCommodityID(commodityID);
                if (units.length == 1) {
                    dataArray.add(bigNum + units[0]);
                } else {
                    if (bigNum.length() == 0) {
                        dataArray.add(smallNum + units[1]);
                    } else {
                        if (smallNum.length() == 0) {
                            dataArray.add(bigNum + units[0]);
                        } else {
                            dataArray.add(bigNum + units[0] + "\n" + smallNum + units[1]);
                        }
                    }
                }
                // 单价/总价
                String bigprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                if (commodityType == 2) {
                    dataArray.add("赠品");
                    dataArray.add("赠品");
                    bigprice = "";
                    smallprice = "";
                } else {
                    if (units.length == 1) {
                        if (bigprice.length() > 0) {
                            dataArray.add(bigprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0]);
                        } else {
                            dataArray.add(smallprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0]);
                        }
                    } else {
                        if (bigNum.length() == 0) {
                            dataArray.add(smallprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[1]);
                        } else {
                            if (smallNum.length() == 0) {
                                dataArray.add(bigprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0]);
                            } else {
                                dataArray.add(bigprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice) + units[0] + "\n" + smallprice + CrmApplication.getApp().getResources().getString(R.string.visit_singleprice)
                                        + units[1]);
                            }
                        }
                    }
                    // 总价
                    dataArray.add(getTotalPrice(bigNum, smallNum, bigprice, smallprice) + CrmApplication.getApp().getResources().getString(R.string.visit_priceunit));
                }
                cv.put(MsgOrderColumns.TABLE_COMMODITYID, commodityID);
                cv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum);
                cv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum);
                cv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice);
                cv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice);
                cv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, commodityType);
                cv.put(MsgOrderColumns.TABLE_TYPE, type);
                bignumarray[index] = bigNum;
                smallnumarray[index] = smallNum;
                bigpricearray[index] = bigprice;
                smallpricearray[index] = smallprice;
                index++;
                mContentValues.add(cv);
                mTableData.add(dataArray);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return getInstance().getTotalPrice(bignumarray, smallnumarray, bigpricearray, smallpricearray);
    }

    /**
     * 填充订单销售信息
     *
     * @param mStockInfo 存放信息
     * @param type       0代表订单 1代表销售
     */
    public void getCheckStoreDate(List<ContentValues> mStockInfo, int type) {
        Cursor cur = null;
        mStockInfo.clear();
        try {
            cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_VISITID + "=? and "
                            + MsgOrderColumns.TABLE_TYPE + "=?",
                    new String[]{PrefsSys.getVisitId(), Integer.toString(type)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }

        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                ContentValues cv = new ContentValues();
                int id = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
                String bigprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));
                if (commodityType == 0) {
                    cv.put(MsgOrderColumns.TABLE_COMMODITYID, id);
                    cv.put(MsgOrderColumns.TABLE_BIGNUM, bigNum);
                    cv.put(MsgOrderColumns.TABLE_SMALLNUM, smallNum);
                    cv.put(MsgOrderColumns.TABLE_BIGPRICE, bigprice);
                    cv.put(MsgOrderColumns.TABLE_SMALLPRICE, smallprice);
                    cv.put(MsgOrderColumns.TABLE_COMMODITYTYPE, commodityType);
                    mStockInfo.add(cv);
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Line total. Each count is parsed with strToInt and multiplied by its price converted with
     * priceStrToLong. A term is added only when both its count and price are non-empty, and the
     * sum is formatted with longToPriceStr. Example: count "3" at big price P and count "2" at
     * small price Q give 3·P + 2·Q; an empty small price drops the second term.
     */
    public String getTotalPrice(String bignum, String smallnum, String bigprice, String smallprice) {
        int totalprice = 0;
        if (bignum != null && bignum.length() > 0 && bigprice != null && bigprice.length() > 0) {
            totalprice += GpsUtils.strToInt(bignum) * GpsUtils.priceStrToLong(bigprice);
        }
        if (smallnum != null && smallnum.length() > 0 && smallprice != null && smallprice.length() > 0) {
            totalprice += GpsUtils.strToInt(smallnum) * GpsUtils.priceStrToLong(smallprice);
        }
        return GpsUtils.longToPriceStr(totalprice);
    }

    /**
     * Float version: only positive counts with positive prices add to the total. The floats are
     * multiplied as given rather than converted through priceStrToLong, and each product is
     * narrowed to int by the compound assignment before longToPriceStr formats the sum.
     */
    public String getTotalPrice(int bignum, int smallnum, float bigprice, float smallprice) {
        int totalprice = 0;
        if (bignum > 0 && bigprice > 0) {
            totalprice += bignum * bigprice;
        }
        if (smallnum > 0 && smallprice > 0) {
            totalprice += smallnum * smallprice;
        }
        return GpsUtils.longToPriceStr(totalprice);
    }

    /**
     * Sums four parallel arrays slot by slot. A null bignum array yields "", while an empty
     * non-null array yields the formatted zero. Null or empty entries drop their term, which
     * excludes the null slots left by skipped rows and the blank prices of gifts. Counts pass
     * through Math.abs. Example: two slots with counts "-2" and "1", both at big price P, add 3·P.
     */
    public String getTotalPrice(String[] bignum, String[] smallnum, String[] bigprice, String[] smallprice) {
        String result = "";
        if (bignum == null) {
            return result;
        } else {
            long totalprice = 0;
            for (int i = 0, size = bignum.length; i < size; i++) {
                if (bignum[i] != null && bignum[i].length() > 0 && bigprice[i] != null && bigprice[i].length() > 0) {
                    totalprice += Math.abs(GpsUtils.strToInt(bignum[i])) * GpsUtils.priceStrToLong(bigprice[i]);
                }
                // The small arrays may be null as a whole. bigprice must be non-null and at least
                // as long as bignum, because it is indexed whenever a big count is present.
                if (smallnum == null || smallnum[i] == null || smallnum[i].length() <= 0 || smallprice == null || smallprice[i] == null || smallprice[i].length() <= 0) {
                    continue;
                }
                totalprice += Math.abs(GpsUtils.strToInt(smallnum[i])) * GpsUtils.priceStrToLong(smallprice[i]);
            }
            result = GpsUtils.longToPriceStr(totalprice);
        }
        return result;
    }

    /**
     * Numeric version of the array sum. It adds only positive counts with positive prices, and all
     * four arrays must be non-null and at least as long as bignum.
     */
    public String getTotalPrice(int[] bignum, int[] smallnum, float[] bigprice, float[] smallprice) {
        String result = "";
        if (bignum == null) {
            return result;
        } else {
            int totalprice = 0;
            for (int i = 0, size = bignum.length; i < size; i++) {
                if (bignum[i] > 0 && bigprice[i] > 0) {
                    totalprice += bignum[i] * bigprice[i];
                }
                if (smallnum[i] > 0 && smallprice[i] > 0) {
                    totalprice += smallnum[i] * smallprice[i];
                }
            }
            result = GpsUtils.longToPriceStr(totalprice);
        }
        return result;
    }

    /**
     * Counts the visit's lines of this type whose parsed counts sum above zero. A gift line and a
     * regular line for the same commodity count as two.
     */
    public int getOrderNum(int shopId, String visitId, int type) {
        int count = 0;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_VISITID + "=? and "
                    + MsgOrderColumns.TABLE_TYPE + "=?", new String[]{visitId, Integer.toString(type)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
                if (GpsUtils.strToInt(bigNum) + GpsUtils.strToInt(smallNum) > 0) {
                    count++;
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return count;
    }

    /**
     * 拼装订货单接口数据
     *
     * @param shopId
     * @param visitId
     * @param type
     * @return
     */
    public String getOrderDataStr(int shopId, String visitId, int type) {
        JSONObject result = new JSONObject();
        JSONObject formobj = null;
        Cursor cur = null;
        JSONArray detailArray = new JSONArray();
        JSONArray giftArray = new JSONArray();
        JSONArray otherGiftArray = new JSONArray();
        try {
            cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_VISITID + "=? and "
                    + MsgOrderColumns.TABLE_TYPE + "=?", new String[]{visitId, Integer.toString(type)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                formobj = new JSONObject();
                int id = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
                String bigprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));
                // Gift lines carry no price fields and a fixed promotionId of 0, while ordinary
                // lines carry both stored prices as strings.
                if (commodityType == 2) {
                    try {
                        formobj.put("promotionId", 0);
                        formobj.put("id", id);
                        formobj.put("bigNum", GpsUtils.strToInt(bigNum));
                        formobj.put("smallNum", GpsUtils.strToInt(smallNum));
                        formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopId, id));
                        giftArray.put(formobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        formobj.put("id", id);
                        formobj.put("bigNum", GpsUtils.strToInt(bigNum));
                        formobj.put("smallNum", GpsUtils.strToInt(smallNum));
                        formobj.put("bigPrice", bigprice);
                        formobj.put("smallPrice", smallprice);
                        formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopId, id));
                        detailArray.put(formobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        // The gift-order table is read twice: first every gift type, skipping gifttype 3, then
        // only gifttype 3. Each row therefore lands in exactly one of gift or otherGift. Column
        // names such as pronotionid, commdityname and commditynum are spelled as that table
        // defines them.
        try {
            cur = mSQLiteDatabase.query(true, "table_work_giftsorder", null, "visitid = ? and type = ?",
                    new String[]{visitId, Integer.toString(type)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                formobj = new JSONObject();
                try {
                    int giftType = cur.getInt(cur.getColumnIndex("gifttype"));
                    if (giftType != 3) {
                        int id = cur.getInt(cur.getColumnIndex("pronotionid"));
                        formobj.put("promotionId", id);
                        formobj.put("id", cur.getInt(cur.getColumnIndex("commodityid")));
                        formobj.put("bigNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("bignum"))));
                        formobj.put("smallNum", GpsUtils.strToInt(cur.getString(cur.getColumnIndex("smallNum"))));
                        formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopId, cur.getInt(cur.getColumnIndex("commodityid"))));
                        giftArray.put(formobj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        try {
            cur = mSQLiteDatabase.query(true, "table_work_giftsorder", null, "visitid = ? and gifttype = ? and type = ?",
                    new String[]{visitId, Integer.toString(3), Integer.toString(type)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                formobj = new JSONObject();
                try {
                    int id = cur.getInt(cur.getColumnIndex("pronotionid"));
                    formobj.put("promotionId", id);
                    formobj.put("name", cur.getString(cur.getColumnIndex("commdityname")));
                    formobj.put("num", cur.getString(cur.getColumnIndex("commditynum")));
                    // These rows are named rather than identified, so the franchiser is looked up
                    // by commodity name through the String overload.
                    formobj.put("franchiser", FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopId, cur.getString(cur.getColumnIndex("commdityname"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The object is added after the try block, so a row is appended even if one of its
                // puts threw partway through.
                otherGiftArray.put(formobj);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        String orderRemark = VisitOtherDB.getInstance().getVisitOtherContent(visitId,
                VisitOtherDB.VisitOtherType.ORDERREMARK.ordinal(), 0);
        // Delivery mode and name are read with an empty visit id rather than visitId, and the mode
        // string is sent as an integer.
        String mode = VisitOtherDB.getInstance().getOtherSingleContent("",VisitOtherDB.VisitOtherType.DELIVER_MODE.ordinal(),null);
        String deliverName = VisitOtherDB.getInstance().getOtherSingleContent("",VisitOtherDB.VisitOtherType.DELIVER_NAME.ordinal(),null);
        try {
            result.put("detail", detailArray);
            result.put("gift", giftArray);
            result.put("otherGift", otherGiftArray);
            result.put("remark", orderRemark);
            result.put("deliverMode", GpsUtils.strToInt(mode));
            result.put("deliverName", deliverName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Resolves the price source for a commodity at a shop, most specific first. The franchiser
     * record is tried when the shop's franchiser string is longer than two characters, then the
     * channel record when the channel id is positive, then the area record. A level counts only if
     * its big price is non-empty; otherwise the result is null. Example: a shop on channel 7 with
     * no franchiser, whose channel record has an empty big price, falls through to the area
     * record.
     */
    public FormChannelFranchiserCommodity getPriceMode(int id, int shopId) {
        FormShop shopInfo = ShopDB.getInstance().getShopDetailInfo(shopId);
        // shopInfo is dereferenced without a check, so ShopDB must return a record for shopId.
        String franchiser = shopInfo.getFranchiser();
        FormChannelFranchiserCommodity form;
        if (franchiser != null && franchiser.length() > 2) {
            form = FranchiserCommodityDB.getInstance().getFranchiserCommodityInfo(franchiser, id);
            if (form != null && form.getBigPrice() != null && form.getBigPrice().length() > 0) {
                return form;
            }
        }
        int channelId = shopInfo.getChannelId();
        if (channelId > 0) {
            form = ChannelCommodityDB.getInstance().getChannelCommodityInfo(channelId, id);
            if (form != null && form.getBigPrice() != null && form.getBigPrice().length() > 0) {
                return form;
            }
        }
        form = AreaCommodityDB.getInstance().getAreaCommodityInfo(id);
        // The area level is the last fallback. A record with an empty big price is dropped here in
        // the same way as at the other two levels.
        if (form != null && form.getBigPrice() != null && form.getBigPrice().length() > 0) {
            return form;
        } else {
            form = null;
        }
        return form;
    }

    /**
     * Checks an entered price against the commodity's range only when priceMode is 1; every other
     * mode returns true. The range runs from the base price to the limit price, both inclusive,
     * compared in the long form. A price outside it shows a toast with both bounds and returns
     * false. Example: base "10" and limit "12" accept "12" and reject "13". form must be non-null.
     */
    public boolean isFitCondition(String price, boolean isBigPrice, FormChannelFranchiserCommodity form, Context context) {
        boolean result = true;
        if (form.getPriceMode() == 1) {// 可变模式
            if (isBigPrice) {
                int bigpricenum = (int) GpsUtils.priceStrToLong(price);
                if (bigpricenum > GpsUtils.priceStrToLong(form.getBigLimitPrice())
                        || bigpricenum < GpsUtils.priceStrToLong(form.getBigPrice())) {
                    new WarningView().toast(context, "大单位价格必须在" + form.getBigPrice() + "-" + form.getBigLimitPrice()
                            + "之间");
                    result = false;
                }
            } else {
                int smallpricenum = (int) GpsUtils.priceStrToLong(price);
                if (smallpricenum > GpsUtils.priceStrToLong(form.getSmallLimitPrice())
                        || smallpricenum < GpsUtils.priceStrToLong(form.getSmallPrice())) {
                    new WarningView().toast(context, "小单位价格必须在" + form.getSmallPrice() + "-" + form.getSmallLimitPrice()
                            + "之间");
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Recomputes the current visit's total for this type through fillCheckStoreDate and stores it
     * in VisitOtherDB under the ordinal chosen for type 0, 1 or 2; any other type keeps ordinal 0.
     * The value is written only when nothing is stored yet or the first stored element differs
     * from the new total. With total T, type 1 stores "T;T;;" and other types store "T;".
     */
    public void carSalesMoneyCount(int type) {
        List<ContentValues> tempListValues = new ArrayList<ContentValues>();
        // The list that fillCheckStoreDate fills is only scratch space; the method uses just the
        // returned total.
        String totalMoneyStr = fillCheckStoreDate(tempListValues, type);
        int visitOtherType = 0;
        if (type == 0) {
            visitOtherType = VisitOtherDB.VisitOtherType.ORDERMONEYSTR.ordinal();
        } else if (type == 1) {
            visitOtherType = VisitOtherDB.VisitOtherType.SALEMONEYSTR.ordinal();
        } else if (type == 2) {
            visitOtherType = VisitOtherDB.VisitOtherType.ADVANCEORDERSTR.ordinal();
        }
        ArrayList<String> temp = VisitOtherDB.getInstance().getMoneyInfo(PrefsSys.getVisitId(), visitOtherType, null);
        // Comparing before writing means a total that has not changed leaves the stored entry
        // untouched.
        if (temp == null || temp.size() <= 0 || !temp.get(0).equals(totalMoneyStr)) {
            String moneyStr = totalMoneyStr + ";";
            if (type == 1) {
                moneyStr = moneyStr + totalMoneyStr + ";";
                moneyStr = moneyStr + ";";
            }
            VisitOtherDB.getInstance().setOtherSingleContent(PrefsSys.getVisitId(), visitOtherType, moneyStr, 0, null);
        }
    }

    /**
     * Overlays the current visit's type 1 lines for a commodity onto contentValues. When batch is
     * non-empty, only lines with that batch code are used. Rows with commoditytype 1 or 2 fill the
     * gift keys and all other rows fill counts and prices, with later rows overwriting earlier
     * ones. When nothing matches, only the price keys are set from getPriceMode, and the counts
     * are left as the caller set them.
     */
    public void fillContentValuesData(String batch, int commodityId, ContentValues contentValues, int shopId) {
        Cursor order = null;
        if (batch != null && batch.length() > 0) {
            try {
                order = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID
                                + "=? and " + MsgOrderColumns.TABLE_CODE + " = ? and " + MsgOrderColumns.TABLE_VISITID
                                + "=? and " + MsgOrderColumns.TABLE_TYPE + "=?",
                        new String[]{Integer.toString(commodityId), batch,
                                PrefsSys.getVisitId(), Integer.toString(1)}, null, null, null, null);
            } catch (Exception e) {
                if (order != null) {
                    order.close();
                }
            }
        } else {
            try {
                order = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_COMMODITYID
                                + "=? and " + MsgOrderColumns.TABLE_VISITID + "=? and " + MsgOrderColumns.TABLE_TYPE
                                + "=?",
                        new String[]{Integer.toString(commodityId), PrefsSys.getVisitId(),
                                Integer.toString(1)}, null, null, null, null);
            } catch (Exception e) {
                if (order != null) {
                    order.close();
                }
            }
        }
        if (order != null && order.getCount() > 0) {
            order.moveToFirst();
            do {
                int num = order.getInt(order
                        .getColumnIndex(AdviceOrderDB.MsgOrderColumns.TABLE_COMMODITYTYPE));
                // This routes commoditytype 1 as well as 2 to the gift keys. That matches
                // PrintOrderCommodityInfo, while the get readers route only type 2 there.
                if (num != 1 && num != 2) {
                    contentValues
                            .put(MsgOrderColumns.TABLE_BIGNUM, order.getString(order
                                    .getColumnIndex(AdviceOrderDB.MsgOrderColumns.TABLE_BIGNUM)));
                    contentValues.put(MsgOrderColumns.TABLE_SMALLNUM, order.getString(order
                            .getColumnIndex(AdviceOrderDB.MsgOrderColumns.TABLE_SMALLNUM)));
                    contentValues.put(MsgOrderColumns.TABLE_BIGPRICE, order.getString(order
                            .getColumnIndex(AdviceOrderDB.MsgOrderColumns.TABLE_BIGPRICE)));
                    contentValues.put(MsgOrderColumns.TABLE_SMALLPRICE, order.getString(order
                            .getColumnIndex(AdviceOrderDB.MsgOrderColumns.TABLE_SMALLPRICE)));
                } else {
                    contentValues.put(GIFTBIGNUM, order.getString(order
                            .getColumnIndex(AdviceOrderDB.MsgOrderColumns.TABLE_BIGNUM)));
                    contentValues.put(GIFTSMALLNUM, order.getString(order
                            .getColumnIndex(AdviceOrderDB.MsgOrderColumns.TABLE_SMALLNUM)));
                }
            } while (order.moveToNext());
        } else {
            // The fallback uses the same mode rules as the readers: 0 gives the base prices, 1 the
            // limit prices, 2 the last order price for the shop, and anything else gives blanks.
            FormChannelFranchiserCommodity form = getPriceMode(commodityId, shopId);
            if (form != null && form.getPriceMode() == 0) {
                contentValues.put(MsgOrderColumns.TABLE_BIGPRICE, form.getBigPrice());
                contentValues.put(MsgOrderColumns.TABLE_SMALLPRICE, form.getSmallPrice());
            } else if (form != null && form.getPriceMode() == 1) {
                contentValues.put(MsgOrderColumns.TABLE_BIGPRICE, form.getBigLimitPrice());
                contentValues.put(MsgOrderColumns.TABLE_SMALLPRICE, form.getSmallLimitPrice());
            } else if (form != null && form.getPriceMode() == 2) {
                String[] price = RouteLastVisitDB.getInstance().getLastOrderPrice(shopId, commodityId);
                contentValues.put(MsgOrderColumns.TABLE_BIGPRICE, price[0]);
                contentValues.put(MsgOrderColumns.TABLE_SMALLPRICE, price[1]);
            } else {
                contentValues.put(MsgOrderColumns.TABLE_BIGPRICE, "");
                contentValues.put(MsgOrderColumns.TABLE_SMALLPRICE, "");
            }
        }
        if (order != null) {
            order.close();
        }
    }

    /**
     * Returns true as soon as one of the current visit's type 1 lines belongs to a commodity with
     * hasTerm 1. It returns false when there are no such lines or the query fails.
     */
    public boolean isHasTerm() {
        Cursor orderCur = null;
        try {
            orderCur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_VISITID
                            + "=? and " + MsgOrderColumns.TABLE_TYPE + "=?",
                    new String[]{PrefsSys.getVisitId(), String.valueOf(1)}, null, null, null, null);
        } catch (Exception e) {
            if (orderCur != null) {
                orderCur.close();
            }
        }
        if (orderCur != null && orderCur.getCount() > 0) {
            orderCur.moveToFirst();
            do {
                int id = orderCur.getInt(orderCur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                int hasTerm = CommodityDB.getInstance().getCommodityDatailInfo(id).getHasTerm();
                if (hasTerm == 1) {
                    // The cursor is closed before the early return, because the close at the end
                    // of the method is skipped on that path.
                    orderCur.close();
                    return true;
                }
            } while (orderCur.moveToNext());
        }
        if (orderCur != null) {
            orderCur.close();
        }
        return false;
    }

    /**
     * Maps the current visit's type 9 lines for this shop into AdviceOrderInfo objects, one per
     * row, with counts, prices and commodity type as stored plus the franchiser id for shop and
     * commodity. An empty list comes back when nothing matches or the query fails.
     */
    public ArrayList<AdviceOrderInfo> getAdviceOrderInfos(int shopId) {
        ArrayList<AdviceOrderInfo> orderInfos = new ArrayList<AdviceOrderInfo>();
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, TABLE_WORK_ADVICEORDER, null,
                    MsgOrderColumns.TABLE_VISITID + "=? and " + MsgOrderColumns.TABLE_TYPE + "=? and "
                            + MsgOrderColumns.TABLE_SHOPID + "=?",
                    new String[]{PrefsSys.getVisitId(), Integer.toString(9),
                            Integer.toString(shopId)}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                AdviceOrderInfo info = new AdviceOrderInfo();
                int commodityid = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYID));
                String bigNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGNUM));
                String smallNum = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLNUM));
                String bigprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_BIGPRICE));
                String smallprice = cur.getString(cur.getColumnIndex(MsgOrderColumns.TABLE_SMALLPRICE));
                int commodityType = cur.getInt(cur.getColumnIndex(MsgOrderColumns.TABLE_COMMODITYTYPE));
                int franchiser = FranchiserCommodityDB.getInstance().getShopCommodityFranchiserId(shopId, commodityid);
                info.setCommodityid(commodityid);
                info.setBignum(bigNum);
                info.setSmallnum(smallNum);
                info.setBigprice(bigprice);
                info.setSmallprice(smallprice);
                info.setFranchiser(franchiser);
                info.setCommodityType(commodityType);

                orderInfos.add(info);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return orderInfos;
    }

    /**
     * True when the table holds any row for visitId, whatever its type, commodity or counts, so a
     * line with zero counts still counts. It returns false if the query throws.
     */
    public boolean bHaveValue(String visitId) {
        boolean bHaveValue = false;
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(false, TABLE_WORK_ADVICEORDER, null, MsgOrderColumns.TABLE_VISITID + "=?",
                    new String[]{visitId}, null, null, null, null);
        } catch (Exception e) {
            if (cur != null) {
                cur.close();
            }
        }
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            bHaveValue = true;
        }
        if (cur != null) {
            cur.close();
        }
        return bHaveValue;
    }

    /**
     * Moves every row with covertype 1, in all visits, to the given type, without a visit or
     * commodity condition. The int is concatenated directly into the SQL. Rows whose covertype is
     * 0 or NULL are left unchanged.
     */
    public void upDateSaleData(int type) {
        String sql = "Update " + TABLE_WORK_ADVICEORDER
                + " set " + MsgOrderColumns.TABLE_TYPE + " = " + type
                + " where " + MsgOrderColumns.TABLE_COVER_TYPE + " = " + 1;
        mSQLiteDatabase.execSQL(sql);
    }
}

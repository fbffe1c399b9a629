/*
 * Reads a local SQLite table of per-area commodities, keyed by commodity id, that holds prices,
 * return prices and a primary flag. A single shared instance queries the inherited
 * mSQLiteDatabase. Some lookups return one row's prices as a FormChannelFranchiserCommodity.
 * Others build id lists, or id and display-name lists, where names come from CommodityDB or the
 * commodity table directly. clearInstance drops the shared instance so getInstance creates a new
 * one.
 */
package com.zenvotec.crm.basicinfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zenvotec.framework.db.DBTableManager;

import java.util.ArrayList;

public class AreaCommodityDB extends DBTableManager {

    private static AreaCommodityDB mInstance = null;

    /**
     * Column names for the table. _ID comes from BaseColumns, but every query here selects or
     * filters by TABLE_ID.
     */
    public interface AckAreaCommodityColumns extends BaseColumns {
        public static final String TABLE_ID = "id";
        public static final String TABLE_ISPRIMARY = "isPrimary";
        public static final String TABLE_PRICEMODE = "pricemode";
        public static final String TABLE_BIGPRICE = "bigprice";
        public static final String TABLE_SMALLPRICE = "smallprice";
        public static final String TABLE_BIGLIMITPRICE = "biglimitprice";
        public static final String TABLE_SMALLLIMITPRICE = "smalllimitprice";
        public static final String TABLE_BIGRETURNPRICE = "big_returnprice";
        public static final String TABLE_SMALLRETURNPRICE = "small_returnprice";
        public static final String TABLE_BIGLIMITRETURNPRICE = "biglimit_returnprice";
        public static final String TABLE_SMALLLIMITRETURNPRICE = "smalllimit_returnprice";
    }

    public static final String TABLE_BASIC_AREACOMMODITY = "table_basic_areacommodity";
    /**
     * id is the PRIMARY KEY, so each commodity id has at most one row, while _ID is a plain
     * column. Prices are stored as TEXT and read back with getString.
     */
    public static final String CREATE_TABLE_BASIC_AREACOMMODITY = "CREATE TABLE  IF NOT EXISTS "
            + TABLE_BASIC_AREACOMMODITY
            + " ("
            + AckAreaCommodityColumns._ID
            + " INTEGER,"
            + AckAreaCommodityColumns.TABLE_ID
            + " INTEGER PRIMARY KEY,"
            + AckAreaCommodityColumns.TABLE_ISPRIMARY
            + " INTEGER,"
            + AckAreaCommodityColumns.TABLE_PRICEMODE
            + " INTEGER,"
            + AckAreaCommodityColumns.TABLE_BIGPRICE
            + " TEXT,"
            + AckAreaCommodityColumns.TABLE_SMALLPRICE
            + " TEXT,"
            + AckAreaCommodityColumns.TABLE_BIGLIMITPRICE
            + " TEXT,"
            + AckAreaCommodityColumns.TABLE_SMALLLIMITPRICE
            + " TEXT,"
            + AckAreaCommodityColumns.TABLE_BIGRETURNPRICE
            + " TEXT,"
            + AckAreaCommodityColumns.TABLE_SMALLRETURNPRICE
            + " TEXT,"
            + AckAreaCommodityColumns.TABLE_BIGLIMITRETURNPRICE
            + " TEXT,"
            + AckAreaCommodityColumns.TABLE_SMALLLIMITRETURNPRICE + " TEXT)";

    public static AreaCommodityDB getInstance() {
        if (null == mInstance) {
            mInstance = new AreaCommodityDB();
        }
        return mInstance;
    }

    /**
     * Nulls the static field even though it is an instance method; callers holding the old
     * reference can still use it.
     */
    public void clearInstance() {
        if (null != mInstance) {
            mInstance = null;
        }
    }

    /**
     * Returns every stored commodity id, in the order the cursor gives. The list is empty when the
     * table is empty or the query throws, because cur is then still null.
     */
    public ArrayList<Integer> getAreaCommodityIdArray() {
        ArrayList<Integer> array = new ArrayList<Integer>();

        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, TABLE_BASIC_AREACOMMODITY, null,
                    null, null, null, null, null, null);
        } catch (Exception e) {
            if (null != cur) {
                cur.close();
                cur = null;
            }
        }
        if (null != cur && 0 < cur.getCount()) {
            cur.moveToFirst();
            do {
                array.add(cur.getInt(cur.getColumnIndex(AckAreaCommodityColumns.TABLE_ID)));
            } while (cur.moveToNext());
        }
        if (null != cur) {
            cur.close();
        }
        return array;
    }

    /**
     * Looks up one row by id and copies the sale-price columns and the price mode. It returns null
     * when no row exists for the id.
     */
    public FormChannelFranchiserCommodity getAreaCommodityInfo(int commodityId) {
        FormChannelFranchiserCommodity form = null;
        Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_AREACOMMODITY,
                null, AckAreaCommodityColumns.TABLE_ID + "=?", new String[] {
                    Integer.toString(commodityId)
                }, null, null, null, null);

        if (null != cur && 0 < cur.getCount()) {
            cur.moveToFirst();
            form = new FormChannelFranchiserCommodity();
            form.setBigLimitPrice(cur.getString(cur
                    .getColumnIndex(AckAreaCommodityColumns.TABLE_BIGLIMITPRICE)));
            form.setBigPrice(cur.getString(cur
                    .getColumnIndex(AckAreaCommodityColumns.TABLE_BIGPRICE)));
            form.setPriceMode((cur.getInt(cur
                    .getColumnIndex(AckAreaCommodityColumns.TABLE_PRICEMODE))));
            form.setSmallLimitPrice(cur.getString(cur
                    .getColumnIndex(AckAreaCommodityColumns.TABLE_SMALLLIMITPRICE)));
            form.setSmallPrice(cur.getString(cur
                    .getColumnIndex(AckAreaCommodityColumns.TABLE_SMALLPRICE)));

        }
        if (cur != null) {
            cur.close();
        }
        return form;
    }

    /**
     * Appends to the caller's lists without clearing them, keeping idAry and nameAry
     * index-aligned, one entry per table row.
     */
    public void getAreaCommodityIdAndName(ArrayList<Integer> idAry,
            ArrayList<String> nameAry) {
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, TABLE_BASIC_AREACOMMODITY, null,
                    null, null, null, null, null, null);
        } catch (Exception e) {
            if (null != cur) {
                cur.close();
                cur = null;
            }
        }
        if (null != cur && 0 < cur.getCount()) {
            cur.moveToFirst();
            do {
                int commodityid = cur.getInt(cur
                        .getColumnIndex(AckAreaCommodityColumns.TABLE_ID));
                String commodityName = "";
                // The name and scale come from CommodityDB, with index 0 as the name and index 1
                // as the scale.
                String[] name = CommodityDB.getInstance()
                        .getCommodityNameScale(commodityid);
                // A name is built only when a scale is present: "Cola" with "500ml" gives
                // "Cola(500ml)". With no scale the entry is "", even if a name exists.
                if (null != name[1] && name[1].length() > 0) {
                    commodityName = name[0] + '(' + name[1] + ')';
                }

                idAry.add(commodityid);
                nameAry.add(commodityName);
            } while (cur.moveToNext());
        }
        if (null != cur) {
            cur.close();
        }
    }

    /**
     * Same as getAreaCommodityIdAndName, but only for rows whose isPrimary value is 1.
     */
    public void getPrimaryCommodityIdAndName(ArrayList<Integer> idAry,
            ArrayList<String> nameAry) {
        Cursor cur = null;
        try {

            cur = mSQLiteDatabase
                    .query(true, TABLE_BASIC_AREACOMMODITY, null,
                            AckAreaCommodityColumns.TABLE_ISPRIMARY + "=?",
                            new String[] {
                                    Integer.toString(1)
                            }, null, null, null, null);
        } catch (Exception e) {
            if (null != cur) {
                cur.close();
                cur = null;
            }
        }
        if (null != cur && 0 < cur.getCount()) {
            cur.moveToFirst();
            do {
                int commodityid = cur.getInt(cur
                        .getColumnIndex(AckAreaCommodityColumns.TABLE_ID));
                String commodityName = "";
                String[] name = CommodityDB.getInstance()
                        .getCommodityNameScale(commodityid);
                if (null != name[1] && name[1].length() > 0) {
                    commodityName = name[0] + '(' + name[1] + ')';
                }

                idAry.add(commodityid);
                nameAry.add(commodityName);
            } while (cur.moveToNext());
        }
        if (null != cur) {
            cur.close();
        }
    }

    /**
     * Same lookup as getAreaCommodityInfo, but the return-price columns go into the same setters.
     * Callers read return prices through the normal getters, and only the method chosen tells the
     * two apart.
     */
    public FormChannelFranchiserCommodity getAreaReturnCommodityInfo(
            int commodityId) {
        FormChannelFranchiserCommodity form = null;
        Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_AREACOMMODITY,
                null, AckAreaCommodityColumns.TABLE_ID + "=?", new String[] {
                        Integer.toString(commodityId)
                }, null, null, null, null);

        if (null != cur && 0 < cur.getCount()) {
            cur.moveToFirst();
            form = new FormChannelFranchiserCommodity();
            form.setBigLimitPrice(cur
                    .getString(cur
                            .getColumnIndex(AckAreaCommodityColumns.TABLE_BIGLIMITRETURNPRICE)));
            form.setBigPrice(cur.getString(cur
                    .getColumnIndex(AckAreaCommodityColumns.TABLE_BIGRETURNPRICE)));
            form.setPriceMode((cur.getInt(cur
                    .getColumnIndex(AckAreaCommodityColumns.TABLE_PRICEMODE))));
            form.setSmallLimitPrice(cur
                    .getString(cur
                            .getColumnIndex(AckAreaCommodityColumns.TABLE_SMALLLIMITRETURNPRICE)));
            form.setSmallPrice(cur.getString(cur
                    .getColumnIndex(AckAreaCommodityColumns.TABLE_SMALLRETURNPRICE)));

        }
        if (cur != null) {
            cur.close();
        }
        return form;
    }

    /**
     * Appends one ContentValues per area row, with keys "id" and "name". The name uses the same
     * rule as getAreaCommodityIdAndName, so it is empty when no scale exists.
     */
    public void setExpandData(ArrayList<ContentValues> expandDataList) {
        Cursor cur = null;
        try {
            cur = mSQLiteDatabase.query(true, TABLE_BASIC_AREACOMMODITY, null,
                    null, null, null, null, null, null);

        } catch (Exception e) {
            if (null != cur) {
                cur.close();
                cur = null;
            }
        }
        if (null != cur && 0 < cur.getCount()) {
            cur.moveToFirst();
            do {
                ContentValues cv = new ContentValues();
                int commodityid = cur.getInt(cur
                        .getColumnIndex(AckAreaCommodityColumns.TABLE_ID));
                String commodityName = "";
                String[] name = CommodityDB.getInstance()
                        .getCommodityNameScale(commodityid);
                if (null != name[1] && name[1].length() > 0) {
                    commodityName = name[0] + '(' + name[1] + ')';
                }

                cv.put("id", commodityid);
                cv.put("name", commodityName);
                expandDataList.add(cv);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Walks the commodity table instead of this one and keeps only ids that also appear in the
     * area table. The result follows the commodity table's order, sorted by its "no" column when
     * isNeedSort is true. A null list is ignored.
     */
    public void setExpandData(ArrayList<ContentValues> expandDataList,
            boolean isNeedSort) {
        if (expandDataList == null) {
            return;
        }
        // Loaded once before the loop. Each contains call is a linear scan of this list.
        ArrayList<Integer> areaCommodityAry = getAreaCommodityIdArray();
        Cursor cur = mSQLiteDatabase.query("table_basic_commodity",
                null, null, null, null, null, isNeedSort ? "no" : null);
        if (null != cur && 0 < cur.getCount()) {
            cur.moveToFirst();
            do {
                int commodityid = cur.getInt(cur
                        .getColumnIndex("id"));
                if (areaCommodityAry.contains(commodityid)) {
                    String commodityName = cur.getString(cur
                            .getColumnIndex("name"));
                    String commodityScale = cur
                            .getString(cur
                                    .getColumnIndex("scalename"));
                    // Unlike the other name builders, a missing scale keeps the bare name. A row
                    // whose name is null is skipped entirely.
                    if (commodityName != null) {
                        if (commodityScale != null) {
                            commodityName = commodityName + '(' + commodityScale
                                    + ')';
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("id", commodityid);
                        cv.put("name", commodityName);

                        expandDataList.add(cv);
                    }
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * True only when a row exists and its isPrimary value equals 1. A missing row, or any other
     * value, gives false.
     */
    public boolean isPrimaryCommodity(int commodityId) {
        boolean result = false;
        int isPrimary = 0;
        Cursor cur = mSQLiteDatabase.query(true, TABLE_BASIC_AREACOMMODITY,
                null, AckAreaCommodityColumns.TABLE_ID + "=?", new String[] {
                    Integer.toString(commodityId)
                }, null, null, null, null);

        if (null != cur) {
            if (0 < cur.getCount()) {
                cur.moveToFirst();
                isPrimary = cur
                        .getInt(cur
                                .getColumnIndex(AckAreaCommodityColumns.TABLE_ISPRIMARY));
            }
            cur.close();
        }

        if (1 == isPrimary) {
            result = true;
        }
        return result;
    }

    /**
     * Appends the ids of primary rows to the caller's list without clearing it. A null list is
     * ignored.
     */
    public void getPrimaryCommodityList(ArrayList<Integer> list) {
        if (list == null) {
            return;
        }

        Cursor cur = mSQLiteDatabase
                .query(true, AreaCommodityDB.TABLE_BASIC_AREACOMMODITY, null,
                        AckAreaCommodityColumns.TABLE_ISPRIMARY + "=?",
                        new String[] {
                            "1"
                        }, null, null, null, null);

        if (null != cur) {
            if (0 < cur.getCount()) {
                cur.moveToFirst();
                do {
                    list.add(cur.getInt(cur
                            .getColumnIndex(AckAreaCommodityColumns.TABLE_ID)));
                } while (cur.moveToNext());
            }
            cur.close();
        }
    }
}
